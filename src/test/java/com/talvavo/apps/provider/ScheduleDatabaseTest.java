/*
 * Checks the schema that ScheduleDatabase builds: the version and the set of tables, replacement
 * on unique keys, column defaults, refused rows, the outer joins, the wipe on upgrade, and
 * deletion of the file. Every test opens its own ScheduleDatabase and fills rows with the helper
 * required(), which sets each named column to its own name. The helper column() reads the first
 * result column of each row, and assertJoin and assertCurrentSchema are built on it.
 * firstOpenCreatesCurrentSchema relies on no schedule.db existing when a test starts.
 */
package com.talvavo.apps.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.talvavo.apps.provider.ScheduleDatabase.Tables;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDatabaseTest {

    /**
     * The tables expected in sqlite_master. assertCurrentSchema compares them as sorted sets, so
     * order here does not matter, but a table the schema adds or drops must be listed or removed
     * here as well, or every schema check fails.
     */
    private static final String[] ALL_TABLES = {
        Tables.APPS, Tables.APPS_PREFERENCES, Tables.APPS_LAYOUTS, Tables.LAYOUT_COMPONENTS,
        Tables.APPS_CATEGORIES, Tables.CATEGORIES, Tables.SEARCH_ITEMS, Tables.SEARCH_APPS,
        Tables.LASTEST_APPS, Tables.HOTEST_APPS, Tables.NEWS, Tables.NEWS_ITEMS, Tables.ITEMS,
        Tables.ITEMS_CATEGORIES, Tables.ITEMS_PICTURES, Tables.ITEMS_COMMENTS, Tables.ITEMS_URLS,
        Tables.ABOUTS, Tables.ABOUTS_PICTURES, Tables.ABOUTS_URLS, Tables.ABOUTS_CONTACTS,
        Tables.CHAT_MESSAGE, Tables.PHOTO_BOOTH, Tables.CLINIC_APOINTMENT, Tables.CLINIC_INFORM,
        Tables.CHATROOM_LIST, Tables.CLINIC_APOINTMENT_SERVICE, Tables.CLINIC_APOINTMENT_TIME,
    };

    private final Context context = RuntimeEnvironment.getApplication();

    // The first open creates schedule.db at version 52 with every table.
    @Test
    public void firstOpenCreatesCurrentSchema() {
        File file = context.getDatabasePath("schedule.db");
        assertFalse(file.exists());
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        assertTrue(file.exists());
        assertCurrentSchema(db);
    }

    /**
     * Each keyed table gets two rows with the same key value "key". The second insertOrThrow does
     * not throw, and only "second" remains, so a conflict on that key replaces the old row. items,
     * by contrast, keeps both rows that share an item_id.
     */
    @Test
    public void repeatedUniqueKeyReplacesTheRowButRepeatedItemIdIsKept() {
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        // Each entry gives the table, its key column and a value column, then the other columns it
        // needs to be accepted.
        String[][] keyed = {
            {Tables.NEWS, "news_id", "news_title", "updated", "news_type"},
            {Tables.APPS, "app_id", "app_name", "updated"},
            {Tables.ABOUTS, "app_id", "about_name", "updated", "layout_id"},
            {Tables.APPS_PREFERENCES, "app_id", "app_pref_sound"},
            {Tables.APPS_LAYOUTS, "app_id", "app_layout_types"},
            {Tables.CHATROOM_LIST, "chatroom_cid", "chatroom_title", "updated", "app_id"},
        };
        for (String[] table : keyed) {
            for (String value : new String[] {"first", "second"}) {
                // Fills the columns from index 3 onward with their own names; for news this sets
                // updated="updated" and news_type="news_type".
                ContentValues row = required(Arrays.copyOfRange(table, 3, table.length));
                row.put(table[1], "key");
                row.put(table[2], value);
                db.insertOrThrow(table[0], null, row);
            }
            // The table name is the assertion message, so a failure shows which table did not
            // replace its row.
            assertEquals(table[0], Arrays.asList("second"),
                    column(db, "SELECT " + table[2] + " FROM " + table[0]));
        }
        insertItem(db, "item");
        insertItem(db, "item");
        assertEquals(2, DatabaseUtils.queryNumEntries(db, Tables.ITEMS));
    }

    @Test
    public void omittedColumnsTakeTheirDefaults() {
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        // Only app_id is set, so every other column takes its default. The expected string gives
        // eleven defaults, in the order selected and joined by '|'. A NULL default would make the
        // whole concatenation NULL and the list would hold null.
        db.insertOrThrow(Tables.APPS_PREFERENCES, null, required("app_id"));
        assertEquals(Arrays.asList("1|1|0|1|1|1|1|1|1|-1|0"), column(db, "SELECT app_pref_splash"
                + "||'|'||app_pref_background||'|'||app_pref_splash_is_shown||'|'||app_pref_notify"
                + "||'|'||app_pref_notify_news||'|'||app_pref_notify_items"
                + "||'|'||app_pref_notify_abouts||'|'||app_pref_notify_wallpost"
                + "||'|'||app_pref_notify_chatroom||'|'||app_pref_init_timestamp"
                + "||'|'||clinic_is_doctor FROM apps_preferences"));
        // The SELECT names the table "message" directly, so that name has to be what
        // Tables.CHAT_MESSAGE creates.
        db.insertOrThrow(Tables.CHAT_MESSAGE, null, required("updated", "app_id"));
        assertEquals(Arrays.asList("1"), column(db, "SELECT msg_is_me FROM message"));
        db.insertOrThrow(Tables.CLINIC_INFORM, null, required("updated", "app_id", "inform_id"));
        assertEquals(Arrays.asList("0"), column(db, "SELECT inform_has_read FROM clinic_inform"));
    }

    @Test
    public void insertWithoutARequiredColumnIsRefused() {
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        // Each case gives a table and then the only columns set, leaving out at least one column
        // the table requires. For example, items gets no item_seq, which insertItem does set.
        String[][] cases = {
            {Tables.NEWS, "updated", "news_id"},
            {Tables.ITEMS, "updated", "layout_id", "item_id"},
            {Tables.ITEMS_PICTURES, "image_url"},
            {Tables.ABOUTS_CONTACTS, "app_id"},
            {Tables.CLINIC_APOINTMENT_TIME, "item_id", "apointment_time"},
        };
        for (String[] table : cases) {
            try {
                db.insertOrThrow(table[0], null,
                        required(Arrays.copyOfRange(table, 1, table.length)));
                fail(table[0] + " took a row without a required column");
            } catch (SQLiteConstraintException expected) {
                // A count of 0 confirms that the refused insert stored nothing.
                assertEquals(0, DatabaseUtils.queryNumEntries(db, table[0]));
            }
        }
    }

    // Each join gives the rows that its comment says, with nulls where nothing matches.
    @Test
    public void joinsKeepEveryLeftRowAndMatchEachChild() {
        // "with" gets app_id and every child row. "none" keeps a null app_id and has no children,
        // so it is the row that must still appear, with nulls, in each join.
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        insertItem(db, "with");
        insertItem(db, "none");
        db.update(Tables.ITEMS, required("app_id"), "item_id=?", new String[] {"with"});
        ContentValues app = required("updated", "app_id");
        app.put("app_name", "App");
        db.insertOrThrow(Tables.APPS, null, app);
        for (String table : new String[] {Tables.ITEMS_PICTURES, Tables.ITEMS_PICTURES,
                Tables.ITEMS_URLS, Tables.ITEMS_COMMENTS}) {
            ContentValues child = new ContentValues();
            child.put("item_id", "with");
            db.insertOrThrow(table, null, child);
        }
        // items._id puts "with" before "none" because it was inserted first. The trailing "1"
        // orders by the first result column, the joined text, so "with|1" comes before "with|2".
        String items = " ORDER BY items._id, 1";
        assertJoin(db, "items.item_id, apps.app_name", Tables.ITEMS_JOIN_APPS + items,
                "with|App", "none|null");
        assertJoin(db, "items.item_id, items_pictures._id", Tables.ITEMS_JOIN_ITEMS_PICTURES
                + items, "with|1", "with|2", "none|null");
        assertJoin(db, "items.item_id, items_urls._id", Tables.ITEMS_JOIN_ITEMS_URLS + items,
                "with|1", "none|null");
        // The column is qualified as comments._id, so this join must expose the comments table
        // under the name "comments".
        assertJoin(db, "items.item_id, comments._id", Tables.ITEMS_JOIN_ITEMS_COMMENTS + items,
                "with|1", "none|null");

        ContentValues link = new ContentValues();
        link.put("news_item_news_id", "news");
        link.put("news_item_item_id", "none");
        db.insertOrThrow(Tables.NEWS_ITEMS, null, link);
        // The same values are reused, with news_id still "news", so the second link has a null
        // item id and must still come back as "2|null".
        link.putNull("news_item_item_id");
        db.insertOrThrow(Tables.NEWS_ITEMS, null, link);
        assertJoin(db, "news_items._id, items.item_id", Tables.NEWS_ITEMS_JOIN_ITEMS
                + " ORDER BY news_items._id", "1|none", "2|null");

        ContentValues layout = required("app_id");
        layout.put("app_layout_types", "grid");
        db.insertOrThrow(Tables.APPS_LAYOUTS, null, layout);
        // The app values are reused under a new id, "bare", which has no layout row; apps._id
        // orders it after "app_id".
        app.put("app_id", "bare");
        db.insertOrThrow(Tables.APPS, null, app);
        assertJoin(db, "apps.app_id, app_layout_types", Tables.APPS_JOIN_APPS_LAYOUTS
                + " ORDER BY apps._id", "app_id|grid", "bare|null");
        // Two categories point at "app_id" and one at an app that does not exist. Each comes out
        // separately, and the missing app gives null.
        for (String appId : new String[] {"app_id", "app_id", "gone"}) {
            ContentValues category = required("category_id");
            category.put("app_id", appId);
            db.insertOrThrow(Tables.APPS_CATEGORIES, null, category);
        }
        assertJoin(db, "apps_categories.app_id, apps.app_name", Tables.APPS_CATEGORIES_JOIN_APPS
                + " ORDER BY apps_categories._id", "app_id|App", "app_id|App", "gone|null");

        ContentValues about = required("updated", "layout_id", "app_id");
        about.put("about_name", "About");
        db.insertOrThrow(Tables.ABOUTS, null, about);
        for (String join : new String[] {Tables.ABOUT_PICTURES_JOIN_ABOUT,
                Tables.ABOUT_URLS_JOIN_ABOUT, Tables.ABOUT_CONTACTS_JOIN_ABOUT}) {
            // Takes the child table as the text before the first space, so each of these join
            // constants must begin with its child table's name.
            String child = join.substring(0, join.indexOf(' '));
            // One child row matches the about row and one is an orphan, so each join must keep the
            // orphan with a null about_name.
            for (String appId : new String[] {"app_id", "gone"}) {
                ContentValues row = required("layout_id");
                row.put("app_id", appId);
                db.insertOrThrow(child, null, row);
            }
            assertJoin(db, child + ".app_id, abouts.about_name", join + " ORDER BY "
                    + child + "._id", "app_id|About", "gone|null");
        }
    }

    // An older file is wiped and rebuilt at the current version, with the wipe logged.
    @Test
    public void upgradeFromVersion51DropsEveryRowAndRebuildsTheSchema() {
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        insertItem(db, "old");
        // Marking the file as version 51 makes the next open see an older version and run the
        // upgrade path to 52.
        db.setVersion(51);
        db.close();
        // Clears the logs from the first open, so only the reopen's messages are compared.
        ShadowLog.clear();

        db = new ScheduleDatabase(context).getWritableDatabase();
        assertCurrentSchema(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, Tables.ITEMS));
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScheduleDatabase")) {
            // type is the numeric log priority, so the entries read, for example, "3 onUpgrade()
            // from 51 to 52", since Log.DEBUG is 3.
            logged.add(item.type + " " + item.msg);
        }
        assertEquals(Arrays.asList(Log.DEBUG + " onUpgrade() from 51 to 52",
                Log.DEBUG + " after upgrade logic, at version 51",
                Log.WARN + " Destroying old data during upgrade"), logged);
    }

    @Test
    public void upgradeReplacesOldTablesOfAnOlderFile() {
        // Builds a version-30 file directly, with a news table in an older shape and one row in
        // it, bypassing ScheduleDatabase.
        SQLiteDatabase old = context.openOrCreateDatabase("schedule.db", 0, null);
        old.execSQL("CREATE TABLE news (_id INTEGER PRIMARY KEY, title TEXT)");
        old.execSQL("INSERT INTO news (title) VALUES (?)", new Object[] {"old"});
        old.setVersion(30);
        old.close();

        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        assertCurrentSchema(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, Tables.NEWS));
        // This insert would fail if the old two-column news table had survived, because it has no
        // updated, news_id or news_type column.
        db.insertOrThrow(Tables.NEWS, null, required("updated", "news_id", "news_type"));
    }

    // Deleting removes the file, and the next open builds an empty schema.
    @Test
    public void deleteDatabaseRemovesTheFile() {
        SQLiteDatabase db = new ScheduleDatabase(context).getWritableDatabase();
        insertItem(db, "item");
        db.close();

        ScheduleDatabase.deleteDatabase(context);
        assertFalse(context.getDatabasePath("schedule.db").exists());
        db = new ScheduleDatabase(context).getWritableDatabase();
        assertCurrentSchema(db);
        assertEquals(0, DatabaseUtils.queryNumEntries(db, Tables.ITEMS));
    }

    private static void assertCurrentSchema(SQLiteDatabase db) {
        // A failed upgrade would show up here as an older version number or as a table left over
        // from the old file.
        assertEquals(52, db.getVersion());
        // android_metadata is Android's own table and sqlite_sequence is created by SQLite for
        // AUTOINCREMENT columns, so both are excluded from the comparison.
        assertEquals(new TreeSet<>(Arrays.asList(ALL_TABLES)), new TreeSet<>(column(db,
                "SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')")));
    }

    private static void assertJoin(SQLiteDatabase db, String columns, String from,
            String... expected) {
        // Splits on ", ", so neither column expression may itself contain ", ".
        String[] pair = columns.split(", ");
        // IFNULL turns SQL NULL into the text 'null', and numbers concatenate as text, so an
        // unmatched row reads, for example, "none|null".
        assertEquals(from, Arrays.asList(expected), column(db, "SELECT IFNULL(" + pair[0]
                + ", 'null')||'|'||IFNULL(" + pair[1] + ", 'null') FROM " + from));
    }

    /**
     * Returns column 0 of each row as a String, in the cursor's order; a NULL value comes back as
     * null.
     */
    private static List<String> column(SQLiteDatabase db, String sql) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** A row that sets just the named columns, each to its own name. */
    private static ContentValues required(String... columns) {
        // SQLite's type affinity lets text sit in INTEGER columns, so this can satisfy NOT NULL on
        // a column of any type.
        ContentValues row = new ContentValues();
        for (String column : columns) {
            row.put(column, column);
        }
        return row;
    }

    private static void insertItem(SQLiteDatabase db, String itemId) {
        // app_id is left unset, so the item stays null there until a test updates it, as the join
        // test does for "with".
        ContentValues item = required("updated", "layout_id", "item_seq");
        item.put("item_id", itemId);
        db.insertOrThrow(Tables.ITEMS, null, item);
    }
}
