package com.jalsafen.parentalcontrol.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

/**
 * Shows the help page from the app's assets.
 */

public class HelpActivity extends AppCompatActivity {


    TextView pageTitle;
    String language;

    /**
     * This is the method that invoked when action of the back button occurred
     * @return when back button is clicked
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled.
        onBackPressed();
        return true;
    }

    /**
     * Sets the localized page title
     */
    public void updatePageTitle(){
        try {
            pageTitle.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.page_help));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * the method call when user click in button in toolbar and finish() this page
     */
    public void goback(View v){
        try {
            finish();
        }catch (Exception ex){
            ExceptionLogger.logException(null,ex);
        }
    }

    /**
     * Loads the Persian or the English help page depending on the LANGUAGE preference
     * @param savedInstanceState the saved state, if any
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_help);
            // Index 1 gives "en"; any other value, including an unset one, gives "fa".
            language = PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa";
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //set the status bar color on the activities
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }
            WebView webview = findViewById(R.id.webview);
            // Only "fa" and the two Persian spellings load helpf.html; every other value loads
            // help.html.
            webview.loadUrl(
                    ((language.equals("fa") || language.equals("فارسی")||language.equals("فا")) ?
            "file:///android_asset/helpf.html" : "file:///android_asset/help.html"));
            //Toolbar
            pageTitle = findViewById(R.id.page_name);
            // The title comes from getLocalizedString rather than the layout text, so it matches
            // the chosen language.
            updatePageTitle();

        } catch (Exception ex){
            ExceptionLogger.logException(null,ex);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Set on every resume. super.onResume is inside the try, so a failure there is only
            // printed.
            ParentalUtils.checking = true;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
