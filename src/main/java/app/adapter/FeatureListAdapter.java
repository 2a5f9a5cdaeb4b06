/*
 * Lists feature strings as numbered rows, recycling row views through a holder stored in each
 * view's tag.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.constants.ParentalUtils;
import app.constants.PrefsHelper;

import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

public class FeatureListAdapter extends BaseAdapter {
    List<String> features = new ArrayList<>();
    Context context;
    private LayoutInflater inflater;

    /**
     * If getting the inflater throws, the trace is printed and features keeps its empty default
     * list; otherwise items is kept by reference.
     */
    public FeatureListAdapter(Context context, List<String> items) {
        try {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.context = context;
            this.features = items;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return features.size();
    }

    @Override
    public Object getItem(int position) {
        return features.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final FeatureViewHolder holder;
            // A new row is inflated only when none is recycled; a recycled row's holder comes from
            // its tag, so every row passed back must have been built here.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.features_list, null);

                holder = new FeatureViewHolder();
                holder.rowNumberView = convertView.findViewById(R.id.rowNumber_textView);
                holder.featureView = convertView.findViewById(R.id.textFeature_textView);
                convertView.setTag(holder);
            } else {
                holder = (FeatureViewHolder) convertView.getTag();
            }

            String item = features.get(position);
            if (item != null) {

                // The font is loaded from assets again on every bind of a non-null item.
                final Typeface font = Typeface.createFromAsset(context.getResources().getAssets(), "iran_sans_mobile.ttf");
                holder.featureView.setTypeface(font);
                holder.featureView.setText(item);

                int language = PrefsHelper.getInt(context, "PARENTALCONTROL", "LANGUAGE");
                // Numbers start at 1: position 0 shows 1, with English digits when language is 1
                // and Persian digits otherwise.
                int pos = position + 1;
                String rowNumber = "";
                if (language == 1) {
                    rowNumber = ParentalUtils.toEnglishDigits(String.valueOf(pos));
                }
                else {
                    rowNumber = ParentalUtils.toPersianDigits(String.valueOf(pos));
                }
                holder.rowNumberView.setText(rowNumber);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return convertView;
    }

    static class FeatureViewHolder {
        TextView rowNumberView;
        TextView featureView;
    }
}
