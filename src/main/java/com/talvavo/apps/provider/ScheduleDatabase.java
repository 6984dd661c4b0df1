/*
 * Defines the SQLite schema behind a local store of apps, news, items, "about" pages, chat
 * messages, chat rooms and clinic appointments, and creates or rebuilds it on demand. The
 * framework's open helper calls onCreate once, when the database file does not exist yet, to run
 * all 28 CREATE TABLE statements. It calls onUpgrade when the stored version is below
 * DATABASE_VERSION; that method drops every table and calls onCreate again, so stored data is
 * discarded. The public Tables interface and the column-name interfaces give other code one shared
 * set of table names, column names and join expressions. deleteDatabase removes the file, so the
 * next open goes through onCreate again.
 */
package com.talvavo.apps.provider;

import static com.talvavo.apps.util.LogUtils.LOGD;
import static com.talvavo.apps.util.LogUtils.LOGW;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Helper for managing the {@link SQLiteDatabase} that stores the app's data.
 */
public class ScheduleDatabase extends SQLiteOpenHelper {
    /**
     * Log tag passed to LOGD and LOGW in onUpgrade.
     */
    private static final String TAG = "ScheduleDatabase";
    
    /**
     * File name used by both the constructor and deleteDatabase, so both act on the same database
     * file in the app's databases directory.
     */
    private static final String DATABASE_NAME = "schedule.db";

    /**
     * Schema version stored in the database file; its value, 52, is what DATABASE_VERSION resolves
     * to below.
     */
    private static final int VER_SESSION_TYPE = 52;

    /**
     * Raise this whenever a CREATE TABLE statement in onCreate changes. onCreate runs only for a
     * new file, so without a higher number an existing install keeps its old tables. With one,
     * onUpgrade wipes and rebuilds every table, for example going from 52 to 53.
     */
    private static final int DATABASE_VERSION = VER_SESSION_TYPE;

    /**
     * Table names, plus ready-made join expressions for use where a single table name would go in
     * a query. Each join is a LEFT OUTER JOIN, so every row of the left table is returned even
     * with no match; the right table's columns are then null.
     */
    public interface Tables {
        String APPS = "apps";
        String APPS_PREFERENCES = "apps_preferences";
        String APPS_LAYOUTS = "apps_layouts";
        String LAYOUT_COMPONENTS = "layout_components";
        String APPS_CATEGORIES = "apps_categories";
        String CATEGORIES = "categories";
        String SEARCH_ITEMS = "search_items";
        String SEARCH_APPS = "search_apps";
        String LASTEST_APPS = "lastest_apps";
        String HOTEST_APPS = "hotest_apps";
        String NEWS = "news";
        String NEWS_ITEMS = "news_items";
        String ITEMS = "items";
        String ITEMS_CATEGORIES = "items_categories";
        String ITEMS_PICTURES = "items_pictures";
        String ITEMS_COMMENTS = "comments";
        String ITEMS_URLS = "items_urls";
        String ABOUTS = "abouts";
        String ABOUTS_PICTURES = "abouts_pictures";
        String ABOUTS_URLS = "abouts_urls";
        String ABOUTS_CONTACTS = "abouts_contacts";
        String CHAT_MESSAGE = "message";
        String PHOTO_BOOTH = "photobooth";
        String CLINIC_APOINTMENT = "clinic_apointment";
        String CLINIC_INFORM = "clinic_inform";
        String CHATROOM_LIST = "chatroomlist";
        String CLINIC_APOINTMENT_SERVICE = "clinic_apointment_service";
        String CLINIC_APOINTMENT_TIME = "clinic_apointment_time";

        /**
         * Joins each news-to-item link row to its item. items has no unique key on item_id, so two
         * item rows with the same item_id give two result rows for one link.
         */
        String NEWS_ITEMS_JOIN_ITEMS = "news_items "
                + " LEFT OUTER JOIN items ON news_items.news_item_item_id=items.item_id";
        
        /**
         * apps is UNIQUE on app_id, so each item row matches at most one app row and the join
         * never repeats an item. An item whose app_id is missing from apps comes back once with
         * null app columns.
         */
        String ITEMS_JOIN_APPS = "items "
            + "LEFT OUTER JOIN apps ON items.app_id=apps.app_id";
        
        /**
         * One row per item/url pair. An item with three urls yields three rows, and an item with
         * none yields one row with null url columns. Both tables have an item_id column, so
         * projections and selections must qualify it, for example items.item_id, or SQLite reports
         * an ambiguous column.
         */
        String ITEMS_JOIN_ITEMS_URLS = "items "
            + " LEFT OUTER JOIN items_urls ON items_urls.item_id=items.item_id";
        
