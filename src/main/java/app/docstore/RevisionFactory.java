/*
 * Creates a Revision from a sequence, a revision id and a parent sequence. It is marked not
 * deleted, not current and without attachments, and stamped with the current time in milliseconds.
 */
package app.docstore;

import app.model.Revision;

public class RevisionFactory {

    public static Revision createRevision(long sequence, String revId, long parentSequence) {

        Revision rev = new Revision();
        rev.sequence = sequence;
        rev.revId = revId;
        rev.parentSequence = parentSequence;
        rev.deleted = false;
        rev.current = false;
        rev.createdAt = System.currentTimeMillis();
        rev.hasAttachments = false;

        return rev;
    }
}
