/*
 * Shows one page of up to twenty apps in a fixed set of cells, each with a label, an icon, a lock
 * indicator, a timing icon, a remove icon and a checkbox. onCreateView builds the data access
 * objects and reads the page number from the fragment arguments. It then calls bindViews to look
 * up and wire every cell, and finally loadPage, which queries that page's apps and hands each one
 * to bindAppCell. The selection lists, filter settings and select-all checkbox belong to
 * AppListActivity or ProfileApps, reached through their static getInstance methods, so this
 * fragment reads and writes state held by those screens. A tap toggles an app in AppListActivity's
 * selection, and a long press opens the system uninstall prompt for that package; when the prompt
 * returns, onActivityResult reloads the page.
 */
package app.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.applist.LockController;
import app.applist.TimeoutDialog;
import app.constants.BitmapUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Activities.AppListActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileApps;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click and long-click listener of all twenty cell layouts, so onClick and
 * onLongClick tell cells apart only through the TimingProfile stored as each layout's tag. Cell
 * fields carry two digits, the first running 1 to 5 and the second 1 to 4, and loadPage fills them
 * in the order 11, 12, 13, 14, 21 and so on to 54. Slot index k therefore maps to first digit
 * k/4+1 and second digit k%4+1; for example slot 6 is 2 and 3, the fields ending in 23.
 */
