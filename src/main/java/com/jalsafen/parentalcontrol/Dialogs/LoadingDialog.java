/*
 * Shows a modal loading dialog whose body is a one-column RecyclerView of animated indicator
 * views, one per entry in indicatorNames. show() builds a fresh Dialog on each call, wires an
 * inline adapter that inflates item_indicator rows into IndicatorHolder and binds each row's
 * indicator by name, then displays the dialog. Any exception during setup is printed and no dialog
 * appears. The dialog is kept in a public field so callers can dismiss it later.
 */
package com.jalsafen.parentalcontrol.Dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.Libraries.loading.AVLoadingIndicatorView;
import com.jalsafen.parentalcontrol.R;

public class LoadingDialog {

    /**
     * Null until show() runs; each call replaces it with the newly built dialog.
     */
    public Dialog dialog;

    /**
     * The adapter's item count is this array's length, so the list shows exactly one indicator
     * row.
     */
    private static final String[] indicatorNames = new String[]{
            "BallPulseIndicator"
    };

    public void show(final Activity activity) {
        try {

            dialog = new Dialog(activity, R.style.TransparentProgressDialog);
            dialog.setContentView(R.layout.loading_dialog);
            // The back key can cancel the dialog, but touches outside it cannot.
            dialog.setCancelable(true);

            dialog.setCanceledOnTouchOutside(false);
            TextView textView = dialog.findViewById(R.id.text_dialog);

            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {

                }

            });

            RecyclerView mRecyclerView = dialog.findViewById(R.id.recycler);
            mRecyclerView.setLayoutManager(new GridLayoutManager(activity, 1));

            RecyclerView.Adapter<IndicatorHolder> adapter = new RecyclerView.Adapter<IndicatorHolder>() {
                @Override
                public IndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                    View view = activity.getLayoutInflater().inflate(R.layout.item_indicator, parent, false);

                    return new IndicatorHolder(view);
                }

                @Override
                public void onBindViewHolder(final IndicatorHolder holder, int position) {
                    // position runs from 0 to indicatorNames.length - 1, so it indexes the array
                    // directly.
                    holder.indicator.setIndicator(indicatorNames[position]);
                    holder.indicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }

                    });
                }

                @Override
                public int getItemCount() {
                    return indicatorNames.length;
                }

            };
            mRecyclerView.setAdapter(adapter);

            textView.setVisibility(View.VISIBLE);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's views once at creation so binding does not repeat the findViewById lookups.
     */
    final static class IndicatorHolder extends RecyclerView.ViewHolder {

        public View itemLayout;
        public AVLoadingIndicatorView indicator;

        public IndicatorHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.itemLayout);
            indicator = itemView.findViewById(R.id.indicator);
        }

    }
}
