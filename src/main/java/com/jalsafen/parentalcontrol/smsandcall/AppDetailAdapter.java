/*
 * Fills each row of a list with one SmsLogItem. The item's date string is read as Base64 image
 * data for the round icon, its address becomes the row title, and its type is parsed as a count of
 * seconds and shown as hours, minutes and seconds. RecyclerView calls onCreateViewHolder to
 * inflate a row and look up its three views once, then onBindViewHolder for each position to fill
 * them from the list passed to the constructor.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;

import de.hdodenhof.circleimageview.CircleImageView;
import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class AppDetailAdapter extends RecyclerView.Adapter<AppDetailAdapter.AppDetailViewHolder> {
    private List<SmsLogItem> items;
    private Context context;
    private AppDataAccess dataManager;
    private ParentalDatabaseHelper databaseHelper;

    public AppDetailAdapter(Context context, List<SmsLogItem> items) {
        this.context = context;
        this.items = items;
        databaseHelper = new ParentalDatabaseHelper(this.context);
        dataManager = new AppDataAccess(databaseHelper, this.context);
    }

    @Override
    public AppDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.policy_app_detail_item, parent, false);
        return new AppDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppDetailViewHolder holder, int position) {
        SmsLogItem currentApp = items.get(position);
        // A null or empty date string falls back to the default launcher icon. Anything else is
        // decoded as Base64, and if BitmapFactory cannot decode the bytes it returns a null
        // bitmap, which leaves the icon empty.
        if (currentApp.getDate()==null || currentApp.getDate().equals("")) {
            holder.appIconImageView.setImageResource(R.mipmap.def_ic_launcher);
        }
        else
        {
            byte[] iconBytes = Base64.decode(currentApp.getDate().getBytes(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
            holder.appIconImageView.setImageBitmap(bitmap);
        }
        holder.appNameTextView.setText(currentApp.getAddress());
        // The type string must hold a whole number or parseLong throws. Example: 3725 gives h = 1,
        // m = 2, s = 5. Hours are not wrapped, so 90000 gives h = 25.
        long seconds = Long.parseLong(currentApp.getType());
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / 60) / 60;
        // For Persian the parts are joined seconds first (s : m : h) and the digits are converted
        // afterwards, while other languages get h : m : s.
        if(ParentalUtils.isPersian(context)) {
            String time = ParentalUtils.padTwoDigits(s) + " : " + ParentalUtils.padTwoDigits(m) + " : " + ParentalUtils.padTwoDigits(h);
            holder.remainingTimeTextView.setText(ParentalUtils.toPersianDigits(time));
        }else
            holder.remainingTimeTextView.setText(ParentalUtils.padTwoDigits(h)+" : "+ParentalUtils.padTwoDigits(m)+" : "+ParentalUtils.padTwoDigits(s));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class AppDetailViewHolder extends RecyclerView.ViewHolder {
        TextView appNameTextView;
        TextView remainingTimeTextView;
        CircleImageView appIconImageView;

        public AppDetailViewHolder(View itemView) {
            super(itemView);

            appNameTextView = itemView.findViewById(R.id.app_name_text_view);
            remainingTimeTextView = itemView.findViewById(R.id.remaining_time_text_view);
            appIconImageView = itemView.findViewById(R.id.app_icon_image_view);
        }
    }
}
