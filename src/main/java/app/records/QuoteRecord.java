/*
 * Captures a quotation with its speaker, text, translation, topic, tone and context, its source as
 * title, URL and citation, a verified flag and a recorded time. Every field except recordedAt is
 * public. verified starts false and recordedAt starts at 0 until their setters run, and no setter
 * checks that sourceUrl or citation holds anything.
 */
package app.records;

public class QuoteRecord {
    public boolean verified;
    /**
     * Package-private, so outside app.records it can be written only through setRecordedAt.
     */
    long recordedAt;
    public String speaker;
    public String quoteText;
    public String translation;
    public String sourceUrl;
    public String topic;
    public String context;
    public String tone;
    public String sourceTitle;
    public String citation;

    public void setQuoteText(String quoteText) {
        this.quoteText = quoteText;
    }

    public void setSourceTitle(String sourceTitle) {
        this.sourceTitle = sourceTitle;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setCitation(String citation) {
        this.citation = citation;
    }

    public void setRecordedAt(long recordedAt) {
        this.recordedAt = recordedAt;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

}