public class AppListFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * The twenty cell containers, each shown, hidden and highlighted as a whole. After a
     * successful bindAppCell each one carries the bound TimingProfile as its tag.
     */
    LinearLayout appLayout51;
    LinearLayout appLayout52;
    LinearLayout appLayout53;
    LinearLayout appLayout54;

    LinearLayout appLayout41;
    LinearLayout appLayout42;
    LinearLayout appLayout43;
    LinearLayout appLayout44;

    LinearLayout appLayout33;
    LinearLayout appLayout31;
    LinearLayout appLayout32;
    LinearLayout appLayout34;

    LinearLayout appLayout21;
    LinearLayout appLayout22;
    LinearLayout appLayout23;
    LinearLayout appLayout24;

    LinearLayout appLayout11;
    LinearLayout appLayout12;
    LinearLayout appLayout13;
    LinearLayout appLayout14;

    /**
     * Name labels, one per cell; bindAppCell writes the app name here and, for priorities 0 and 1,
     * sets its colour.
     */
    TextView appName11;
    TextView appName12;
    TextView appName13;
    TextView appName14;


    TextView appName21;
    TextView appName22;
    TextView appName23;
    TextView appName24;


    TextView appName31;
    TextView appName32;
    TextView appName33;
    TextView appName34;


    TextView appName41;
    TextView appName42;
    TextView appName43;
    TextView appName44;


    TextView appName51;
    TextView appName52;
    TextView appName53;
    TextView appName54;

    /**
     * Lock indicators; bindAppCell stores the raw lock-mode string as their tag and shows them
     * only for lock mode 1 when the app's priority is not 1.
     */
    ImageView lockState11;
    ImageView lockState12;
    ImageView lockState13;
    ImageView lockState14;

    ImageView lockState21;
    ImageView lockState22;
    ImageView lockState23;
    ImageView lockState24;

    ImageView lockState31;
    ImageView lockState32;
    ImageView lockState33;
    ImageView lockState34;

    ImageView lockState41;
    ImageView lockState42;
    ImageView lockState43;
    ImageView lockState44;

    ImageView lockState51;
    ImageView lockState52;
    ImageView lockState53;
    ImageView lockState54;


    /**
     * Timing icons; shown only for lock mode 1 with at least one timing entry and a priority other
     * than 1, and hidden for priority 1 or lock mode 0.
     */
    ImageView appTiming11;
    ImageView appTiming12;
    ImageView appTiming13;
    ImageView appTiming14;

    ImageView appTiming21;
    ImageView appTiming22;
    ImageView appTiming23;
    ImageView appTiming24;

    ImageView appTiming31;
    ImageView appTiming32;
    ImageView appTiming33;
    ImageView appTiming34;


    ImageView appTiming41;
    ImageView appTiming42;
    ImageView appTiming43;
    ImageView appTiming44;


    ImageView appTiming51;
    ImageView appTiming52;
    ImageView appTiming53;
    ImageView appTiming54;


    /**
     * Remove icons; hidden for priority 0 and shown for priority 1, with no other case touching
     * them.
     */
    ImageView appRemove11;
    ImageView appRemove12;
    ImageView appRemove13;
    ImageView appRemove14;

    ImageView appRemove21;
    ImageView appRemove22;
    ImageView appRemove23;
    ImageView appRemove24;

    ImageView appRemove31;
    ImageView appRemove32;
    ImageView appRemove33;
    ImageView appRemove34;

    ImageView appRemove41;
    ImageView appRemove42;
    ImageView appRemove43;
    ImageView appRemove44;

    ImageView appRemove51;
    ImageView appRemove52;
    ImageView appRemove53;
    ImageView appRemove54;


    /**
     * App icons; each holds a 70 by 70 thumbnail, or the default launcher icon when decoding
     * fails, with the source icon string or an empty string as tag, and is dimmed to half alpha
     * for lock mode 1.
     */
    ImageView appIcon11;
    ImageView appIcon12;
    ImageView appIcon13;
    ImageView appIcon14;

    ImageView appIcon21;
    ImageView appIcon22;
    ImageView appIcon23;
    ImageView appIcon24;

    ImageView appIcon31;
    ImageView appIcon32;
    ImageView appIcon33;
    ImageView appIcon34;


    ImageView appIcon41;
    ImageView appIcon42;
    ImageView appIcon43;
    ImageView appIcon44;


    ImageView appIcon51;
    ImageView appIcon52;
    ImageView appIcon53;
    ImageView appIcon54;

    /**
     * Per-cell checkboxes, public so code outside this class can reach them; bindViews makes them
     * visible only when a ProfileApps instance exists, and this class never reads their checked
     * state.
     */
    public CheckBox appIcon11CheckBox;
    public CheckBox appIcon12CheckBox;
    public CheckBox appIcon13CheckBox;
    public CheckBox appIcon14CheckBox;

    public CheckBox appIcon21CheckBox;
    public CheckBox appIcon22CheckBox;
    public CheckBox appIcon23CheckBox;
    public CheckBox appIcon24CheckBox;

    public CheckBox appIcon31CheckBox;
    public CheckBox appIcon32CheckBox;
    public CheckBox appIcon33CheckBox;
    public CheckBox appIcon34CheckBox;

    public CheckBox appIcon41CheckBox;
    public CheckBox appIcon42CheckBox;
    public CheckBox appIcon43CheckBox;
    public CheckBox appIcon44CheckBox;

    public CheckBox appIcon51CheckBox;
    public CheckBox appIcon52CheckBox;
    public CheckBox appIcon53CheckBox;
    public CheckBox appIcon54CheckBox;

    /**
     * Apps of the current page, replaced on each loadPage; an entry's position in the list equals
     * the slot it fills, up to slot 19.
     */
    public List<TimingProfile> appItems;

    /**
     * Built in onCreateView from dbHelper and queried by loadPage and onCreateView, so it is null
     * until the view has been created once.
     */
    public AppDataAccess appDataStore;

    /**
     * Helper handed to appDataStore; a new one is made each time onCreateView runs.
     */
    private ParentalDatabaseHelper dbHelper;

    /**
     * Set in onCreateView to the fragment whose view was created most recently; with several pages
     * alive it points at the last one created, which need not be the one on screen.
     */
    public static AppListFragment instance;

    public static List<String> packageNames = new ArrayList<>();
    /**
     * Slot indexes 0..19 already bound by the latest loadPage, which clears it when it hides the
     * cells.
     */
    public List<Integer> filledSlots = new ArrayList<>();
    /**
     * Page number read from the "someInt" argument; loadPage multiplies it by 20 to get the query
     * offset, and onActivityResult reloads this same page.
     */
    public int pageIndex;
    /**
     * Count from appDataStore.countUnreadApps, taken once in onCreateView; onClick ticks the
     * select-all checkbox only when the selection size equals it exactly.
     */
    public int totalAppCount;
    /**
     * Passed to startActivityForResult for the uninstall screen. onActivityResult compares it with
     * the returned request code.
     */
    public int requestCode = 0;
    /**
     * Root of the inflated fragment_dynamic layout, returned by onCreateView even when the setup
     * after inflation throws.
     */
    View rootView;
    /**
     * Stores the page index under the "someInt" key, which onCreateView reads back with a default
     * of 0. Fragment arguments are kept when the system recreates a fragment, so the page index
     * survives that; a fragment made with the bare constructor has no arguments bundle.
     */
    public static AppListFragment newInstance(int index) {
        AppListFragment fragment = new AppListFragment();
        final Bundle args = new Bundle();
        args.putInt("someInt", index);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Fills one cell from appItem. The name goes to the label, the icon is the Base64 icon
     * text, and the lock mode holds a numeric state. Any exception is only printed, so the cell
     * may be left partly bound. In particular, layout.setTag runs last, so a failure earlier
     * leaves the cell without its TimingProfile tag.
     */
    public void bindAppCell(int i, TimingProfile appItem, Context ctx, LinearLayout layout, TextView labelView, ImageView indicator, ImageView timingIcon, ImageView removeIcon, ImageView iconView) {
        try {
            // Set to 1 only for priority 1. The lock-mode switch below then skips showing the
            // indicator, the timing icon and the dimming for that app.
            int installerBlocked = 0;
            // Only priorities 0 and 1 change anything; any other value leaves the label colour and
            // the three small icons as an earlier binding of this cell left them.
            int priority = appItem.getPriority();
            final List<TimingProfile.TimingEntry> timingList = appItem.getEntries();
            final String pkg = appItem.getId();
            final String appName = appItem.getName();
            // loadPage has just made every cell INVISIBLE, so making the layout visible here is
            // what reveals the slot.
            layout.setVisibility(View.VISIBLE);
            labelView.setText(appName);
            // Example: priority 1 with lock mode 1 ends with the indicator and timing icon hidden,
            // the remove icon shown and the icon alpha unchanged, because installerBlocked is
            // already 1 when the lock-mode switch runs.
            switch (priority) {
                case 0:
                    labelView.setTextColor(ctx.getResources().getColor(R.color.colorPrimaryDark));
                    removeIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    indicator.setVisibility(View.GONE);
                    timingIcon.setVisibility(View.GONE);
                    removeIcon.setVisibility(View.VISIBLE);
                    labelView.setTextColor(ctx.getResources().getColor(R.color.pred));
                    installerBlocked = 1;
                    break;
            }

            final String iconData = appItem.getIcon();
            // The result is checked for null below together with the thumbnail, so an icon string
            // that does not decode falls back to the default icon instead of showing nothing.
            Bitmap bitmap = BitmapUtils.decodeBitmap(iconData);
            // ThumbnailUtils.extractThumbnail scales and centre-crops the bitmap to exactly 70 by
            // 70 pixels, whatever the source size.
            Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 70, 70);

            // Either null selects the default launcher icon with an empty tag. Otherwise the tag
            // keeps the original icon string, not the thumbnail, so code reading the tag gets the
            // full source data.
            if (thumbnail == null || bitmap == null) {
                iconView.setImageResource(R.mipmap.def_ic_launcher);
                iconView.setTag("");
            } else {
                iconView.setTag(iconData);
                iconView.setImageBitmap(thumbnail);
            }

            // A null lock mode skips the whole block, leaving the indicator's tag and visibility
            // and the icon alpha as an earlier binding of this cell left them.
            final String lockMode = appItem.getLockMode();
            if (lockMode != null) {
                // The tag is set before parsing, so a non-numeric mode still lands in the tag.
                // Integer.valueOf then throws NumberFormatException, which the catch below prints.
                indicator.setTag(lockMode);
                int status = Integer.valueOf(lockMode);
                // Mode 0 shows the icon fully opaque with both status icons hidden. Mode 1 shows
                // the lock indicator and dims the icon to half alpha unless installerBlocked is 1.
                // Any other number changes nothing here.
                switch (status) {
                    case 0:
                        iconView.setAlpha(1f);
                        timingIcon.setVisibility(View.GONE);
                        indicator.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (installerBlocked == 0) {
                            indicator.setVisibility(View.VISIBLE);
                            // Example: a list with one timing entry shows the timing icon, while a
                            // null or empty list leaves it as it was.
                            if (timingList != null && timingList.size() > 0)
                                timingIcon.setVisibility(View.VISIBLE);
                            iconView.setAlpha(.5f);
                        }
                }
            }

            // onClick and onLongClick cast this tag back to TimingProfile and read its id to find
            // the app.
            layout.setTag(appItem);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Looks up the seven views of each of the twenty cells and registers this fragment as click
     * and long-click listener on every layout. It also sets every background from the select-all
     * state. It must run before loadPage, which uses all of these fields. An exception, such as a
     * call on a field left null by a missing view id, stops the remaining steps and is only
     * printed.
     */
    public void bindViews(View root) {
        try {
            appLayout51 = root.findViewById(R.id.app51_linearLayout);
            appLayout52 = root.findViewById(R.id.app52_linearLayout);
            appLayout53 = root.findViewById(R.id.app53_linearLayout);
            appLayout54 = root.findViewById(R.id.app54_linearLayout);

            appLayout41 = root.findViewById(R.id.app41_linearLayout);
            appLayout42 = root.findViewById(R.id.app42_linearLayout);
            appLayout43 = root.findViewById(R.id.app43_linearLayout);
            appLayout44 = root.findViewById(R.id.app44_linearLayout);

            appLayout33 = root.findViewById(R.id.app33_linearLayout);
            appLayout31 = root.findViewById(R.id.app31_linearLayout);
            appLayout32 = root.findViewById(R.id.app32_linearLayout);
            appLayout34 = root.findViewById(R.id.app34_linearLayout);

            appLayout21 = root.findViewById(R.id.app21_linearLayout);
            appLayout22 = root.findViewById(R.id.app22_linearLayout);
            appLayout23 = root.findViewById(R.id.app23_linearLayout);
            appLayout24 = root.findViewById(R.id.app24_linearLayout);

            appLayout11 = root.findViewById(R.id.app11_linearLayout);
            appLayout12 = root.findViewById(R.id.app12_linearLayout);
            appLayout13 = root.findViewById(R.id.app13_linearLayout);
            appLayout14 = root.findViewById(R.id.app14_linearLayout);


            appName11 = root.findViewById(R.id.appName11_textView);
            appName12 = root.findViewById(R.id.appName12_textView);
            appName13 = root.findViewById(R.id.appName13_textView);
            appName14 = root.findViewById(R.id.appName14_textView);

            appName21 = root.findViewById(R.id.appName21_textView);
            appName22 = root.findViewById(R.id.appName22_textView);
            appName23 = root.findViewById(R.id.appName23_textView);
            appName24 = root.findViewById(R.id.appName24_textView);

            appName31 = root.findViewById(R.id.appName31_textView);
            appName32 = root.findViewById(R.id.appName32_textView);
            appName33 = root.findViewById(R.id.appName33_textView);
            appName34 = root.findViewById(R.id.appName34_textView);


            appName41 = root.findViewById(R.id.appName41_textView);
            appName42 = root.findViewById(R.id.appName42_textView);
            appName43 = root.findViewById(R.id.appName43_textView);
            appName44 = root.findViewById(R.id.appName44_textView);


            appName51 = root.findViewById(R.id.appName51_textView);
            appName52 = root.findViewById(R.id.appName52_textView);
            appName53 = root.findViewById(R.id.appName53_textView);
            appName54 = root.findViewById(R.id.appName54_textView);


            lockState11 = root.findViewById(R.id.lockState11_imageView);
            lockState12 = root.findViewById(R.id.lockState12_imageView);
            lockState13 = root.findViewById(R.id.lockState13_imageView);
            lockState14 = root.findViewById(R.id.lockState14_imageView);

            lockState21 = root.findViewById(R.id.lockState21_imageView);
            lockState22 = root.findViewById(R.id.lockState22_imageView);
            lockState23 = root.findViewById(R.id.lockState23_imageView);
            lockState24 = root.findViewById(R.id.lockState24_imageView);

            lockState31 = root.findViewById(R.id.lockState31_imageView);
            lockState32 = root.findViewById(R.id.lockState32_imageView);
            lockState33 = root.findViewById(R.id.lockState33_imageView);
            lockState34 = root.findViewById(R.id.lockState34_imageView);

            lockState41 = root.findViewById(R.id.lockState41_imageView);
            lockState42 = root.findViewById(R.id.lockState42_imageView);
            lockState43 = root.findViewById(R.id.lockState43_imageView);
            lockState44 = root.findViewById(R.id.lockState44_imageView);

            lockState51 = root.findViewById(R.id.lockState51_imageView);
            lockState52 = root.findViewById(R.id.lockState52_imageView);
            lockState53 = root.findViewById(R.id.lockState53_imageView);
            lockState54 = root.findViewById(R.id.lockState54_imageView);


            appTiming11 = root.findViewById(R.id.appTiming11_imageView);
            appTiming12 = root.findViewById(R.id.appTiming12_imageView);
            appTiming13 = root.findViewById(R.id.appTiming13_imageView);
            appTiming14 = root.findViewById(R.id.appTiming14_imageView);

            appTiming21 = root.findViewById(R.id.appTiming21_imageView);
            appTiming22 = root.findViewById(R.id.appTiming22_imageView);
            appTiming23 = root.findViewById(R.id.appTiming23_imageView);
            appTiming24 = root.findViewById(R.id.appTiming24_imageView);

            appTiming31 = root.findViewById(R.id.appTiming31_imageView);
            appTiming32 = root.findViewById(R.id.appTiming32_imageView);
            appTiming33 = root.findViewById(R.id.appTiming33_imageView);
            appTiming34 = root.findViewById(R.id.appTiming34_imageView);

            appTiming41 = root.findViewById(R.id.appTiming41_imageView);
            appTiming42 = root.findViewById(R.id.appTiming42_imageView);
            appTiming43 = root.findViewById(R.id.appTiming43_imageView);
            appTiming44 = root.findViewById(R.id.appTiming44_imageView);

            appTiming51 = root.findViewById(R.id.appTiming51_imageView);
            appTiming52 = root.findViewById(R.id.appTiming52_imageView);
            appTiming53 = root.findViewById(R.id.appTiming53_imageView);
            appTiming54 = root.findViewById(R.id.appTiming54_imageView);


            appRemove11 = root.findViewById(R.id.appRemove11_imageView);
            appRemove12 = root.findViewById(R.id.appRemove12_imageView);
            appRemove13 = root.findViewById(R.id.appRemove13_imageView);
            appRemove14 = root.findViewById(R.id.appRemove14_imageView);

            appRemove21 = root.findViewById(R.id.appRemove21_imageView);
            appRemove22 = root.findViewById(R.id.appRemove22_imageView);
            appRemove23 = root.findViewById(R.id.appRemove23_imageView);
            appRemove24 = root.findViewById(R.id.appRemove24_imageView);

            appRemove31 = root.findViewById(R.id.appRemove31_imageView);
            appRemove32 = root.findViewById(R.id.appRemove32_imageView);
            appRemove33 = root.findViewById(R.id.appRemove33_imageView);
            appRemove34 = root.findViewById(R.id.appRemove34_imageView);

            appRemove41 = root.findViewById(R.id.appRemove41_imageView);
            appRemove42 = root.findViewById(R.id.appRemove42_imageView);
            appRemove43 = root.findViewById(R.id.appRemove43_imageView);
            appRemove44 = root.findViewById(R.id.appRemove44_imageView);

            appRemove51 = root.findViewById(R.id.appRemove51_imageView);
            appRemove52 = root.findViewById(R.id.appRemove52_imageView);
            appRemove53 = root.findViewById(R.id.appRemove53_imageView);
            appRemove54 = root.findViewById(R.id.appRemove54_imageView);


            appIcon11 = root.findViewById(R.id.appIcon11_imageView);
            appIcon12 = root.findViewById(R.id.appIcon12_imageView);
            appIcon13 = root.findViewById(R.id.appIcon13_imageView);
            appIcon14 = root.findViewById(R.id.appIcon14_imageView);

            appIcon21 = root.findViewById(R.id.appIcon21_imageView);
            appIcon22 = root.findViewById(R.id.appIcon22_imageView);
            appIcon23 = root.findViewById(R.id.appIcon23_imageView);
            appIcon24 = root.findViewById(R.id.appIcon24_imageView);

            appIcon31 = root.findViewById(R.id.appIcon31_imageView);
            appIcon32 = root.findViewById(R.id.appIcon32_imageView);
            appIcon33 = root.findViewById(R.id.appIcon33_imageView);
            appIcon34 = root.findViewById(R.id.appIcon34_imageView);

            appIcon41 = root.findViewById(R.id.appIcon41_imageView);
            appIcon42 = root.findViewById(R.id.appIcon42_imageView);
            appIcon43 = root.findViewById(R.id.appIcon43_imageView);
            appIcon44 = root.findViewById(R.id.appIcon44_imageView);

            appIcon51 = root.findViewById(R.id.appIcon51_imageView);
            appIcon52 = root.findViewById(R.id.appIcon52_imageView);
            appIcon53 = root.findViewById(R.id.appIcon53_imageView);
            appIcon54 = root.findViewById(R.id.appIcon54_imageView);


            appIcon21CheckBox = root.findViewById(R.id.appIcon21_checkBox);
            appIcon22CheckBox = root.findViewById(R.id.appIcon22_checkBox);
            appIcon23CheckBox = root.findViewById(R.id.appIcon23_checkBox);
            appIcon24CheckBox = root.findViewById(R.id.appIcon24_checkBox);
            appIcon14CheckBox = root.findViewById(R.id.appIcon14_checkBox);
            appIcon13CheckBox = root.findViewById(R.id.appIcon13_checkBox);
            appIcon12CheckBox = root.findViewById(R.id.appIcon12_checkBox);
            appIcon11CheckBox = root.findViewById(R.id.appIcon11_checkBox);
            appIcon31CheckBox = root.findViewById(R.id.appIcon31_checkBox);
            appIcon32CheckBox = root.findViewById(R.id.appIcon32_checkBox);
            appIcon33CheckBox = root.findViewById(R.id.appIcon33_checkBox);
            appIcon34CheckBox = root.findViewById(R.id.appIcon34_checkBox);
            appIcon41CheckBox = root.findViewById(R.id.appIcon41_checkBox);
            appIcon42CheckBox = root.findViewById(R.id.appIcon42_checkBox);
            appIcon43CheckBox = root.findViewById(R.id.appIcon43_checkBox);
            appIcon44CheckBox = root.findViewById(R.id.appIcon44_checkBox);
            appIcon51CheckBox = root.findViewById(R.id.appIcon51_checkBox);

            appIcon52CheckBox = root.findViewById(R.id.appIcon52_checkBox);
            appIcon53CheckBox = root.findViewById(R.id.appIcon53_checkBox);
            appIcon54CheckBox = root.findViewById(R.id.appIcon54_checkBox);


            // Checkboxes become visible only while a ProfileApps instance exists; otherwise they
            // keep the visibility set by the layout.
            ProfileApps profileApps = ProfileApps.getInstance();

            if (profileApps != null) {
                appIcon11CheckBox.setVisibility(View.VISIBLE);
                appIcon12CheckBox.setVisibility(View.VISIBLE);
                appIcon13CheckBox.setVisibility(View.VISIBLE);
                appIcon14CheckBox.setVisibility(View.VISIBLE);

                appIcon21CheckBox.setVisibility(View.VISIBLE);
                appIcon22CheckBox.setVisibility(View.VISIBLE);
                appIcon23CheckBox.setVisibility(View.VISIBLE);
                appIcon24CheckBox.setVisibility(View.VISIBLE);

                appIcon31CheckBox.setVisibility(View.VISIBLE);
                appIcon32CheckBox.setVisibility(View.VISIBLE);
                appIcon33CheckBox.setVisibility(View.VISIBLE);
                appIcon34CheckBox.setVisibility(View.VISIBLE);

                appIcon41CheckBox.setVisibility(View.VISIBLE);
                appIcon42CheckBox.setVisibility(View.VISIBLE);
                appIcon43CheckBox.setVisibility(View.VISIBLE);
                appIcon44CheckBox.setVisibility(View.VISIBLE);

                appIcon51CheckBox.setVisibility(View.VISIBLE);
                appIcon52CheckBox.setVisibility(View.VISIBLE);
                appIcon53CheckBox.setVisibility(View.VISIBLE);
                appIcon54CheckBox.setVisibility(View.VISIBLE);
            }

            // Every cell shares this fragment as listener. onClick and onLongClick distinguish
            // cells only by the tag set in bindAppCell, so a cell that was never bound has no tag
            // to read.
            appLayout11.setOnClickListener(AppListFragment.this);
            appLayout12.setOnClickListener(AppListFragment.this);
            appLayout13.setOnClickListener(AppListFragment.this);
            appLayout14.setOnClickListener(AppListFragment.this);

            appLayout21.setOnClickListener(AppListFragment.this);
            appLayout22.setOnClickListener(AppListFragment.this);
            appLayout23.setOnClickListener(AppListFragment.this);
            appLayout24.setOnClickListener(AppListFragment.this);

            appLayout31.setOnClickListener(AppListFragment.this);
            appLayout32.setOnClickListener(AppListFragment.this);
            appLayout33.setOnClickListener(AppListFragment.this);
            appLayout34.setOnClickListener(AppListFragment.this);

            appLayout41.setOnClickListener(AppListFragment.this);
            appLayout42.setOnClickListener(AppListFragment.this);
            appLayout43.setOnClickListener(AppListFragment.this);
            appLayout44.setOnClickListener(AppListFragment.this);

            appLayout51.setOnClickListener(AppListFragment.this);
            appLayout52.setOnClickListener(AppListFragment.this);
            appLayout53.setOnClickListener(AppListFragment.this);
            appLayout54.setOnClickListener(AppListFragment.this);


            // Long clicks on any cell lead to onLongClick, which opens the uninstall prompt for
            // the app in that cell's tag.
            appLayout11.setOnLongClickListener(AppListFragment.this);
            appLayout12.setOnLongClickListener(AppListFragment.this);
            appLayout13.setOnLongClickListener(AppListFragment.this);
            appLayout14.setOnLongClickListener(AppListFragment.this);

            appLayout21.setOnLongClickListener(AppListFragment.this);
            appLayout22.setOnLongClickListener(AppListFragment.this);
            appLayout23.setOnLongClickListener(AppListFragment.this);
            appLayout24.setOnLongClickListener(AppListFragment.this);

            appLayout31.setOnLongClickListener(AppListFragment.this);
            appLayout32.setOnLongClickListener(AppListFragment.this);
            appLayout33.setOnLongClickListener(AppListFragment.this);
            appLayout34.setOnLongClickListener(AppListFragment.this);

            appLayout41.setOnLongClickListener(AppListFragment.this);
            appLayout42.setOnLongClickListener(AppListFragment.this);
            appLayout43.setOnLongClickListener(AppListFragment.this);
            appLayout44.setOnLongClickListener(AppListFragment.this);

            appLayout51.setOnLongClickListener(AppListFragment.this);
            appLayout52.setOnLongClickListener(AppListFragment.this);
            appLayout53.setOnLongClickListener(AppListFragment.this);
            appLayout54.setOnLongClickListener(AppListFragment.this);

            // With select-all ticked every cell starts highlighted; otherwise every background is
            // cleared. loadPage then sets each filled cell's background from the selection list,
            // so this state only lasts for cells that loadPage does not reach.
            AppListActivity appListActivity = AppListActivity.getInstance();
            if (appListActivity != null) {
                if (appListActivity.selectAllCheckBox.isChecked()) {
                    appLayout11.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout12.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout13.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout14.setBackgroundResource(R.drawable.backgrond_danger_transparent);

                    appLayout21.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout22.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout23.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout24.setBackgroundResource(R.drawable.backgrond_danger_transparent);

                    appLayout31.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout32.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout33.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout34.setBackgroundResource(R.drawable.backgrond_danger_transparent);

                    appLayout41.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout42.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout43.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout44.setBackgroundResource(R.drawable.backgrond_danger_transparent);

                    appLayout51.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout52.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout53.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    appLayout54.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                } else {
                    appLayout11.setBackgroundResource(0);
                    appLayout12.setBackgroundResource(0);
                    appLayout13.setBackgroundResource(0);
                    appLayout14.setBackgroundResource(0);

                    appLayout21.setBackgroundResource(0);
                    appLayout22.setBackgroundResource(0);
                    appLayout23.setBackgroundResource(0);
                    appLayout24.setBackgroundResource(0);

                    appLayout31.setBackgroundResource(0);
                    appLayout32.setBackgroundResource(0);
                    appLayout33.setBackgroundResource(0);
                    appLayout34.setBackgroundResource(0);

                    appLayout41.setBackgroundResource(0);
                    appLayout42.setBackgroundResource(0);
                    appLayout43.setBackgroundResource(0);
                    appLayout44.setBackgroundResource(0);

                    appLayout51.setBackgroundResource(0);
                    appLayout52.setBackgroundResource(0);
                    appLayout53.setBackgroundResource(0);
                    appLayout54.setBackgroundResource(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Queries the page's apps from whichever screen instance exists, with AppListActivity taking
     * precedence over ProfileApps, then fills slots in order and highlights selected apps. The
     * offset is p*20; for example, page 3 asks for apps from offset 60. Exceptions are only
     * printed, so a failed load leaves the grid as far as it got.
     */
    public void loadPage(int p) {
        try {
            AppListActivity appListActivity = AppListActivity.getInstance();
            ProfileApps profileApps = ProfileApps.getInstance();
            // The selection of the screen that loads the page decides which cells are highlighted.
            List<String> selectedApps = new ArrayList<>();
            // When neither instance exists, no query runs and appItems keeps its previous value,
            // while selectedApps stays the empty list made above.
            if (appListActivity != null) {
                selectedApps = appListActivity.selectedApps;
                // Passes AppListActivity's filterType, searchQuery and searching fields in that
                // order, followed by the offset.
                appItems = appDataStore.queryApps(
                        appListActivity.filterType,
                        appListActivity.searchQuery,
                        appListActivity.searching,
                        p * 20);
            } else if (profileApps != null) {
                // This list is used only for highlighting; onClick works on AppListActivity's
                // selection, not on this one.
                selectedApps = profileApps.selectedPackages;
                // ProfileApps always passes 0 as the first argument, and its reverseOrder flag
                // goes in the third position, where AppListActivity passes searching.
                appItems = appDataStore.queryApps(
                        0,
                        profileApps.filterText,
                        profileApps.reverseOrder,
                        p * 20);
            }
            Log.d("pos>>>", String.valueOf(appItems.size()));
            // On an empty result the method returns before hiding any cell or clearing
            // filledSlots, so the grid keeps the apps of the previous load.
            if (appItems == null || appItems.size() == 0)
                return;
            // Only the first 20 items can be placed; any further item matches no branch below and
            // is skipped.
            int appCount = appItems.size();

            // INVISIBLE rather than GONE keeps each hidden cell's space in the layout, so a short
            // last page keeps the cells' positions.
            appLayout11.setVisibility(View.INVISIBLE);
            appLayout12.setVisibility(View.INVISIBLE);
            appLayout13.setVisibility(View.INVISIBLE);
            appLayout14.setVisibility(View.INVISIBLE);

            appLayout21.setVisibility(View.INVISIBLE);
            appLayout22.setVisibility(View.INVISIBLE);
            appLayout23.setVisibility(View.INVISIBLE);
            appLayout24.setVisibility(View.INVISIBLE);

            appLayout31.setVisibility(View.INVISIBLE);
            appLayout32.setVisibility(View.INVISIBLE);
            appLayout33.setVisibility(View.INVISIBLE);
            appLayout34.setVisibility(View.INVISIBLE);

            appLayout41.setVisibility(View.INVISIBLE);
            appLayout42.setVisibility(View.INVISIBLE);
            appLayout43.setVisibility(View.INVISIBLE);
            appLayout44.setVisibility(View.INVISIBLE);

            appLayout51.setVisibility(View.INVISIBLE);
            appLayout52.setVisibility(View.INVISIBLE);
            appLayout53.setVisibility(View.INVISIBLE);
            appLayout54.setVisibility(View.INVISIBLE);
            // Cleared after the cells are hidden, so each load starts again from slot 0.
            filledSlots.clear();
            // each item goes into the first grid cell (0..19) not filled yet
            for (int i = 0; i < appCount; i++) {
                // filledSlots starts empty and each pass adds exactly one new slot, so item i
                // always lands in slot i. For example, with 6 items, slots 0 to 5 fill cells 11 to
                // 14, 21 and 22, and cells 23 to 54 stay invisible.
                TimingProfile appItem = appItems.get(i);
                Log.d("ind>>>", String.valueOf(i));
                if (!filledSlots.contains(0)) {
                    bindAppCell(i, appItem, getContext(), appLayout11, appName11, lockState11, appTiming11, appRemove11, appIcon11);
                    filledSlots.add(0);
                    // Selected apps get the danger background and every other filled cell has its
                    // background cleared. This overrides the select-all state that bindViews
                    // applied to the same cell.
                    if (selectedApps.contains(appItem.getId()))
                        appLayout11.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout11.setBackgroundResource(0);
                } else if (!filledSlots.contains(1)) {
                    bindAppCell(i, appItem, getContext(), appLayout12, appName12, lockState12, appTiming12, appRemove12, appIcon12);
                    filledSlots.add(1);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout12.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout12.setBackgroundResource(0);
                } else if (!filledSlots.contains(2)) {
                    bindAppCell(i, appItem, getContext(), appLayout13, appName13, lockState13, appTiming13, appRemove13, appIcon13);
                    filledSlots.add(2);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout13.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout13.setBackgroundResource(0);
                } else if (!filledSlots.contains(3)) {
                    bindAppCell(i, appItem, getContext(), appLayout14, appName14, lockState14, appTiming14, appRemove14, appIcon14);
                    filledSlots.add(3);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout14.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout14.setBackgroundResource(0);
                } else if (!filledSlots.contains(4)) {
                    bindAppCell(i, appItem, getContext(), appLayout21, appName21, lockState21, appTiming21, appRemove21, appIcon21);
                    filledSlots.add(4);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout21.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout21.setBackgroundResource(0);
                } else if (!filledSlots.contains(5)) {
                    bindAppCell(i, appItem, getContext(), appLayout22, appName22, lockState22, appTiming22, appRemove22, appIcon22);
                    filledSlots.add(5);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout22.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout22.setBackgroundResource(0);
                } else if (!filledSlots.contains(6)) {
                    bindAppCell(i, appItem, getContext(), appLayout23, appName23, lockState23, appTiming23, appRemove23, appIcon23);
                    filledSlots.add(6);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout23.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout23.setBackgroundResource(0);
                } else if (!filledSlots.contains(7)) {
                    bindAppCell(i, appItem, getContext(), appLayout24, appName24, lockState24, appTiming24, appRemove24, appIcon24);
                    filledSlots.add(7);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout24.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout24.setBackgroundResource(0);
                } else if (!filledSlots.contains(8)) {
                    bindAppCell(i, appItem, getContext(), appLayout31, appName31, lockState31, appTiming31, appRemove31, appIcon31);
                    filledSlots.add(8);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout31.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout31.setBackgroundResource(0);
                } else if (!filledSlots.contains(9)) {
                    bindAppCell(i, appItem, getContext(), appLayout32, appName32, lockState32, appTiming32, appRemove32, appIcon32);
                    filledSlots.add(9);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout32.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout32.setBackgroundResource(0);
                } else if (!filledSlots.contains(10)) {
                    bindAppCell(i, appItem, getContext(), appLayout33, appName33, lockState33, appTiming33, appRemove33, appIcon33);
                    filledSlots.add(10);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout33.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout33.setBackgroundResource(0);
                } else if (!filledSlots.contains(11)) {
                    bindAppCell(i, appItem, getContext(), appLayout34, appName34, lockState34, appTiming34, appRemove34, appIcon34);
                    filledSlots.add(11);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout34.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout34.setBackgroundResource(0);
                } else if (!filledSlots.contains(12)) {
                    bindAppCell(i, appItem, getContext(), appLayout41, appName41, lockState41, appTiming41, appRemove41, appIcon41);
                    filledSlots.add(12);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout41.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout41.setBackgroundResource(0);
                } else if (!filledSlots.contains(13)) {
                    bindAppCell(i, appItem, getContext(), appLayout42, appName42, lockState42, appTiming42, appRemove42, appIcon42);
                    filledSlots.add(13);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout42.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout42.setBackgroundResource(0);
                } else if (!filledSlots.contains(14)) {
                    bindAppCell(i, appItem, getContext(), appLayout43, appName43, lockState43, appTiming43, appRemove43, appIcon43);
                    filledSlots.add(14);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout43.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout43.setBackgroundResource(0);
                } else if (!filledSlots.contains(15)) {
                    bindAppCell(i, appItem, getContext(), appLayout44, appName44, lockState44, appTiming44, appRemove44, appIcon44);
                    filledSlots.add(15);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout44.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout44.setBackgroundResource(0);
                } else if (!filledSlots.contains(16)) {
                    // Slot 16 opens the last group of four; the first digit of the field names
                    // changes every four slots.
                    bindAppCell(i, appItem, getContext(), appLayout51, appName51, lockState51, appTiming51, appRemove51, appIcon51);
                    filledSlots.add(16);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout51.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout51.setBackgroundResource(0);
                } else if (!filledSlots.contains(17)) {
                    bindAppCell(i, appItem, getContext(), appLayout52, appName52, lockState52, appTiming52, appRemove52, appIcon52);
                    filledSlots.add(17);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout52.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout52.setBackgroundResource(0);
                } else if (!filledSlots.contains(18)) {
                    bindAppCell(i, appItem, getContext(), appLayout53, appName53, lockState53, appTiming53, appRemove53, appIcon53);
                    filledSlots.add(18);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout53.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout53.setBackgroundResource(0);
                } else if (!filledSlots.contains(19)) {
                    bindAppCell(i, appItem, getContext(), appLayout54, appName54, lockState54, appTiming54, appRemove54, appIcon54);
                    filledSlots.add(19);
                    if (selectedApps.contains(appItem.getId()))
                        appLayout54.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    else appLayout54.setBackgroundResource(0);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Runs when an activity started from this fragment returns. Only a request code matching
     * this.requestCode, the one onLongClick uses for the uninstall prompt, leads to a reload.
     * resultCode is not checked, so a cancelled uninstall reloads too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // A reload happens when the uninstall screen started with requestCode returns.
            if (this.requestCode == requestCode) {
                // When AppListActivity.getInstance returns null, nothing is reloaded, not even
                // this fragment's page.
                AppListActivity appListActivity = AppListActivity.getInstance();
                if (appListActivity != null) {
                    // The static flag is set before onResume is called directly, so that call
                    // already sees it set.
                    AppListActivity.needsReload = true;
                    appListActivity.onResume();
                    // Reloads this fragment's own page.
                    loadPage(pageIndex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Toggles the tapped app in AppListActivity's selectedApps and moves its id between
     * selectedApps and deselectedApps. A tap does nothing when no AppListActivity instance exists,
     * so on ProfileApps alone cells are not toggled here.
     */
    @Override
    public void onClick(View v) {
        try {
            AppListActivity appListActivity = AppListActivity.getInstance();
            if (appListActivity != null) {
                // The layout tag set by bindAppCell; a cell without one makes app.getId() throw,
                // and the catch only prints it.
                TimingProfile app = (TimingProfile) v.getTag();
                if (appListActivity.selectedApps.contains(app.getId())) {
                    appListActivity.selectedApps.remove(app.getId());
                    // The contains check keeps deselectedApps from gaining a second copy of this
                    // id.
                    if (!appListActivity.deselectedApps.contains(app.getId()))
                        appListActivity.deselectedApps.add(app.getId());
                    v.setBackgroundResource(0);
                } else {
                    // Reached only when the id is absent, so this line adds no duplicate to
                    // selectedApps.
                    appListActivity.selectedApps.add(app.getId());
                    if (appListActivity.deselectedApps.contains(app.getId()))
                        appListActivity.deselectedApps.remove(app.getId());
                    v.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                }
                // The select-all checkbox follows the count alone. For example, with totalAppCount
                // 35, selecting the 35th app ticks it and deselecting any app unticks it; ids
                // selected on other pages count toward the size too.
                if (appListActivity.selectedApps.size() == totalAppCount)
                    appListActivity.selectAllCheckBox.setChecked(true);
                else appListActivity.selectAllCheckBox.setChecked(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Starts uninstalling the pressed app. It calls TimeoutDialog.showTimeoutAlert with the flags
     * true, true and false, and clears LockController.installerBlockEnabled. It then opens the
     * system ACTION_DELETE prompt for a package URI built from the app id, passing requestCode so
     * onActivityResult can reload when the prompt returns.
     */
    @Override
    public boolean onLongClick(View v) {
        try {
            TimeoutDialog.showTimeoutAlert(getActivity(), true, true, false);
            // Cleared before the prompt opens; nothing in this class sets it back to true.
            LockController.installerBlockEnabled = false;
            TimingProfile app = (TimingProfile) v.getTag();
            // For example, an id of com.example.game gives the URI package:com.example.game, the
            // package scheme that ACTION_DELETE takes.
            Uri packageURI = Uri.parse("package:" + app.getId());
            final Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // Started from the fragment, so the result is delivered to this fragment's
            // onActivityResult with the same request code.
            startActivityForResult(deleteIntent, requestCode);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returns false whether or not the steps above threw, reporting the long press as not
        // consumed.
        return false;
    }
    /**
     * Inflates the page layout and runs setup in a fixed order: publish instance, build dbHelper
     * and appDataStore, read the page index, bindViews, take totalAppCount, then loadPage.
     * loadPage needs appDataStore and the bound views, so it must stay last. An exception skips
     * the remaining steps, but the inflated view is still returned.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        try
        {
            // Published before any other setup, so instance is set even when a later step throws.
            instance = this;
            dbHelper = new ParentalDatabaseHelper(getContext());
            appDataStore = new AppDataAccess(dbHelper, getContext());

            // With no arguments bundle getArguments() returns null and this line throws, so
            // bindViews and loadPage never run; newInstance supplies a bundle.
            pageIndex = getArguments().getInt("someInt", 0);
            bindViews(rootView);
            // Taken once per view creation; apps stored or removed later do not change it until
            // the view is created again.
            totalAppCount = appDataStore.countUnreadApps();
            // Runs only after bindViews has assigned the cell fields and listeners it uses.
            loadPage(pageIndex);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return rootView;
    }
}
