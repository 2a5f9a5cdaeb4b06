/*
 * Shows the Tuesday slots of a weekly schedule in a RecyclerView, or an empty-state layout when
 * there are none. onCreateView inflates the layout, publishes the fragment through the static
 * instance, builds the repository and binds the views. onResume then calls updateAdapter(true),
 * which selects a source by mode, loads entries, attaches a TimeSlotAdapter and switches between
 * the list and the empty layout. updateAdapter needs the views and repository from onCreateView
 * and reads static instances of other activities. Most methods catch any exception in their body
 * and log or print it rather than rethrowing.
 */
package app.schedule.week;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.TimeSlotAdapter;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.constants.ParentalUtils;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.Activities.DetailsActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileTiming;
import com.jalsafen.parentalcontrol.smsandcall.CreateNewPolicyActivity;
import com.jalsafen.parentalcontrol.smsandcall.PolicyDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One day's tab of the weekly schedule. The mode string set at construction picks the data source:
 * "10006" reads the slots held by CreateNewPolicyActivity, "10007" reads stored entries for the
 * current policy item, and any other value is passed to the repository as the package key.
 */
public class TuesdayFragment extends Fragment {

    /**
     * Filled from week_fragment by bindViews; each stays null if its id is absent, and only some
     * updateAdapter branches check for that.
     */
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * Created only once by initRepository; all updateAdapter queries go through it.
     */
    private AppDataAccess repository;
    private ParentalDatabaseHelper database;
    /**
     * Drives the branch taken in updateAdapter; set by the constructor and read back in onCreate
     * from the arguments.
     */
    public String mode = null;
    /**
     * Holds the most recent fragment whose view was created, until that fragment is destroyed.
     * Each new view replaces it, so it points at the latest Tuesday tab.
     */
    public static TuesdayFragment instance;

    /**
     * entries is the list passed to the current TimeSlotAdapter; null before the first load, and
     * emptied by clearEntries ahead of a package-mode reload.
     */
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    List<TimingProfile.TimingEntry> entries;

    /**
     * Null before any view exists and after that fragment is destroyed, so callers must check.
     */
    public static TuesdayFragment getInstance() {
        return instance;
    }

    /**
     * Mode is also stored in the arguments because the framework restores arguments, not fields,
     * when it recreates the fragment.
     */
    public TuesdayFragment(String mode) {
        this.mode = mode;
        Bundle arguments = new Bundle();
        arguments.putString("mode", mode);
        setArguments(arguments);
    }

    /** For the system's recreation; onCreate reads the mode back from the arguments. */
    public TuesdayFragment() {
    }

