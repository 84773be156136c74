// Stand-in for the PDF renderer (android-pdf-viewer needs native pdfium): the link handler bound to
// a view (no links are rendered here).
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.PDFView;

public class DefaultLinkHandler {

    public DefaultLinkHandler(PDFView pdfView) {
    }
}
