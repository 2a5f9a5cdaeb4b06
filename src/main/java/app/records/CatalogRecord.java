/*
 * Groups eighteen kinds of record under one catalog name: a single owner and a single link, and a
 * list for each of the other sixteen kinds. Every field is package-private and stays null until
 * its setter runs, so code reading a catalog has to tell a missing list apart from an empty one.
 * Each setter stores the reference it is given rather than a copy.
 */
package app.records;

import java.util.List;

public class CatalogRecord {
    List<HeaderRecord> headers;
    List<RouteRecord> routes;
    List<SectionRecord> sections;
    List<NoteRecord> notes;
    /**
     * This is one LinkRecord rather than a list, as owner is, and setLink replaces it outright.
     */
    LinkRecord link;
    List<ChapterRecord> chapters;
    List<MediaRecord> mediaItems;
    List<EventRecord> events;
    List<GroupRecord> groups;
    String catalogName;
    List<BookRecord> books;
    List<ShipmentRecord> shipments;
    List<JobRecord> jobs;
    List<ImageRecord> images;
    OwnerRecord owner;
    List<DocumentRecord> documents;
    List<QuoteRecord> quotes;
    List<ArticleRecord> articles;
    List<PageRecord> pages;

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    /**
     * Keeps the caller's List object itself. For example, passing an empty ArrayList and then
     * adding two articles to it leaves this catalog holding those two articles. Passing null puts
     * the field back in its unset state.
     */
    public void setArticles(List<ArticleRecord> articles) {
        this.articles = articles;
    }

    public void setBooks(List<BookRecord> books) {
        this.books = books;
    }

    public void setChapters(List<ChapterRecord> chapters) {
        this.chapters = chapters;
    }

    public void setDocuments(List<DocumentRecord> documents) {
        this.documents = documents;
    }

    public void setShipments(List<ShipmentRecord> shipments) {
        this.shipments = shipments;
    }

    public void setGroups(List<GroupRecord> groups) {
        this.groups = groups;
    }

    public void setEvents(List<EventRecord> events) {
        this.events = events;
    }

    public void setHeaders(List<HeaderRecord> headers) {
        this.headers = headers;
    }

    public void setImages(List<ImageRecord> images) {
        this.images = images;
    }

    public void setJobs(List<JobRecord> jobs) {
        this.jobs = jobs;
    }

    public void setMediaItems(List<MediaRecord> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public void setNotes(List<NoteRecord> notes) {
        this.notes = notes;
    }

    public void setRoutes(List<RouteRecord> routes) {
        this.routes = routes;
    }

    public void setOwner(OwnerRecord owner) {
        this.owner = owner;
    }

    public void setPages(List<PageRecord> pages) {
        this.pages = pages;
    }

    public void setLink(LinkRecord link) {
        this.link = link;
    }

    public void setQuotes(List<QuoteRecord> quotes) {
        this.quotes = quotes;
    }

    public void setSections(List<SectionRecord> sections) {
        this.sections = sections;
    }

}
