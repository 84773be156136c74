// Stand-in for the PDF renderer (android-pdf-viewer needs native pdfium): told the page count once
// a document has loaded.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
