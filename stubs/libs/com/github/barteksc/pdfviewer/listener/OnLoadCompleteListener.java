// Stand-in for barteksc android-pdf-viewer (com.github.barteksc:android-pdf-viewer), which is not served here: told the page count once the document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
