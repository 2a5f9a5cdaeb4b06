/*
 * Shows one stored policy: its apps list, read once in onCreate, and the day tabs from
 * CreateNewPolicyActivity.showDays under key "10007". The chosen id and this activity are exposed
 * through the public field and the static instance.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.LockController;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

import com.jalsafen.parentalcontrol.R;

/** One app policy (String extra "POLICY_ITEM_ID"): its apps and, read-only, its slots per day (key "10007"). */
public class PolicyDetailActivity extends AppCompatActivity {
    private static PolicyDetailActivity instance;
    public String policyItemId;

    public static PolicyDetailActivity getInstance() {
        return instance;
    }

    public void goback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Null when the extra is missing; it is passed unchanged to getPolicyApps.
        policyItemId = getIntent().getStringExtra("POLICY_ITEM_ID");
        setContentView(R.layout.activity_policy_detail);
        AppDataAccess repository = new AppDataAccess(new ParentalDatabaseHelper(getApplicationContext()), getApplicationContext());
        RecyclerView appsView = findViewById(R.id.policy_apps_recyclerView);
        appsView.setLayoutManager(new LinearLayoutManager(this));
        appsView.setAdapter(new AppDetailAdapter(this, repository.getPolicyApps(policyItemId)));
        CreateNewPolicyActivity.showDays(this, String.valueOf(10007));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on resume, so returning to this screen makes it the current instance again
        // after another detail screen has taken the field.
        instance = this;
        new LockController().checkAutoLock(getApplicationContext(), this, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if it still points here, so a newer detail screen keeps its own instance.
        if (instance == this)
            instance = null;
    }
}
