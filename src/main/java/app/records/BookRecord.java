/*
 * Carries a book's publisher, edition, genre, cover link and page count, with each setter storing
 * its value unchanged. Only genre and coverUrl are public; the other three fields are visible only
 * inside app.records.
 */
package app.records;

public class BookRecord {
    public String genre;
    String edition;
    public String coverUrl;
    String publisher;
    long pageCount;

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

}
