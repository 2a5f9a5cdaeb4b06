/*
 * Shows a capped row of base64-encoded icons in a RecyclerView, where the last shown icon can
 * carry a count badge. The constructor fixes the total count and the visible cap. getItemCount
 * limits the rows to one less than that cap. onBindViewHolder decodes each string into a bitmap
 * and decides per position whether the badge container is shown.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.ParentalUtils;

import com.jalsafen.parentalcontrol.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PolicyIconsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base64 strings decoded with NO_WRAP at bind time; the list is held by reference, while
     * totalCount is read from it only once, at construction.
     */
    List<String> icons;

    private final Context context;
    private final int totalCount;
    private int maxVisible;

    public PolicyIconsAdapter(Context context, List<String> allIcons , int maxVisible) {
        this.context = context;
        this.icons = allIcons;
        this.totalCount = allIcons.size();
        this.maxVisible = maxVisible;
    }

    @Override
    public int getItemCount() {
        // Caps rows at maxVisible - 1 and never below zero: with 10 icons and maxVisible 5 this
        // gives 4, and with maxVisible 0 or 1 it gives 0.
        return Math.max(0, Math.min(totalCount, maxVisible - 1 ));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PolicyIconViewHolder iconHolder = (PolicyIconViewHolder) holder;
        iconHolder.iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String imageBase64 = icons.get(position);
        byte[] imageAsBytes = Base64.decode(imageBase64.getBytes(), Base64.NO_WRAP);
        Bitmap iconBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
        iconHolder.iconImage.setImageBitmap(iconBitmap);

        // The last visible icon carries a badge with the number of hidden icons, if any are hidden
        if (position == maxVisible - 2 && totalCount > maxVisible - 1) {
            iconHolder.container.setVisibility(View.VISIBLE);
            if (ParentalUtils.isPersian(context)) {
                // With 10 icons and maxVisible 5, rows 0 to 3 are shown, position 3 gets the
                // badge, and the text reads 7 with a plus sign; the Persian branch puts the sign
                // after the number and converts the digits.
                iconHolder.countText.setText(ParentalUtils.toPersianDigits((icons.size() - maxVisible + 2) + "+"));
            } else {
                iconHolder.countText.setText(" + " + (icons.size() - maxVisible + 2));
            }
        } else {
            // Hidden explicitly because a recycled holder may still show the badge from an earlier
            // position.
            iconHolder.container.setVisibility(View.GONE);
        }
        // Clicking only logs the position captured at this bind.
        iconHolder.iconImage.setOnClickListener((view) -> {
            Log.d("onBindViewHolder" , "position selected :  " + position);
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.policy_icons_item_recycler_view, parent, false);
        return new PolicyIconViewHolder(itemView);
    }

    public class PolicyIconViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        TextView countText;
        CircleImageView iconImage;
        CircleImageView profileImage;
        /**
         * Looks up the badge container, the count text and the icon view by id once for each
         * inflated item.
         */
        public PolicyIconViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.relative);
            countText = itemView.findViewById(R.id.tvCount);
            iconImage = itemView.findViewById(R.id.profile_image);
            profileImage = iconImage.findViewById(R.id.profile_image);
        }
    }
}
