/*
 * BaseBinding subtype passing both document revisions to its parent constructor in order.
 */
package app.plugin.base;

import com.cloudant.sync.documentstore.DocumentRevision;

public class PairBinding extends BaseBinding {

    public PairBinding(DocumentRevision host1, DocumentRevision host2) {
        super(host1, host2);
    }
}
