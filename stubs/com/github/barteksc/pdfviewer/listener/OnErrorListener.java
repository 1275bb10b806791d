/*
 * Stand-in for the AndroidPdfViewer renderer (com.github.barteksc.pdfviewer), which no registry
 * here serves: it draws nothing, but opens the file with pdfbox-android and reports the real page
 * count, or the error when the file can't be opened (a wrong password).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
