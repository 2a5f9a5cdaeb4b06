/*
 * Plain holder for one app listing: package, label, version text and code, source, category, icon
 * and thumbnail urls, and a size. Every field is public, so the getters and setters are only one
 * of two ways to reach the same values.
 */
package app.model;

public class AppRecord {
    /**
     * The strings stay null until set, and nothing checks that the urls are well formed.
     */
    public String packageName,
            label,
            version, source, category, iconUrl, thumbnailUrl;
    /**
     * Both ints are 0 until set, and this class gives size no unit or range.
     */
    public int versionCode, size;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        return label;
    }

    public String getVersion() {
        return version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getSource() {
        return source;
    }

    public int getSize() {
        return size;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
