// Stand-in for the PDF renderer (android-pdf-viewer needs native pdfium): load() reads the file
// behind the Uri and reports its page count; nothing is drawn.
package com.github.barteksc.pdfviewer;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();
    // A page object's dictionary holds "/Type /Page" (the page tree is "/Type /Pages").
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private int mPageCount;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    /** Pages of the last document loaded; 0 before a load completes or when it failed. */
    public int getPageCount() {
        return mPageCount;
    }

    /** Page count of PDF bytes, or -1 when they are not a PDF. */
    static int countPages(byte[] bytes) {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF");
        if (header < 0 || header > 1024)
            return -1;
        int pages = 0;
        Matcher matcher = PAGE.matcher(text);
        while (matcher.find())
            pages++;
        // Pages kept in compressed object streams are not visible in the raw bytes.
        return Math.max(pages, 1);
    }

    private byte[] read(Uri uri) throws IOException {
        InputStream in = uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                ? new FileInputStream(uri.getPath())
                : getContext().getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("Cannot open " + uri);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public class Configurator {

        private final Uri mUri;
        private OnLoadCompleteListener mOnLoadCompleteListener;

        private Configurator(Uri uri) {
            mUri = uri;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            return this;
        }

        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator linkHandler(DefaultLinkHandler linkHandler) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            mOnLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * Reads the document now; the load-complete listener is told on the main thread, as the
         * library does after decoding. A failure is logged and the listener is not called.
         */
        public void load() {
            mPageCount = 0;
            int pages;
            try {
                pages = countPages(read(mUri));
                if (pages < 0)
                    throw new IOException("Not a PDF: " + mUri);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "load pdf error", e);
                return;
            }
            mPageCount = pages;
            final OnLoadCompleteListener listener = mOnLoadCompleteListener;
            final int nbPages = pages;
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.loadComplete(nbPages);
                    }
                });
            }
        }
    }
}
