/*
 * Supplies spinner rows from a list of strings. It inflates resourceId for both the closed spinner
 * and its drop-down, and writes each string into the view R.id.txt.
 */
package app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;

public class IntervalSpinnerAdapter extends ArrayAdapter<String> {
    ArrayList<String> items;
    LayoutInflater inflater;
    int resourceId;

    public IntervalSpinnerAdapter(Activity parent, int resourceId, int textViewResourceId, ArrayList<String> list) {
        // textViewResourceId goes to the base class as its layout; the views built here use
        // resourceId instead.
        super(parent, textViewResourceId, list);
        items = list;
        inflater = (LayoutInflater) parent
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        this.resourceId = resourceId;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getView(position, convertView, parent);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflated anew on each call; convertView is not reused.
        convertView = inflater.inflate(resourceId, parent, false);

        TextView txt = convertView.findViewById(R.id.txt);
        txt.setText(items.get(position).toString());

        return convertView;
    }
}