        String ITEMS_JOIN_ITEMS_PICTURES = "items "
            + " LEFT OUTER JOIN items_pictures ON items_pictures.item_id=items.item_id";

        /**
         * Like the url join, this repeats an item once per comment, and item_id must be qualified
         * because both tables define it.
         */
        String ITEMS_JOIN_ITEMS_COMMENTS = "items "
            + " LEFT OUTER JOIN comments ON items.item_id=comments.item_id";
        
        /**
         * abouts is UNIQUE on app_id, so this join and the two below attach at most one abouts row
         * to each picture, url or contact row. app_id and layout_id exist on both sides and must
         * be qualified.
         */
        String ABOUT_PICTURES_JOIN_ABOUT = "abouts_pictures "
            + "LEFT OUTER JOIN abouts ON abouts_pictures.app_id=abouts.app_id";
        
        String ABOUT_URLS_JOIN_ABOUT = "abouts_urls "
            + "LEFT OUTER JOIN abouts ON abouts_urls.app_id=abouts.app_id";
        
        String ABOUT_CONTACTS_JOIN_ABOUT = "abouts_contacts "
            + "LEFT OUTER JOIN abouts ON abouts_contacts.app_id=abouts.app_id";
        
        /**
         * apps_layouts is UNIQUE on app_id, so each app row gets at most one layout row and app
         * rows are not repeated.
         */
        String APPS_JOIN_APPS_LAYOUTS = "apps "
            + "LEFT OUTER JOIN apps_layouts ON apps.app_id=apps_layouts.app_id";
        
        /**
         * Keeps every app-category link and adds the matching app columns. Since apps is UNIQUE on
         * app_id, there is at most one app per link.
         */
        String APPS_CATEGORIES_JOIN_APPS = "apps_categories "
            + "LEFT OUTER JOIN apps ON apps_categories.app_id=apps.app_id";
    }

    /**
     * REFERENCES clauses appended to column definitions in onCreate. SQLite checks them only when
     * foreign-key enforcement is turned on for the connection, and nothing in this class turns it
     * on.
     */
    private interface References {
        String ITEM_ID = "REFERENCES " + Tables.ITEMS + "(item_id)";

        String NEWS_ID = "REFERENCES " + Tables.NEWS + "(news_id)";

        String ABOUT_APP_ID = "REFERENCES " + Tables.ABOUTS
                + "(app_id)";

        String ABOUT_LAYOUT_ID = "REFERENCES " + Tables.ABOUTS
                + "(layout_id)";

        String APP_ID = "REFERENCES " + Tables.APPS
                + "(app_id)";
        
        String CATEGORY_ID = "REFERENCES " + Tables.CATEGORIES
                + "(cat_id)";
    }

    /**
     * Column names for apps_preferences, which holds one row per app_id because of its UNIQUE ...
     * ON CONFLICT REPLACE clause. The numeric flags get defaults in onCreate.
     */
    public interface AppsPreferences {
        String APP_ID = "app_id";
        String APP_PREFERENCES_SPLASH = "app_pref_splash";
        String APP_PREFERENCES_BACKGROUND = "app_pref_background";
        String APP_PREFERENCES_SPLASH_IS_SHOWN = "app_pref_splash_is_shown";
        String APP_PREFERENCES_SOUND = "app_pref_sound";
        String APP_PREFERENCES_NOTIFY = "app_pref_notify";
        String APP_PREFERENCES_NOTIFY_NEWS = "app_pref_notify_news";
        String APP_PREFERENCES_NOTIFY_ITEMS = "app_pref_notify_items";
        String APP_PREFERENCES_NOTIFY_ABOUTS = "app_pref_notify_abouts";
        String APP_PREFERENCES_NOTIFY_WALLPOST = "app_pref_notify_wallpost";
        String APP_PREFERENCES_NOTIFY_CHATROOM = "app_pref_notify_chatroom";
        String APP_PREFERENCES_PASSWORD = "app_pref_password";
        String APP_PREFERENCES_INIT_PROCESS_TIMESTAMP = "app_pref_init_timestamp";
        String CLINIC_PATIENT_ID = "clinic_patient_id";
        String CLINIC_IS_DOCTOR = "clinic_is_doctor";
    }

