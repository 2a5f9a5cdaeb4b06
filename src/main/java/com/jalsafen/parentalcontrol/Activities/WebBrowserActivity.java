package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

/**
 * Opens a logged site (extra googleSearchUrl) inside the app.
 */
public class WebBrowserActivity extends AppCompatActivity {

    WebView webView;
    TextView pageNameView;

    public void goback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_web_browser);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            webView = findViewById(R.id.browser_webView);
            pageNameView = findViewById(R.id.page_name);
            String url = getIntent().getStringExtra(AppConstants.googleSearchUrl);
            // Logged addresses often come without a scheme, which a WebView does not load.
            if (!url.contains("://"))
                url = "https://" + url;
            pageNameView.setText(url);
            // Links open in this view, not in an outside browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
        } catch (Exception e) { ExceptionLogger.logException("WebBrowserActivity", e); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
        } catch (Exception e) { ExceptionLogger.logException("WebBrowserActivity", e); }
    }
}
