/*
 * Shows a support web page inside a WebView when the device is online, and otherwise a
 * no-connection panel with a retry button. onCreate looks up the views in initViews and sets their
 * text in applyLabels. onResume then checks connectivity with ConnectivityChecker and loads the
 * page, so the page is reloaded each time the screen comes back. The retry button shows a loading
 * panel, waits 3 seconds and repeats the same check, switching between the web view and the
 * connection panel. Errors are caught and either logged through ExceptionLogger or printed.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;
import app.net.connectivity.ConnectivityChecker;

import com.jalsafen.parentalcontrol.R;

public class SupportActivity extends AppCompatActivity {

    /**
     * Assigned in initViews; they stay null if onCreate fails before that call, in which case
     * onResume throws and the error is logged.
     */
    LinearLayout loadingPanel, connectionLayout;
    WebView webView;
    Button tryConnectionButton;
    ImageView iconView;
    TextView pageNameView, titleView, messageView;

    private void initViews() {
        try{
            webView = findViewById(R.id.support_webView);
            tryConnectionButton = findViewById(R.id.try_Connection_Btn);
            connectionLayout = findViewById(R.id.connection_linearLayout);
            loadingPanel = findViewById(R.id.loadingPanel);
            iconView = findViewById(R.id.icon);
            pageNameView = findViewById(R.id.page_name);
            titleView = findViewById(R.id.title);
            messageView = findViewById(R.id.message_dialog);
        } catch (Exception e) { ExceptionLogger.logException("setValue" , e); }


    }

    /**
     * Text comes from ParentalUtils.getLocalizedString rather than from the layout; a failure
     * stops the remaining labels from being set and is only printed.
     */
    public void applyLabels(){
        try{
            pageNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.support));
            titleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.connect_server));
            messageView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.cannot_connect_to_server));
            tryConnectionButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.try_again));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen; any failure is logged with the tag "goback support".
     */
    public void goback(View view) {
        try{
            finish();
        } catch (Exception e){ ExceptionLogger.logException("goback support" ,  e);}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_support);

            // Runs after the layout is inflated; the visible text is then set by applyLabels.
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));

            /** Set status bar color */
            Window window = this.getWindow();
            // Same status bar setup as elsewhere: the translucent flag is cleared so the colour
            // applies, and the colour is set only on API 21 and up.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }

            initViews();
            applyLabels();

            tryConnectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        // The loading panel replaces the icon until the delayed check finishes;
                        // each tap posts its own delayed check.
                        loadingPanel.setVisibility(View.VISIBLE);
                        iconView.setVisibility(View.GONE);
                        // A new Handler created here is tied to the main thread, since click
                        // callbacks run there, so the 3-second wait is posted rather than blocking
                        // the UI.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        boolean isConnected = ConnectivityChecker.isConnected();
                                        // Offline: hide the loading panel and the web view, and
                                        // show the icon and the retry panel. Online: hide the
                                        // retry panel and load the support page.
                                        if (!isConnected) {
                                            iconView.setVisibility(View.VISIBLE);
                                            loadingPanel.setVisibility(View.GONE);
                                            webView.setVisibility(View.GONE);
                                            connectionLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            loadingPanel.setVisibility(View.GONE);
                                            iconView.setVisibility(View.VISIBLE);
                                            webView.setVisibility(View.VISIBLE);
                                            connectionLayout.setVisibility(View.GONE);
                                            webView.loadUrl("https://vendor.example/fa-ir/product-support");
                                        }
                                    }
                                });
                            }
                        }, 3000);

                    } catch (Exception e) { ExceptionLogger.logException("" , e); }

                }
            });

        } catch (Exception e) { ExceptionLogger.logException("" ,  e);  }


    }

    @Override
    protected void onResume() {
        // super.onResume sits outside the try, so it runs even if the view updates below fail.
        super.onResume();
        try{
            ParentalUtils.checking = true;
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            // Resets the loading state that a retry may have left visible when the screen was
            // left.
            loadingPanel.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // Same check as the retry button but without the delay; when online, the page is
            // loaded again on every resume.
            boolean isConnected = ConnectivityChecker.isConnected();
            if (!isConnected) {
                webView.setVisibility(View.GONE);
                connectionLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                connectionLayout.setVisibility(View.GONE);
                webView.loadUrl("https://vendor.example/fa-ir/product-support");
            }
        } catch (Exception e) { ExceptionLogger.logException("" , e); }

    }
}
