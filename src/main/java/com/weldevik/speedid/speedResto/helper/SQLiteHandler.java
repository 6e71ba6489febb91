/*
 * Keeps a local SQLite copy of the restaurant's menu and categories, plus user and printer tables,
 * in the database "speed_resto". The constructor passes the name and version to SQLiteOpenHelper.
 * On first open it calls onCreate to build all four tables, and when the stored version is lower
 * it calls onUpgrade, which rebuilds only the menu and category tables. The writers (addCategory,
 * addMenu and the two deleteAll methods) each open a writable handle, run one statement and close
 * it. The two readers each run one SELECT and turn every row into a model object.
 */
package com.weldevik.speedid.speedResto.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.weldevik.speedid.speedResto.model.CategoryModel;
import com.weldevik.speedid.speedResto.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHandler extends SQLiteOpenHelper {
    /**
     * Column list of the user table; email is UNIQUE, so SQLite refuses a second row with an equal
     * email.
     */
    final String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NAME + " TEXT,"
            + KEY_EMAIL + " TEXT UNIQUE,"
            + KEY_ID_USER + " TEXT,"
            + KEY_ADDRESS + " TEXT,"
            + KEY_CREATED_AT + " TEXT, "
            + KEY_UPDATED_AT + " TEXT, "
            + KEY_GENDER + " TEXT,"
            + KEY_PATH_PHOTO + " TEXT,"
            + KEY_PHONE + " TEXT,"
            + KEY_ID_RESTAURANT + " TEXT,"
            + KEY_NAME_RESTAURANT + " TEXT,"
            + KEY_ID_CUSTOMER + " TEXT,"
            + KEY_KEYWORD + " TEXT,"
            + KEY_ID_CASHIER + " TEXT,"
            + KEY_IG + " TEXT,"
            + KEY_FB + " TEXT,"
            + KEY_PATH_LOGO_RESTO + " TEXT"
            + ")";
    /**
     * onUpgrade runs this field while onCreate runs its own identical local string, so a schema
     * change must go into both for fresh installs and upgraded databases to match.
     */
    final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_KATEGORI + "("
            + KEY_CAT_ID + " INTEGER PRIMARY KEY,"
            + KEY_CAT_NAME + " TEXT,"
            + KEY_CAT_VISIBILITY + " TEXT"
            + ")";
    /**
     * Same pairing as the category statement: onUpgrade uses this field and onCreate uses its
     * local copy, so both must change together.
     */
    final String CREATE_MENU_TABLE = "CREATE TABLE " + TABLE_MENU + "("
            + KEY_MENU_ID + " INTEGER PRIMARY KEY,"
            + KEY_MENU_NAME + " TEXT,"
            + KEY_MENU_DESCRIPTION + " TEXT,"
            + KEY_MENU_PRICE + " INTEGER,"
            + KEY_MENU_PROMO_PRICE + " INTEGER,"
            + KEY_MENU_CATEGORY + " TEXT,"
            + KEY_MENU_STATUS_PRINT + " TEXT,"
            + KEY_MENU_PHOTO + " TEXT,"
            + KEY_MENU_PROMO_ID + " TEXT,"
            + KEY_MENU_STATUS_PROMO + " TEXT,"
            + KEY_MENU_AVAILABILITY + " TEXT,"
            + KEY_MENU_POSITION + " INTEGER,"
            + KEY_MENU_POPULARITY + " INTEGER,"
            + KEY_MENU_DATE_ADDED + " TEXT,"
            + KEY_MENU_DATE_EDIT + " TEXT,"
            + KEY_MENU_DATE_PROMO_START + " TEXT,"
            + KEY_MENU_DATE_PROMO_END + " TEXT,"
            + KEY_MENU_TIME_PROMO_START + " TEXT,"
            + KEY_MENU_TIME_PROMO_END + " TEXT"
            + ")";
    /**
     * IF NOT EXISTS makes this a no-op on a database that already holds the printer table, whereas
     * the other three CREATE statements would fail there.
     */
    final String CREATE_PRINTER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PRINTER + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_ID_USER + " TEXT,"
            + KEY_PRINTER_CASHIER+ " TEXT, "
            + KEY_PRINTER_KITCHEN+ " TEXT, "
            + KEY_PRINTER_WAITERS + " TEXT,"
            + KEY_PRINTER_BAR + " TEXT"
            + ")";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that store a lower
     * version, which discards all menu and category rows.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PATH_PHOTO = "path_photo";
    private static final String KEY_PATH_LOGO_RESTO = "logo";
    private static final String KEY_ID_RESTAURANT = "id_restaurant";

    private static final String TABLE_VERSION = "version";
    private static final String TABLE_USER = "user";
    private static final String DATABASE_NAME = "speed_resto";
    private static final String TABLE_KATEGORI = "category";
    private static final String TABLE_MENU = "menu";
    private static final String TABLE_PRINTER = "printer";
    private static final String TABLE_TABLE = "meja";

    /**
     * Used as the integer primary key column of both the user and the printer table; KEY_ID_USER
     * below is likewise a column of both.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_UPDATED_AT = "updated_at";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_NAME_RESTAURANT = "name_restaurant";
    private static final String KEY_ID_CUSTOMER = "id_customer";
    private static final String KEY_KEYWORD = "keyword";
    private static final String KEY_ID_CASHIER = "id_cashier";
    private static final String KEY_IG = "ig";
    private static final String KEY_FB = "fb";

    private static final String KEY_ID_USER = "id_user";
    private static final String KEY_PRINTER_CASHIER = "printer_cashier";
    private static final String KEY_PRINTER_KITCHEN = "printer_kitchen";
    private static final String KEY_PRINTER_WAITERS = "printer_waiters";
    private static final String KEY_PRINTER_BAR = "printer_bar";
    private static final String KEY_TABLE_NAME = "table_name";
    private static final String KEY_TABLE_ID = "table_id";
    private static final String KEY_TABLE_STATUS = "table_status";

    private static final String KEY_CAT_ID = "cat_id";
    private static final String KEY_CAT_NAME = "cat_name";
    private static final String KEY_CAT_VISIBILITY = "cat_visibility";

    private static final String KEY_MENU_ID = "menu_id";
    private static final String KEY_MENU_NAME = "menu_name";
    private static final String KEY_MENU_DESCRIPTION = "description";
    private static final String KEY_MENU_PRICE = "menu_price";
    private static final String KEY_MENU_PROMO_PRICE = "menu_promo_price";
    private static final String KEY_MENU_STATUS_PRINT = "menu_print_status";
    private static final String KEY_MENU_PHOTO = "menu_photo";
    private static final String KEY_MENU_PROMO_ID = "promo_id";
    private static final String KEY_MENU_STATUS_PROMO = "menu_status_promo";
    private static final String KEY_MENU_AVAILABILITY = "menu_availability";
    private static final String KEY_MENU_POSITION = "menu_position";
    private static final String KEY_MENU_POPULARITY = "menu_popularity";
    private static final String KEY_MENU_CATEGORY = "menu_category";
    private static final String KEY_MENU_DATE_ADDED= "menu_date_added";
    private static final String KEY_MENU_DATE_EDIT = "menu_date_edit";
    private static final String KEY_MENU_DATE_PROMO_START = "menu_date_promo_start";
    private static final String KEY_MENU_DATE_PROMO_END = "menu_date_promo_end";
    private static final String KEY_MENU_TIME_PROMO_START = "menu_time_promo_start";
    private static final String KEY_MENU_TIME_PROMO_END = "menu_time_promo_end";

    private static final String KEY_VERSION = "version";

    /**
     * SQLiteOpenHelper opens the file lazily, so nothing touches the database until the first
     * getReadableDatabase or getWritableDatabase call; a null factory means default cursors.
     */
    public SQLiteHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Same text as the field of the same name; this local shadows it, so only this copy runs
        // when the database is first created.
        String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_NAME + " TEXT,"
                + KEY_EMAIL + " TEXT UNIQUE,"
                + KEY_ID_USER + " TEXT,"
                + KEY_ADDRESS + " TEXT,"
                + KEY_CREATED_AT + " TEXT, "
                + KEY_UPDATED_AT + " TEXT, "
                + KEY_GENDER + " TEXT,"
                + KEY_PATH_PHOTO + " TEXT,"
                + KEY_PHONE + " TEXT,"
                + KEY_ID_RESTAURANT + " TEXT,"
                + KEY_NAME_RESTAURANT + " TEXT,"
                + KEY_ID_CUSTOMER + " TEXT,"
                + KEY_KEYWORD + " TEXT,"
                + KEY_ID_CASHIER + " TEXT,"
                + KEY_IG + " TEXT,"
                + KEY_FB + " TEXT,"
                + KEY_PATH_LOGO_RESTO + " TEXT"
                + ")";

        String CREATE_PRINTER_TABLE = "CREATE TABLE IF NOT EXISTS "
                + TABLE_PRINTER + "("
                + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_ID_USER + " TEXT,"
                + KEY_PRINTER_CASHIER+ " TEXT, "
                + KEY_PRINTER_KITCHEN+ " TEXT, "
                + KEY_PRINTER_WAITERS + " TEXT,"
                + KEY_PRINTER_BAR + " TEXT"
                + ")";

        String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_KATEGORI + "("
                + KEY_CAT_ID + " INTEGER PRIMARY KEY,"
                + KEY_CAT_NAME + " TEXT,"
                + KEY_CAT_VISIBILITY + " TEXT"
                + ")";
        String CREATE_MENU_TABLE = "CREATE TABLE " + TABLE_MENU + "("
                + KEY_MENU_ID + " INTEGER PRIMARY KEY,"
                + KEY_MENU_NAME + " TEXT,"
                + KEY_MENU_DESCRIPTION + " TEXT,"
                + KEY_MENU_PRICE + " INTEGER,"
                + KEY_MENU_PROMO_PRICE + " INTEGER,"
                + KEY_MENU_CATEGORY + " TEXT,"
                + KEY_MENU_STATUS_PRINT + " TEXT,"
                + KEY_MENU_PHOTO + " TEXT,"
                + KEY_MENU_PROMO_ID + " TEXT,"
                + KEY_MENU_STATUS_PROMO + " TEXT,"
                + KEY_MENU_AVAILABILITY + " TEXT,"
                + KEY_MENU_POSITION + " INTEGER,"
                + KEY_MENU_POPULARITY + " INTEGER,"
                + KEY_MENU_DATE_ADDED + " TEXT,"
                + KEY_MENU_DATE_EDIT + " TEXT,"
                + KEY_MENU_DATE_PROMO_START + " TEXT,"
                + KEY_MENU_DATE_PROMO_END + " TEXT,"
                + KEY_MENU_TIME_PROMO_START + " TEXT,"
                + KEY_MENU_TIME_PROMO_END + " TEXT"
                + ")";
        // No table references another, so the order of these four statements does not matter;
        // SQLiteOpenHelper runs onCreate inside a transaction, so a failure here leaves no partial
        // schema.
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_PRINTER_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_MENU_TABLE);
    }

    /**
     * Runs for any lower stored version, whatever oldVersion and newVersion are. Cached menus and
     * categories are thrown away and rebuilt empty from the field statements, while the user and
     * printer tables keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MENU);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_KATEGORI);

        // Create tables again
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_MENU_TABLE);
    }

    /**
     * Plain insert: when a row with the same cat_id exists, SQLiteDatabase.insert logs the
     * constraint error and returns -1 instead of throwing, so the old row stays, unlike addMenu
     * which replaces.
     */
    public void addCategory(CategoryModel category){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_CAT_ID, category.getCatId());
        values.put(KEY_CAT_NAME,category.getName());
        values.put(KEY_CAT_VISIBILITY,category.getStatus());

        db.insert(TABLE_KATEGORI, null, values);
        // Closing here means the next call to getWritableDatabase reopens the file.
        db.close();
    }

    /**
     * Returns every category row with no ORDER BY, so the order is left to SQLite; an empty table
     * gives an empty list, because moveToFirst then returns false and the loop never runs.
     */
    public List<CategoryModel> getAllCategory(){
        List<CategoryModel> list = new ArrayList<CategoryModel>();
        //select all query
        String selectQuery = "SELECT  * FROM " + TABLE_KATEGORI ;
        Log.e("select cat query=", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                CategoryModel c = new CategoryModel();
                c.setCatId(cursor.getInt(cursor.getColumnIndex(KEY_CAT_ID)));
                c.setName(cursor.getString(cursor.getColumnIndex(KEY_CAT_NAME)));
                // The column has TEXT affinity, so the value comes back as text and getInt
                // converts it, e.g. "1" reads as 1.
                c.setStatus(cursor.getInt(cursor.getColumnIndex(KEY_CAT_VISIBILITY)));

                list.add(c);
            }while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the readable handle stays open inside the helper.
        cursor.close();

        return list;
    }

    /**
     * A null whereClause removes every row but keeps the table and its schema.
     */
    public void deleteAllCategory(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_KATEGORI,null,null);
        db.close();
    }


    /**
     * Builds one SELECT from up to three optional parts: an empty catFilter means no category
     * filter and an empty searchWord means no name filter. Sort 1, 2 or 3 orders by name
     * ascending, price ascending or price descending, and any other value leaves the order to
     * SQLite. Both strings must be non-null, since equals is called on them. Example: "Drinks", 2,
     * "tea" gives "SELECT * FROM menu WHERE menu_category=? AND menu_name LIKE ? ORDER BY
     * menu_price ASC" with args ["Drinks", "%tea%"].
     */
    public List<MenuModel> getAllMenu(String catFilter, int sort, String searchWord){
        List<MenuModel> list = new ArrayList<MenuModel>();

        // Records whether a WHERE clause already exists, so the name filter is joined with AND
        // instead of opening a second WHERE.
        int hasKategorywhere = 0;
        String selectQuery;
        // filter values are bound as arguments, never spliced into the SQL
        List<String> args = new ArrayList<String>();
        if(catFilter.equals("")) {
            selectQuery = "SELECT  * FROM " + TABLE_MENU;
        }else{
            // The category match is exact equality against the stored text.
            selectQuery = "SELECT * FROM " + TABLE_MENU + " WHERE " + KEY_MENU_CATEGORY + "=?" ;
            args.add(catFilter);
            hasKategorywhere = 1;
        }

        if(!searchWord.equals("")){
            if(hasKategorywhere != 0) {
                selectQuery = selectQuery + " AND " + KEY_MENU_NAME + " LIKE ?";
            }else{
                selectQuery = selectQuery + " WHERE " + KEY_MENU_NAME + " LIKE ?";
            }
            // The % on both sides matches the word anywhere in the name. SQLite LIKE ignores case
            // for ASCII letters, and a % or _ inside searchWord still acts as a wildcard.
            args.add("%" + searchWord + "%");
        }

        if(sort == 1){
            selectQuery = selectQuery + " ORDER BY " + KEY_MENU_NAME + " ASC";
        }else if(sort == 2){
            selectQuery = selectQuery + " ORDER BY " + KEY_MENU_PRICE + " ASC";
        }else if(sort == 3){
            selectQuery = selectQuery + " ORDER BY " + KEY_MENU_PRICE + " DESC";
        }

        Log.e("select menu query=", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        // Arguments are added in the same order as their ? placeholders (category before name),
        // which is how rawQuery binds them; with no filters the array is empty, which suits a
        // query without placeholders.
        Cursor cursor = db.rawQuery(selectQuery, args.toArray(new String[0]));

        if(cursor.moveToFirst()){
            do{
                cursor.toString();
                MenuModel c = new MenuModel();
                // Position, popularity and the added and edit dates are not copied into the model.
                c.setMenuId(cursor.getInt(cursor.getColumnIndex(KEY_MENU_ID)));
                c.setName(cursor.getString(cursor.getColumnIndex(KEY_MENU_NAME)));
                c.setDescription(cursor.getString(cursor.getColumnIndex(KEY_MENU_DESCRIPTION)));
                c.setPrice(cursor.getInt(cursor.getColumnIndex(KEY_MENU_PRICE)));
                c.setPromoPrice(cursor.getInt(cursor.getColumnIndex(KEY_MENU_PROMO_PRICE)));
                c.setCategory(cursor.getString(cursor.getColumnIndex(KEY_MENU_CATEGORY)));
                c.setPrintStatus(cursor.getString(cursor.getColumnIndex(KEY_MENU_STATUS_PRINT)));
                c.setPromoId(cursor.getString(cursor.getColumnIndex(KEY_MENU_PROMO_ID)));
                c.setPathPhoto(cursor.getString(cursor.getColumnIndex(KEY_MENU_PHOTO)));
                c.setDescription(cursor.getString(cursor.getColumnIndex(KEY_MENU_DESCRIPTION)));
                c.setDatePromoEnd(cursor.getString(cursor.getColumnIndex(KEY_MENU_DATE_PROMO_END)));
                c.setDatePromoStart(cursor.getString(cursor.getColumnIndex(KEY_MENU_DATE_PROMO_START)));
                c.setTimePromoStart(cursor.getString(cursor.getColumnIndex(KEY_MENU_TIME_PROMO_START)));
                c.setTimePromoEnd(cursor.getString(cursor.getColumnIndex(KEY_MENU_TIME_PROMO_END)));
                c.setPromoStatus(cursor.getString(cursor.getColumnIndex(KEY_MENU_STATUS_PROMO)));
                c.setStatus(cursor.getString(cursor.getColumnIndex(KEY_MENU_AVAILABILITY)));

                list.add(c);
            }while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * menu_id is the primary key, so a row with the same id is replaced by the new values.
     * Position and popularity always start at 0, and the added and edit dates always start as
     * empty strings.
     */
    public void addMenu(MenuModel menu){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_MENU_ID, menu.getMenuId());
        values.put(KEY_MENU_NAME,menu.getName());
        values.put(KEY_MENU_PRICE,menu.getPrice());
        values.put(KEY_MENU_PROMO_ID,menu.getPromoId());
        values.put(KEY_MENU_DESCRIPTION,menu.getDescription());
        values.put(KEY_MENU_STATUS_PRINT,menu.getPrintStatus());
        values.put(KEY_MENU_PROMO_PRICE,menu.getPromoPrice());
        values.put(KEY_MENU_PHOTO,menu.getPathPhoto());
        values.put(KEY_MENU_STATUS_PRINT,menu.getPrintStatus());
        values.put(KEY_MENU_STATUS_PROMO,menu.getPromoStatus());
        values.put(KEY_MENU_CATEGORY,menu.getCategory());
        values.put(KEY_MENU_AVAILABILITY,menu.getStatus());
        values.put(KEY_MENU_POSITION,0);
        values.put(KEY_MENU_POPULARITY,0);
        values.put(KEY_MENU_DATE_ADDED,"");
        values.put(KEY_MENU_DATE_EDIT,"");
        values.put(KEY_MENU_DATE_PROMO_START,menu.getDatePromoStart());
        values.put(KEY_MENU_DATE_PROMO_END,menu.getDatePromoEnd());
        values.put(KEY_MENU_TIME_PROMO_START,menu.getTimePromoStart());
        values.put(KEY_MENU_TIME_PROMO_END,menu.getTimePromoEnd());

        // REPLACE deletes the old row and inserts a new one, so every column of that row takes its
        // value from this call.
        db.insertWithOnConflict(TABLE_MENU, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    /**
     * Empties the menu table without dropping it; the schema stays for later addMenu calls.
     */
    public void deleteAllMenu(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_MENU,null,null);
        db.close();
    }


}
