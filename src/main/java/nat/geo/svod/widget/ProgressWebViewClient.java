package nat.geo.svod.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links inside the WebView and shows the spinner while a page loads.
 */
public class ProgressWebViewClient extends WebViewClient {

    private final View progressBar;

    public ProgressWebViewClient(View progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);
    }
}
