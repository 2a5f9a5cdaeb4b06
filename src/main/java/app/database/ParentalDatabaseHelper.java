package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite schema. Tool keys 10000 to 10005 and packages share the key columns.
 */
public class ParentalDatabaseHelper extends SQLiteOpenHelper {

    private static final String[] TABLES = {
            "apps (package TEXT PRIMARY KEY, label TEXT, icon TEXT, extra TEXT, lock_mode INTEGER, priority INTEGER, interval INTEGER, flag INTEGER)",
            "app_calendar (_id INTEGER PRIMARY KEY AUTOINCREMENT, app_key TEXT, profile_id TEXT, day TEXT, start_time TEXT, end_time TEXT, tag TEXT)",
            "timing_apps (profile_id TEXT, package TEXT, limit_min INTEGER, used INTEGER, updated_at INTEGER, counter INTEGER, note TEXT, PRIMARY KEY (profile_id, package))",
            "profile_timing (profile_id TEXT, app_key TEXT, limit_min INTEGER, used INTEGER, period INTEGER, counter INTEGER, PRIMARY KEY (profile_id, app_key))",
            "profiles (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, avatar TEXT, start_date TEXT, end_date TEXT, active INTEGER, block_by_rule INTEGER, url_log INTEGER, call_sms_log INTEGER, location_log INTEGER)",
            "parent (password TEXT, type INTEGER, phone TEXT, email TEXT)",
            "admin_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, image TEXT, body TEXT, time TEXT, is_read INTEGER DEFAULT 0)",
            "url_logs (log_key TEXT, url TEXT, domain TEXT, profile_id TEXT, is_read INTEGER DEFAULT 0)",
            "site_icons (domain TEXT PRIMARY KEY, icon BLOB)",
            "location_logs (lat TEXT, lon TEXT, cell_id TEXT, lac TEXT, mcc TEXT, mnc TEXT, time INTEGER, profile_id TEXT, is_read INTEGER DEFAULT 0)",
            "call_logs (number TEXT, time INTEGER, duration TEXT, type TEXT, folder TEXT, profile_id TEXT)",
            "usage (name TEXT, day TEXT, seconds INTEGER, PRIMARY KEY (name, day))",
            "satisfaction (type INTEGER, pending INTEGER)",
            "deleted_records (type TEXT, value TEXT)",
            "licenses (code TEXT, start TEXT, days TEXT, end_time TEXT, multi_users TEXT)"};

    public ParentalDatabaseHelper(Context context) {
        super(context, "parental.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
