/*
 * Lists the policies and offers a button that opens CreateNewPolicyActivity. The list is loaded in
 * onResume and not in onCreate, so a policy saved in the creation screen appears on return. Each
 * load replaces the adapter and shows either the list or the empty text.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

import com.jalsafen.parentalcontrol.R;

import java.util.List;

/** The app policies of the profile in ParentalUtils.dataStore, with a button to add one. */
public class PolicyListActivity extends AppCompatActivity {
    private static PolicyListActivity instance;
    public PolicyListAdapter policyAdapter;
    AppDataAccess repository;
    RecyclerView recyclerView;
    View emptyView;

    public static PolicyListActivity getInstance() {
        return instance;
    }

    public void goback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_policy_list);
        repository = new AppDataAccess(new ParentalDatabaseHelper(getApplicationContext()), getApplicationContext());
        recyclerView = findViewById(R.id.policies_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.policies_empty_textView);
        Button addButton = findViewById(R.id.add_policy_button);
        addButton.setText(ParentalUtils.getLocalizedString(this, R.string.add_policy));
        // The new policy screen opens without extras and builds its draft from empty lists.
        addButton.setOnClickListener(v -> startActivity(new Intent(this, CreateNewPolicyActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LockController().checkAutoLock(getApplicationContext(), this, false);
        // Queried again on every resume; policyAdapter is replaced each time, not updated.
        List<SmsRecipientFilter> policies = repository.getPolicies();
        policyAdapter = new PolicyListAdapter(this, policies);
        recyclerView.setAdapter(policyAdapter);
        showEmptyState(policies.isEmpty());
    }

    /**
     * Exactly one of the empty text and the list is visible after each call.
     */
    public void showEmptyState(boolean empty) {
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here.
        if (instance == this)
            instance = null;
    }
}
