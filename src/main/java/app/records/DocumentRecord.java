/*
 * Records a stored document's name, storage path, folder, MIME type, encoding, locale, checksum,
 * size and creation time, plus owner, origin, template and comment. Fields are package-private and
 * are set one at a time. No setter checks, for example, that checksum matches any content or that
 * mimeType is well formed.
 */
package app.records;

public class DocumentRecord {
    String origin;
    String template;
    String storagePath;
    String checksum;
    String encoding;
    String comment;
    String owner;
    String folder;
    /**
     * Holds the size in bytes as a long with no lower bound. It stays 0 until setSizeBytes runs,
     * which looks the same as a real zero-byte document.
     */
    long sizeBytes;
    long createdOn;
    String name;
    String mimeType;
    String locale;

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setStoragePath(String storagePath) {
        this.storagePath = storagePath;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setSizeBytes(long sizeBytes) {
        this.sizeBytes = sizeBytes;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

}
