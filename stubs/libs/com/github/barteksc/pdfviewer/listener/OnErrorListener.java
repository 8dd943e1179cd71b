// Stand-in for barteksc android-pdf-viewer (com.github.barteksc:android-pdf-viewer), which is not served here: told when the document cannot be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
