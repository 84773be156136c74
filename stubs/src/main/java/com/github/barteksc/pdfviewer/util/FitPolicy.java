// Stand-in for the PDF renderer (android-pdf-viewer needs native pdfium): how pages fit the view.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
