package nat.geo.svod;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import nat.geo.svod.widget.ProgressWebViewClient;

/**
 * Shows one web page (terms, privacy, FAQ) under the plain toolbar. The title and the address come
 * from the "webTitle" and "webURL" extras that openWebActivity sets.
 */
public class WebViewActivity extends _SecondaryPlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(getIntent().getStringExtra("webTitle"));

        loadBaseLayout(R.layout.activity_web_view);
        WebView webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient(findViewById(R.id.progressBar)));

        // The address is empty when the launch data has no page of this kind.
        String url = getIntent().getStringExtra("webURL");
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }
}