    /**
     * Column names for apps_layouts, which also holds one row per app_id.
     */
    public interface AppsLayouts {
        String APP_ID = "app_id";
        String APP_LAYOUT_FONT_COLOR = "app_layout_font_color";
        String APP_LAYOUT_SPLASH = "app_layout_splash";
        String APP_LAYOUT_BACKGROUND = "app_layout_background";
        String APP_LAYOUT_VENDOR_LOGO = "app_layout_vendor_logo";
        String APP_LAYOUT_TYPES = "app_layout_types";
    }

    /**
     * Column names for layout_components. That table has no unique constraint, so a component id
     * may appear in several rows.
     */
    public interface LayoutComponents {
        String APP_ID = "app_id";
        String LAYOUT_COMPONENT_ID = "layout_component_id";
        String LAYOUT_COMPONENT_LID = "layout_component_lid";
        String LAYOUT_COMPONENT_NAME = "layout_component_name";
        String LAYOUT_COMPONENT_ICON = "layout_component_icon";
        String LAYOUT_COMPONENT_URL = "layout_component_url";
        String LAYOUT_COMPONENT_CID = "layout_component_cid";
        String LAYOUT_COMPONENT_AUTH = "layout_component_auth";
        String LAYOUT_COMPONENT_AUTH_URL = "layout_component_auth_url";
        String LAYOUT_COMPONENT_UNREAD = "layout_component_unread";
    }

    public interface AppsCategories {
        String CATEGORY_ID = "category_id";
    }
    
    /**
     * These column names are prefixed with news_item_ so they stay distinct from items.item_id in
     * NEWS_ITEMS_JOIN_ITEMS.
     */
    public interface NewsItems {
        String NEWS_ID = "news_item_news_id";
        String ITEMS_ID = "news_item_item_id";
    }

    /**
     * Column names for items_categories. The category id and title are kept alongside the item id
     * rather than pointing into the categories table.
     */
    public interface ItemCategories {        
        String ITEM_CATEGORY_ID = "item_category_id";
        String ITEM_CATEGORY_TITLE = "item_category_title";
        String ITEM_CATEGORY_ITEM_ID = "item_category_item_id";
    }

    /**
     * Several of these interfaces reuse the literal "item_id". A change to one constant must match
     * the column names used in the join strings in Tables.
     */
    public interface ItemsPictures {
        String ITEM_ID = "item_id";
        String IMAGE_CAPTION = "image_caption";
        String IMAGE_URL = "image_url";
    }

    /**
     * COMMENT_NAME maps to the column comment_author and COMMENT_TIMESTAMP to post_time. Queries
     * must use these constants, not names built from the field names.
     */
    public interface ItemsComments {
        String ITEM_ID = "item_id";
        String COMMENT_NAME = "comment_author";
        String COMMENT_AVATAR = "comment_avatar";
        String COMMENT_MSG = "comment_msg";
        String COMMENT_TIMESTAMP = "post_time";
    }

    public interface ItemsUrls {
        String ITEM_ID = "item_id";
        String ITEM_URL_TEXT = "item_url_text";
        String ITEM_URL_LINK = "item_url_link";
    }

    public interface AboutsPictures {
        String IMAGE_URL = "image_url";
    }

    public interface AboutsUrls {
        String TEXT = "text";
        String URL = "url";
    }

    public interface AboutsContacts {
        String ABOUTS_CONTACT_NAME = "about_contact_name";
        String ABOUTS_CONTACT_TELEPHONE = "about_telephone";
        String ABOUTS_CONTACT_TIMES = "about_times";
        String ABOUTS_CONTACT_LATITUDE = "about_latitude";
        String ABOUTS_CONTACT_LONGITUDE = "about_longitude";
        String ABOUTS_CONTACT_MAP = "about_map";
        String ABOUTS_CONTACT_ADDRESS = "about_address";
        String ABOUTS_CONTACT_PLACE_NAME = "about_place_name";
    }

    /**
     * Column names for the message table. MSG_IS_ME defaults to 1 in onCreate, so an insert that
     * omits it stores the message as the local user's.
     */
    public interface ChatMessage {
        String MSG_ID = "msg_id";
        String MSG_CID = "msg_cid";
        String APP_ID = "app_id";
        String MSG_AVATAR = "msg_avatar";
        String MSG_NAME = "msg_name";
        String MSG_WORD = "msg_word";
        String MSG_URL = "msg_url";
        String MSG_TYPE = "msg_type";
        String MSG_IS_ME = "msg_is_me";
        String MSG_TIMESTAMP = "msg_timestamp";
    }

