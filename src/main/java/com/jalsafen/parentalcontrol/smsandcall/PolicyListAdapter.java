/*
 * Shows the saved recipient-filter policies as numbered rows, each holding a nested RecyclerView
 * of its addresses drawn by PolicyIconsAdapter as overlapping icons. The nested grid's column
 * count depends on the row's width, so the first bind waits for layout and computes spanCount from
 * that width. It then calls notifyDataSetChanged so every row is bound again with a
 * GridLayoutManager; before that, a row shows an empty horizontal list. Tapping the arrow opens
 * PolicyDetailActivity with the policy's label. The delete icon or text opens a confirmation
 * dialog carrying the row position, and deletePolicy removes that policy's timings and calendar
 * data before dropping the row.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.applist.AnalyticsTracker;
import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class PolicyListAdapter extends RecyclerView.Adapter<PolicyListAdapter.PolicyViewHolder> {
    private List<SmsRecipientFilter> policies;
    private Context context;
    private AppDataAccess dataManager;
    private ParentalDatabaseHelper databaseHelper;
    /**
     * Taken from the PolicyListActivity singleton when the adapter is built, and used as the host
     * of the delete dialog.
     */
    private PolicyListActivity activity;
    /**
     * Icons per grid row. It stays 0 until a layout pass has measured a nested list, and that 0 is
     * what selects the horizontal placeholder in onBindViewHolder.
     */
    private int spanCount = 0;
    int screenWidth = 0;
    private boolean firstLayout = true;
    /**
     * Negative horizontal offsets that SpacingItemDecoration gives each icon so neighbouring icons
     * overlap. The -50 defaults are replaced in the constructor.
     */
    public int rightOverlap = -50;
    public int leftOverlap = -50;

    public PolicyListAdapter(Context context, List<SmsRecipientFilter> smsRecipientFilters) {
        this.context = context;
        policies = smsRecipientFilters;
        databaseHelper = new ParentalDatabaseHelper(this.context);
        dataManager = new AppDataAccess(databaseHelper, this.context);
        activity = PolicyListActivity.getInstance();
        // Example: an icon dimension of 48 px gives 48 / 1.5 = 32, so each overlap is -32 px.
        rightOverlap = -(int) Math.abs(this.context.getResources().getDimension(R.dimen.app_icon_width_height) / 1.5);
        leftOverlap = -(int) Math.abs(this.context.getResources().getDimension(R.dimen.app_icon_width_height) / 1.5);
    }

    @Override
    public PolicyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.policy_log_item_recycler_view, parent, false);
        return new PolicyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PolicyViewHolder holder, int position) {
        SmsRecipientFilter currentPolicy = policies.get(position);
        List<String> appCurrentList = currentPolicy.getAddresses();
        if (ParentalUtils.isPersian(context)) {
            // Titles are numbered from position + 1, so they follow the current order of the list
            // and have to be refreshed when a row is removed.
            holder.planTitleTextView.setText(String.format(" سیاست %s", ParentalUtils.toPersianDigits(String.valueOf(position + 1))));
            holder.deletePolicyTextView.setText(ParentalUtils.getLocalizedString(context, R.string.delete_policy));
        } else {
            holder.planTitleTextView.setText(String.format(" Policy %s", position + 1));
            holder.deletePolicyTextView.setText(ParentalUtils.getLocalizedString(context, R.string.delete_policy));
        }
        // firstLayout stays true until one listener has run, so every row bound before then adds
        // its own listener. Each listener removes itself after its first call.
        if (firstLayout)
            if (holder.policyImagesRecyclerView.getViewTreeObserver().isAlive()) {
                holder.policyImagesRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        holder.policyImagesRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Once the width is known, work out how many overlapping icons fit in a row
                        screenWidth = holder.policyImagesRecyclerView.getWidth();
                        // Sizes are compared after ParentalUtils.toDp: the icon size plus 15, less
                        // the overlap, is the width each icon takes in the row. Example: with
                        // those values at 48 and 32, each icon takes 31, so a measured width of
                        // 310 gives spanCount 10.
                        float appIconsRealSize = ParentalUtils.toDp(Math.abs(context.getResources().getDimension(R.dimen.app_icon_width_height))
                                , PolicyListAdapter.this.context) + 15;
                        float appIconsOverlapsRealSize = ParentalUtils.toDp(Math.abs(PolicyListAdapter.this.rightOverlap), PolicyListAdapter.this.context);
                        spanCount = (int) (ParentalUtils.toDp(PolicyListAdapter.this.screenWidth, PolicyListAdapter.this.context)
                                / ((int) (appIconsRealSize - appIconsOverlapsRealSize)));
                        firstLayout = false;
                        // Rebinding every row swaps the placeholder list for the grid now that
                        // spanCount is non-zero.
                        notifyDataSetChanged();
                    }
                });
            }
        if (spanCount == 0) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL,
                    false);
            holder.policyImagesRecyclerView.setLayoutManager(linearLayoutManager);
            // The placeholder gets an empty list, so no icons appear until the span count is
            // known.
            ArrayList<String> noIcons = new ArrayList<String>();
            holder.policyImagesRecyclerView.setAdapter(new PolicyIconsAdapter(context, noIcons, spanCount));
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, spanCount);
            // The decoration is added on the row's first grid bind only, so a rebound row keeps
            // a single overlap.
            if (holder.policyImagesRecyclerView.getItemDecorationCount() == 0) {
                // Persian passes false, which gives each icon a negative left offset. Other
                // languages pass true, which gives a negative right offset.
                if (ParentalUtils.isPersian(context))
                    holder.policyImagesRecyclerView.addItemDecoration(new SpacingItemDecoration(false));
                else
                    holder.policyImagesRecyclerView.addItemDecoration(new SpacingItemDecoration(true));
            }

            holder.policyImagesRecyclerView.setLayoutManager(gridLayoutManager);

            holder.policyImagesRecyclerView.setHasFixedSize(true);

            holder.policyImagesRecyclerView.setAdapter(new PolicyIconsAdapter(context, appCurrentList, spanCount));
        }
        holder.deletePolicyTextView.setPaintFlags(holder.deletePolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The listener is set again on every bind, so it opens the policy bound to this row at the
        // moment of the tap.
        holder.arrowImageView.setOnClickListener(view -> onPolicyClicked(currentPolicy, view));
    }

    @Override
    public int getItemCount() {
        return policies.size();
    }

    private void onPolicyClicked(SmsRecipientFilter smsRecipientFilter, View view) {
        openPolicyDetail(smsRecipientFilter);
    }

    private void openPolicyDetail(SmsRecipientFilter smsRecipientFilter) {
        Intent intent = new Intent(context, PolicyDetailActivity.class);
        intent.putExtra("POLICY_ITEM_ID", smsRecipientFilter.getLabel());
        context.startActivity(intent);
    }

    /**
     * position must be a valid index into policies. The row is removed only when both the timing
     * and the calendar deletions report success. Otherwise the row stays and a toast is shown,
     * even if one of the two deletions already went through.
     */
    public void deletePolicy(int position) {
        boolean isTimeDeleted = dataManager.deleteTimingByPolicyId(policies.get(position).getLabel());
        boolean isCalendarDeleted = dataManager.deleteCalendarForUser(policies.get(position).getLabel());
        if (isTimeDeleted && isCalendarDeleted) {
            // A successful delete is recorded under the type "Policy" with the policy's label. The
            // tracker event is sent only if an AnalyticsTracker instance exists.
            dataManager.insertDeletedRecord("Policy", policies.get(position).getLabel());
            if (AnalyticsTracker.getInstance() != null) {
                AnalyticsTracker.getInstance().track("PLA");
            }
            // Removal is by object, so the first element equal to this policy is the one taken
            // out.
            policies.remove(policies.get(position));
            ParentalUtils.failureCount = 0;
            notifyItemRemoved(position);
            // Rows from the removed position onward are rebound so their "Policy N" titles
            // renumber.
            notifyItemRangeChanged(position, policies.size());
            // When the last policy is removed, the list activity switches to its empty state,
            // provided that activity still exists.
            if (policies.size() == 0) {
                PolicyListActivity listActivity = PolicyListActivity.getInstance();
                if (listActivity != null) {
                    listActivity.showEmptyState(true);
                }
            }
        } else {
            Toast.makeText(context, "There is problem ! ", Toast.LENGTH_LONG).show();
        }
    }

    public class PolicyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView planTitleTextView;
        TextView deletePolicyTextView;
        RecyclerView policyImagesRecyclerView;
        ImageView deleteIconImageView;
        ImageView arrowImageView;
        ConstraintLayout rootLayout;
        ImageView secondArrowImageView;

        public PolicyViewHolder(View itemView) {
            super(itemView);
            planTitleTextView = itemView.findViewById(R.id.text_view_plan_tittle);
            deletePolicyTextView = itemView.findViewById(R.id.text_view_delete_policy);
            policyImagesRecyclerView = itemView.findViewById(R.id.holder_image_views_recycler_view);
            deleteIconImageView = itemView.findViewById(R.id.image_view_delete_plan);
            arrowImageView = itemView.findViewById(R.id.subset_arrow_imageView);
            rootLayout = itemView.findViewById(R.id.constraint_layout_root_view);
            secondArrowImageView = itemView.findViewById(R.id.subset_arrow_imageView);
            deleteIconImageView.setOnClickListener(this);
            deletePolicyTextView.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the delete icon and the delete text act here. A tap elsewhere on the row
            // reaches this method but does nothing.
            if (view.equals(deleteIconImageView) || view.equals(deletePolicyTextView)) {
                Bundle bundle = new Bundle();

                bundle.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.cancel));
                bundle.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(context, R.string.delete_this_policy));
                bundle.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                bundle.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);
                // The dialog is given the row's adapter position under "adapterPosition", work
                // type 13 and the data access object, rather than the policy object itself.
                bundle.putInt("adapterPosition", getAdapterPosition());
                bundle.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.ok_btn));
                bundle.putInt(AppConstants.typeWorkKey, 13);
                bundle.putBoolean(AppConstants.visibleCloseBtnKey, true);
                bundle.putBoolean(AppConstants.visibleSecondBtnKey, true);
                DialogHelper.showAlertDialog(activity, bundle, dataManager);
            }
        }
    }




    /**
     * Gives every icon the same negative offset on one side, which pulls it over its neighbour.
     * The constructor flag fixes that side for each instance.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private boolean isRtl;

        public SpacingItemDecoration(boolean isRtl) {
            this.isRtl = isRtl;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            parent.getChildAdapterPosition(view);
            if (isRtl)
                outRect.set(0, 0, rightOverlap, 0);
            else
                outRect.set(leftOverlap, 0, 0, 0);
        }
    }

}
