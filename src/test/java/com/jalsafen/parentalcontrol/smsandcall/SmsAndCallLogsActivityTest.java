/*
 * Tests SmsAndCallLogsActivity against DeviceLogs, a ContentProvider registered for both the
 * call-log authority and "sms" that serves fixed rows and records deletions. setUp grants read
 * permissions and fills the rows. loaded polls the main looper until the fragment's background
 * load reaches an expected row count, and laidOut gives a list a 1000 by 1000 layout so its rows
 * exist. The tests cover grouping calls by number, opening one number, loading older months on
 * scrolling to the end, going back after a number's calls were deleted, and message alignment and
 * deletion.
 */
package com.jalsafen.parentalcontrol.smsandcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalsafen.parentalcontrol.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.constants.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SmsAndCallLogsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One time base is taken when the class loads, so offsets such as NOW - 3600000 and NOW -
     * 7200000 stay exactly one hour apart.
     */
    private static final long NOW = System.currentTimeMillis();

    /** The device's call log and messages. */
    public static class DeviceLogs extends ContentProvider {
        /**
         * Rows are keyed by URI authority. A query for an authority with no entry gets null here,
         * and the loop then throws a NullPointerException.
         */
        static final Map<String, Object[][]> rows = new HashMap<>();
        /**
         * Holds the first selection argument of each delete call; the message test expects these
         * to be the message ids.
         */
        static final List<String> deleted = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and ignores the selection
            // and sort order. Each row's values must therefore already be in the column order and
            // row order the screen uses, as the comments in setUp give them.
            MatrixCursor c = new MatrixCursor(projection);
            for (Object[] row : rows.get(uri.getAuthority())) c.addRow(row);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        /**
         * Every delete reports one row removed.
         */
        @Override public int delete(Uri uri, String s, String[] a) { deleted.add(a[0]); return 1; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        PrefsHelper.putInt(app, "PARENTALCONTROL", "LANGUAGE", 1);
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        // number, date, duration, type (oldest first, as the screen asks)
        DeviceLogs.rows.put(CallLog.AUTHORITY, new Object[][]{
                {"09120000001", NOW - 9000000, "12", CallLog.Calls.INCOMING_TYPE},
                {"09120000001", NOW - 7200000, "30", CallLog.Calls.INCOMING_TYPE},
                {"09350000002", NOW - 5400000, "0", CallLog.Calls.MISSED_TYPE},
                {"09120000001", NOW - 3600000, "65", CallLog.Calls.OUTGOING_TYPE}});
        // id, date, body, type, address (newest first)
        DeviceLogs.rows.put("sms", new Object[][]{
                {"2", NOW - 60000, "On my way", Telephony.Sms.MESSAGE_TYPE_SENT, "09120000001"},
                {"1", NOW - 120000, "Where are you?", Telephony.Sms.MESSAGE_TYPE_INBOX, "09350000002"}});
        // These lists are static, so they are cleared here before the providers are registered
        // again.
        DeviceLogs.deleted.clear();
        // One class answers both authorities, and query tells them apart through
        // uri.getAuthority().
        Robolectric.setupContentProvider(DeviceLogs.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(DeviceLogs.class, "sms");
    }

    private static RecyclerView laidOut(View view) {
        RecyclerView list = (RecyclerView) view;
        // EXACTLY specs fix the list at 1000 by 1000 pixels, which the message test relies on to
        // compare the left and right gaps.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    /** Waits for the fragment's background load to reach the list. */
    private static RecyclerView loaded(SmsAndCallLogsActivity screen, int rows) throws InterruptedException {
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Each round sleeps 50 ms and drains the main looper, for up to 100 rounds, stopping once
        // the adapter exists and holds the expected count. The list is laid out whatever the
        // result, and the callers' asserts catch a timeout.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return laidOut(list);
    }

    @Test
    public void callsAreListedOneRowPerNumberAndANumberOpensItsCalls() throws Exception {
        SmsAndCallLogsActivity screen = Robolectric.buildActivity(SmsAndCallLogsActivity.class).setup().get();
        // Four calls from two numbers become two rows with 09120000001 first, and clicking that
        // number lists its three calls.
        RecyclerView numbers = loaded(screen, 2);
        assertEquals(2, numbers.getAdapter().getItemCount());
        assertTrue(((TextView) numbers.getChildAt(0).findViewById(R.id.phone_number_text_view)).getText().toString().endsWith("09120000001"));
        assertTrue(((TextView) numbers.getChildAt(1).findViewById(R.id.phone_number_text_view)).getText().toString().endsWith("09350000002"));

        numbers.getChildAt(0).findViewById(R.id.root_layout).performClick();
        assertEquals(3, loaded(screen, 3).getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndOfTheNumbersLoadsTheNextMonthAndTheOneAfter() throws Exception {
        // Ten calls within the last ten minutes, one 45 days back and one 75 days back; only the
        // recent ten load at first.
        Object[][] calls = new Object[12][];
        for (int i = 0; i < 10; i++) calls[i] = new Object[]{"0912000010" + i, NOW - (10 - i) * 60000L, "5", CallLog.Calls.INCOMING_TYPE};
        calls[10] = new Object[]{"09990000011", NOW - 45 * 86400000L, "5", CallLog.Calls.INCOMING_TYPE};
        calls[11] = new Object[]{"09990000012", NOW - 75 * 86400000L, "5", CallLog.Calls.INCOMING_TYPE};
        DeviceLogs.rows.put(CallLog.AUTHORITY, calls);
        SmsAndCallLogsActivity screen = Robolectric.buildActivity(SmsAndCallLogsActivity.class).setup().get();
        RecyclerView numbers = loaded(screen, 10);
        // Shrinking the list to 200 pixels high lets scrollBy reach its end. Half a second of
        // looper time lets the scroll handling run, after which both older calls must be listed,
        // 12 rows in all.
        numbers.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        numbers.layout(0, 0, 1000, 200);
        numbers.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(12, loaded(screen, 12).getAdapter().getItemCount());
    }

    @Test
    public void backFromANumberWhoseCallsWereDeletedShowsTheNumbers() throws Exception {
        SmsAndCallLogsActivity screen = Robolectric.buildActivity(SmsAndCallLogsActivity.class).setup().get();
        // Opening the second number, 09350000002, shows its single missed call. A long-press
        // selects that call, and the delete icon removes it.
        loaded(screen, 2).getChildAt(1).findViewById(R.id.root_layout).performClick();
        loaded(screen, 1).getChildAt(0).findViewById(R.id.root_layout).performLongClick();
        screen.deleteImageView.performClick();
        screen.onBackPressed();
        // Back returns to the numbers. Opening the same number again must now show the empty view,
        // which is polled for in the same way as loaded.
        loaded(screen, 2).getChildAt(1).findViewById(R.id.root_layout).performClick();
        View empty = screen.findViewById(R.id.call_log_list_is_empty_list);
        for (int i = 0; i < 100 && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Back from the empty number must show the numbers list again and hide the empty view.
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void sentMessagesAreOnTheRightAndReceivedOnTheLeftWithTheirNumbers() {
        SmsAndCallLogsActivity screen = Robolectric.buildActivity(SmsAndCallLogsActivity.class).setup().get();
        RecyclerView messages = laidOut(screen.findViewById(R.id.sms_recyclerView));
        // Each row wraps its bubble as the first child. Row 0 holds the newer message, the sent
        // one.
        View sent = ((ViewGroup) messages.getChildAt(0)).getChildAt(0);
        View received = ((ViewGroup) messages.getChildAt(1)).getChildAt(0);
        assertEquals("On my way", ((TextView) sent.findViewById(R.id.last_body_text_view)).getText().toString());
        assertEquals("Where are you?", ((TextView) received.findViewById(R.id.last_body_text_view)).getText().toString());
        // The sent bubble sits further right, and the gap to the left of the received bubble
        // equals the gap to the right of the sent one in the 1000-pixel list.
        assertTrue(sent.getLeft() > received.getLeft());
        assertEquals(1000 - sent.getRight(), received.getLeft());
        assertEquals("09120000001", ((TextView) sent.findViewById(R.id.phone_number_text_view)).getText().toString());
        assertEquals("09350000002", ((TextView) received.findViewById(R.id.phone_number_text_view)).getText().toString());

        // Deleting the selected messages deletes them on the device and takes them off the list.
        messages.getChildAt(0).findViewById(R.id.root_layout).performLongClick();
        // The long-press starts selection, and a plain click then adds the second message, giving
        // a count of 2.
        messages.getChildAt(1).findViewById(R.id.root_layout).performClick();
        assertEquals("2", screen.selectedCountTextView.getText().toString());
        screen.deleteImageView.performClick();
        // The provider receives the ids in list order, "2" then "1", and the adapter must end up
        // empty.
        assertEquals(Arrays.asList("2", "1"), DeviceLogs.deleted);
        assertEquals(0, laidOut(messages).getAdapter().getItemCount());
    }
}
