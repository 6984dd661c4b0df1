/*
 * Stores an app, one item and two pictures of that item, then prints the item joined with its
 * pictures. It runs under Robolectric, which supplies the application Context that
 * ScheduleDatabase opens its database in. Each insertOrThrow throws on a constraint failure, so a
 * rejected row fails the test instead of being skipped.
 */
package com.talvavo.apps.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.talvavo.apps.provider.ScheduleDatabase.ItemsPictures;
import com.talvavo.apps.provider.ScheduleDatabase.Tables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What a caller does: opens the database, stores an app, one of its items and two pictures of
 * that item, then reads the item back joined with its pictures. Run it with
 * {@code mvn -B test -Dtest=ScheduleDatabaseExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleDatabaseExample {

    @Test
    public void storeAndReadAnItemWithItsPictures() {
        // getWritableDatabase creates the schema on first use, so the inserts below can run
        // straight away.
        SQLiteDatabase db = new ScheduleDatabase(RuntimeEnvironment.getApplication())
                .getWritableDatabase();

        ContentValues app = new ContentValues();
        app.put("updated", System.currentTimeMillis());
        app.put("app_id", "app-1");
        app.put("app_name", "Clinic");
        db.insertOrThrow(Tables.APPS, null, app);

        ContentValues item = new ContentValues();
        item.put("updated", System.currentTimeMillis());
        item.put("layout_id", 1);
        item.put("app_id", "app-1");
        item.put("item_seq", 0);
        item.put("item_id", "item-1");
        item.put("item_name", "Check-up");
        db.insertOrThrow(Tables.ITEMS, null, item);

        // Both pictures carry the same item id, so the join gives two rows for the one item.
        for (String caption : new String[] {"front", "back"}) {
            ContentValues picture = new ContentValues();
            picture.put(ItemsPictures.ITEM_ID, "item-1");
            picture.put(ItemsPictures.IMAGE_CAPTION, caption);
            picture.put(ItemsPictures.IMAGE_URL, "https://example.com/" + caption + ".png");
            db.insertOrThrow(Tables.ITEMS_PICTURES, null, picture);
        }

        // item_id is qualified with "items." because items_pictures also has an item_id column,
        // and SQLite refuses an unqualified name that two joined tables share. Ordering by the
        // pictures' _id lists "front" before "back", the order they were inserted in.
        try (Cursor rows = db.query(Tables.ITEMS_JOIN_ITEMS_PICTURES,
                new String[] {"items.item_id", "item_name", "image_caption", "image_url"},
                null, null, null, null, "items_pictures._id")) {
            // The try-with-resources block closes the cursor before the database is closed.
            System.out.println(DatabaseUtils.dumpCursorToString(rows));
        }
        db.close();
    }
}