    /**
     * Column names for clinic_apointment. Date, time and reason are stored as free TEXT columns.
     */
    public interface ClinicApointment {
        String APOINTMENT_DOCTOR_ID = "apointment_doctor_id";
        String APP_ID = "app_id";
        String APOINTMENT_DOCTOR_DATE = "apointment_date";
        String APOINTMENT_DOCTOR_TIME = "apointment_time";
        String APOINTMENT_DOCTOR_NAME = "apointment_doctor_name";
        String APOINTMENT_DOCTOR_REASON = "apointment_reason";
    }

    /**
     * Column names for clinic_apointment_time. Both flags default to 0, and date and time are NOT
     * NULL, so inserts must supply them.
     */
    public interface ClinicApointmentTime {
        String ITEM_ID = "item_id";
        String APOINTMENT_TIME = "apointment_time";
        String APOINTMENT_TIME_IS_ME = "apointment_time_is_me";
        String APOINTMENT_TIME_IS_AVAILABLE = "apointment_time_available";
        String APOINTMENT_TIME_DATE = "apointment_time_date";
    }

    public interface ClinicApointmentService {
        String ITEM_ID = "item_id";
        String APOINTMENT_SERVICE_NAME = "apointment_service_name";
    }

    /**
     * Column names for clinic_inform. INFORM_HAS_READ defaults to 0, so a new notice counts as
     * unread until updated.
     */
    public interface ClinicInform {
        String INFORM_ID = "inform_id";
        String APP_ID = "app_id";
        String INFORM_HAS_READ = "inform_has_read";
        String INFORM_MESSAGE = "inform_message";
        String INFORM_POST_DATE = "inform_post_date";
    }

    /**
     * Column names for chatroomlist. CHATROOM_ID is UNIQUE there, so storing a room again replaces
     * its row.
     */
    public interface Chatroom {
        String APP_ID = "app_id";
        String CHATROOM_ID = "chatroom_cid";
        String CHATROOM_TITLE = "chatroom_title";
        String CHATROOM_THUMB = "chatroom_thumb";
        String CHATROOM_LAST_MSG = "chatroom_last_msg";
        String CHATROOM_TIMESTAMP = "chatroom_timestamp";
    }

    /**
     * The null argument selects the default cursor factory. SQLiteOpenHelper does not open the
     * file here; onCreate or onUpgrade run on the first getReadableDatabase or getWritableDatabase
     * call.
     */
    public ScheduleDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once per new database file, before any other access. Every table carries an
     * AUTOINCREMENT _id, so row ids are never reused after a delete. Many tables declare "updated
     * INTEGER NOT NULL" without a default, so an insert that omits it fails with a constraint
     * error.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // news_id is unique with ON CONFLICT REPLACE. Inserting a news row whose news_id already
        // exists deletes the old row and inserts the new one with a fresh _id, so rows are
        // upserted by news_id. Any column the new insert leaves out goes back to null rather than
        // keeping its old value.
        db.execSQL("CREATE TABLE " + Tables.NEWS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "layout_id INTEGER,"
                + "app_id TEXT,"
                + "news_id TEXT NOT NULL,"
                + "news_type TEXT NOT NULL,"
                + "news_description TEXT,"
                + "news_title TEXT,"
                + "news_start_time TEXT,"
                + "news_end_time TEXT,"
                + "news_img TEXT,"
                + "news_link TEXT,"
                + "news_address TEXT,"
                + "news_times TEXT,"
                + "news_place_name TEXT,"
                + "news_telephone TEXT,"
                + "news_map TEXT,"
                + "news_postdate TEXT,"
                + "news_order INTEGER,"
                + "UNIQUE (news_id) ON CONFLICT REPLACE)");
        
        // items has no unique constraint, so inserting the same item_id twice keeps both rows;
        // callers that refresh items must delete old rows themselves. layout_id, item_seq and
        // item_id are required, and the starred and is_doctor flags default to 0.
        db.execSQL("CREATE TABLE " + Tables.ITEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "layout_id INTEGER NOT NULL,"
                + "app_id TEXT,"
                + "item_seq INTEGER NOT NULL,"
                + "item_id TEXT NOT NULL,"
                + "item_type TEXT,"
                + "item_name TEXT,"
                + "item_description TEXT,"
                + "item_category TEXT,"
                + "item_price TEXT,"
                + "item_endtime TEXT,"
                + "item_starred INTEGER NOT NULL DEFAULT 0,"
                + "item_is_doctor INTEGER NOT NULL DEFAULT 0,"
                + "item_thumb_url TEXT,"
                + "item_external_link TEXT,"
                + "item_buy_link TEXT,"
                + "item_cart_link TEXT,"
                + "item_address TEXT,"
                + "item_latitude TEXT,"
                + "item_longitude TEXT,"
                + "item_country TEXT,"
                + "item_more_comment TEXT,"
                + "item_postdate TEXT,"
                + "app_name TEXT)");
        
