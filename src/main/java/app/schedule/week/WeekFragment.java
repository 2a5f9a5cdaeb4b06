/*
 * Lists the weekend ("WE") time entries for one profile id in a RecyclerView, or shows an
 * empty-state layout when there are none. onCreateView registers the static instance, builds the
 * data access once, binds the views and sets a layout manager; onResume then calls updateAdapter.
 * updateAdapter chooses its source by profileId: the repository for ordinary profiles, the
 * creation screen's in-memory slots for 10006, or the repository by policy item id for 10007. The
 * lifecycle callbacks that touch views or data, and the helper methods, catch their own exceptions
 * and log or print them.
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

public class WeekFragment extends Fragment {
    /**
     * Set on each onCreateView; it keeps pointing at the last fragment whose view was created
     * until that fragment is destroyed.
     */
    public static WeekFragment instance ;
    RecyclerView recyclerView;
    RecyclerView.Adapter adapter ;
    RecyclerView.LayoutManager layoutManager ;
    private AppDataAccess repository;
    private ParentalDatabaseHelper database ;
    LinearLayout emptyLayout ;
    TextView emptyText ;
    List<TimingProfile.TimingEntry> timings ;
    /**
     * Set by the constructor and set again from the arguments in onCreate; updateAdapter branches
     * on it.
     */
    public String profileId = null ;

    public WeekFragment(String profileId) {
        // The id also goes into the arguments Bundle, so a fragment rebuilt through the no-arg
        // constructor recovers it in onCreate.
        this.profileId = profileId ;
        Bundle arguments = new Bundle() ;
        arguments.putString("profileId", profileId) ;
        setArguments(arguments) ;
    }

    /** For the system's recreation; onCreate reads the profileId back from the arguments. */
    public WeekFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Always asks for the weekend list, so each return to the screen reloads it.
            updateAdapter(true);
        }catch (Exception ex){
            ExceptionLogger.logException("onResume wednesday fragment" , ex);
        }
    }

    public static WeekFragment getInstance() {
        return instance ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.week_fragment, container, false);
            // Registered before any view setup, so getInstance returns this fragment even if a
            // later step fails.
            instance = WeekFragment.this ;
            initDataSource();
            // bindViews has to run before showNoAppLocked, which writes into emptyText.
            bindViews(view);
            showNoAppLocked();
            layoutManager= new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The layout manager is set here, but the adapter only arrives later, in
            // updateAdapter.
            recyclerView.setHasFixedSize(true);

            return view;
        }catch (Exception ex){
            ExceptionLogger.logException("onCreateView monday fragment" ,  ex);
        }
        // Reached only after an exception, in which case the fragment has no view.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Without arguments this throws; the exception is printed and profileId keeps its
            // current value.
            profileId = getArguments().getString("profileId") ;
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so a newer fragment's registration
        // survives.
        if (instance == this)
            instance = null;
    }

    /**
     * Does nothing without getActivity(). It creates the helper and repository once and keeps them on later
     * calls.
     */
    public void initDataSource(){
        try {
            if (getActivity()==null){
                return;
            }
            // The helper and repository are built together only once, so later calls reuse the
            // same database helper.
            if (repository ==null){

                database = new ParentalDatabaseHelper(getActivity());
                repository = new AppDataAccess(database,getActivity());
            }
        }catch (Exception ex){
            ExceptionLogger.logException(  null , ex  );
        }
    }

    public void clearTimings(){
        try {
            if (timings==null){
                return;
            }else{
                // The size has to be read before clear, because afterwards it is 0: five entries
                // give notifyItemRangeRemoved(0, 5).
                int count = timings.size();
                timings.clear();
                // Clears the list in place and tells the current adapter which rows went away;
                // with no adapter yet, the exception is logged.
                adapter.notifyItemRangeRemoved(0 , count);
            }
        }catch (Exception ex){
            ExceptionLogger.logException("clear"  , ex);
        }
    }

    public void showNoAppLocked() {
        try{
            // Fills the empty-state text with the localized no_app_locked string; a null emptyText
            // is caught and printed.
            emptyText.setText(ParentalUtils.getLocalizedString(getContext() , R.string.no_app_locked));

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void bindViews(View view){
        try {
            recyclerView = view.findViewById(R.id.time_recycleView);
            emptyLayout = view.findViewById(R.id.emptyTiming_linearLayout);
            emptyText = view.findViewById(R.id.no_timing_textView);
        }catch (Exception ex){
            ExceptionLogger.logException("" , ex);
        }
    }

    /**
     * weekend true loads the "WE" entries, while false passes a null day to the repository;
     * onResume always passes true.
     */
    public void updateAdapter(boolean weekend){
        try {
            // 10006: policy being created, 10007: policy detail; anything else is a regular profile
            if (!profileId.equals(String.valueOf(10006))
                    && !profileId.equals(String.valueOf(10007))) {
                DetailsActivity detailsActivity = DetailsActivity.getInstance();
                ProfileTiming profileTiming = ProfileTiming.getInstance();
                // With neither screen instance alive, the views are left exactly as they were.
                if (detailsActivity != null || profileTiming != null) {
                    // Clears the old list before the field is replaced, so the old adapter is told
                    // its rows are gone.
                    clearTimings();
                    if (weekend) {
                        timings = repository.getCalendarEventsByPackageAndDay(profileId, "WE");
                    } else {
                        timings = repository.getCalendarEventsByPackageAndDay(profileId, null);
                    }
                    // Only null counts as empty here; an empty list still gets an adapter and a
                    // visible recycler.
                    if (timings != null) {
                        adapter = new TimeSlotAdapter(getActivity(),
                                timings, profileId);
                        recyclerView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                    } else {
                        if (emptyLayout != null) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }
            }else if (profileId.equals(String.valueOf(10006))){
                CreateNewPolicyActivity createNewPolicyActivity = CreateNewPolicyActivity.getInstance();
                // A new list is built each time, so slots from the creation screen are copied by
                // reference into it rather than shared as one list.
                timings = new ArrayList<>();
                if (createNewPolicyActivity!=null){
                    for (int i = 0 ; i<createNewPolicyActivity.timeSlots.size() ; i++){
                        // Keeps only slots whose id is "WE": slots with ids "MO", "WE", "WE" give
                        // two entries.
                        if (createNewPolicyActivity.timeSlots.get(i).getId().equals("WE")){
                            timings.add(createNewPolicyActivity.timeSlots.get(i));
                        }
                    }
                    if (timings.size()>0){
                        // The layout manager is replaced on each refresh in this branch only.
                        layoutManager= new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(layoutManager);
                        adapter = new TimeSlotAdapter(getActivity(),timings , profileId);
                        recyclerView.setVisibility(View.VISIBLE);
                        recyclerView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                    }else{
                        if (emptyLayout!=null){
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                        if (recyclerView!=null){
                            recyclerView.setVisibility(View.GONE);
                        }
                    }
                }else{
                    // Without the creation screen there is nothing to list, so the empty state is
                    // shown.
                    if (emptyLayout!=null){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (recyclerView!=null){
                        recyclerView.setVisibility(View.GONE);
                    }

                }
            }
            // A separate if rather than part of the chain above, but for 10007 only this block
            // does any work.
            if (profileId.equals(String.valueOf(10007))){
                // Reads the policy item id from the live detail screen; if that screen is gone,
                // the exception is logged and the views stay unchanged.
                String policyItemId = PolicyDetailActivity.getInstance().policyItemId ;
                timings = repository.getCalendarEntries("WE", policyItemId);
                // Unlike the ordinary-profile branch, this one treats an empty list as empty, not
                // only null.
                if (timings.size() > 0) {
                    adapter = new TimeSlotAdapter(getActivity(),
                            timings , profileId);
                    recyclerView.setAdapter(adapter);
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    if (emptyLayout != null) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.GONE);
                    }
                }
            }
        }catch (Exception ex){
            ExceptionLogger.logException("updateAdapter wednesday fragment",ex);
        }
    }
}
