package app.model;

/**
 * One revision row of a local document, as RevisionFactory builds it.
 */
public class Revision {

    /**
     * Until RevisionFactory fills them, fields hold 0, false and null.
     */
    public long sequence;
    public String revId;
    public long parentSequence;
    public boolean deleted;
    public boolean current;
    public long createdAt;
    public boolean hasAttachments;
}
