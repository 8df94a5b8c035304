package nat.geo.svod;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows one web page (terms, privacy, FAQ) under the plain toolbar. The title and the address come
 * from the "webTitle" and "webURL" extras that openWebActivity sets.
 */
public class WebViewActivity extends _SecondaryPlainActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(getIntent().getStringExtra("webTitle"));

        loadBaseLayout(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen. The spinner shows while a page loads.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // The address is empty when the launch data has no page of this kind.
        String url = getIntent().getStringExtra("webURL");
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }
}