        // One about row per app_id. A second insert for the same app_id replaces the first through
        // ON CONFLICT REPLACE.
        db.execSQL("CREATE TABLE " + Tables.ABOUTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "layout_id INTEGER NOT NULL,"
                + "app_id TEXT,"
                + "about_name TEXT,"
                + "about_shop_name TEXT,"
                + "about_description TEXT,"
                + "UNIQUE (app_id) ON CONFLICT REPLACE)");
        
        // Link table between news and items. The news id is required, while the item id may be
        // null.
        db.execSQL("CREATE TABLE " + Tables.NEWS_ITEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + NewsItems.NEWS_ID + " TEXT NOT NULL " + References.NEWS_ID + ","
                + NewsItems.ITEMS_ID + " TEXT)");
        
        // No updated column here, unlike most other tables. layout_id is still required.
        db.execSQL("CREATE TABLE " + Tables.ITEMS_CATEGORIES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "layout_id INTEGER NOT NULL,"
                + "app_id TEXT,"
                + ItemCategories.ITEM_CATEGORY_ID + " TEXT,"
                + ItemCategories.ITEM_CATEGORY_ITEM_ID + " TEXT,"
                + ItemCategories.ITEM_CATEGORY_TITLE + " TEXT)");
        
        // Picture rows hang off an item through item_id, which is required. The REFERENCES clause
        // documents the link but is not enforced, as noted on References.
        db.execSQL("CREATE TABLE " + Tables.ITEMS_PICTURES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ItemsPictures.ITEM_ID + " TEXT NOT NULL " + References.ITEM_ID + ","
                + ItemsPictures.IMAGE_CAPTION + " TEXT,"
                + ItemsPictures.IMAGE_URL + " TEXT)");
        
        db.execSQL("CREATE TABLE " + Tables.ITEMS_URLS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ItemsUrls.ITEM_ID + " TEXT NOT NULL " + References.ITEM_ID + ","
                + ItemsUrls.ITEM_URL_TEXT + " TEXT,"
                + ItemsUrls.ITEM_URL_LINK + " TEXT)");

        // Comment rows require an item_id. Their column names come from ItemsComments, whose
        // constants differ from their field names.
        db.execSQL("CREATE TABLE " + Tables.ITEMS_COMMENTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ItemsComments.ITEM_ID + " "
                + "TEXT NOT NULL " + References.ITEM_ID + ","
                + ItemsComments.COMMENT_NAME + " TEXT,"
                + ItemsComments.COMMENT_AVATAR + " TEXT,"
                + ItemsComments.COMMENT_MSG + " TEXT,"
                + ItemsComments.COMMENT_TIMESTAMP + " TEXT)");
        
        // This table and the two after it key their rows by both app_id and layout_id, and both
        // are required. Rows for one about page are found by app_id, as in the ABOUT_*_JOIN_ABOUT
        // expressions.
        db.execSQL("CREATE TABLE " + Tables.ABOUTS_PICTURES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_id TEXT NOT NULL " + References.ABOUT_APP_ID + ","
                + "layout_id INTEGER NOT NULL " + References.ABOUT_LAYOUT_ID + ","
                + AboutsPictures.IMAGE_URL + " TEXT)");
        
        db.execSQL("CREATE TABLE " + Tables.ABOUTS_URLS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_id TEXT NOT NULL " + References.ABOUT_APP_ID + ","
                + "layout_id INTEGER NOT NULL " + References.ABOUT_LAYOUT_ID + ","
                + AboutsUrls.TEXT + " TEXT,"
                + AboutsUrls.URL + " TEXT)");
        
        db.execSQL("CREATE TABLE " + Tables.ABOUTS_CONTACTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_id TEXT NOT NULL " + References.ABOUT_APP_ID + ","
                + "layout_id INTEGER NOT NULL " + References.ABOUT_LAYOUT_ID + ","
                + AboutsContacts.ABOUTS_CONTACT_NAME + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_TELEPHONE + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_TIMES + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_LATITUDE + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_LONGITUDE + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_MAP + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_ADDRESS + " TEXT,"
                + AboutsContacts.ABOUTS_CONTACT_PLACE_NAME + " TEXT)");
        
        // Only an image url per row, tied to a layout and an app. layout_id is required.
        db.execSQL("CREATE TABLE " + Tables.PHOTO_BOOTH + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "layout_id INTEGER NOT NULL,"
                + "app_id TEXT,"
                + "booth_image_url TEXT)");
        
