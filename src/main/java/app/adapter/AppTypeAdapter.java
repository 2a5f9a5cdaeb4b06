/*
 * Binds spinner rows of String[] pairs, a type label at index 0 and count text at index 1, using
 * the layout given as resource for both the closed and drop-down views.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;

public class AppTypeAdapter extends ArrayAdapter<String[]> {
    ArrayList<String[]> rows;
    LayoutInflater inflater;
    int layoutResId;

    public AppTypeAdapter(Activity context, int resource, int textViewResourceId, ArrayList<String[]> items) {
        super(context, textViewResourceId, items);
        this.rows = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        // A fresh view is inflated on every call; the recycled one is ignored.
        View view = inflater.inflate(layoutResId, prnt, false);
        TextView appCount = view.findViewById(R.id.countApp_textView);
        FrameLayout bageAppCount = view.findViewById(R.id.bage_app_frameLayout);
        TextView appType = view.findViewById(R.id.appType_textView);
        String type = rows.get(pos)[0];
        String count = rows.get(pos)[1];
        // Counts pass through toEnglishDigits before the comparison with "0", so only a count that
        // converts to exactly "0" hides the badge; "10" or " 0" keep it visible.
        bageAppCount.setVisibility(ParentalUtils.toEnglishDigits(count).equals("0") ? View.INVISIBLE : View.VISIBLE);
        appType.setText(type);
        appCount.setText(count);
        return view;
    }
}
