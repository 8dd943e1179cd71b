// Stand-in for barteksc android-pdf-viewer (com.github.barteksc:android-pdf-viewer), which is not served here: told the page shown (from 0) and the page count.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
