package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import app.applist.AppLister;
import app.constants.ParentalUtils;
import app.model.AppInfo;
import app.model.AppRecord;
import app.model.AppRule;
import app.model.AppSource;
import app.model.DeviceConfig;
import app.model.IconEntry;
import app.model.IntPair;
import app.model.ListEntry;
import app.model.NamedCount;
import app.model.Quota;
import app.model.SessionRecord;
import app.model.TimedValue;
import app.model.TimingProfile;

import com.jalsafen.parentalcontrol.smsandcall.CallLogItem;
import com.jalsafen.parentalcontrol.smsandcall.SmsLogItem;
import com.jalsafen.parentalcontrol.smsandcall.SmsRecipientFilter;

/**
 * Reads and writes the app's tables. List getters give null when nothing matches, except
 * getUrlLogs, getCalendarEntries, listProfileTimings and the call and policy lists, which give an
 * empty list. Time slots
 * belong to the profile in ParentalUtils.dataStore; a policy id is a timing row's note and a
 * slot's tag.
 */
public class AppDataAccess {
    private final ParentalDatabaseHelper helper;
    private final Context context;

    public AppDataAccess(ParentalDatabaseHelper helper, Context context) {
        // A null helper is replaced by a new one built from the context.
        this.helper = helper != null ? helper : new ParentalDatabaseHelper(context);
        this.context = context;
    }

    private SQLiteDatabase db() {
        // Reads also go through the writable database.
        return helper.getWritableDatabase();
    }

    private Cursor query(String sql, String... args) {
        return db().rawQuery(sql, args);
    }

    /** Runs an update or delete; a null argument matches nothing. */
    private void exec(String sql, Object... args) {
        db().execSQL(sql, args);
    }

