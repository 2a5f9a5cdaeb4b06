/*
 * Binds closed and drop-down spinner rows that show an icon and a name for each NamedCount,
 * inflating the resource layout afresh on every call.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.NamedCount;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;

public class IconTextAdapter extends ArrayAdapter<NamedCount> {
    ArrayList<NamedCount> items;
    LayoutInflater inflater;
    int layoutResId;

    public IconTextAdapter(Activity context, int resource, int textViewResourceId, ArrayList<NamedCount> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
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

        ImageView img = view.findViewById(R.id.img);
        // The item's count is used as a drawable resource id for the image, so it must hold a
        // valid resource id rather than a quantity.
        img.setImageResource(items.get(pos).getCount());

        TextView txt = view.findViewById(R.id.txt);
        txt.setText(items.get(pos).getName());

        return view;
    }
}
