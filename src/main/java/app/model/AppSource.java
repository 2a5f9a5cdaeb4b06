package app.model;

/**
 * Where a logged site visit came from: the url log key, the url and its domain.
 */
public class AppSource {
    private String logKey, url, domain;

    public String getLogKey() {
        return logKey;
    }

    public String getUrl() {
        return url;
    }

    public String getDomain() {
        return domain;
    }

    public void setLogKey(String logKey) {
        this.logKey = logKey;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
