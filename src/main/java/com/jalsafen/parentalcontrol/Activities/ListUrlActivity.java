/*
 * Shows the logged site entries from the app's database as a scrolling list, or an empty-state
 * layout when there are none. onCreate inflates the layout, builds the data access objects in
 * initViews and attaches a scroll listener. Each onResume reads the active profile, marks the logs
 * read and loads the first page into a new SiteAdapter, filtered by the profile's query string.
 * Reaching the bottom of the list appends the next page after a short delay. The offset, hasMore
 * and query fields are shared between onResume and the scroll listener, and a static instance
 * field exposes the visible screen.
 */
package com.jalsafen.parentalcontrol.Activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SiteAdapter;
import app.applist.LockController;
import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;
import app.model.IconEntry;

import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one screen is tracked through the static instance field; onCreate and onResume set it and
 * onBackPressed clears it.
 */
public class ListUrlActivity extends AppCompatActivity {

    // App modules
    public static ListUrlActivity instance;
    /**
     * Built in initViews, so onResume relies on onCreate having run first; a null here throws
     * inside onResume's try block and no list is shown.
     */
    AppDataAccess urlStore;
    ParentalDatabaseHelper dataStore;

    // Collections
    List<IconEntry> urls;

    // UI Components
    LinearLayout emptyLayout;
    /**
     * Shown while a further page is being appended and hidden once it has been added.
     */
    ProgressBar progressBar;

    // Flags
    Boolean hasMore = true;

    // State
    public int offset = 0;
    /**
     * Holds the active profile's urlQuery from the last onResume, so later pages use the same
     * filter as the first one.
     */
    public String query = "";
    /**
     * Index of the last row that existed before the newest page was appended, used to keep the
     * list in place.
     */
    int lastPosition = 0;

    /**
     * Not final, so any change applies to every later first-page and next-page read.
     */
    public static int PAGE_SIZE = 10;

    // Adapters & Layouts
    public SiteAdapter adapter;
    LinearLayoutManager layoutManager;

    // Instance accessor
    public static ListUrlActivity getInstance() {
        // Returns null before onCreate and after onBackPressed.
        return instance;
    }

