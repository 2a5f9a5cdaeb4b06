package com.jalsafen.parentalcontrol.smsandcall;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.applist.LockController;
import app.constants.ParentalUtils;
import app.constants.PrefsHelper;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.DeviceConfig;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two tabs: the calls (CallLogsFragment over the call_logs table, first topped up with the
 * device's newer calls) and the device's messages. A long press selects rows for the delete icon.
 * Needs the SMS/call permissions (request code 4); declining them closes the screen.
 */
public class SmsAndCallLogsActivity extends AppCompatActivity {
    /** The least rows a call page loads. */
    public static final int MIN_CALL_PAGE_ROWS = 10;
    /** The month step of each call page, back in time. */
    public static final int CALL_PAGE_MONTH_STEP = -1;
    /**
     * Set in onCreate and cleared in onDestroy only by this same instance.
     */
    private static SmsAndCallLogsActivity instance;
    /**
     * Public so the adapters and the fragment can update the selection. deleteSelected resets all
     * of it.
     */
    public boolean callSelectionMode, smsSelectionMode;
    public int selectedCallCount, selectedSmsCount;
    public TextView selectedCountTextView;
    public View deleteImageView;
    public List<CallLogItem> selectedCalls = new ArrayList<>();
    public List<SmsRecord> selectedMessages = new ArrayList<>();
    AppDataAccess repository;
    List<SmsRecord> messages;
    SmsAndCallLogAdapter smsAdapter;
    RecyclerView smsRecyclerView;
    View callsFrame, smsFrame, smsEmptyView;

    public static SmsAndCallLogsActivity getInstance() {
        return instance;
    }

    public void goback(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_sms_and_call_logs);
        repository = new AppDataAccess(new ParentalDatabaseHelper(getApplicationContext()), getApplicationContext());
        selectedCountTextView = findViewById(R.id.selected_count_textView);
        deleteImageView = findViewById(R.id.delete_imageView);
        callsFrame = findViewById(R.id.calls_frameLayout);
        smsFrame = findViewById(R.id.sms_frameLayout);
        smsRecyclerView = findViewById(R.id.sms_recyclerView);
        smsEmptyView = findViewById(R.id.sms_empty_textView);
        deleteImageView.setOnClickListener(v -> deleteSelected());
        TabLayout tabs = findViewById(R.id.tabs);
        tabs.addTab(tabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.calls)));
        tabs.addTab(tabs.newTab().setText(ParentalUtils.getLocalizedString(this, R.string.messages)));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                callsFrame.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                smsFrame.setVisibility(tab.getPosition() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Null means none of the permissions for request code 4 is missing.
        if (ParentalUtils.getMissingPermissions(this, 4) == null)
            showLogs();
        else
            DialogHelper.showRuntimePermissionDialog(this, 4);
    }

    private void showLogs() {
        // The import runs before the fragment is added, so its first page already holds the new
        // calls.
        importCalls();
        messages = readMessages();
        smsAdapter = new SmsAndCallLogAdapter(this, messages);
        smsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        smsRecyclerView.setAdapter(smsAdapter);
        smsEmptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.calls_frameLayout, new CallLogsFragment()).commit();
    }

    /** Copies the device's calls made since the last copy into call_logs, under the active profile. */
    private void importCalls() {
        // Only calls dated after the last copy are queried, so a call is not copied twice.
        long last = PrefsHelper.getLong(this, "PARENTALCONTROL", "LAST_CALL_TIME");
        DeviceConfig profile = repository.getActiveProfile();
        // Without an active profile, the calls are stored under an empty profile id.
        String profileId = profile == null ? "" : profile.getProfileId();
        try (Cursor c = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE},
                CallLog.Calls.DATE + " > ?", new String[]{String.valueOf(last)}, CallLog.Calls.DATE + " ASC")) {
            while (c != null && c.moveToNext()) {
                // Device call types map to the item codes: outgoing is "0", incoming is "1", and
                // every other type is "2".
                int type = c.getInt(3);
                // Rows come oldest first, so last ends at the newest date copied.
                last = c.getLong(1);
                repository.insertCallLog(c.getString(0), last, c.getString(2),
                        type == CallLog.Calls.OUTGOING_TYPE ? "0" : type == CallLog.Calls.INCOMING_TYPE ? "1" : "2", profileId);
            }
        }
        // With no new calls, last is stored unchanged.
        PrefsHelper.putLong(this, "PARENTALCONTROL", "LAST_CALL_TIME", last);
    }

    private List<SmsRecord> readMessages() {
        List<SmsRecord> list = new ArrayList<>();
        try (Cursor c = getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms._ID, Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.TYPE, Telephony.Sms.ADDRESS},
                null, null, Telephony.Sms.DATE + " DESC")) {
            while (c != null && c.moveToNext()) {
                SmsRecord sms = new SmsRecord();
                sms.setId(c.getString(0));
                sms.setDate(c.getString(1));
                sms.setBody(c.getString(2));
                // Only sent messages are marked "sent". Every other type is listed as "inbox".
                sms.setType(c.getInt(3) == Telephony.Sms.MESSAGE_TYPE_SENT ? "sent" : "inbox");
                sms.setAddress(c.getString(4));
                list.add(sms);
            }
        }
        return list;
    }

    /** Deletes the selected calls from call_logs and the selected messages from the device, then leaves selection. */
    private void deleteSelected() {
        try {
            CallLogsFragment fragment = CallLogsFragment.getInstance();
            if (fragment != null && fragment.childAdapter != null) {
                // Removes through the iterator so the list can shrink while it is walked. Folder
                // "1" marks a selected row.
                for (Iterator<CallLogItem> it = fragment.childAdapter.items.iterator(); it.hasNext(); ) {
                    CallLogItem call = it.next();
                    if ("1".equals(call.getFolder())) {
                        // A row is found in call_logs by its number and date together.
                        repository.deleteCallLog(call.getNumber(), call.getDate());
                        it.remove();
                    }
                }
                fragment.childAdapter.notifyDataSetChanged();
            }
            // Only the default SMS app may delete messages; the others stay listed.
            for (SmsRecord sms : selectedMessages) {
                sms.setUploadStatus("0");
                // The message leaves the list only when the provider reports a deleted row.
                if (getContentResolver().delete(Telephony.Sms.CONTENT_URI, Telephony.Sms._ID + " = ?", new String[]{sms.getId()}) > 0)
                    messages.remove(sms);
            }
            if (smsAdapter != null)
                smsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ExceptionLogger.logException("deleteSelected", e);
        }
        // Selection is left even when a delete above threw partway through.
        selectedCalls.clear();
        selectedMessages.clear();
        selectedCallCount = selectedSmsCount = 0;
        callSelectionMode = smsSelectionMode = false;
        selectedCountTextView.setVisibility(View.GONE);
        deleteImageView.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the base class.
        if (requestCode != 4)
            return;
        // Asks again while any permission is missing. showLogs runs only once all of them are
        // granted.
        if (ParentalUtils.getMissingPermissions(this, 4) == null)
            showLogs();
        else
            DialogHelper.showRuntimePermissionDialog(this, 4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new LockController().checkAutoLock(getApplicationContext(), this, false);
    }

    /** In a number's calls, Back returns to the numbers. */
    @Override
    public void onBackPressed() {
        CallLogsFragment fragment = CallLogsFragment.getInstance();
        // loadMode 1 is a number's calls, and only while the calls tab is visible. Anything else
        // leaves the screen.
        if (fragment != null && fragment.loadMode == 1 && callsFrame.getVisibility() == View.VISIBLE)
            fragment.loadPage(3, null);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
    }
}
