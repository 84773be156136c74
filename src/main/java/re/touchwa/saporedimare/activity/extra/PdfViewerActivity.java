/*
 * Shows a PDF inside the app, reusing a stored copy when one exists and downloading it otherwise.
 * onCreate reads the file name from the intent and sets up the toolbar with that name as its
 * title. onResume binds the views and then either loads the stored file or starts
 * TWRPdfDownloader. exec takes a result object: a VolleyError shows a toast and leaves the screen,
 * while a byte array is written to a file under the same name and displayed. showWebView builds an
 * address carrying the setup token and opens it in a Custom Tab, with a plain view intent as the
 * fallback.
 */
package re.touchwa.saporedimare.activity.extra;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;

import com.android.volley.VolleyError;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.link.DefaultLinkHandler;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.rey.material.widget.ProgressView;

import org.json.JSONException;
import org.json.JSONObject;

import re.touchwa.saporedimare.R;
import re.touchwa.saporedimare.common.TWRMainActivity;
import re.touchwa.saporedimare.interfaces.Closure;
import re.touchwa.saporedimare.request.TWRPdfDownloader;
import re.touchwa.saporedimare.request.TWRSendObservation;
import re.touchwa.saporedimare.util.TWRLog;
import re.touchwa.saporedimare.util.Utils;

public class PdfViewerActivity extends TWRMainActivity implements Closure {
    
    /**
     * mFileName is the name used both to look up and to save the PDF locally, and it is also the
     * toolbar title.
     */
    private String mFileName = null;
    
    PDFView pdfView;
    ProgressView progressView;
    
    Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        mContext = this;
        
        setBackgroundImage();
    
        mFileName = getIntent().getStringExtra("FILE_NAME");
        
        setAppToolbar();
        setToolbarBackButton();
        setToolbarTitle(mFileName);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The views are looked up on every resume, and loadPdfFromUri relies on them already being
        // assigned.
        pdfView = findViewById(R.id.pdfView);
        progressView = findViewById(R.id.progressView);
        String pdfUrl = getIntent().getStringExtra("FILE_URL");
       
            // Try to find an instance of this file
            Uri uri = Utils.getFileFromName(this, mFileName);
            // A file already saved under this name is shown with no network use. Otherwise the
            // downloader runs, and this lookup repeats on each resume.
            if (uri != null) {
                loadPdfFromUri(uri);
            }
            else {
                // Download the file!
                new TWRPdfDownloader(this).run(this, pdfUrl, mFileName);
            }
    }
    
    private void loadPdfFromUri(Uri uri) {
        // A null Uri shows an error snackbar instead of loading.
        if (uri != null) {
            // The viewer is set up for vertical swiping, double-tap zoom, page 0 first, width fit
            // and no password. load starts the rendering.
            pdfView.fromUri(uri)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .enableAnnotationRendering(false)
                    .enableAntialiasing(true)
                    .password(null)
                    .scrollHandle(null)
                    .linkHandler(new DefaultLinkHandler(pdfView))
                    .pageFitPolicy(FitPolicy.WIDTH)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // The progress view is hidden only once loading completes, so it stays
                            // visible through both the download and the render.
                            progressView.setVisibility(View.GONE);
                        }
                    })
                    .load();
    
            // The view is made visible straight away, before load has finished.
            pdfView.setVisibility(View.VISIBLE);
        }
        else {
            utils.createSnackbar(this, getString(R.string.ERROR_pdf_error), getString(R.string.ERROR_pdf_error), false).show(this);
        }
    }
    
    @Override
    public void exec(Object obj) throws JSONException {
        // On a network failure, the error's localized message is shown, or its toString when there
        // is no message, and then the screen is left.
        if (obj instanceof VolleyError) {
            String error_message = ((VolleyError) obj).getLocalizedMessage();
            if (error_message == null) {
                error_message = obj.toString();
            }
            Toast.makeText(getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        else if (obj instanceof byte[]) {
            // The bytes are saved under mFileName, so the next onResume finds them through
            // getFileFromName.
            Uri fileUri = Utils.createFileWithName(this, (byte[]) obj, mFileName);
            loadPdfFromUri(fileUri);
        }
    }
    
    private void showWebView(String url){
        String authKey = Utils.getInstance(this).getStringFromShared("SHARED_SETUP", "setup_token");
        // The setup token is appended with "?" directly, so url is expected to carry no query of
        // its own.
        String pdfUrl = url + "?Authorization=" + authKey;
        // An observation is sent only when the setup value EnableAnalytics equals "1".
        if (utils.getStringFromKeyInSetup("EnableAnalytics").equalsIgnoreCase("1")) {
            String objJson = "\"" + pdfUrl.replace("\\", "\\\\").replace("\"", "/\"") + "\"";
            String params[] = {authKey, "WebView", objJson};
            TWRSendObservation sendObservation = new TWRSendObservation(this);
            sendObservation.execute(params);
        }
    
        int color = getResources().getColor(R.color.colorPrimary);
    
        if (!pdfUrl.contains("http")) {
            pdfUrl = "http://" + pdfUrl;
        }
    
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        try {
            JSONObject jsonObj = utils.getJSONObjectFromKeyJSONArrayInSetup("colors", "code", "background");
            // The primary color is kept when the entry's code doesn't match or when parsing
            // throws.
            if(jsonObj.optString("code").equalsIgnoreCase("background")) {
                color = utils.calculateColorInBaseOfObject(jsonObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setToolbarColor(color);
        builder.setShowTitle(true);
        builder.setStartAnimations(this, R.anim.twr_slide_in_right, R.anim.twr_slide_out_left);
        builder.setExitAnimations(this, R.anim.twr_slide_in_left, R.anim.twr_slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
    
        // serviceFound becomes false only when launchUrl throws ActivityNotFoundException, and
        // only then does the fallback run.
        boolean serviceFound = true;
        try{
            customTabsIntent.launchUrl(PdfViewerActivity.this, Uri.parse(pdfUrl));
        }
        catch (ActivityNotFoundException anfe) {
            TWRLog.d("PdfViewerActivity", anfe.getMessage());
            serviceFound = false;
        }
        
        if (!serviceFound) {
            try {
                TWRLog.d("***> ", url);
                // The fallback asks any app that can view the address to open it, in a new task.
                // Failures here are only logged.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(pdfUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                
                startActivity(intent);
            }
            catch (Exception e) {
                TWRLog.d("PdfViewerActivity", e.getMessage());
            }
        }
        
        final Activity activity = PdfViewerActivity.this;
        // The inherited observationSent flag is set two seconds after the launch attempt, on the
        // main thread's Handler.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TWRMainActivity) activity).observationSent = true;
            }
        }, 2000);
    }
}
