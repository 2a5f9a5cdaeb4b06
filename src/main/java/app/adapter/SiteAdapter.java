/*
 * Shows logged site visits in a RecyclerView, one card per IconEntry with its AppSource. Binding
 * puts a scheme in front of the URL when it lacks one and shows the domain and icon. It also turns
 * the 14-character log key into a visit time, written either with Persian month names and Jalali
 * dates or with English month names. The accessibility check and the platform version decide
 * whether the URL appears as a linkified or click-handled line, or as an underlined line that
 * opens WebBrowserActivity. The delete icon opens a confirmation dialog carrying the row position.
 * removeItem deletes the log and icon rows through AppDataAccess, then the list entry, and shows
 * the empty state when none remain.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.constants.AppConstants;
import app.constants.ParentalUtils;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.logging.ExceptionLogger;
import app.model.AppSource;
import app.model.IconEntry;
import app.time.JalaliDate;

import com.jalsafen.parentalcontrol.Activities.ListUrlActivity;
import com.jalsafen.parentalcontrol.Activities.WebBrowserActivity;
import com.jalsafen.parentalcontrol.Dialogs.DialogHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalsafen.parentalcontrol.R;

import java.util.List;

public class SiteAdapter extends RecyclerView.Adapter<SiteAdapter.SiteHolder> {
    private Context context;

    private List<IconEntry> sites;
    private AppDataAccess siteStore;
    private ParentalDatabaseHelper dbHelper;
    private ListUrlActivity listActivity;
    private String source;

    /**
     * Errors are logged. listActivity is read once here, so later dialogs use the ListUrlActivity
     * instance present when the adapter was built.
     */
    public SiteAdapter(Context context, List<IconEntry> list, String source) {
        try {
            this.sites = list;
            this.context = context;
            this.source = source;
            dbHelper = new ParentalDatabaseHelper(context);
            siteStore = new AppDataAccess(dbHelper, context);
            listActivity = ListUrlActivity.getInstance();
        } catch (Exception ex) {
            ExceptionLogger.logException(null, ex);
        }
    }

    /**
     * Maps 1 to 11 to their names; every other value, including 0 or 13, falls through to the last
     * name.
     */
    public String persianMonthName(int mm) {
        String x;

        if (mm == 1) {
            x = "فروردین";
        } else if (mm == 2) {
            x = "اردیبهشت";
        } else if (mm == 3) {
            x = "خرداد";
        } else if (mm == 4) {
            x = "تیر";
        } else if (mm == 5) {
            x = "مرداد";
        } else if (mm == 6) {
            x = "شهریور";
        } else if (mm == 7) {
            x = "مهر";
        } else if (mm == 8) {
            x = "آبان";
        } else if (mm == 9) {
            x = "آذر";
        } else if (mm == 10) {
            x = "دی";
        } else if (mm == 11) {
            x = "بهمن";
        } else {
            x = "اسفند";
        }
        return x;
    }
    /**
     * Same scheme: 1 to 11 map directly, and any other number gives "December".
     */
    public String gregorianMonthName(int mm) {
        String x;

        if (mm == 1) {
            x = "January";
        } else if (mm == 2) {
            x = "February";
        } else if (mm == 3) {
            x = "March";
        } else if (mm == 4) {
            x = "April";
        } else if (mm == 5) {
            x = "May";
        } else if (mm == 6) {
            x = "June";
        } else if (mm == 7) {
            x = "July";
        } else if (mm == 8) {
            x = "August";
        } else if (mm == 9) {
            x = "September";
        } else if (mm == 10) {
            x = "October";
        } else if (mm == 11) {
            x = "November";
        } else {
            x = "December";
        }
        return x;
    }

    public class SiteHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView subUrlText;
        public TextView subHeaderText;
        public TextView dateText;
        public TextView dateOfVisitText;
        public ImageView hiddenIcon;
        public CircleImageView siteIcon;
        public CardView siteCard;
        public TextView domainText;
        public ImageView deleteIcon;
        public TextView urlText;

        /**
         * Sets the fixed labels and card background once per holder. It registers the holder as
         * click listener for both the delete icon and the whole card.
         */
        public SiteHolder(View itemView) {
            super(itemView);
            try {
                subUrlText = itemView.findViewById(R.id.subUrl_textview);
                subHeaderText = itemView.findViewById(R.id.subHeader_textview);
                dateText = itemView.findViewById(R.id.date_textview);
                dateOfVisitText = itemView.findViewById(R.id.dateOfVisit_textview);
                hiddenIcon = itemView.findViewById(R.id.hiddenIcon_imageView);
                siteIcon = itemView.findViewById(R.id.iconSite_imgeview);
                siteCard = itemView.findViewById(R.id.cardView_site_cardview);
                domainText = itemView.findViewById(R.id.domainSite_textview);
                deleteIcon = itemView.findViewById(R.id.delete_imageview);
                urlText = itemView.findViewById(R.id.urlSite_textview);

                dateOfVisitText.setText(ParentalUtils.getLocalizedString(context, R.string.data_site));
                siteCard.setBackgroundResource(R.drawable.background_cardview);
                urlText.setText(ParentalUtils.getLocalizedString(context, R.string.url_site));


                deleteIcon.setOnClickListener(this);
                itemView.setOnClickListener(this);


            } catch (Exception ex) {
                ExceptionLogger.logException(null, ex);
            }
        }

        @Override
        public void onClick(View v) {

            // Only the delete icon acts; a tap elsewhere on the card reaches this method and does
            // nothing.
            if (v.equals(deleteIcon)) {
                Bundle b = new Bundle();
                b.putString(AppConstants.cancelBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.cancel));
                b.putString(AppConstants.messageKey, ParentalUtils.getLocalizedString(context, R.string.delete_list_site));
                b.putInt(AppConstants.backgroundIconKey, R.drawable.circle_white_with_ring);
                b.putInt(AppConstants.iconKey, R.drawable.ic_remove_time);
                // getAdapterPosition is read when the icon is tapped, not when the row was bound,
                // so it follows moves and removals made since binding.
                b.putInt("adapterUrlLog", getAdapterPosition());
                b.putString(AppConstants.secondBtnTxtKey, ParentalUtils.getLocalizedString(context, R.string.ok_btn));
                b.putInt(AppConstants.typeWorkKey, 12);
                b.putBoolean(AppConstants.visibleCloseBtnKey, true);
                b.putBoolean(AppConstants.visibleSecondBtnKey, true);
                DialogHelper.showAlertDialog(listActivity, b, siteStore);
            }

        }
    }

    @Override
    public SiteHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        SiteHolder vh = null;
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_site, parent, false);
            vh = new SiteHolder(v);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(SiteHolder holder, final int position) {
        try {
            String year, month, day, hour, minute, second;
            IconEntry site = sites.get(position);
            AppSource siteInfo = site.getSource();
            String logKey = siteInfo.getLogKey();
            String url = siteInfo.getUrl();
            String domain = siteInfo.getDomain();


            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "https://" + siteInfo.getUrl();
            }
            holder.subUrlText.setText(url);
            holder.subHeaderText.setText(url);
            holder.domainText.setText(domain);
            Bitmap iconBitmap = site.getIcon();
            holder.siteIcon.setImageBitmap(iconBitmap);
            holder.domainText.setText(domain);
            // The key must be at least 14 characters long, read as one four-character field and
            // then five two-character fields. A shorter key throws, and the catch leaves the row
            // partly bound.
            year = logKey.substring(0, 4);
            month = logKey.substring(4, 6);
            day = logKey.substring(6, 8);
            hour = logKey.substring(8, 10);
            minute = logKey.substring(10, 12);
            second = logKey.substring(12, 14);

            if (ParentalUtils.isPersian(context)) {
                // The key's parts are converted to a Jalali date.
                JalaliDate date = new JalaliDate(Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
                String time = date.getYear() + "/" + date.getMonth() + "/" + date.getDay() + " " + hour + ":" + minute + ":" + second;

                // The key's parts are replaced by the converted ones, so the month name below is
                // looked up from the Jalali month.
                year = String.valueOf(date.getYear());
                day = String.valueOf(date.getDay());
                month = String.valueOf(date.getMonth());
                int m = Integer.parseInt(month);
                // Written as day, month name, year, then time, all in Persian digits; hour, minute
                // and second keep their two-character form from the key.
                holder.dateText.setText(ParentalUtils.toPersianDigits(day) + " " + persianMonthName(m) + " " + ParentalUtils.toPersianDigits(year) + " ، " + ParentalUtils.toPersianDigits(hour) + ":" + ParentalUtils.toPersianDigits(minute) + ":" + ParentalUtils.toPersianDigits(second));
            } else {
                String time = Integer.valueOf(year) + "/" + Integer.valueOf(month) + "/" + Integer.valueOf(day) + " " + hour + ":" + minute + ":" + second;
                // Integer.valueOf drops a leading zero, so "03" becomes 3 and gives March, while
                // day and year are shown as their characters appear in the key.
                int m = Integer.valueOf(month);
                holder.dateText.setText(ParentalUtils.toEnglishDigits(day) + " " + gregorianMonthName(m) + " " + ParentalUtils.toEnglishDigits(year) + " ، " + ParentalUtils.toEnglishDigits(hour) + ":" + ParentalUtils.toEnglishDigits(minute) + ":" + ParentalUtils.toEnglishDigits(second));
            }

            // With accessibility enabled the plain line subUrlText is shown; otherwise the
            // underlined subHeaderText is shown in its place.
            if (ParentalUtils.isAccessibilityEnabled(context)) {
                holder.subUrlText.setVisibility(View.VISIBLE);
                holder.subHeaderText.setVisibility(View.GONE);
            } else {
                holder.subUrlText.setVisibility(View.GONE);
                holder.subHeaderText.setVisibility(View.VISIBLE);
                SpannableString content = new SpannableString(url);
                content.setSpan(new UnderlineSpan(), 0, url.length(), 1);
                holder.subHeaderText.setText(content);
            }
            // Above API level 28, Linkify turns web addresses in subUrlText into links. At 28 or
            // below the accessibility check is repeated, and the line either gets its own click
            // handler or gives way to subHeaderText.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                Linkify.addLinks(holder.subUrlText, Linkify.WEB_URLS);
            } else {
                if (ParentalUtils.isAccessibilityEnabled(context)) {
                    holder.subUrlText.setVisibility(View.VISIBLE);
                    SpannableString content = new SpannableString(url);
                    content.setSpan(new UnderlineSpan(), 0, url.length(), 0);
                    holder.subUrlText.setText(content);
                    holder.subUrlText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                IconEntry iconEntry = sites.get(position);
                                String link = iconEntry.getSource().getUrl();
                                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                                // Needed because context may be a non-activity context, and
                                // starting an activity from one requires a new task.
                                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                if (link.startsWith("http://"))
                                    link = link.replace("http://", "https://");
                                if (!link.startsWith("https://")) {
                                    if (!link.startsWith("www")) {
                                        link = "https://www." + link;
                                    } else
                                        link = "https://" + link;
                                }
                                webIntent.setData(Uri.parse(link));
                                context.startActivity(webIntent);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // A failure to start, for example when no app handles the link, is
                                // shown as a toast with the exception message.
                                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    holder.subUrlText.setVisibility(View.GONE);
                    holder.subHeaderText.setVisibility(View.VISIBLE);
                    SpannableString content = new SpannableString(url);
                    content.setSpan(new UnderlineSpan(), 0, url.length(), 1);
                    holder.subHeaderText.setText(content);
                }
            }
            // An effectively final copy, so the anonymous listener can capture the normalized URL.
            String finalUrl = url;
            // Opens the normalized URL inside WebBrowserActivity rather than in an outside app.
            holder.subHeaderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WebBrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(AppConstants.googleSearchUrl, finalUrl);
                    context.startActivity(intent);
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the log row by its key and the icon rows by domain. The icon delete runs whatever
     * the log result is, while the list entry is removed only when the log delete returns true.
     */
    public void removeItem(int position) {
        try {
            boolean issDeleted = siteStore.deleteUrlLog(sites.get(position).getSource().getLogKey());
            siteStore.deleteIconByDomain(sites.get(position).getSource().getDomain());
            if (issDeleted) {
                sites.remove(sites.get(position));
                notifyItemRemoved(position);
                // Rebinding the rows from this position on refreshes the positions their click
                // listeners captured in onBindViewHolder.
                notifyItemRangeChanged(position, sites.size());
                // When the last entry goes, the current ListUrlActivity, if any, is told to show
                // its empty state.
                if (sites.size() == 0) {
                    ListUrlActivity listUrlActivity = ListUrlActivity.getInstance();
                    if (listUrlActivity != null) {
                        listUrlActivity.showEmptyState(true);
                    }
                }
            } else {
                Toast.makeText(context, "There is problem ! ", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return sites.size();
    }
}