    @Override protected void onResume() {
        try {
            super.onResume();
            instance = this;

            // May return null; the first branch below handles that case with an empty query.
            DeviceConfig activeProfile = urlStore.getActiveProfile();
            LockController controller = new LockController();
            controller.checkAutoLock(getApplicationContext(), this, false);

            // Both branches load the first page at row offset 0, filtered by the active profile's
            // urlQuery, which is also passed to the adapter; paging starts again from it.
            offset = 0;
            hasMore = true;
            // The first branch runs when there is no profile, its id is empty, or its urlLog flag
            // is anything other than 1; only a profile with a non-empty id and urlLog equal to 1
            // reaches the hasUrlLog check.
            if (activeProfile == null || activeProfile.getProfileId().isEmpty() || activeProfile.getUrlLog() != 1 ) {

                query = activeProfile == null ? "" : activeProfile.urlQuery;
                // Logs are marked read before the first page is read, so even an empty result
                // still marks them.
                urlStore.markUrlLogsRead();
                urls = urlStore.getUrlLogs(PAGE_SIZE, 0, query);
                // With no rows the adapter and layout manager are not replaced, and the empty
                // layout is shown instead.
                if (urls.size() != 0) {
                    adapter = new SiteAdapter(this, urls,query);
                    layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    recyclerView.setLayoutManager(layoutManager);
                    recyclerView.setAdapter(adapter);
                } else {

                    emptyLayout.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                }
            }

            else {
                query = activeProfile.urlQuery;
                // Here the list is shown only if a URL log exists for the profile's id;
                // otherwise the empty state is shown without marking anything read.
                if (urlStore.hasUrlLog(activeProfile.getProfileId())) {
                    urlStore.markUrlLogsRead();
                    urls = urlStore.getUrlLogs(PAGE_SIZE, 0, query);
                    if (urls.size() != 0) {
                        adapter = new SiteAdapter(this, urls,query);
                        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                    } else {

                        emptyLayout.setVisibility(View.VISIBLE);
                        deleteImage.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.GONE);

                    }
                }
                else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    deleteImage.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);

                }


            }
        }
        catch (Exception e) {
            // Any failure is only printed, so the screen keeps whatever views were already set.
            e.printStackTrace();
        }
    }

    // Loading state toggle
    final void setProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the bar takes no space while hidden.
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // Toggle empty state UI
    public void showEmptyState(boolean show) {
        // Passing false changes nothing; the list is not made visible again.
        if (show) {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    // UI References
    ImageView backImage;
    ImageView deleteImage;
    TextView listTitle;


    // Recycler
    RecyclerView recyclerView;

    /**
     * Must run after setContentView, because every view lookup here reads the inflated layout.
     */
    public void initViews() {

        try {
            dataStore = new ParentalDatabaseHelper(getApplicationContext());
            // The access object wraps the helper created on the line above, so the two are always
            // built together in this order.
            urlStore = new AppDataAccess(dataStore, getApplicationContext());
            // Starts as an empty list, which the first page read in onResume replaces.
            urls = new ArrayList<IconEntry>();
            backImage = findViewById(R.id.back_imageView);
            deleteImage = findViewById(R.id.deleteSite_imageView);
            listTitle = findViewById(R.id.listSite_textview);
            recyclerView =findViewById(R.id.recycler_recyclerView);
            emptyLayout = findViewById(R.id.adminUrlList_linearLayout);
            progressBar = findViewById(R.id.progress_bar);
            // The delete icon starts hidden, and no code in this class ever shows it.
            deleteImage.setVisibility(View.GONE);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Writes the static field through the instance, making this screen the one returned by
            // getInstance.
            this.instance = this;
            setContentView(R.layout.activity_list_site);
            initViews();

            backImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });


            // Pagination: load more on bottom scroll
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {

                    try {
                        // Only downward scrolls can trigger a load, and canScrollVertically(1)
                        // returning false means the last row is already fully visible.
                        if (hasMore && dy > 0) {
                            if ((!rv.canScrollVertically(1))) {
                                setProgressVisible(true);
                                LoadingDialog loadingDialog = new LoadingDialog();
                                loadingDialog.show(ListUrlActivity.this);
                                // The page read is posted to the main looper 500 ms later;
                                // runOnUiThread inside it then runs at once, since that callback
                                // is already on the UI thread.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ListUrlActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // This empty list is replaced by the query result on
                                                // the next line.
                                                List<IconEntry> nextPage = new ArrayList<>();
                                                // Each load reads at offset + PAGE_SIZE and then
                                                // advances offset by PAGE_SIZE: rows 10, 20, ...
                                                nextPage = urlStore.getUrlLogs(PAGE_SIZE, offset + PAGE_SIZE,query);
                                                // A short page ends paging. With exactly 20 matching
                                                // rows, the read at 10 returns 10 and keeps hasMore
                                                // true, and the next read at 20 returns 0 and clears
                                                // it.
                                                if (nextPage.size() < PAGE_SIZE) {
                                                    hasMore = false;
                                                }
                                                offset += PAGE_SIZE;
                                                urls.addAll(nextPage);
                                                // The adapter is rebuilt over the whole accumulated
                                                // list, using the application context rather than
                                                // the activity.
                                                adapter = new SiteAdapter(getApplicationContext(), urls,query);
                                                rv.setAdapter(adapter);
                                                // With 10 old rows and 10 new ones, urls holds 20
                                                // and lastPosition is 20 - 10 - 1 = 9, the last
                                                // previously shown row. An empty page gives size -
                                                // 1.
                                                lastPosition = (urls.size() - nextPage.size()) - 1;
                                                rv.scrollToPosition(lastPosition);
                                                setProgressVisible(false);
                                            }
                                        });
                                    }
                                }, 500);

                                // The dialog is dismissed after 2000 ms, independent of when the
                                // 500 ms load finishes, unless the screen is gone by then.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ListUrlActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // isDestroyed guards against dismissing the dialog
                                                // after the activity has been torn down.
                                                if (!isDestroyed())
                                                    loadingDialog.dialog.dismiss();
                                            }
                                        });
                                    }
                                }, 2000);
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failure while scheduling the load is only printed, and the next
                        // qualifying scroll may try again.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }



        }


    @Override
    public void onBackPressed() {
       try {
           super.onBackPressed();
           // Runs after the screen has started finishing, so getInstance returns null from then
           // on.
           this.instance = null;
       }
        catch (Exception e) {
           e.printStackTrace();
        }

    }
}