    /**
     * A null argument is bound as SQL NULL, so "= ?" with it matches no row. simpleQueryForLong
     * reads the single value from the first row.
     */
    private long count(String sql, String... args) {
        try (SQLiteStatement st = db().compileStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                if (args[i] == null) st.bindNull(i + 1);
                else st.bindString(i + 1, args[i]);
            }
            return st.simpleQueryForLong();
        }
    }

    private String scalar(String sql, String... args) {
        try (Cursor c = query(sql, args)) {
            // Only the first row's first column counts. The result is null when there is no row.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Arguments come in name, value pairs. An odd count ends in ArrayIndexOutOfBoundsException,
     * and every value is stored as text.
     */
    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) v.put(pairs[i], pairs[i + 1]);
        return v;
    }

    private static <T> List<T> orNull(List<T> list) {
        return list.isEmpty() ? null : list;
    }

    private static String currentProfile() {
        DeviceConfig p = ParentalUtils.dataStore;
        // With no profile loaded the id is "", so queries match only rows stored with an empty
        // profile id.
        return p == null || p.getProfileId() == null ? "" : p.getProfileId();
    }

    private String activeProfileId() {
        DeviceConfig p = getActiveProfile();
        return p == null ? "" : p.getProfileId();
    }

    // installed apps: id package, name label, icon Base64 icon, lock mode 0/1

    public void insertApp(Context ctx, String pkg, String label, String icon, String extra, String lockMode, int priority, String interval, int flag) {
        // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint and then inserts
        // this one.
        db().insertWithOnConflict("apps", null, values("package", pkg, "label", label, "icon", icon, "extra", extra, "lock_mode", lockMode,
                "priority", String.valueOf(priority), "interval", interval, "flag", String.valueOf(flag)), SQLiteDatabase.CONFLICT_REPLACE);
    }

    private List<TimingProfile> apps(String where, String... args) {
        List<TimingProfile> list = new ArrayList<>();
        // The where text is appended as it is, and only args are bound to its placeholders.
        try (Cursor c = query("SELECT package, label, icon, lock_mode, priority, interval FROM apps " + where, args)) {
            while (c.moveToNext()) {
                TimingProfile app = new TimingProfile();
                app.setId(c.getString(0));
                app.setName(c.getString(1));
                app.setIcon(c.getString(2));
                app.setLockMode(c.getInt(3));
                app.setPriority(c.getInt(4));
                app.setInterval(c.getInt(5));
                list.add(app);
            }
        }
        return list;
    }

    public int countApps(boolean all) {
        return (int) count("SELECT COUNT(*) FROM apps");
    }

    public int getAppCount() {
        return countApps(true);
    }

    public int countUnreadApps() {
        return countApps(true);
    }

    public List<TimingProfile> getApps() {
        return orNull(apps("ORDER BY label"));
    }

    /**
     * filterType 1 gives the locked apps, 2 the unlocked ones, anything else all. A page is 20 rows
     * from offset; all (set while searching) gives every row from offset.
     */
    public List<TimingProfile> queryApps(int filterType, String search, boolean all, int offset) {
        List<String> args = new ArrayList<>();
        // "WHERE 1" is always true, so each filter can begin with AND.
        String where = filterType == 1 ? " AND lock_mode = 1" : filterType == 2 ? " AND lock_mode = 0" : "";
        if (search != null && !search.isEmpty()) {
            where += " AND label LIKE ?";
            args.add("%" + search + "%");
        }
        // SQLite treats a negative LIMIT as no limit, so -1 gives every row from offset.
        args.add(all ? "-1" : "20");
        args.add(String.valueOf(offset));
        return orNull(apps("WHERE 1" + where + " ORDER BY label LIMIT ? OFFSET ?", args.toArray(new String[0])));
    }

    public List<NamedCount> getAppStatusCounts() {
        List<NamedCount> list = new ArrayList<>();
        try (Cursor c = query("SELECT lock_mode, COUNT(*) FROM apps GROUP BY lock_mode")) {
            while (c.moveToNext()) list.add(new NamedCount(c.getString(0), c.getInt(1)));
        }
        return orNull(list);
    }

    public String getAppUsageStateByPackage(String pkg) {
        return scalar("SELECT lock_mode FROM apps WHERE package = ?", pkg);
    }

    /**
     * A package or tool key gives one row (a bare one when the key is no installed app); null gives
     * the locked or scheduled apps. Each row's entries are its slot days (id = day code), or null.
     */
    public List<TimingProfile> getAppList(String pkg) {
        // With no package, an app counts when it is locked or has any slot in the current profile.
        List<TimingProfile> list = pkg == null
                ? apps("WHERE lock_mode = 1 OR package IN (SELECT app_key FROM app_calendar WHERE profile_id = ?) ORDER BY label", currentProfile())
                : apps("WHERE package = ?", pkg);
        // A key that is no installed app, such as tool key 10001, still gets a row so its days can
        // be read.
        if (pkg != null && list.isEmpty()) {
            TimingProfile app = new TimingProfile();
            app.setId(pkg);
            list.add(app);
        }
        for (TimingProfile app : list) {
            List<TimingProfile.TimingEntry> days = new ArrayList<>();
            // DISTINCT lists each day once, however many slots it has.
            try (Cursor c = query("SELECT DISTINCT day FROM app_calendar WHERE app_key = ? AND profile_id = ?", app.getId(), currentProfile())) {
                while (c.moveToNext()) {
                    TimingProfile.TimingEntry day = new TimingProfile.TimingEntry();
                    day.setId(c.getString(0));
                    day.setDayCode(c.getString(0));
                    days.add(day);
                }
            }
            app.setEntries(orNull(days));
        }
        return orNull(list);
    }

    public void deleteAppByPackage(String pkg) {
        exec("DELETE FROM apps WHERE package = ?", pkg);
    }

    /** Drops the slots of packages no longer installed; tool keys 10000 to 10007 stay. */
    public void deleteAppCalendarOfInstalledApps() {
        // GLOB '1000[0-7]' matches exactly the five-character keys 10000 to 10007, not 1000 or
        // 100000.
        exec("DELETE FROM app_calendar WHERE app_key NOT IN (SELECT package FROM apps) AND app_key NOT GLOB '1000[0-7]'");
    }

    /** Fills the apps table from the launcher apps when it is empty. */
    public void ensureDefaultParentalApps() {
        new AppLister(context).loadApps(context, null, true);
    }

    /** The active profile's tool keys and packages with a usage rule. */
    public List<String> getLockedPackages() {
        List<String> list = new ArrayList<>();
        String profile = activeProfileId();
        // UNION drops duplicates, so a key that has both a tool rule and an app rule appears once.
        try (Cursor c = query("SELECT app_key FROM profile_timing WHERE profile_id = ? UNION SELECT package FROM timing_apps WHERE profile_id = ?", profile, profile)) {
            while (c.moveToNext()) list.add(c.getString(0));
        }
        return orNull(list);
    }

    /**
     * The active profile's slots by key: day code, slot start and slot end from the slot row, note =
     * tag. An app with a rule gets the apps (10003) slots, or its policy's, tagged with its note.
     */
    public HashMap<String, List<TimingProfile>> getAppUseTimeMap() {
        HashMap<String, List<TimingProfile>> map = new HashMap<>();
        String profile = activeProfileId();
        // The second half gives each rule app extra slots. An empty or null note gets the apps
        // (10003) slots with an empty tag. A note gets the policy's slots, whose key and tag both
        // equal the note. UNION ALL keeps every row.
        try (Cursor c = query("SELECT app_key, _id, day, start_time, end_time, tag FROM app_calendar WHERE profile_id = ?"
                + " UNION ALL SELECT t.package, c._id, c.day, c.start_time, c.end_time, c.tag FROM timing_apps t JOIN app_calendar c"
                + " ON c.profile_id = t.profile_id AND c.app_key IN ('10003', t.note) AND c.tag = IFNULL(t.note, '') WHERE t.profile_id = ?", profile, profile)) {
            while (c.moveToNext()) {
                TimingProfile slot = new TimingProfile();
                slot.setId(c.getString(1));
                slot.setDayCode(c.getString(2));
                slot.setSlotStart(c.getString(3));
                slot.setSlotEnd(c.getString(4));
                slot.setNote(c.getString(5));
                // Slots are grouped under the first column, which is the key or the package.
                if (!map.containsKey(c.getString(0))) map.put(c.getString(0), new ArrayList<>());
                map.get(c.getString(0)).add(slot);
            }
        }
        // Null rather than an empty map when the active profile has no slots.
        return map.isEmpty() ? null : map;
    }

    // time slots: entry id = row id, day code, start "HH:mm" in the start window's date, end in the end window's end time

    /** 1 saved, 0 overlaps a stored slot, -3 end not after start, -2 error. */
    public int insertAppCalendar(String key, String day, TimingProfile.TimeWindow start, TimingProfile.TimeWindow end, String tag) {
        try {
            String from = start.getDate(), to = end.getEndTime(), profile = currentProfile();
            // Times are "HH:mm" text, so string order is time order: "09:00" < "17:30". An end
            // equal to the start is rejected too.
            if (to.compareTo(from) <= 0) return -3;
            // A stored slot clashes when it starts before the new end and ends after the new
            // start. Touching slots, such as one ending at 10:00 and one starting at 10:00, are
            // allowed.
            if (count("SELECT COUNT(*) FROM app_calendar WHERE app_key = ? AND profile_id = ? AND day = ? AND tag = ? AND start_time < ? AND end_time > ?",
                    key, profile, day, tag, to, from) > 0) return 0;
            // insert gives -1 when the row cannot be written, which maps to -2.
            return db().insert("app_calendar", null, values("app_key", key, "profile_id", profile, "day", day,
                    "start_time", from, "end_time", to, "tag", tag)) == -1 ? -2 : 1;
        } catch (Exception e) {
            return -2;
        }
    }

    private List<TimingProfile.TimingEntry> slots(String where, String... args) {
        List<TimingProfile.TimingEntry> list = new ArrayList<>();
        // Ordered by the start text, which is time order for "HH:mm".
        try (Cursor c = query("SELECT _id, day, start_time, end_time, tag FROM app_calendar WHERE " + where + " ORDER BY start_time", args)) {
            while (c.moveToNext()) {
                TimingProfile.TimingEntry entry = new TimingProfile.TimingEntry();
                TimingProfile.TimeWindow start = new TimingProfile.TimeWindow(), end = new TimingProfile.TimeWindow();
                start.setDate(c.getString(2));
                end.setEndTime(c.getString(3));
                entry.setId(c.getString(0));
                entry.setDayCode(c.getString(1));
                entry.setStartRange(start);
                entry.setEndRange(end);
                entry.setTag(c.getString(4));
                list.add(entry);
            }
        }
        return list;
    }

    public List<TimingProfile.TimingEntry> getCalendarEventsByPackageAndDay(String key, String day) {
        // A null day gives every day's slots for the key.
        return orNull(day == null ? slots("app_key = ? AND profile_id = ?", key, currentProfile())
                : slots("app_key = ? AND profile_id = ? AND day = ?", key, currentProfile(), day));
    }

    public List<TimingProfile.TimingEntry> getCalendarEntries(String day, String policyId) {
        // Not limited to the current profile: every profile's slots with this day and tag match.
        return slots("day = ? AND tag = ?", day, policyId);
    }

    public void deleteCalendarEntry(String timeId, String key, boolean unused) {
        // The slot goes only when its id belongs to this key.
        exec("DELETE FROM app_calendar WHERE _id = ? AND app_key = ?", timeId, key);
    }

    public void deleteAppCalendar(String key, String profileId, int mode) {
        exec("DELETE FROM app_calendar WHERE app_key = ? AND profile_id = ?", key, profileId);
    }

    public boolean deleteCalendarForUser(String policyId) {
        // Matches the tag alone, so the policy's slots go from every profile. The result is always
        // true.
        exec("DELETE FROM app_calendar WHERE tag = ?", policyId);
        return true;
    }

    public void deleteCalendarByPolicy(String policyId) {
        deleteCalendarForUser(policyId);
    }

    // per-profile app rules: label = package, limit minutes = limit, used seconds = used, period count = counter

    public void saveTiming(String pkg, String profileId, String limitMin, String used, String updatedAt, String counter, String note) {
        // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint and then writes
        // this one.
        db().insertWithOnConflict("timing_apps", null, values("package", pkg, "profile_id", profileId, "limit_min", limitMin, "used", used,
                "updated_at", updatedAt, "counter", counter, "note", note), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Each rule's period is that of the profile's apps (10003) rule. */
    public List<AppRule> getTimingAppsForUser(String profileId, String pkg) {
        List<AppRule> list = new ArrayList<>();
        // The LEFT JOIN with IFNULL gives period 0 when the profile has no apps (10003) rule.
        try (Cursor c = query("SELECT t.package, t.limit_min, t.used, t.counter, t.note, IFNULL(p.period, 0) FROM timing_apps t LEFT JOIN profile_timing p"
                        + " ON p.profile_id = t.profile_id AND p.app_key = '10003' WHERE t.profile_id = ?" + (pkg == null ? "" : " AND t.package = ?"),
                pkg == null ? new String[]{profileId} : new String[]{profileId, pkg})) {
            while (c.moveToNext()) {
                AppRule rule = new AppRule();
                rule.setLabel(c.getString(0));
                rule.setLimitMinutes(c.getInt(1));
                rule.setUsedSeconds(c.getInt(2));
                rule.setPeriodCount(c.getInt(3));
                rule.setNote(c.getString(4));
                rule.setPeriod(c.getInt(5));
                list.add(rule);
            }
        }
        return orNull(list);
    }

    public List<AppRule> listProfileTimings(String profileId) {
        List<AppRule> list = getTimingAppsForUser(profileId, null);
        // Empty list instead of null, so callers can loop without a check.
        return list == null ? new ArrayList<>() : list;
    }

    public void deleteTimingByUserApp(String profileId, String pkg) {
        exec("DELETE FROM timing_apps WHERE profile_id = ? AND package = ?", profileId, pkg);
    }

    public void deleteTimingByPackage(String pkg) {
        exec("DELETE FROM timing_apps WHERE package = ?", pkg);
    }

    public boolean deleteTimingByPolicyId(String policyId) {
        // Removes the policy's app rules in every profile. The result is always true.
        exec("DELETE FROM timing_apps WHERE note = ?", policyId);
        return true;
    }

    public long countProfileTimings(String policyId) {
        return count("SELECT COUNT(*) FROM timing_apps WHERE note = ?", policyId);
    }

    public String getPolicyItemIdByPackage(String pkg) {
        // An empty note marks a rule with no policy. When several rows match, the first one found
        // is returned.
        return scalar("SELECT note FROM timing_apps WHERE package = ? AND note <> ''", pkg);
    }

    /** Zeroes the used time of the rules whose period is "0" day, "1" week or "2" month; the day's also that of the policy apps (note holds the policy id), whose limit is a day. */
    public void updateUsedTime(String period) {
        // For example, "1" zeroes the weekly tool rules, then the app rules of profiles whose apps
        // rule is weekly.
        exec("UPDATE profile_timing SET used = 0 WHERE period = ?", period);
        exec("UPDATE timing_apps SET used = 0 WHERE profile_id IN (SELECT profile_id FROM profile_timing WHERE app_key = '10003' AND period = ?)", period);
        // Policy apps carry a whole-day limit of 1440 minutes, so every day reset clears them
        // whatever their profile's period.
        if (period.equals("0"))
            exec("UPDATE timing_apps SET used = 0 WHERE note <> ''");
    }

    // per-profile tool rules, keys 10000 to 10005

    public boolean saveUsageTiming(String key, String limitMin, String used, String profileId, String period, String counter) {
        // True unless the insert failed. A clash with a uniqueness constraint replaces the old
        // row.
        return db().insertWithOnConflict("profile_timing", null, values("app_key", key, "limit_min", limitMin, "used", used,
                "profile_id", profileId, "period", period, "counter", counter), SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Limit minutes = limit, used seconds = used, period = period, period count = counter; null if none. */
    public AppRule getProfileTiming(String profileId, String key) {
        try (Cursor c = query("SELECT limit_min, used, period, counter FROM profile_timing WHERE profile_id = ? AND app_key = ?", profileId, key)) {
            // Null when the profile has no rule for this key.
            if (!c.moveToFirst()) return null;
            AppRule rule = new AppRule();
            rule.setLabel(key);
            rule.setLimitMinutes(c.getInt(0));
            rule.setUsedSeconds(c.getInt(1));
            rule.setPeriod(c.getInt(2));
            rule.setPeriodCount(c.getInt(3));
            return rule;
        }
    }

    public Quota loadProfileApp(String key, String profileId) {
        AppRule rule = getProfileTiming(profileId, key);
        if (rule == null) return null;
        Quota quota = new Quota();
        quota.setName(key);
        quota.setLimit(rule.getLimitMinutes());
        // used 1: the profile has this rule (SettingActivity shows the VPN row for the internet rule)
        quota.setUsed(1);
        return quota;
    }

    public boolean deleteTiming(String profileId, String key) {
        exec("DELETE FROM profile_timing WHERE profile_id = ? AND app_key = ?", profileId, key);
        return true;
    }

    // profiles: profile id (and id) = row id, start / end date as "y/m/d" text

    private List<DeviceConfig> profiles(String where, String... args) {
        List<DeviceConfig> list = new ArrayList<>();
        try (Cursor c = query("SELECT id, name, avatar, start_date, end_date, active, block_by_rule, url_log FROM profiles " + where, args)) {
            while (c.moveToNext()) {
                DeviceConfig p = new DeviceConfig();
                // The row id also serves as the profile id and as urlQuery.
                p.id = c.getString(0);
                p.setProfileId(p.id);
                p.urlQuery = p.id;
                p.setName(c.getString(1));
                p.setAvatar(c.getString(2));
                p.setStartDate(c.getString(3));
                p.setEndDate(c.getString(4));
                // Only the stored value 1 counts as active.
                p.setActive(c.getInt(5) == 1);
                p.setBlockByRule(c.getInt(6));
                p.setUrlLog(c.getInt(7));
                list.add(p);
            }
        }
        return list;
    }

    public List<DeviceConfig> getProfiles(String profileId, String unused) {
        return orNull(profileId == null ? profiles("ORDER BY id") : profiles("WHERE id = ?", profileId));
    }

    /** Inserts a profile without a profile id (and gives it its new id), otherwise updates it. */
    public boolean saveProfile(DeviceConfig p, boolean a, boolean b, boolean c) {
        ContentValues v = values("name", p.getName(), "avatar", p.getAvatar(), "start_date", p.getStartDate(), "end_date", p.getEndDate(),
                "active", p.isActive() ? "1" : "0", "block_by_rule", String.valueOf(p.getBlockByRule()), "url_log", String.valueOf(p.getUrlLog()));
        // An update that touches no row gives false, and no insert follows.
        if (p.getProfileId() != null) return db().update("profiles", v, "id = ?", new String[]{p.getProfileId()}) > 0;
        long id = db().insert("profiles", null, v);
        if (id == -1) return false;
        // The caller's object receives the new row id.
        p.id = String.valueOf(id);
        p.setProfileId(p.id);
        return true;
    }

    public void deleteProfile(String profileId, String name) {
        // The profile's tool rules and app rules are removed with it.
        exec("DELETE FROM profiles WHERE id = ?", profileId);
        exec("DELETE FROM profile_timing WHERE profile_id = ?", profileId);
        exec("DELETE FROM timing_apps WHERE profile_id = ?", profileId);
    }

    /** Null switches every profile off, an id that one. */
    public void changeProfileState(String profileId) {
        // Only clears the active flag and never sets it.
        if (profileId == null) exec("UPDATE profiles SET active = 0");
        else exec("UPDATE profiles SET active = 0 WHERE id = ?", profileId);
    }

    public DeviceConfig getActiveProfile() {
        // With several active profiles, the first row the query returns wins.
        List<DeviceConfig> list = profiles("WHERE active = 1 LIMIT 1");
        return list.isEmpty() ? null : list.get(0);
    }

    public DeviceConfig getCurrentProfile() {
        return getActiveProfile();
    }

    public boolean hasProfileName(String name) {
        return count("SELECT COUNT(*) FROM profiles WHERE name = ?", name) > 0;
    }

    /** The id of the profile with this one's name, or "-1". */
    public String getProfileId(DeviceConfig p) {
        String id = scalar("SELECT id FROM profiles WHERE name = ?", p.getName());
        // "-1" marks no match. A name shared by several profiles gives the first one found.
        return id == null ? "-1" : id;
    }

    public void updateProfileAvatar(String profileId, String avatar) {
        exec("UPDATE profiles SET avatar = ? WHERE id = ?", avatar, profileId);
    }

    public void setCallSmsLogState(String profileId, int state) {
        // state is bound as a number, and isCallSmsLogOn reads 1 as on.
        exec("UPDATE profiles SET call_sms_log = ? WHERE id = ?", state, profileId);
    }

    public boolean isCallSmsLogOn(String profileId) {
        return count("SELECT COUNT(*) FROM profiles WHERE id = ? AND call_sms_log = 1", profileId) > 0;
    }

    public void setLocationState(String profileId, int state) {
        exec("UPDATE profiles SET location_log = ? WHERE id = ?", state, profileId);
    }

    public boolean isLocationOn(String profileId) {
        return count("SELECT COUNT(*) FROM profiles WHERE id = ? AND location_log = 1", profileId) > 0;
    }

    // parent: title = password hash, sort order 1 password / 2 pattern, subtitle = phone, key = email

    public ListEntry getParent() {
        try (Cursor c = query("SELECT password, type, phone, email FROM parent LIMIT 1")) {
            // Only one parent row is read, and the result is null before one is inserted.
            if (!c.moveToFirst()) return null;
            ListEntry parent = new ListEntry();
            parent.setTitle(c.getString(0));
            parent.setSortOrder(c.getInt(1));
            parent.setSubtitle(c.getString(2));
            parent.setKey(c.getString(3));
            return parent;
        }
    }

    public boolean insertParent(ListEntry parent) {
        // The email is not set here, and updateTableParent adds it later.
        return db().insert("parent", null, values("password", parent.getTitle(), "type", String.valueOf(parent.getSortOrder()), "phone", parent.getSubtitle())) != -1;
    }

    /** Stores the phone and the email that the entry has; false when it has neither or there is no parent row. */
    public boolean updateTableParent(ListEntry parent) {
        ContentValues v = new ContentValues();
        if (parent.getSubtitle() != null) v.put("phone", parent.getSubtitle());
        if (parent.getKey() != null) v.put("email", parent.getKey());
        // Null fields are skipped, so each can be left unchanged. No where clause means every
        // parent row is updated.
        return v.size() > 0 && db().update("parent", v, null, null) > 0;
    }

    public boolean updateParentPassword(String oldHash, ListEntry parent) {
        // Matching on the old hash makes the change fail when the old password is wrong.
        return db().update("parent", values("password", parent.getTitle(), "type", String.valueOf(parent.getSortOrder())),
                "password = ?", new String[]{oldHash}) > 0;
    }

    /** Whether the hash is the parent's password hash. */
    public boolean hasProfile(String passwordHash) {
        return count("SELECT COUNT(*) FROM parent WHERE password = ?", passwordHash) > 0;
    }

    // admin messages: package name = title, title = image, activity name = body, id = time, flags 0 unread / 1 read

    public List<AppInfo> getAdminMessages() {
        List<AppInfo> list = new ArrayList<>();
        try (Cursor c = query("SELECT title, image, body, time, is_read FROM admin_messages ORDER BY _id DESC")) {
            while (c.moveToNext()) {
                AppInfo message = new AppInfo();
                message.setPackageName(c.getString(0));
                message.setTitle(c.getString(1));
                message.setActivityName(c.getString(2));
                message.setId(c.getString(3));
                message.setFlags(c.getInt(4));
                list.add(message);
            }
        }
        return orNull(list);
    }

    /** A message already stored with the same title and time is not stored again. */
    public void insertAdminMessage(String title, String image, String body, String time) {
        // Title and time together identify a message.
        if (count("SELECT COUNT(*) FROM admin_messages WHERE title = ? AND time = ?", title, time) == 0)
            db().insert("admin_messages", null, values("title", title, "image", image, "body", body, "time", time));
    }

    public void markAdminMessagesRead() {
        exec("UPDATE admin_messages SET is_read = 1");
    }

    /** Deletes the message, as the delete dialog asks. */
    public void markAdminMessageRead(String body, String title) {
        exec("DELETE FROM admin_messages WHERE body = ? AND title = ?", body, title);
    }

    public String getUnreadAdminMessageCountText() {
        // The count is returned as text for display.
        return String.valueOf(count("SELECT COUNT(*) FROM admin_messages WHERE is_read = 0"));
    }

    // visited sites

    /** Newest first; a non-empty query (a profile id) keeps that profile's visits. */
    public List<IconEntry> getUrlLogs(int limit, int offset, String query) {
        List<IconEntry> list = new ArrayList<>();
        boolean filter = query != null && !query.isEmpty();
        // The LEFT JOIN keeps visits whose domain has no stored icon, and their icon column is
        // null.
        String sql = "SELECT u.log_key, u.url, u.domain, i.icon FROM url_logs u LEFT JOIN site_icons i ON i.domain = u.domain"
                + (filter ? " WHERE u.profile_id = ?" : "") + " ORDER BY u.log_key DESC LIMIT ? OFFSET ?";
        // Arguments follow the placeholders' order, so the profile comes first only when
        // filtering.
        try (Cursor c = filter ? query(sql, query, String.valueOf(limit), String.valueOf(offset))
                : query(sql, String.valueOf(limit), String.valueOf(offset))) {
            while (c.moveToNext()) {
                AppSource source = new AppSource();
                source.setLogKey(c.getString(0));
                source.setUrl(c.getString(1));
                source.setDomain(c.getString(2));
                IconEntry site = new IconEntry();
                site.setName(c.getString(2));
                site.setSource(source);
                byte[] icon = c.getBlob(3);
                // Icon bytes are decoded row by row. Bytes that are not an image give a null icon.
                if (icon != null) site.setIcon(BitmapFactory.decodeByteArray(icon, 0, icon.length));
                list.add(site);
            }
        }
        return list;
    }

    public boolean hasUrlLog(String profileId) {
        return count("SELECT COUNT(*) FROM url_logs WHERE profile_id = ?", profileId) > 0;
    }

    public void markUrlLogsRead() {
        exec("UPDATE url_logs SET is_read = 1");
    }

    public boolean deleteUrlLog(String logKey) {
        exec("DELETE FROM url_logs WHERE log_key = ?", logKey);
        return true;
    }

    public void deleteIconByDomain(String domain) {
        exec("DELETE FROM site_icons WHERE domain = ?", domain);
    }

    // locations: time in seconds

    /** Newest first, limit rows (1 when 0), between the two times (s) unless they are null. */
    public List<SessionRecord> getLocationLogs(String from, String to, int limit, String profileId) {
        List<String> args = new ArrayList<>();
        args.add(profileId);
        String where = "profile_id = ?";
        // Both bounds are needed, and one alone is ignored. BETWEEN includes both ends.
        if (from != null && to != null) {
            where += " AND time BETWEEN ? AND ?";
            args.add(from);
            args.add(to);
        }
        // A zero or negative limit gives one row.
        args.add(String.valueOf(limit > 0 ? limit : 1));
        List<SessionRecord> list = new ArrayList<>();
        try (Cursor c = query("SELECT lat, lon, cell_id, lac, mcc, mnc, time FROM location_logs WHERE " + where + " ORDER BY time DESC LIMIT ?",
                args.toArray(new String[0]))) {
            while (c.moveToNext()) {
                SessionRecord r = new SessionRecord();
                r.setLatitude(c.getString(0));
                r.setLongitude(c.getString(1));
                r.setCellId(c.getString(2));
                r.setLac(c.getString(3));
                r.setMcc(c.getString(4));
                r.setMnc(c.getString(5));
                r.setTime(c.getString(6));
                list.add(r);
            }
        }
        return orNull(list);
    }

    /** Marks the locations seen. */
    public void markLocationsUnread() {
        exec("UPDATE location_logs SET is_read = 1");
    }

    // calls

    public long getFirstCallDate() {
        // Gives 0 when there are no calls.
        return count("SELECT IFNULL(MIN(time), 0) FROM call_logs");
    }

    public long getFirstCallDateByNumber(String number) {
        return count("SELECT IFNULL(MIN(time), 0) FROM call_logs WHERE number = ?", number);
    }

    /** Type "0" outgoing, "1" incoming, "2" missed. */
    public void insertCallLog(String number, long time, String duration, String type, String profileId) {
        // Every call is stored in folder "0".
        db().insert("call_logs", null, values("number", number, "time", String.valueOf(time), "duration", duration,
                "type", type, "folder", "0", "profile_id", profileId));
    }

    public void deleteCallLog(String number, String time) {
        exec("DELETE FROM call_logs WHERE number = ? AND time = ?", number, time);
    }

    private List<CallLogItem> calls(String sql, String... args) {
        List<CallLogItem> list = new ArrayList<>();
        try (Cursor c = query(sql, args)) {
            while (c.moveToNext()) {
                CallLogItem call = new CallLogItem();
                call.setNumber(c.getString(0));
                call.setDate(c.getString(1));
                call.setDuration(c.getString(2));
                call.setType(c.getInt(3));
                list.add(call);
            }
        }
        return list;
    }

    /** The latest call of each number after end and up to start (ms), newest first; filter "" = any profile. */
    public List<CallLogItem> getCallNumbersBetweenDates(long start, long end, String filter) {
        // The window is (end, start]: a call at exactly end is left out, one at start is kept.
        // With MAX, SQLite takes the bare columns from the latest row, so duration and type belong
        // to that call.
        return calls("SELECT number, MAX(time), duration, type FROM call_logs WHERE time <= ? AND time > ? AND (? = '' OR profile_id = ?)"
                + " GROUP BY number ORDER BY MAX(time) DESC", String.valueOf(start), String.valueOf(end), filter, filter);
    }

    public List<CallLogItem> getCallLogsBetweenDates(String number, long start, long end, String filter) {
        // filter "" makes "? = ''" true, so calls of every profile match.
        return calls("SELECT number, time, duration, type FROM call_logs WHERE number = ? AND time <= ? AND time > ? AND (? = '' OR profile_id = ?)"
                + " ORDER BY time DESC", number, String.valueOf(start), String.valueOf(end), filter, filter);
    }

    // app policies: the id is the note of its apps' timing rows and the key and tag of its slots

    /**
     * Stores the apps and slots as a new policy of the current profile and gives its id. The apps
     * get a whole day's limit, so that only the policy's slots decide.
     */
    public String savePolicy(List<TimingProfile> apps, List<TimingProfile.TimingEntry> slots) {
        // The id is the save time in milliseconds.
        String id = String.valueOf(System.currentTimeMillis());
        // 1440 minutes is a whole day. Used time, update time and counter start at 0.
        for (TimingProfile app : apps)
            saveTiming(app.getId(), currentProfile(), "1440", "0", "0", "0", id);
        // Each slot's key and tag are both the policy id. A slot that overlaps one already stored
        // gets result 0 and is not saved.
        for (TimingProfile.TimingEntry slot : slots)
            insertAppCalendar(id, slot.getId(), slot.getStartRange(), slot.getEndRange(), id);
        return id;
    }

    /** The current profile's policies: label = id, addresses = its apps' icons. */
    public List<SmsRecipientFilter> getPolicies() {
        // A LinkedHashMap keeps the notes in query order.
        LinkedHashMap<String, SmsRecipientFilter> policies = new LinkedHashMap<>();
        try (Cursor c = query("SELECT t.note, IFNULL(a.icon, '') FROM timing_apps t LEFT JOIN apps a ON a.package = t.package"
                + " WHERE t.profile_id = ? AND t.note <> '' ORDER BY t.note", currentProfile())) {
            while (c.moveToNext()) {
                SmsRecipientFilter policy = policies.get(c.getString(0));
                if (policy == null) {
                    policy = new SmsRecipientFilter();
                    policy.setLabel(c.getString(0));
                    policy.setAddresses(new ArrayList<>());
                    policies.put(policy.getLabel(), policy);
                }
                // An app with no row in apps adds an empty icon.
                policy.getAddresses().add(c.getString(1));
            }
        }
        return new ArrayList<>(policies.values());
    }

    /** A policy's apps: date = icon, address = name, type = used seconds. */
    public List<SmsLogItem> getPolicyApps(String policyId) {
        List<SmsLogItem> list = new ArrayList<>();
        // The label falls back to the package name when the app has no row in apps.
        try (Cursor c = query("SELECT IFNULL(a.icon, ''), IFNULL(a.label, t.package), IFNULL(t.used, 0) FROM timing_apps t"
                + " LEFT JOIN apps a ON a.package = t.package WHERE t.note = ?", policyId)) {
            while (c.moveToNext()) {
                SmsLogItem app = new SmsLogItem();
                app.setDate(c.getString(0));
                app.setAddress(c.getString(1));
                app.setType(c.getString(2));
                list.add(app);
            }
        }
        return list;
    }

    // usage seconds per name (key or package) and day: name, value = day, timestamp = seconds

    public TimedValue findUsage(TimedValue key) {
        // The day text must match the stored day exactly.
        try (Cursor c = query("SELECT seconds FROM usage WHERE name = ? AND day = ?", key.getName(), key.getValue())) {
            if (!c.moveToFirst()) return null;
            TimedValue usage = new TimedValue();
            usage.setName(key.getName());
            usage.setValue(key.getValue());
            usage.setTimestamp(c.getLong(0));
            return usage;
        }
    }

    public void saveUsage(TimedValue usage) {
        // CONFLICT_REPLACE removes any row that breaks a uniqueness constraint and then writes
        // this one.
        db().insertWithOnConflict("usage", null, values("name", usage.getName(), "day", usage.getValue(),
                "seconds", String.valueOf(usage.getTimestamp())), SQLiteDatabase.CONFLICT_REPLACE);
    }

    // satisfaction: first = emoji type, second = 1 while not sent

    public IntPair getSatisfaction() {
        try (Cursor c = query("SELECT type, pending FROM satisfaction LIMIT 1")) {
            if (!c.moveToFirst()) return null;
            IntPair pair = new IntPair();
            pair.setFirst(c.getInt(0));
            pair.setSecond(c.getInt(1));
            return pair;
        }
    }

    public void saveSatisfaction(IntPair pair) {
        // Only one satisfaction row is kept, so the old one is deleted first.
        exec("DELETE FROM satisfaction");
        db().insert("satisfaction", null, values("type", String.valueOf(pair.getFirst()), "pending", String.valueOf(pair.getSecond())));
    }

    public void insertDeletedRecord(String type, String value) {
        db().insert("deleted_records", null, values("type", type, "value", value));
    }

    // licences: package name = code, source = start (s), category = days, thumbnail url = end (s), version = user count

    public void insertLicense(String code, String start, String days, String endTime, String users) {
        // No duplicate check is made here.
        db().insert("licenses", null, values("code", code, "start", start, "days", days, "end_time", endTime, "multi_users", users));
    }

    public List<AppRecord> getLicenseManagerList(Context ctx) {
        List<AppRecord> list = new ArrayList<>();
        try (Cursor c = query("SELECT code, start, days, end_time, multi_users FROM licenses")) {
            while (c.moveToNext()) {
                AppRecord licence = new AppRecord();
                licence.setPackageName(c.getString(0));
                licence.setSource(c.getString(1));
                licence.setCategory(c.getString(2));
                licence.setThumbnailUrl(c.getString(3));
                licence.setVersion(c.getString(4));
                list.add(licence);
            }
        }
        // Null rather than an empty list when no licence is stored.
        return orNull(list);
    }
}
