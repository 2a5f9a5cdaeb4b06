/*
 * Holds one page's html together with its path, title, description, keywords, layout, theme, lang,
 * robots and canonical URL, plus three long timestamps. All fields are public and each setter only
 * assigns, so a page can be filled either through setters or by writing fields directly. Nothing
 * links the timestamps to each other: publishedAt may be earlier than createdAt or left at 0 while
 * modifiedAt is set.
 */
package app.records;

public class PageRecord {
    public String layout;
    public String path;
    public String title;
    public String description;
    public String html;
    public String keywords;
    public long modifiedAt;
    public String canonicalUrl;
    public String lang;
    public long publishedAt;
    public String theme;
    public String robots;
    public long createdAt;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRobots(String robots) {
        this.robots = robots;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

}