        // app_id and updated are required. msg_is_me defaults to 1 when the insert omits it. No
        // unique key exists on msg_id, so the same message stored twice yields two rows.
        db.execSQL("CREATE TABLE " + Tables.CHAT_MESSAGE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "layout_id INTEGER,"
                + ChatMessage.APP_ID + " TEXT NOT NULL,"
                + ChatMessage.MSG_ID + " TEXT,"
                + ChatMessage.MSG_CID + " TEXT,"
                + ChatMessage.MSG_AVATAR + " TEXT,"
                + ChatMessage.MSG_NAME + " TEXT,"
                + ChatMessage.MSG_WORD + " TEXT,"
                + ChatMessage.MSG_URL + " TEXT,"
                + ChatMessage.MSG_TYPE + " TEXT,"
                + ChatMessage.MSG_IS_ME + " INTEGER NOT NULL DEFAULT 1,"
                + ChatMessage.MSG_TIMESTAMP + " TEXT)");
        
        // Appointments require app_id and the doctor id. Nothing here prevents two rows for the
        // same doctor, date and time.
        db.execSQL("CREATE TABLE " + Tables.CLINIC_APOINTMENT + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + ClinicApointment.APP_ID + " TEXT NOT NULL,"
                + ClinicApointment.APOINTMENT_DOCTOR_ID + " TEXT NOT NULL,"
                + ClinicApointment.APOINTMENT_DOCTOR_NAME + " TEXT,"
                + ClinicApointment.APOINTMENT_DOCTOR_DATE + " TEXT,"
                + ClinicApointment.APOINTMENT_DOCTOR_TIME + " TEXT,"
                + ClinicApointment.APOINTMENT_DOCTOR_REASON + " TEXT)");
        
        // inform_has_read defaults to 0, so inserted notices start as unread. inform_id is
        // required but not unique.
        db.execSQL("CREATE TABLE " + Tables.CLINIC_INFORM + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + ClinicInform.APP_ID + " TEXT NOT NULL,"
                + ClinicInform.INFORM_ID + " TEXT NOT NULL,"
                + ClinicInform.INFORM_HAS_READ + " INTEGER NOT NULL DEFAULT 0,"
                + ClinicInform.INFORM_MESSAGE + " TEXT,"
                + ClinicInform.INFORM_POST_DATE + " TEXT)");
        
        // chatroom_cid is unique with REPLACE, so re-storing a room overwrites it and gives it a
        // new _id. layout_id has TEXT affinity here, so a number written to it is stored as text.
        db.execSQL("CREATE TABLE " + Tables.CHATROOM_LIST + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + Chatroom.APP_ID + " TEXT NOT NULL,"
                + "layout_id TEXT,"
                + Chatroom.CHATROOM_ID + " TEXT NOT NULL,"
                + Chatroom.CHATROOM_TITLE + " TEXT,"
                + Chatroom.CHATROOM_THUMB + " TEXT,"
                + Chatroom.CHATROOM_LAST_MSG + " TEXT,"
                + Chatroom.CHATROOM_TIMESTAMP + " TEXT,"
                + "UNIQUE (" + Chatroom.CHATROOM_ID + ") ON CONFLICT REPLACE)");
        
        // Services offered per item, keyed only by the required item_id.
        db.execSQL("CREATE TABLE " + Tables.CLINIC_APOINTMENT_SERVICE + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ClinicApointmentService.ITEM_ID + " TEXT NOT NULL,"
                + ClinicApointmentService.APOINTMENT_SERVICE_NAME + " TEXT)");
        
        // Each row is one time slot for an item. The date and time strings are required, and the
        // is_me and available flags default to 0 when omitted.
        db.execSQL("CREATE TABLE " + Tables.CLINIC_APOINTMENT_TIME + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + ClinicApointmentTime.ITEM_ID + " TEXT NOT NULL,"
                + ClinicApointmentTime.APOINTMENT_TIME_IS_ME + " "
                + "INTEGER NOT NULL DEFAULT 0,"
                + ClinicApointmentTime.APOINTMENT_TIME_IS_AVAILABLE + " "
                + "INTEGER NOT NULL DEFAULT 0,"
                + ClinicApointmentTime.APOINTMENT_TIME_DATE + " TEXT NOT NULL,"
                + ClinicApointmentTime.APOINTMENT_TIME + " TEXT NOT NULL)");
                
