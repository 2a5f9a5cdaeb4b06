package com.jalsafen.parentalcontrol.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.applist.LockController;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

/**
 * The app's name and version, with the way to the help, support and what's-new pages.
 */
public class AboutActivity extends AppCompatActivity {

    TextView pageNameView, appNameView, versionView;
    Button helpButton, supportButton, featuresButton;

    public void goback(View v) {
        finish();
    }

    /** Every entry opens its page the same way. */
    private void openOnClick(Button button, final Class<?> page) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AboutActivity.this, page));
            }
        });
    }

    public void applyLabels() {
        try {
            pageNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_about));
            appNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_name));
            versionView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.app_version,
                    ParentalUtils.getAppVersion(getApplicationContext())));
            helpButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.help));
            supportButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.support));
            featuresButton.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.version_features));
        } catch (Exception e) { ExceptionLogger.logException("AboutActivity", e); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_about);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            pageNameView = findViewById(R.id.page_name);
            appNameView = findViewById(R.id.appName_textView);
            versionView = findViewById(R.id.version_textView);
            helpButton = findViewById(R.id.help_btn);
            supportButton = findViewById(R.id.support_btn);
            featuresButton = findViewById(R.id.features_btn);
            applyLabels();
            openOnClick(helpButton, HelpActivity.class);
            openOnClick(supportButton, SupportActivity.class);
            openOnClick(featuresButton, VersionFeaturesActivity.class);
        } catch (Exception e) { ExceptionLogger.logException("AboutActivity", e); }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
        } catch (Exception e) { ExceptionLogger.logException("AboutActivity", e); }
    }
}
