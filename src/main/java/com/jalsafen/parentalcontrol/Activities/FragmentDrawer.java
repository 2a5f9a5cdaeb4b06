package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

/**
 * Navigation drawer fragment with localized menu titles.
 */

public class FragmentDrawer extends Fragment {

    private static String tag = FragmentDrawer.class.getSimpleName();

    private static String[] titles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the drawer and sets the localized title of every menu item.
     * @param inflater used to inflate the drawer layout
     * @param container the parent of the drawer view
     * @param savedInstanceState the saved state, if any
     * @return the drawer view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated outside the try, so the drawer view is always returned. If setting a title
        // throws, the remaining items keep their layout text.
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Titles are looked up with getLocalizedString each time the view is built, so they follow
        // the language chosen at that moment.
        try {

            ((TextView) v.findViewById(R.id.license_managere_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.license_managere));
            ((TextView) v.findViewById(R.id.app_update_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.app_update));
            ((TextView) v.findViewById(R.id.nav_settings_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.nav_settings));
            ((TextView) v.findViewById(R.id.nav_help_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.nav_help));
            ((TextView) v.findViewById(R.id.nav_feedback_message_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.nav_feedback_message));
            ((TextView) v.findViewById(R.id.nav_about_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.nav_about));
            ((TextView) v.findViewById(R.id.nav_logout_textView)).setText(ParentalUtils.getLocalizedString(this.getContext(), R.string.nav_logout));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;


    }
}
