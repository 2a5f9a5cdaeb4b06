/*
 * Describes a media item by URI, codec, container, bitrate, duration, album, artist, genre and
 * thumbnail URL, with setters storing values unchanged. Every field except durationMs and uri is
 * public.
 */
package app.records;

public class MediaRecord {
    public String album;
    long durationMs;
    public String artist;
    public String codec;
    public String thumbnailUrl;
    String uri;
    public String container;
    /**
     * Bitrate is an int while durationMs is a long. Neither setter rejects negative values, and
     * both fields start at 0.
     */
    public int bitrate;
    public String genre;

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

}
