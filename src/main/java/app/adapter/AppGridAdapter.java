/*
 * Displays TimingProfile apps as grid or list cells, chosen by gridMode, each showing a name, an
 * icon and state icons. A profile's priority marks it as removed or normal, and its lock mode
 * decides whether the app is shown locked; in grid mode a locked app is dimmed and gets a timing
 * icon when it has timing entries. Cells carry tags, the package id on the container, the icon
 * string on the icon view, the lock mode on the lock icon and in grid mode the whole profile on
 * the root, so later code can read them back from the view.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.TimingProfile;
import app.constants.BitmapUtils;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.R;

import java.util.List;

/**
 * super receives no items, so the base list stays empty and getCount and getItem are overridden to
 * read apps instead.
 */
public class AppGridAdapter extends ArrayAdapter {
    private List<TimingProfile> apps;
    private Context context;
    boolean gridMode;
    /**
     * Shared across calls and replaced on each getView, so it only describes the most recently
     * bound cell.
     */
    AppItemHolder holder = null;

    /**
     * The raw List is stored by reference as the TimingProfile list; an element of another type
     * fails when its cell is built.
     */
    public AppGridAdapter(Context context, List apps, boolean gridMode) {
        super(context, 0);
        try {
            this.context = context;
            this.apps = apps;
            this.gridMode = gridMode;
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    @Override
    public int getCount() {
        try {
            return apps != null ? apps.size() : 0;
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        try {
            return apps != null ? apps.get(position) : null;
        } catch (Exception ex) {
            ExceptionLogger.logException("", ex);
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class AppItemHolder {
        public ImageView appIcon;
        public TextView nameView;
        public FrameLayout container;
        public ImageView lockIcon;
        public ImageView removeIcon;
        public ImageView timingIcon;
        public String packageName;
    }

    /**
     * The context must be an Activity for its inflater; otherwise the cast throws, the stack trace
     * is printed and the passed convertView is returned. Each call inflates a new cell.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        try {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            if (gridMode) {
                convertView = inflater.inflate(R.layout.app_list_item_grid, parent, false);
            }
            else
                convertView = inflater.inflate(R.layout.app_item_grid, parent, false);
            holder = new AppItemHolder();
            holder.nameView = convertView.findViewById(R.id.appName_textView);
            holder.container = convertView.findViewById(R.id.pkn_linearLayout);
            holder.lockIcon = convertView.findViewById(R.id.lockState_imageView);
            holder.removeIcon = convertView.findViewById(R.id.appRemove_imageView);
            holder.timingIcon = convertView.findViewById(R.id.appTiming_imageView);
            holder.appIcon = convertView.findViewById(R.id.appIcon_imageView);

            TimingProfile app = apps.get(position);
            int type = app.getPriority();
            List<TimingProfile.TimingEntry> entries = app.getEntries();

            holder.packageName = app.getId();
            holder.container.setTag(holder.packageName);

            holder.nameView.setText(app.getName());
            boolean isRemove = false;
            // Priority 1 shows only the remove icon, recolours the name and sets isRemove so the
            // lock state below cannot show the lock icon; priority 0 only recolours the name, and
            // other values leave the layout's styling.
            switch (type) {
                case 1:
                    holder.removeIcon.setVisibility(View.VISIBLE);
                    holder.timingIcon.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.pred));
                    isRemove = true;
                    break;
                case 0:
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
                    break;
            }
            String iconId = app.getIcon();
            Bitmap icon = BitmapUtils.toBitmap(iconId);
            // When the stored icon string gives no bitmap, the default launcher icon is used and
            // the tag is set to an empty string instead of the icon string.
            if (icon == null) {
                holder.appIcon.setImageResource(R.mipmap.def_ic_launcher);
                holder.appIcon.setTag("");
            } else {
                holder.appIcon.setImageBitmap(icon);
                holder.appIcon.setTag(iconId);
            }

            // The lock mode is a block flag: "0" is unblocked and "1" blocked. A non-numeric value
            // throws and the rest of the row is skipped.
            String blockState = app.getLockMode();
            if (blockState != null) {
                holder.lockIcon.setTag(blockState);

                // Example: lock mode "1" on a non-removed app in grid mode with two timing entries
                // shows the lock and timing icons and halves the icon's alpha; in list mode only
                // the lock icon appears. Values other than 0 and 1 change nothing.
                switch (Integer.valueOf(blockState)) {
                    case 0:
                        holder.appIcon.setAlpha(1f);
                        holder.timingIcon.setVisibility(View.GONE);
                        holder.lockIcon.setVisibility(View.GONE);
                        break;
                    case 1:
                        if (!isRemove) {
                            holder.lockIcon.setVisibility(View.VISIBLE);
                            if (gridMode) {
                                if (entries != null && entries.size() > 0)
                                    holder.timingIcon.setVisibility(View.VISIBLE);
                                holder.appIcon.setAlpha(0.5f);
                            }
                        }
                        break;
                }
            }
            if (gridMode)
                convertView.setTag(app);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

}
