/*
 * Builds the app picker shown while creating a policy. It loads every app from the database, drops
 * those that already have a timing rule in the active profile, and shows the rest in a four-column
 * grid through SelectAppsAdapter. When no app is left, it shows the empty view instead and
 * disables the activity's next button.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.AppRule;
import app.model.DeviceConfig;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAppsFragment extends Fragment {
    private List<TimingProfile> appList;
    private DeviceConfig selectedPolicy;
    private GridLayoutManager layoutManager;
    private LinearLayout emptyView;
    private RecyclerView recyclerView;
    private SelectAppsAdapter adapter;
    public AppDataAccess dataManager;
    private ParentalDatabaseHelper databaseHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_select_apps, container, false);
        databaseHelper = new ParentalDatabaseHelper(getContext());
        dataManager = new AppDataAccess(databaseHelper, getContext());
        recyclerView = fragmentView.findViewById(R.id.select_apps_recycler_view);
        emptyView = fragmentView.findViewById(R.id.apps_log_list_is_empty_linear_layout);

        selectedPolicy = dataManager.getActiveProfile();
        // getApps gives null when there are no apps.
        appList = dataManager.getApps();
        // With no active profile the rule list stays empty, so every app is offered.
        List<AppRule> rules = new ArrayList<>();
        if ( selectedPolicy  != null) {
            rules = dataManager.listProfileTimings(selectedPolicy.getProfileId());
        }

        List<TimingProfile> listToRemove = new ArrayList<>();
        if (appList != null) {
            for (TimingProfile app : appList) {
                for (AppRule rule : rules) {
                    // An app is matched to a rule by comparing its id with the rule's label. An
                    // app that matches several rules is added to listToRemove more than once, and
                    // removeAll handles the duplicates.
                    if (app.getId().equals(rule.getLabel())) {
                        listToRemove.add(app);
                    }
                }
            }
            appList.removeAll(listToRemove);
        }

        if (appList != null && appList.size() > 0) {
            layoutManager = new GridLayoutManager(getContext(), 4);
            adapter = new SelectAppsAdapter(getContext(), appList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // The empty case reaches into the CreateNewPolicyActivity singleton, which must exist
            // at this point. It both hides the next button and makes it unclickable.
            CreateNewPolicyActivity policyActivity = CreateNewPolicyActivity.getInstance();
            policyActivity.nextButton.setVisibility(View.INVISIBLE);
            policyActivity.nextButton.setClickable(false);
        }

        return fragmentView;
    }

}
