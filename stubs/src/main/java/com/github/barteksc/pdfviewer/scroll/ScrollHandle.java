// Stand-in for the PDF renderer (android-pdf-viewer needs native pdfium): the scroll handle type
// the configurator accepts (the app passes null).
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
