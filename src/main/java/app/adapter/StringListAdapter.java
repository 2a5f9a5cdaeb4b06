/*
 * Binds each string of the list into the txt view of the given layout, for both closed and
 * drop-down spinner rows, inflating a new view on each call.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;

public class StringListAdapter extends ArrayAdapter<String> {
    ArrayList<String> items;
    LayoutInflater inflater;
    int layoutResId;

    /**
     * The list goes to ArrayAdapter along with textViewResourceId, but getView reads this field
     * and the resource layout instead.
     */
    public StringListAdapter(Activity context, int resource, int textViewResourceId, ArrayList<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResId = resource;
    }

    @Override
    public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
        return getView(position, cnvtView, prnt);
    }

    @Override
    public View getView(int pos, View cnvtView, ViewGroup prnt) {
        View view = inflater.inflate(layoutResId, prnt, false);

        TextView txt = view.findViewById(R.id.txt);
        txt.setText(items.get(pos).toString());

        return view;
    }
}
