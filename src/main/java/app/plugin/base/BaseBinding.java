/*
 * Bindable whose constructor takes two document revisions and stores neither.
 */
package app.plugin.base;

import com.cloudant.sync.documentstore.DocumentRevision;

public class BaseBinding implements Bindable {

    public BaseBinding(DocumentRevision host1, DocumentRevision host2) {

    }
}
