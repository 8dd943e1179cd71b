/*
 * BaseBinding built from one revision, passed as second host after null.
 */
package app.plugin.base;

import com.cloudant.sync.documentstore.DocumentRevision;

public class DefaultBinding extends BaseBinding {

    public DefaultBinding(DocumentRevision host) {
        super(null, host);
    }
}
