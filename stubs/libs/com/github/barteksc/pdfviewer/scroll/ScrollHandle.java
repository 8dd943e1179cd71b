// Stand-in for barteksc android-pdf-viewer (com.github.barteksc:android-pdf-viewer), which is not served here: the scroll handle beside the pages.
package com.github.barteksc.pdfviewer.scroll;

/**
 * No methods here; the library's interface moves and shows the handle.
 */
public interface ScrollHandle {
}
