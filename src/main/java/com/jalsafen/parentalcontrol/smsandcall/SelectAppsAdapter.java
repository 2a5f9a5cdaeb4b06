/*
 * Shows the candidate apps as grid cells and lets the user pick several of them for a new policy.
 * The picked set lives in CreateNewPolicyActivity.selectedApps rather than in the adapter. The
 * adapter reads that list on every bind to draw the highlight and changes it on every tap, so the
 * activity sees the choice directly. Membership uses the list's contains and remove, so two
 * entries count as the same app whenever TimingProfile.equals says so.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.constants.BitmapUtils;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class SelectAppsAdapter extends RecyclerView.Adapter<SelectAppsAdapter.SelectAppViewHolder> {
   private List<TimingProfile> appInfoModels;
   private Context context;
    /**
     * Fetched once in the constructor, so the CreateNewPolicyActivity instance must already exist;
     * its selectedApps list is read straight away in the log call.
     */
    CreateNewPolicyActivity createPolicyActivity;

    public SelectAppsAdapter(Context context, List<TimingProfile> appInfoModels) {
        this.context = context;
        this.appInfoModels = appInfoModels;
        createPolicyActivity = CreateNewPolicyActivity.getInstance();
        Log.d("SelectAppsAdapter","the selectedAppInfoModels size is  :  "+createPolicyActivity.selectedApps.size());
    }

    @Override
    public SelectAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.select_app_list_item_grid, parent, false);
        return new SelectAppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SelectAppViewHolder holder, int position) {
        TimingProfile currentAppInfo = appInfoModels.get(position);
        // The app id is stored both on the holder and as the tag of the package layout, so it can
        // be recovered from either one.
        String packageName = currentAppInfo.getId();
        holder.packageName = packageName;
        holder.packageLayout.setTag(packageName);
        holder.appNameTextView.setText(currentAppInfo.getName());
        holder.appNameTextView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

        // The stored icon string is turned into a bitmap and then encoded back, and the result
        // becomes the image view's tag. A missing bitmap or a failed re-encode leaves the tag as
        // an empty string rather than null.
        Bitmap bitmap = BitmapUtils.stringToBitmap(currentAppInfo.getIcon());
        String bitmapString = "";
        if (bitmap != null) {
            bitmapString = BitmapUtils.bitmapToString(bitmap);
            if (bitmapString == null)
                bitmapString = "";
        }
        holder.appIconImageView.setImageBitmap(bitmap);
        holder.appIconImageView.setTag(bitmapString);

        // The highlight is set or cleared on every bind, because a recycled holder would otherwise
        // keep the background of the app it showed before.
        if (createPolicyActivity.selectedApps.contains(currentAppInfo)) {
            holder.appLinearLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
        } else {
            holder.appLinearLayout.setBackgroundResource(0);
        }

        holder.appLinearLayout.setOnClickListener(view -> onAppClicked(currentAppInfo, holder, view));
    }

    @Override
    public int getItemCount() {
        return appInfoModels.size();
    }

    class SelectAppViewHolder extends RecyclerView.ViewHolder {
        public String packageName;
        public TextView appNameTextView;
        public ImageView appIconImageView;
        public FrameLayout packageLayout;
        public LinearLayout appLinearLayout;
        public CheckBox checkBox;





        public SelectAppViewHolder(View itemView) {
            super(itemView);
            appNameTextView = itemView.findViewById(R.id.appName_textView);
            checkBox = itemView.findViewById(R.id.item_checkBox);
            appLinearLayout = itemView.findViewById(R.id.app_linearLayout);
            packageLayout = itemView.findViewById(R.id.pkn_linearLayout);
            appIconImageView = itemView.findViewById(R.id.appIcon_imageView);

        }

    }

    /**
     * Tapping toggles the app. A selected app loses its highlight and is removed from the shared
     * list, while an unselected one gains both. The holder's background is changed directly, with
     * no notify call.
     */
    private void onAppClicked(TimingProfile timingModel, SelectAppViewHolder holder, View view) {
        if (createPolicyActivity.selectedApps.contains(timingModel)) {
            holder.appLinearLayout.setBackgroundResource(0);
            createPolicyActivity.selectedApps.remove(timingModel);
        } else {
            holder.appLinearLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
            createPolicyActivity.selectedApps.add(timingModel);

        }
    }
}
