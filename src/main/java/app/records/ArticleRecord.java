/*
 * Holds one article's text, metadata, size and timestamps in fields that are each filled by their
 * own setter. Every setter assigns its argument unchanged, so null or blank strings and zero or
 * negative longs are stored as given. A field that is never set keeps the Java default: null for
 * strings, 0 for the longs.
 */
package app.records;

public class ArticleRecord {
    public String title;
    public String body;
    public String summary;
    public String category;
    public String author;
    public String tags;
    /**
     * Unlike the other fields this one is package-private, so code outside app.records can write
     * it only through setCreatedAt and cannot read it from this class.
     */
    long createdAt;
    public String source;
    public String slug;
    public String license;
    public String url;
    public String language;
    public String thumbnail;
    public long sizeBytes;
    public long updatedAt;
    public String region;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

}
