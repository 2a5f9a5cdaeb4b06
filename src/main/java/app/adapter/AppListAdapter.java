/*
 * Shows a grid of TimingProfile entries as tappable cells and keeps the user's choice in two id
 * lists on the ProfileApps singleton, selectedPackages and deselectedPackages. Each getView call
 * inflates a fresh cell, binds its name and decoded icon, and paints the highlight from
 * selectedPackages. A tap on the cell or a change of its check box moves the id from one list to
 * the other and repaints the cell. It then calls notifyDataSetChanged, so every cell is rebuilt
 * from the shared lists.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.constants.BitmapUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.Activities.ProfileApps;
import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class AppListAdapter extends ArrayAdapter {
    /**
     * Replaced by a new holder on every getView call rather than kept per cell.
     */
    AppHolder holder = null;
    public AppDataAccess siteStore;
    private List<TimingProfile> apps;
    private ParentalDatabaseHelper dbHelper;
    private Context context;

    public AppListAdapter(Context context, List<TimingProfile> applications) {
        // Resource 0 goes to the base class; getView inflates its own layout, so the base
        // adapter's resource is never used for rows. If a step below throws, the error is logged
        // and the later fields stay null.
        super(context, 0);
        try {
            this.context = context;
            this.apps = applications;
            dbHelper = new ParentalDatabaseHelper(context);
            siteStore = new AppDataAccess(dbHelper, context);

        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Returns 0 when apps is null.
     */
    public int getCount() {
        int count = 0;
        try {
            if (apps != null)
                return apps.size();
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
        return count;
    }

    /**
     * Returns null when apps is null, or when get throws for an out-of-range position, since that
     * exception is caught and logged.
     */
    public Object getItem(int position) {
        try {
            if (apps != null)
                return apps.get(position);
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
        }
        return null;
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            Activity activity = (Activity) context;
            LayoutInflater layoutInflater = activity.getLayoutInflater();
            // A new cell is inflated on each call and the passed convertView is discarded, so no
            // view is reused.
            convertView = layoutInflater.inflate(R.layout.select_app_list_item_grid, parent, false);
            ProfileApps profileApps = ProfileApps.getInstance();

            holder = new AppHolder();
            holder.appNameText = convertView.findViewById(R.id.appName_textView);
            holder.appCheckBox = convertView.findViewById(R.id.item_checkBox);
            holder.appLayout = convertView.findViewById(R.id.app_linearLayout);
            holder.packageContainer = convertView.findViewById(R.id.pkn_linearLayout);
            holder.appIcon = convertView.findViewById(R.id.appIcon_imageView);

            // If apps is null this throws; the catch below then returns the cell inflated above,
            // unbound.
            TimingProfile profile = apps.get(position);
            holder.packageName = profile.getId();
            holder.packageContainer.setTag(holder.packageName);
            holder.appNameText.setText(profile.getName());
            holder.appNameText.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

            // The profile's icon is held as an encoded string. The re-encoded form
            // becomes the icon's tag, or "" when decoding yields null.
            Bitmap icon = BitmapUtils.stringToBitmap(profile.getIcon());
            String iconTag = "";
            if (icon != null) {
                String encodedIcon = BitmapUtils.bitmapToString(icon);
                if (encodedIcon != null)
                    iconTag = encodedIcon;
            }

            holder.appIcon.setImageBitmap(icon);
            holder.appIcon.setTag(iconTag);

            // The highlight depends only on membership in selectedPackages at bind time.
            if (profileApps.selectedPackages.contains(profile.getId()))
                holder.appLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
            else
                holder.appLayout.setBackgroundResource(0);


            holder.appLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (profileApps.selectedPackages.contains(profile.getId())) {
                        profileApps.selectedPackages.remove(profile.getId());
                        // The contains check keeps an id from appearing twice in
                        // deselectedPackages.
                        if (!profileApps.deselectedPackages.contains(profile.getId()))
                            profileApps.deselectedPackages.add(profile.getId());

                        holder.appLayout.setBackgroundResource(0);
                    } else {
                        profileApps.selectedPackages.add(profile.getId());
                        if (profileApps.deselectedPackages.contains(profile.getId()))
                            profileApps.deselectedPackages.remove(profile.getId());

                        holder.appLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    }
                    // Compares counts, not contents. With 5 apps and 5 selected ids the select-all
                    // box is checked; deselecting one gives 4 against 5 and clears it.
                    boolean flag = profileApps.selectedPackages.size() == apps.size() ? true : false;
                    profileApps.selectAllBox.setChecked(flag);
                    // Rebuilds all cells so each highlight is read again from selectedPackages.
                    AppListAdapter.this.notifyDataSetChanged();
                }
            });

            holder.appCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // packagesList refers to the same list object as selectedPackages, so
                    // additions and removals here change the shared selection.
                    List<String> packagesList = profileApps.selectedPackages;

                    // Like a tap on the cell, the box keeps the id in at most one of the two lists.
                    if (b) {
                        if (!packagesList.contains(profile.getId()))
                            packagesList.add(profile.getId());
                        // List.remove drops the first matching id and does nothing when the id is
                        // absent, so no contains check is needed here.
                        profileApps.deselectedPackages.remove(profile.getId());
                        holder.appLayout.setBackgroundResource(R.drawable.backgrond_danger_transparent);
                    } else {
                        packagesList.remove(profile.getId());
                        if (!profileApps.deselectedPackages.contains(profile.getId()))
                            profileApps.deselectedPackages.add(profile.getId());
                        holder.appLayout.setBackgroundResource(0);
                    }
                    AppListAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (Exception ex) {
            // Errors are printed, and the possibly half-bound cell is still returned.
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the views of one cell, as found in getView.
     */
    public class AppHolder {
        public CheckBox appCheckBox;  // check box of app
        public TextView appNameText;  // name of app
        public LinearLayout appLayout; // select app layout
        public FrameLayout packageContainer;
        public ImageView appIcon;  // icon of app
        public String packageName;
    }
}
