package nat.geo.svod.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import nat.geo.svod.R;
import nat.geo.svod.widget.ProgressWebViewClient;
import nat.geo.svod.widget.controls.TextViewCustom;

/**
 * A web page in a dialog, under its title and a close button; the dialog form of WebViewActivity.
 */
public class WebDialogFragment extends DialogFragment {

    private static final String ARG_URL = "url";
    private static final String ARG_TITLE = "title";

    /**
     * url may be null when the launch data has no such page; the dialog then stays blank.
     */
    public static WebDialogFragment newInstance(String url, String title) {
        WebDialogFragment fragment = new WebDialogFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        bundle.putString(ARG_TITLE, title);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A page has no size of its own, so the dialog takes the whole window.
        if (getDialog() == null) return;
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_web, container, false);

        ((TextViewCustom) rootView.findViewById(R.id.titleTextView)).setTText(getArguments().getString(ARG_TITLE));
        rootView.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WebView webView = (WebView) rootView.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new ProgressWebViewClient(rootView.findViewById(R.id.progressBar)));

        String url = getArguments().getString(ARG_URL);
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);

        return rootView;
    }
}
