/*
 * Describes one image by file name, media type, dimensions, colour profile, caption, credit and
 * alt text, all kept as strings.
 */
package app.records;

public class ImageRecord {
    String caption;
    String mediaType;
    String fileName;
    String colorProfile;
    /**
     * Dimensions are one free-form string rather than separate numbers, and setDimensions stores
     * it without parsing.
     */
    String dimensions;
    String credit;
    String altText;

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDimensions(String dimensions) {
        this.dimensions = dimensions;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setColorProfile(String colorProfile) {
        this.colorProfile = colorProfile;
    }

}
