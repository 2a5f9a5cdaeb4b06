/*
 * Lists the Monday time slots of a schedule, and shows an empty-state layout instead when there
 * are none. The type string passed at construction picks the source. It can be the slot list of
 * the policy-creation activity, the repository's entries for the policy open in the detail
 * activity, or the repository's events for a package. onCreate reads the type back from the
 * arguments, and onCreateView binds the views, records the static instance and builds the
 * repository. Every onResume then reloads the list through updateAdapter. Most methods catch and
 * log their own exceptions rather than throwing them.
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
import app.constants.ParentalUtils;
import app.logging.ExceptionLogger;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Activities.DetailsActivity;
import com.jalsafen.parentalcontrol.Activities.ProfileTiming;
import com.jalsafen.parentalcontrol.R;
import com.jalsafen.parentalcontrol.smsandcall.CreateNewPolicyActivity;
import com.jalsafen.parentalcontrol.smsandcall.PolicyDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class MondayFragment extends Fragment {

    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    TextView emptyText;
    /**
     * Kept so clearTimings can report removals through it; each successful load swaps in a new
     * TimeSlotAdapter over the new list.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    private ParentalDatabaseHelper dbHelper;
    private AppDataAccess repository;
    /**
     * Rows currently given to the adapter; the policy paths replace the list, and the package path
     * first empties it in place through clearTimings.
     */
    List<TimingProfile.TimingEntry> timings;
    public String type = null;

    /**
     * The type string picks the data source in updateAdapter: "10006" and "10007" select the
     * policy paths, and any other value is passed to the repository as a package key.
     */
    public MondayFragment(String type) {
        this.type = type;
        Bundle arguments = new Bundle();
        arguments.putString("type", type);
        setArguments(arguments);
    }

    /** For the system's recreation; onCreate reads the type back from the arguments. */
    public MondayFragment() {
    }

    /**
     * Holds the most recently created MondayFragment, set in onCreateView and cleared when that
     * fragment is destroyed. It stays null until a view has been created.
     */
    public static MondayFragment instance;

    public static MondayFragment getInstance() {
        return instance;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Runs on each resume with calendar true, so the package path asks the repository for
            // Monday entries only.
            updateAdapter(true);
        }catch (Exception e){
            ExceptionLogger.logException("onResume monday fragment",e);
        }
    }

    /**
     * Builds the repository at most once per fragment. It does nothing while getActivity() returns null, so
     * a later call can still build it.
     */
    public void initRepository(){
        try {
            if (getActivity() == null)
                return;
            if (repository!=null)
                return;
            dbHelper = new ParentalDatabaseHelper(getActivity());
            repository = new AppDataAccess(dbHelper, getActivity());
        }catch (Exception e){
            ExceptionLogger.logException(null,e);
        }
    }

    public void clearTimings() {
        try {
            if (timings == null)
                return;
            // The size is read before clear so the notified range matches the rows that existed;
            // with four rows it reports positions 0 to 3 as removed.
            int size = this.timings.size();
            this.timings.clear();
            adapter.notifyItemRangeRemoved(0, size);
        }catch (Exception e){
            ExceptionLogger.logException("clear",e);
        }
    }

    public void showNoAppMessage() {
        try {
            // The text is set once when the view is created; updateAdapter only changes whether
            // the empty layout is visible.
            emptyText.setText(ParentalUtils.getLocalizedString(getContext(), R.string.no_app_locked));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindViews(View view) {
        try {
            // These lookups must run before onCreateView uses recyclerView and before
            // updateAdapter changes visibility.
            recyclerView = view.findViewById(R.id.time_recycleView);
            emptyText = view.findViewById(R.id.no_timing_textView);
            emptyLayout = view.findViewById(R.id.emptyTiming_linearLayout);
        }catch (Exception e){
            ExceptionLogger.logException("",e);
        }
    }

    public void updateAdapter(boolean calendar) {
        try {
            // 10006: a policy being created, 10007: an existing policy
            if (type.equals(String.valueOf(10006)) || type.equals(String.valueOf(10007))) {
                if (type.equals(String.valueOf(10006))) {
                    CreateNewPolicyActivity activity = CreateNewPolicyActivity.getInstance();
                    // A fresh list is built on every call, keeping only slots whose id is "MO";
                    // slots with ids FR, MO, MO give two rows.
                    timings = new ArrayList<>();
                    if (activity != null) {
                        for (int i = 0; i < activity.timeSlots.size(); i++) {
                            if (activity.timeSlots.get(i).getId().equals("MO")) {
                                timings.add(activity.timeSlots.get(i));
                            }
                        }
                        if (timings.size() > 0) {
                            // This path installs a new layout manager before the adapter, while
                            // the other paths keep the one from onCreateView.
                            layoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(layoutManager);
                            adapter = new TimeSlotAdapter(getActivity(), timings, type);
                            recyclerView.setVisibility(View.VISIBLE);
                            recyclerView.setAdapter(adapter);
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            // The null checks let this branch run even when bindViews left a view
                            // unset; a missing recyclerView ends the method early.
                            if (emptyLayout != null) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            if (recyclerView == null)
                                return;
                            recyclerView.setVisibility(View.GONE);
                        }
                    } else {
                        // With no creation activity available, the new empty list stays and the
                        // empty layout is shown.
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (recyclerView == null)
                            return;
                        recyclerView.setVisibility(View.GONE);
                    }
                } else if (type.equals(String.valueOf(10007))) {
                    PolicyDetailActivity activity = PolicyDetailActivity.getInstance();
                    // If no detail activity is open, reading its policy id throws and the catch
                    // below logs it.
                    String policyId = activity.policyItemId;
                    // Uses the repository built in onCreateView, asking for entries that match
                    // both the Monday code and the policy id.
                    timings = repository.getCalendarEntries("MO", policyId);
                    if (timings.size() > 0) {
                        adapter = new TimeSlotAdapter(getActivity(), timings, type);
                        recyclerView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (recyclerView == null)
                            return;
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            } else {
                DetailsActivity details = DetailsActivity.getInstance();
                ProfileTiming profileTiming = ProfileTiming.getInstance();
                // With neither activity available, the current rows are left alone and nothing is
                // loaded.
                if (details == null && profileTiming == null)
                    return;
                // Empties the old list and notifies the old adapter before the new adapter
                // replaces it.
                this.clearTimings();
                if (calendar) {
                    timings = repository.getCalendarEventsByPackageAndDay(type, "MO");
                } else {
                    // With calendar false, null is passed in place of the Monday code.
                    timings = repository.getCalendarEventsByPackageAndDay(type, null);
                }
                // Only a null result shows the empty layout; an empty list still makes the
                // recycler view visible with no rows.
                if (timings != null) {
                    adapter = new TimeSlotAdapter(getActivity(), timings, type);
                    recyclerView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (recyclerView == null)
                        return;
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            ExceptionLogger.logException("updateAdapter monday fragment",e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Restores type when the system rebuilt the fragment through the no-argument
            // constructor; without arguments, the exception is printed and type keeps its previous
            // value.
            type = getArguments().getString("type");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still refers to this fragment, so destroying an older
        // Monday fragment does not drop a newer one's reference.
        if (instance == this)
            instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.week_fragment, container, false);
            instance = this;
            // The repository and views must exist before onResume, which follows this method and
            // calls updateAdapter.
            initRepository();
            bindViews(view);
            showNoAppMessage();
            layoutManager = new LinearLayoutManager(getActivity());
            // Needs recyclerView from bindViews; if the layout lacks it, the exception is logged
            // and null is returned in place of a view.
            recyclerView.setLayoutManager(layoutManager);
            // Tells RecyclerView its own size does not change with item changes, so it can skip a
            // full relayout.
            recyclerView.setHasFixedSize(true);
            return view;
        }catch (Exception e){
            ExceptionLogger.logException("onCreateView monday fragment",e);
            return null;
        }
    }

}
