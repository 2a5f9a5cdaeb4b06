/*
 * Shows call history in one RecyclerView at two levels: a parent list of numbers through
 * ParentalCallLogAdapter, and a child list of calls for phoneNumber through CallLogAdapter. Each
 * level pages back through time. A window runs from startDate to endDate and is widened by
 * CALL_PAGE_MONTH_STEP months until it holds at least MIN_CALL_PAGE_ROWS rows or passes the oldest
 * call date. loadPage dispatches on a mode. Fetches run on an io thread through RxJava, and
 * results return on the main thread, where a new adapter is set and the saved scroll state is
 * restored. Both levels share startDate, endDate and hasMore, so a level's first page must load
 * before its next pages, and onResume reloads whatever loadMode says.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.database.AppDataAccess;
import app.database.ParentalDatabaseHelper;
import app.model.DeviceConfig;
import app.logging.ExceptionLogger;

import com.jalsafen.parentalcontrol.Dialogs.LoadingDialog;
import com.jalsafen.parentalcontrol.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CallLogsFragment extends Fragment {
    /**
     * Set in onResume and cleared in onPause, so getInstance returns null while the fragment is not
     * resumed.
     */
    public static CallLogsFragment instance;
    /**
     * Used by both child loaders as the number whose calls are queried.
     */
    public String phoneNumber = "";
    /**
     * Cleared once a window passes the oldest call date, which stops the scroll listener from
     * loading more. The flag is shared by both levels, and the child first page sets it back to
     * true.
     */
    public boolean hasMore = true;
    /**
     * Only compared with zero. When zero, the saved scroll state is not restored after a page is
     * merged.
     */
    public int lastPageSize = 0;
    /**
     * Holds the active profile's id once onResume finds one, and is passed to every repository
     * query. Otherwise it stays empty.
     */
    public String filter = "";
    /**
     * Load-state flags: a flag equal to firstPageState (0) means the first page is still to be
     * loaded, and loadStateDone (1) means later calls to loadPage fetch the next page instead.
     */
    public int firstPageState = 0;
    public int loadStateDone = 1;
    /**
     * Per-level load flags, each compared against firstPageState to choose between loading the
     * first page and the next page.
     */
    public int childLoadState = 0;
    public int parentLoadState = 0;
    ParentalDatabaseHelper dbHelper;
    public List<CallLogItem> items;
    AppDataAccess repository;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    ParentalCallLogAdapter parentAdapter;
    CallLogAdapter childAdapter;
    SmsAndCallLogsActivity activity;
    LinearLayout emptyView;
    /**
     * Window bounds as passed to the repository. startDate is the newer edge, and endDate is moved
     * further back by each step.
     */
    long startDate;
    long endDate;
    /**
     * Earliest call date for phoneNumber. A value of zero or less means the number has no calls,
     * and the child first page then skips loading.
     */
    long oldestUnixDate = 0;
    /**
     * Earliest call date across all numbers. It bounds the parent window loops and sets hasMore
     * for the parent level.
     */
    long parentOldestTime = 0;
    /**
     * 2 means the parent list is showing and 1 means the child list is showing. The scroll
     * listener and onResume both load in this mode.
     */
    public int loadMode = 2;
    /**
     * Each level has its own layout manager, so swapping levels does not lose the other level's
     * scroll position.
     */
    LinearLayoutManager childLinearLayoutManager;
    LinearLayoutManager parentLinearLayoutManager;
    /**
     * Scroll states saved just before a next-page fetch and restored once the new adapter is set.
     */
    Parcelable parentListState;
    Parcelable childListState;
    /**
     * The list handed to the parent adapter. Next pages are appended to it after duplicates are
     * removed.
     */
    List<CallLogItem> parentNumbers;
    List<CallLogItem> childCallLogs;

    public static CallLogsFragment getInstance() {
        return instance;
    }

    /**
     * Runs on a background thread. Each pass widens the window by one step back in time until at
     * least MIN_CALL_PAGE_ROWS numbers are found or the oldest call is passed. Returns the
     * parent flag, which only becomes loadStateDone when more history remains.
     */
    private Integer loadParentFirstPage(Calendar calendar) {
        Log.d("callLogLoader", "callLogLoader  is started  ,  (parentDataLoadingState -> FIRST_TIME_LOADING)   and current thread is  : " + Thread.currentThread());

        // The oldest call across all numbers is read first, because the widening loop below stops
        // once endDate passes it.
        parentOldestTime = repository.getFirstCallDate();
        parentNumbers = repository.getCallNumbersBetweenDates(startDate, endDate, filter);
        // widen the date range until a full page is loaded or the oldest call is reached
        while (parentNumbers != null && parentNumbers.size() < SmsAndCallLogsActivity.MIN_CALL_PAGE_ROWS) {
            // The loop restarts the calendar from the current endDate, so each pass moves the
            // window one more step. startDate stays fixed.
            calendar.setTime(new Date(endDate));
            calendar.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
            endDate = calendar.getTime().getTime();
            parentNumbers = repository.getCallNumbersBetweenDates(startDate, endDate, filter);
            // The check comes after the query, so the last window that reaches past the oldest
            // call is still fetched before the loop stops.
            if (endDate <= parentOldestTime)
                break;
        }
        // Strictly past the oldest call means no history remains. If endDate lands exactly on it,
        // the level is still marked loaded and paging stays on.
        if (endDate < parentOldestTime)
            hasMore = false;
        else
            parentLoadState = loadStateDone;
        // onParentFirstPageLoaded ignores this value. The loaded rows reach the main thread
        // through parentNumbers.
        return parentLoadState;
    }

    /**
     * Runs on the main thread after loadChildNextPage. It rebuilds the child adapter over
     * childCallLogs, restores the saved scroll position and closes the dialog.
     */
    private void onChildNextPageLoaded(List result, LoadingDialog dialog, List list) {
        if (endDate < oldestUnixDate)
            hasMore = false;
        if (result != null) {
            // The new page is appended after the rows already shown, so the child list grows from
            // newest to oldest.
            childCallLogs.addAll(result);
        }

        // A new adapter replaces the old one instead of being notified of changes. This resets the
        // scroll position, which is why the saved state is restored below.
        childAdapter = new CallLogAdapter(getContext(), childCallLogs);
        recyclerView.setAdapter(childAdapter);

        if (result != null)
            lastPageSize = childCallLogs.size() - result.size() - 1;

        if (lastPageSize != 0)
            childLinearLayoutManager.onRestoreInstanceState(childListState);
        Log.d("callLogLoader", "callLogLoader  is finished   ,  (childDataLoadingState -> SECOND_TIME_LOADING)   and current thread is  : " + Thread.currentThread());
        // The dialog shown by loadPage is closed only after the list has been rebound.
        dialog.dialog.dismiss();
    }

    /**
     * Runs on the main thread. It shows parentNumbers when it is non-empty and the empty view
     * otherwise.
     */
    private void onParentFirstPageLoaded(Integer numberResult) {
        if (parentNumbers != null && parentNumbers.size() > 0) {
            parentAdapter = new ParentalCallLogAdapter(getContext(), parentNumbers, 2, filter);
            recyclerView.setAdapter(parentAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        Log.d("callLogLoader", "callLogLoader  is finished   ,  (parentDataLoadingState -> FIRST_TIME_LOADING)   and current thread is  : " + Thread.currentThread());

    }

    private List loadParentNextPage() {
        // The next window starts where the previous one ended, so windows do not overlap, and
        // endDate moves one step further back.
        startDate = endDate;
        Date date = new Date(endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
        endDate = cal.getTimeInMillis();
        Log.d("callLogLoader", "callLogLoader  is started  ,  (parentDataLoadingState -> SECOND_TIME_LOADING)   and current thread is  : " + Thread.currentThread());
        List<CallLogItem> items = repository.getCallNumbersBetweenDates(startDate, endDate, filter);
        // Flips the order the repository returned before merging. This throws if the repository
        // returns null, and the error handler then passes on an empty page.
        Collections.reverse(items);

        // As on the first page, the window widens from a fixed startDate until it holds enough
        // numbers or passes the oldest call.
        while (items != null && items.size() < SmsAndCallLogsActivity.MIN_CALL_PAGE_ROWS) {
            Date previousEnd = new Date(endDate);
            Calendar nextEnd = Calendar.getInstance();
            nextEnd.setTime(previousEnd);
            nextEnd.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
            endDate = nextEnd.getTimeInMillis();
            items = repository.getCallNumbersBetweenDates(startDate, endDate, filter);
            if (endDate <= parentOldestTime)
                break;
        }
        return items;
    }

    private void onParentPageMerged(LoadingDialog dialog, List result) {
        if (endDate < parentOldestTime)
            hasMore = false;
        if (result != null) {
            List<CallLogItem> newItems = new ArrayList<>();
            // Items equal to one already in parentNumbers, by CallLogItem.equals, are dropped, so
            // a number found in several windows stays where it was first listed.
            for (CallLogItem s : (List<CallLogItem>) result) {
                if (!parentNumbers.contains(s))
                    newItems.add(s);
            }
            parentNumbers.addAll(newItems);
        }


        parentAdapter = new ParentalCallLogAdapter(getContext(), parentNumbers, 2, filter);
        recyclerView.setAdapter(parentAdapter);

        if (result != null)
            lastPageSize = parentNumbers.size() - result.size() - 1;

        if (lastPageSize != 0)
            parentLinearLayoutManager.onRestoreInstanceState(parentListState);
        dialog.dialog.dismiss();
    }

    /**
     * Child first page: the window starts now and reaches back one step at a time until a full
     * page is loaded. If the number has no recorded calls (oldest date not positive), childCallLogs
     * keeps its previous value, which may be null.
     */
    private List loadChildFirstPage() {
        Log.d("callLogLoader", "callLogLoader  is started  ,  (childDataLoadingState -> FIRST_TIME_LOADING)   and current thread is  : " + Thread.currentThread());
        oldestUnixDate = repository.getFirstCallDateByNumber(phoneNumber);
        if (oldestUnixDate > 0) {
            // hasMore is set back to true here because it is shared with the parent level, which
            // may have cleared it.
            hasMore = true;
            // The child window always starts at the current time, whatever window the parent level
            // had reached.
            Date date = new Date();
            startDate = date.getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            cal.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
            endDate = cal.getTimeInMillis();
            childCallLogs = repository.getCallLogsBetweenDates(phoneNumber, startDate, endDate, filter);

            while (childCallLogs != null && childCallLogs.size() < SmsAndCallLogsActivity.MIN_CALL_PAGE_ROWS) {
                Date previousEnd = new Date(endDate);
                Calendar nextEnd = Calendar.getInstance();
                nextEnd.setTime(previousEnd);
                nextEnd.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
                endDate = nextEnd.getTimeInMillis();
                childCallLogs = repository.getCallLogsBetweenDates(phoneNumber, startDate, endDate, filter);
                // endDate is compared with this number's own oldest call, not the oldest call
                // across all numbers.
                if (endDate <= oldestUnixDate)
                    break;
            }
        }

        return childCallLogs;
    }

    private void onChildFirstPageLoaded(List result) {
        // childLoadState becomes loadStateDone only while history remains. Otherwise hasMore false
        // stops the scroll listener from asking for more.
        if (endDate < oldestUnixDate)
            hasMore = false;
        else
            childLoadState = loadStateDone;
        if (result != null && result.size() > 0) {
            childAdapter = new CallLogAdapter(getContext(), result);
            // The list is made visible again because an earlier number with no calls may have
            // hidden it.
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(childAdapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        Log.d("callLogLoader", "callLogLoader  is finished   ,  (childDataLoadingState -> FIRST_TIME_LOADING)   and current thread is  : " + Thread.currentThread());
    }

    /**
     * Works like loadParentNextPage but queries one number's calls, and the page is kept in the
     * order the repository returns.
     */
    private List loadChildNextPage() {
        Log.d("callLogLoader", "callLogLoader  is started  ,  (childDataLoadingState -> SECOND_TIME_LOADING)   and current thread is  : " + Thread.currentThread());
        startDate = endDate;
        Date date = new Date(endDate);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
        endDate = cal.getTimeInMillis();
        List<CallLogItem> items = repository.getCallLogsBetweenDates(phoneNumber, startDate, endDate, filter);

        while (items != null && items.size() < SmsAndCallLogsActivity.MIN_CALL_PAGE_ROWS) {
            Date previousEnd = new Date(endDate);
            Calendar nextEnd = Calendar.getInstance();
            nextEnd.setTime(previousEnd);
            nextEnd.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
            endDate = nextEnd.getTimeInMillis();
            items = repository.getCallLogsBetweenDates(phoneNumber, startDate, endDate, filter);
            if (endDate <= oldestUnixDate)
                break;
        }
        return items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        items = new ArrayList<>();

        // The repository is built here, so it exists before onResume reads the active profile and
        // starts loading.
        dbHelper = new ParentalDatabaseHelper(getContext());
        repository = new AppDataAccess(dbHelper, getContext());

        View view = inflater.inflate(R.layout.fragment_call_log, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        try {

            super.onViewCreated(view, savedInstanceState);
            progressBar = view.findViewById(R.id.progress_bar);
            recyclerView = view.findViewById(R.id.recycler_view);
            emptyView = view.findViewById(R.id.call_log_list_is_empty_list);
            activity = SmsAndCallLogsActivity.getInstance();

            try {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        // Only downward scrolls (positive dy) can trigger loading.
                        if (dy > 0) {
                            if (hasMore) {
                                // canScrollVertically(1) false means the list is at its bottom, so
                                // the next page is due.
                                if (!recyclerView.canScrollVertically(1)) {

                                    if (loadMode == 1) {
                                        // Loading is delayed by 500 ms and hasMore is checked
                                        // again inside run, because a load finishing in the
                                        // meantime may have cleared it.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    if (hasMore) {
                                                        parentLoadState = loadStateDone;

                                                        // Mode 1 pages the child list for the current
                                                        // phoneNumber.
                                                        loadPage(1, null);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 500);
                                    } else if (loadMode == 2) {

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    // loadParentNextPage moves the window on from its
                                                    // last end.
                                                    if (hasMore) {
                                                        parentLoadState = loadStateDone;
                                                        loadPage(2, null);
                                                    }

                                                } catch (Exception e) {
                                                    ExceptionLogger.logException(null, e);

                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored for getInstance, so other code can reach the fragment while it is resumed.
        instance = this;
        // A profile with a non-empty profile id narrows every query through filter.
        DeviceConfig config = repository.getActiveProfile();
        if (config != null && !config.getProfileId().isEmpty()) {
            filter = config.profileId;
        }

        // New layout managers are made on each resume, and the parent one is attached first. Mode
        // 1 swaps in the child manager itself.
        parentLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        childLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(parentLinearLayoutManager);
        // The load-state flags are not reset here. After a level's first page, a resume in the
        // same mode goes to the next-page branch rather than reloading.
        loadPage(loadMode, null);
    }


    /**
     * mode 2 loads the parent list, 1 loads the child list for phoneNumber, and 3 returns to
     * the parent list with its saved adapter and scroll state. The result argument is unused.
     */
    public void loadPage(int mode, List<CallLogItem> result) {
        try {
            if (mode == 2) {
                // A flag other than firstPageState means the first page was already loaded, so
                // this fetches the next page.
                if (parentLoadState != firstPageState) {
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getActivity());
                    // The scroll position is saved before the fetch starts. onParentPageMerged
                    // restores it after setting the new adapter.
                    parentListState = parentLinearLayoutManager.onSaveInstanceState();
                    // load on a background thread, deliver on the main thread; errors are logged and yield no result
                    Single.fromCallable(() -> loadParentNextPage())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(throwable -> {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                return new ArrayList<>();
                            })
                            .subscribe(secondResult -> onParentPageMerged(loadingDialog, secondResult));

                } else {

                    // The first window starts now and reaches one step back. loadParentFirstPage
                    // then widens it as needed.
                    startDate = new Date().getTime();
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.MONTH, SmsAndCallLogsActivity.CALL_PAGE_MONTH_STEP);
                    endDate = cal.getTimeInMillis();
                    Single.fromCallable(() -> loadParentFirstPage(cal))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(throwable -> {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                // On error the current flag is returned, so
                                // onParentFirstPageLoaded still runs and shows whatever
                                // parentNumbers holds, or the empty view.
                                return parentLoadState;
                            })
                            .subscribe(firstResult -> onParentFirstPageLoaded(firstResult));
                }
            } else if (mode == 1) {
                // The child layout manager is swapped in before loading, so the parent manager
                // keeps its own scroll state for mode 3.
                recyclerView.setLayoutManager(childLinearLayoutManager);
                // loadMode is set to 1 so that later scrolls and resumes keep paging the child
                // list.
                loadMode = 1;
                if (childLoadState != firstPageState) {
                    // The child scroll state is saved before the dialog opens, and
                    // onChildNextPageLoaded restores it after rebinding.
                    childListState = childLinearLayoutManager.onSaveInstanceState();
                    LoadingDialog loadingDialog = new LoadingDialog();
                    loadingDialog.show(getActivity());
                    Single.fromCallable(() -> loadChildNextPage())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(throwable -> {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                return new ArrayList<>();
                            })
                            .subscribe(secondResult -> onChildNextPageLoaded(secondResult, loadingDialog, secondResult));


                } else {
                    Single.fromCallable(() -> loadChildFirstPage())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(throwable -> {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                }
                                return new ArrayList<>();
                            })
                            .subscribe(firstResult -> onChildFirstPageLoaded(firstResult));
                }
            } else if (mode == 3) {
                // An empty parent list shows the empty view; otherwise the list, which an empty
                // number may have hidden.
                if (parentAdapter != null) {
                    if (parentAdapter.callLogItems.size() < 1) {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                }
                // The saved parent adapter is set again without a query, so the parent list comes
                // back as it was when the child list was opened.
                recyclerView.setAdapter(parentAdapter);
                recyclerView.setLayoutManager(parentLinearLayoutManager);
                parentLinearLayoutManager.onRestoreInstanceState(parentListState);
                // Setting loadMode back to 2 makes later scrolls and resumes page the parent list
                // again.
                loadMode = 2;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        instance = null;
    }
}
