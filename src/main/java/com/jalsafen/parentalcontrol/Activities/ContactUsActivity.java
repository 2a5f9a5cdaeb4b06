package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.applist.LockController;
import app.constants.AppConstants;
import app.constants.LocaleSwitcher;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.fragments.AdminMessageFragment;
import app.fragments.FeedbackFragment;
import app.logging.ExceptionLogger;

import com.google.android.material.tabs.TabLayout;
import com.jalsafen.parentalcontrol.R;

/**
 * Two tabs: 0 sends feedback, 1 lists the admin messages. Extra currentTabKey picks the first
 * one shown.
 */
public class ContactUsActivity extends AppCompatActivity {

    private static ContactUsActivity instance;
    TextView pageNameView;
    ViewPager viewPager;
    TabLayout tabLayout;

    /** Null unless the screen is in front. */
    public static ContactUsActivity getInstance() {
        return instance;
    }

    public void goback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_contact_us);
            LocaleSwitcher.setAppLocale(this, (PrefsHelper.getInt(getApplicationContext(), "PARENTALCONTROL", "LANGUAGE") == 1 ? "en" : "fa"));
            pageNameView = findViewById(R.id.page_name);
            viewPager = findViewById(R.id.contactUs_viewPager);
            tabLayout = findViewById(R.id.contactUs_tabLayout);
            pageNameView.setText(ParentalUtils.getLocalizedString(getApplicationContext(), R.string.nav_feedback_message));

            final Fragment[] pages = {new FeedbackFragment(), new AdminMessageFragment()};
            final String[] titles = {ParentalUtils.getLocalizedString(getApplicationContext(), R.string.feedback),
                    ParentalUtils.getLocalizedString(getApplicationContext(), R.string.admin_messages)};
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                @Override
                public Fragment getItem(int position) {
                    return pages[position];
                }

                @Override
                public int getCount() {
                    return pages.length;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return titles[position];
                }
            });
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(getIntent().getIntExtra(AppConstants.currentTabKey, 0));
        } catch (Exception e) { ExceptionLogger.logException("ContactUsActivity", e); }
    }

    @Override
    protected void onPause() {
        super.onPause();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            instance = this;
            ParentalUtils.checking = true;
            new LockController().checkAutoLock(getApplicationContext(), this, false);
        } catch (Exception e) { ExceptionLogger.logException("ContactUsActivity", e); }
    }
}
