package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;

import java.util.List;

/**
 * Parent list of CallLogsFragment: one row per number, bound like a call (its latest one). A tap
 * loads that number's calls; rows are not selected here.
 */
public class ParentalCallLogAdapter extends CallLogAdapter {
    public List<CallLogItem> callLogItems;

    /**
     * Rows bind like the base adapter's. The list is also kept here so the tap can read the row's
     * number.
     */
    public ParentalCallLogAdapter(Context context, List<CallLogItem> callLogItems, int mode, String filter) {
        super(context, callLogItems);
        this.callLogItems = callLogItems;
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        CallLogItem item = callLogItems.get(position);
        // Clears any long-press listener so that rows here can never enter selection.
        holder.rootLayout.setOnLongClickListener(null);
        holder.rootLayout.setOnClickListener(view -> {
            CallLogsFragment fragment = CallLogsFragment.getInstance();
            fragment.phoneNumber = item.getNumber();
            // a new number starts from its first page
            fragment.childLoadState = fragment.firstPageState;
            // The number is set before the load, so the page loads that number's calls.
            fragment.loadPage(1, null);
        });
    }
}