        // apps is UNIQUE on app_id with REPLACE, which ITEMS_JOIN_APPS and
        // APPS_CATEGORIES_JOIN_APPS rely on to match at most one app. app_item_count and
        // app_version default to 0.
        db.execSQL("CREATE TABLE " + Tables.APPS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "app_id TEXT NOT NULL,"
                + "app_icon TEXT,"
                + "app_type TEXT,"
                + "app_actor TEXT,"
                + "app_name TEXT,"
                + "app_postdate TEXT,"
                + "app_download TEXT,"
                + "app_latitude TEXT,"
                + "app_longitude TEXT,"
                + "app_city TEXT,"
                + "app_country TEXT,"
                + "app_address TEXT,"
                + "app_description TEXT,"
                + "app_is_fav TEXT,"
                + "app_is_public TEXT,"
                + "app_allow_anonymous TEXT,"
                + "app_cartlink TEXT,"
                + "app_session_id TEXT,"
                + "app_item_count INTEGER NOT NULL DEFAULT 0,"
                + "app_version INTEGER NOT NULL DEFAULT 0,"
                + "UNIQUE (app_id) ON CONFLICT REPLACE)");
        
        // One preference row per app_id. Because REPLACE deletes the old row, an insert that sets
        // only some columns resets the rest to their defaults. For example, inserting just
        // app_pref_sound for an existing app sets every notify flag back to 1, the splash-shown
        // flag to 0 and the init timestamp to -1. Use an update to change single values.
        db.execSQL("CREATE TABLE " + Tables.APPS_PREFERENCES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppsPreferences.APP_ID + " TEXT NOT NULL " + References.APP_ID + ","
                + AppsPreferences.APP_PREFERENCES_SPLASH + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_BACKGROUND + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_SPLASH_IS_SHOWN + " "
                + "INTEGER NOT NULL DEFAULT 0, "
                + AppsPreferences.APP_PREFERENCES_SOUND + " TEXT, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY_NEWS + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY_ITEMS + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY_ABOUTS + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY_WALLPOST + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_NOTIFY_CHATROOM + " "
                + "INTEGER NOT NULL DEFAULT 1, "
                + AppsPreferences.APP_PREFERENCES_PASSWORD + " TEXT, "
                + AppsPreferences.APP_PREFERENCES_INIT_PROCESS_TIMESTAMP + " "
                + "INTEGER NOT NULL DEFAULT -1,"
                + AppsPreferences.CLINIC_IS_DOCTOR + " "
                + "INTEGER NOT NULL DEFAULT 0, "
                + AppsPreferences.CLINIC_PATIENT_ID + " TEXT, "
                + "UNIQUE (" + AppsPreferences.APP_ID + ") ON CONFLICT REPLACE)");
        
        // One layout row per app_id, replaced whole on conflict in the same way as
        // apps_preferences.
        db.execSQL("CREATE TABLE " + Tables.APPS_LAYOUTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AppsLayouts.APP_ID + " TEXT NOT NULL " + References.APP_ID + ","
                + AppsLayouts.APP_LAYOUT_FONT_COLOR + " TEXT,"
                + AppsLayouts.APP_LAYOUT_SPLASH + " TEXT,"
                + AppsLayouts.APP_LAYOUT_BACKGROUND + " TEXT,"
                + AppsLayouts.APP_LAYOUT_VENDOR_LOGO + " TEXT, "
                + AppsLayouts.APP_LAYOUT_TYPES + " TEXT, "
                + "UNIQUE (" + AppsLayouts.APP_ID + ") ON CONFLICT REPLACE)");
        
        // Components require app_id and layout_component_id, but nothing is unique, so reloading a
        // layout adds rows unless old ones are removed first.
        db.execSQL("CREATE TABLE " + Tables.LAYOUT_COMPONENTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + LayoutComponents.APP_ID + " TEXT NOT NULL " + References.APP_ID + ","
                + LayoutComponents.LAYOUT_COMPONENT_ID + " TEXT NOT NULL,"
                + LayoutComponents.LAYOUT_COMPONENT_LID + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_NAME + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_ICON + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_URL + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_CID + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_AUTH + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_AUTH_URL + " TEXT,"
                + LayoutComponents.LAYOUT_COMPONENT_UNREAD + " INTEGER)");
        
        // Many-to-many links between apps and categories. Both ids are required, and duplicate
        // pairs are allowed.
        db.execSQL("CREATE TABLE " + Tables.APPS_CATEGORIES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "app_id TEXT NOT NULL " + References.APP_ID + ","
                + AppsCategories.CATEGORY_ID + " TEXT NOT NULL " + References.CATEGORY_ID + ")");
        