    /**
     * Reloads each time the fragment resumes with needClear true, so the package query covers
     * Tuesday only.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            updateAdapter(true);
        } catch (Exception ex) {
            ExceptionLogger.logException("onResume tuesday fragment", ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // If no arguments were set, getArguments() returns null, the lookup throws and is
            // printed, and mode keeps its current value.
            mode = getArguments().getString("mode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only clears the static reference when it still points here, so a newer fragment that
        // replaced it is not lost.
        if (instance == this)
            instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View res = inflater.inflate(R.layout.week_fragment, container, false);
            // Published before the rest of setup, so it stays set even if a later step throws and
            // the view is null.
            instance = this;
            // Done while attached, so the repository exists when onResume later calls
            // updateAdapter.
            initRepository();
            bindViews(res);
            showEmptyText();
            // setHasFixedSize tells RecyclerView that content changes never alter its own size.
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            return res;
        } catch (Exception ex) {
            ExceptionLogger.logException("onCreateView monday fragment", ex);
        }

        // Only reached if setup threw; with a null view the fragment has no UI.
        return null;
    }

    public void showEmptyText() {
        try {
            // A missing label view makes this throw, and the catch prints it.
            emptyText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.no_app_locked));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the helper and repository only once. It does nothing while getActivity() returns null, and in
     * that case updateAdapter's repository calls throw and are logged.
     */
    public void initRepository() {
        try {
            if (getActivity() == null)
                return;

            if (repository != null)
                return;

            database = new ParentalDatabaseHelper(getActivity());
            repository = new AppDataAccess(database, getActivity());
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    public void clearEntries() {
        try {
            // Nothing to clear before the first load or after a query returned null.
            if (entries == null)
                return;

            // Read before clearing so the notice covers every old row; 2 entries report 2 rows
            // removed from position 0.
            int size = entries.size();
            entries.clear();
            adapter.notifyItemRangeRemoved(0, size);
        } catch (Exception ex) {
            ExceptionLogger.logException("clear", ex);
        }
    }

    public void bindViews(View parentView) {
        try {
            recyclerView = parentView.findViewById(R.id.time_recycleView);
            emptyText =  parentView.findViewById(R.id.no_timing_textView);
            emptyLayout = parentView.findViewById(R.id.emptyTiming_linearLayout);

        } catch (Exception ex){
            ExceptionLogger.logException("", ex);
        }
    }
    public void updateAdapter(boolean needClear) {
        try {
            // Any mode other than "10006" and "10007" is treated as a package key for the
            // repository lookup.
            if (!mode.equals(String.valueOf(10006)) && !mode.equals(String.valueOf(10007))){
                // Package mode proceeds only while one of these screens is open; with neither, the
                // list is left unchanged.
                DetailsActivity details = DetailsActivity.getInstance();
                ProfileTiming profileTiming = ProfileTiming.getInstance();

                if (details == null && profileTiming == null)
                    return;

                clearEntries();

                // needClear true limits the query to Tuesday; false passes a null day, and the
                // repository decides what that returns.
                if (needClear)
                    entries = repository.getCalendarEventsByPackageAndDay(mode, "TU");
                else
                    entries = repository.getCalendarEventsByPackageAndDay(mode, null);

                // Any non-null result, even an empty list, shows the list and hides the empty
                // layout; only null shows the empty state.
                if (entries != null) {
                    adapter = new TimeSlotAdapter(getActivity(), entries, mode);
                    recyclerView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // With the list view missing, the empty layout is still shown before the early
                    // return.
                    if (emptyLayout != null)
                        emptyLayout.setVisibility(View.VISIBLE);

                    if (recyclerView == null)
                        return;

                    recyclerView.setVisibility(View.GONE);
                }

            } else {

                if (mode.equals(String.valueOf(10006))) {
                    CreateNewPolicyActivity activity = CreateNewPolicyActivity.getInstance();
                    // Replaced on every call, so slots from an earlier pass do not linger.
                    entries = new ArrayList<>();
                    if (activity != null) {

                        // Keeps slots whose id equals TU; slot ids TU, SU, TU produce two entries
                        // in their original order.
                        for (int i = 0; i < activity.timeSlots.size(); i++) {
                            if (activity.timeSlots.get(i).getId().equals("TU")) {
                                entries.add(activity.timeSlots.get(i));
                            }
                        }


                        if (entries.size() > 0) {
                            // Each rebuild installs a new layout manager, replacing the one from
                            // onCreateView.
                            layoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(layoutManager);
                            adapter = new TimeSlotAdapter(getActivity(), entries, mode);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(adapter);
                            emptyLayout.setVisibility(View.GONE);

                        } else {
                            if (emptyLayout != null)
                                emptyLayout.setVisibility(View.VISIBLE);

                            if (recyclerView == null)
                                return;

                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no CreateNewPolicyActivity instance there is nothing to list, so
                        // the empty state shows.
                        if (emptyLayout != null)
                            emptyLayout.setVisibility(View.VISIBLE);

                        if (recyclerView == null)
                            return;

                        recyclerView.setVisibility(View.GONE);
                    }

                } else if (mode.equals(String.valueOf(10007))) {
                    // Requires an existing PolicyDetailActivity instance; otherwise this throws
                    // and the outer catch logs it.
                    String policyItemId = PolicyDetailActivity.getInstance().policyItemId;
                    entries = repository.getCalendarEntries("TU", policyItemId);

                    // Here an empty result shows the empty state, unlike in package mode.
                    if (entries.size() > 0) {
                        adapter = new TimeSlotAdapter(getActivity(), entries, mode);
                        recyclerView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        if (emptyLayout != null)
                            emptyLayout.setVisibility(View.VISIBLE);

                        if (recyclerView == null)
                            return;

                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
            // A null mode ends up here too, since the first equals call throws on it.
            ExceptionLogger.logException("updateAdapter monday fragment", ex);
        }
    }

}
