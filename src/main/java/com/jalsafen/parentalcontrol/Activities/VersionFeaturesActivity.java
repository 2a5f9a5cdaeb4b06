/*
 * Shows the list from ParentalUtils.getFeaturesList, or an empty-state panel when there is nothing
 * to show. onCreate inflates the layout, then initViews looks up the views and applies the saved
 * language; after that the title is set and the list is loaded once. onResume only reapplies the
 * language and runs the lock check, so returning to the screen does not reload the list. The
 * static instance field refers to this activity from onCreate and each onResume, and it is cleared
 * on pause and on back.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.adapter.FeatureListAdapter;
import app.applist.LockController;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class VersionFeaturesActivity extends AppCompatActivity {
    /**
     * Set in onCreate and onResume and cleared in onPause and onBackPressed, so any code reading
     * it must allow for null.
     */
    public static VersionFeaturesActivity instance;
    ListView featuresList;
    LinearLayout emptyLayout;
    FeatureListAdapter adapter;
    TextView pageTitleView;
    ImageView backButton;

    private void loadFeatures() {
        try {
            List<String> features = ParentalUtils.getFeaturesList(getApplicationContext());
            // A null list and an empty list are handled the same way: the empty panel is shown and
            // the list is hidden.
            if(features!=null) {
                if(features.size()>0) {
                    // An adapter is built only for a non-empty list; after an empty or null
                    // result, adapter stays null.
                    adapter = new FeatureListAdapter(getApplicationContext(), features);
                    featuresList.setAdapter(adapter);
                    featuresList.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    featuresList.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                featuresList.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setPageTitle() {
        try {
            pageTitleView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.version_features));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initViews() {
        try {
            /** Set status bar color */
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar));
            }

            // Applied after onCreate's setContentView and before the title is set from localized
            // strings.
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL",
                    "LANGUAGE") == 1 ? "en" : "fa"));

            backButton = findViewById(R.id.go_back_iv);
            featuresList = findViewById(R.id.features_list);
            emptyLayout = findViewById(R.id.featuresListEmpty_linearLayout);
            pageTitleView = findViewById(R.id.page_name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Cleared after super has finished the screen.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_version_features);
            initViews();
            // Published before the list loads; each onResume publishes it again after onPause has
            // cleared it.
            instance = this;
            setPageTitle();
            loadFeatures();
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            instance = null;
        }catch (Exception e) { ExceptionLogger.logException("onPause" , e); }

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
            // The language is reapplied on every resume, but the title and the list are set only
            // in onCreate, so they keep the text they received then.
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL",
                    "LANGUAGE") == 1 ? "en" : "fa"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