        // categories has no unique key on cat_id, so the same category can be stored more than
        // once.
        db.execSQL("CREATE TABLE " + Tables.CATEGORIES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "cat_id TEXT NOT NULL,"
                + "cat_title TEXT)");
        
        // A flat copy of item fields for search results. Unlike items, item_type is NOT NULL here,
        // and there is no layout_id.
        db.execSQL("CREATE TABLE " + Tables.SEARCH_ITEMS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "app_id TEXT NOT NULL,"
                + "item_id TEXT NOT NULL,"
                + "item_type TEXT NOT NULL,"
                + "item_name TEXT,"
                + "item_description TEXT,"
                + "item_category TEXT,"
                + "item_price TEXT,"
                + "item_endtime TEXT,"
                + "item_thumb_url TEXT,"
                + "app_name TEXT)");
        
        // This table and the two below share the same columns, a subset of apps without its
        // description, version or counters. None of them is unique on app_id, so the same app can
        // appear more than once in each.
        db.execSQL("CREATE TABLE " + Tables.SEARCH_APPS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "app_id TEXT NOT NULL,"
                + "app_icon TEXT,"
                + "app_type TEXT,"
                + "app_actor TEXT,"
                + "app_name TEXT,"
                + "app_postdate TEXT,"
                + "app_download TEXT,"
                + "app_latitude TEXT,"
                + "app_longitude TEXT,"
                + "app_city TEXT,"
                + "app_country TEXT,"
                + "app_address TEXT,"
                + "app_is_fav TEXT)");
        
        db.execSQL("CREATE TABLE " + Tables.LASTEST_APPS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "app_id TEXT NOT NULL,"
                + "app_icon TEXT,"
                + "app_type TEXT,"
                + "app_actor TEXT,"
                + "app_name TEXT,"
                + "app_postdate TEXT,"
                + "app_download TEXT,"
                + "app_latitude TEXT,"
                + "app_longitude TEXT,"
                + "app_city TEXT,"
                + "app_country TEXT,"
                + "app_address TEXT,"
                + "app_is_fav TEXT)");
        
        db.execSQL("CREATE TABLE " + Tables.HOTEST_APPS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "updated INTEGER NOT NULL,"
                + "app_id TEXT NOT NULL,"
                + "app_icon TEXT,"
                + "app_type TEXT,"
                + "app_actor TEXT,"
                + "app_name TEXT,"
                + "app_postdate TEXT,"
                + "app_download TEXT,"
                + "app_latitude TEXT,"
                + "app_longitude TEXT,"
                + "app_city TEXT,"
                + "app_country TEXT,"
                + "app_address TEXT,"
                + "app_is_fav TEXT)");
    }

    /**
     * Called when the stored version is lower than DATABASE_VERSION. No step-by-step migration
     * runs: version stays equal to oldVersion, so for any oldVersion other than 52, such as 51,
     * every table is dropped and rebuilt empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LOGD(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        // version is not changed before the check below, so it still equals oldVersion when
        // compared.
        int version = oldVersion;
        
        LOGD(TAG, "after upgrade logic, at version " + version);
        // Only a version equal to DATABASE_VERSION skips the rebuild.
        if (version != DATABASE_VERSION) {
            LOGW(TAG, "Destroying old data during upgrade");

            // Each of the 28 tables that onCreate creates is dropped here, so the onCreate call
            // below never meets an existing table. IF EXISTS keeps a missing table from raising an
            // error. A table added to onCreate needs a matching DROP here.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.NEWS_ITEMS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEMS);            
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEMS_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEMS_PICTURES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEMS_COMMENTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ITEMS_URLS);            
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ABOUTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ABOUTS_PICTURES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ABOUTS_URLS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ABOUTS_CONTACTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PHOTO_BOOTH);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CHAT_MESSAGE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLINIC_APOINTMENT);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLINIC_INFORM);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CHATROOM_LIST);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLINIC_APOINTMENT_SERVICE);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CLINIC_APOINTMENT_TIME);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.APPS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.APPS_PREFERENCES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.APPS_LAYOUTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LAYOUT_COMPONENTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.APPS_CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.CATEGORIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH_ITEMS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SEARCH_APPS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.LASTEST_APPS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.HOTEST_APPS);
            
            // Recreates the full current schema on the same connection; the drops above must all
            // have run first.
            onCreate(db);
        }
    }

    /**
     * Context.deleteDatabase removes the file named by DATABASE_NAME. The next time a helper opens
     * it, SQLiteOpenHelper finds no file and calls onCreate, giving empty tables. The boolean
     * result is ignored.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
