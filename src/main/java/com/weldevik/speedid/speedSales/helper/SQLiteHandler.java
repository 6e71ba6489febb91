/*
 * Stores the restaurant's menu in a local Android SQLite database named speed_sales, which also
 * holds a user table and a category table. The open helper creates all three tables on first open.
 * On a version bump it rebuilds only the menu and category tables, dropping their rows. addItem
 * writes one menu row per ItemModel, replacing any row with the same menu id. getAllItems reads
 * rows back into ItemModel objects, optionally filtered by category and name keywords and sorted
 * by one of four orders.
 */
package com.weldevik.speedid.speedSales.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weldevik.speedid.speedSales.model.ItemModel;

import java.util.ArrayList;
import java.util.List;

public class SQLiteHandler extends SQLiteOpenHelper {

	/**
	 * Raising this value makes the framework call onUpgrade on existing installs the next time the
	 * database is opened.
	 */
	private static final int DATABASE_VERSION = 2;

	private static final String DATABASE_NAME = "speed_sales";

	// common columns
	private static final String KEY_NAME = "name";
	private static final String KEY_ID = "id";
	private static final String KEY_ADDRESS = "address";
	private static final String KEY_CREATED_AT = "created_at";
	private static final String KEY_UPDATED_AT = "updated_at";

	// User table name 
	private static final String TABLE_USER = "user";

	// users table columns names
	private static final String KEY_EMAIL = "email";
	private static final String KEY_GENDER = "gender";
	private static final String KEY_PATH_PHOTO = "path_photo";
	private static final String KEY_PHONE = "phone";
	private static final String KEY_ID_USER = "id_user";
	private static final String KEY_ID_RESTAURANT = "id_restaurant";
	private static final String KEY_ID_CUSTOMER = "id_customer";
	private static final String KEY_KEYWORD = "keyword";
	private static final String KEY_ID_CASHIER = "id_cashier";
	private static final String KEY_NAME_RESTAURANT = "name_restaurant";
	private static final String KEY_PATH_LOGO_RESTO = "logo";
	private static final String KEY_IG = "ig";
	private static final String KEY_FB = "fb";

	// kategori table name
	private static final String TABLE_KATEGORI = "category";

	// kategori columns names
	private static final String KEY_CAT_ID = "cat_id";
	private static final String KEY_CAT_NAME = "cat_name";
	private static final String KEY_CAT_VISIBILITY = "cat_visibility";

	// menu table name
	private static final String TABLE_MENU = "menu";

	// menu columns names
	private static final String KEY_MENU_CATEGORY = "menu_category";
	private static final String KEY_MENU_NAME = "menu_name";
	private static final String KEY_MENU_ID = "menu_id";
	private static final String KEY_MENU_POSITION = "menu_position";
	private static final String KEY_MENU_POPULARITY = "menu_popularity";
	private static final String KEY_MENU_DESCRIPTION = "description";
	private static final String KEY_MENU_PRICE = "menu_price";
	private static final String KEY_MENU_PRICE_OF_GOOD = "menu_price_of_good";
	private static final String KEY_MENU_PROMO_PRICE = "menu_promo_price";
	private static final String KEY_MENU_STATUS_PRINT = "menu_print_status";
	private static final String KEY_MENU_PHOTO = "menu_photo";
	private static final String KEY_MENU_DATE_ADDED = "menu_date_added";
	private static final String KEY_MENU_DATE_EDIT = "menu_date_edit";
	private static final String KEY_MENU_PROMO_ID = "promo_id";
	private static final String KEY_MENU_STATUS_PROMO = "menu_status_promo";
	private static final String KEY_MENU_AVAILABILITY = "menu_availability";
	private static final String KEY_MENU_DATE_PROMO_START = "menu_date_promo_start";
	private static final String KEY_MENU_DATE_PROMO_END = "menu_date_promo_end";
	private static final String KEY_MENU_TIME_PROMO_START = "menu_time_promo_start";
	private static final String KEY_MENU_TIME_PROMO_END = "menu_time_promo_end";

	//list all tables creation here
	final String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
			+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
			+ KEY_EMAIL + " TEXT UNIQUE," + KEY_ID_USER + " TEXT," 
			+ KEY_ADDRESS + " TEXT," + KEY_CREATED_AT + " TEXT, " + KEY_UPDATED_AT
			+ " TEXT, " + KEY_GENDER + " TEXT," + KEY_PATH_PHOTO + " TEXT," + 
			KEY_PHONE + " TEXT," + KEY_ID_RESTAURANT + " TEXT," 
			+ KEY_NAME_RESTAURANT + " TEXT," + KEY_ID_CUSTOMER + " TEXT," +
			KEY_KEYWORD + " TEXT," + KEY_ID_CASHIER + " TEXT," + KEY_IG + " TEXT,"
			+ KEY_FB + " TEXT," + KEY_PATH_LOGO_RESTO + " TEXT)";

	final String CREATE_CATEGORY_TABLE = "CREATE TABLE " + TABLE_KATEGORI + "("
			+ KEY_CAT_ID + " INTEGER PRIMARY KEY," + KEY_CAT_NAME
			+ " TEXT," + KEY_CAT_VISIBILITY + " TEXT)";

	/**
	 * Price and promo price are INTEGER columns, so fractional amounts are not kept; cost of goods
	 * is TEXT and is read back as a string.
	 */
	final String CREATE_MENU_TABLE = "CREATE TABLE " + TABLE_MENU + "("
			+ KEY_MENU_ID + " INTEGER PRIMARY KEY," + KEY_MENU_NAME
			+ " TEXT," + KEY_MENU_DESCRIPTION + " TEXT," +
			KEY_MENU_PRICE + " INTEGER," +
			KEY_MENU_PRICE_OF_GOOD + " TEXT," +
			KEY_MENU_PROMO_PRICE + " INTEGER," +
			KEY_MENU_CATEGORY + " TEXT," +
			KEY_MENU_STATUS_PRINT + " TEXT," +
			KEY_MENU_PHOTO + " TEXT," +
			KEY_MENU_PROMO_ID + " TEXT," +
			KEY_MENU_STATUS_PROMO + " TEXT," + 
			KEY_MENU_AVAILABILITY + " TEXT," +
			KEY_MENU_POSITION + " INTEGER," +
			KEY_MENU_POPULARITY + " INTEGER," +
			KEY_MENU_DATE_ADDED + " TEXT," +
			KEY_MENU_DATE_EDIT + " TEXT," +
			KEY_MENU_DATE_PROMO_START + " TEXT," +
			KEY_MENU_DATE_PROMO_END + " TEXT," +
			KEY_MENU_TIME_PROMO_START + " TEXT," +
			KEY_MENU_TIME_PROMO_END + " TEXT)";


	public SQLiteHandler(Context context) {
		// Passing a null CursorFactory uses the default cursor; the database file is only created
		// or opened when a readable or writable handle is first requested.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//run the database creation here
		db.execSQL(CREATE_LOGIN_TABLE);
		db.execSQL(CREATE_CATEGORY_TABLE);
		db.execSQL(CREATE_MENU_TABLE);
	}

	/**
	 * Runs when the stored version is below DATABASE_VERSION, for example 1 to 2. Menu and
	 * category rows are dropped and the tables rebuilt empty, so menu data must be loaded again;
	 * the user table is not touched, so its rows survive the upgrade.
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

	//menu

	public List<ItemModel> getAllItems(String category, int order, String keyword){
		// Builds the SQL and its bound arguments in step, so each ? appended to selectQuery has a
		// matching entry in args in the same order. For example, category Drinks, keyword ice tea
		// and order 2 give SELECT * FROM menu WHERE menu_category=? AND (menu_name LIKE ? AND
		// menu_name LIKE ?) ORDER BY menu_price ASC with args Drinks, %ice%, %tea%. Neither
		// category nor keyword may be null; an empty string turns that filter off.
		List<ItemModel> itemList = new ArrayList<ItemModel>();
		List<String> args = new ArrayList<String>();

		boolean is_category = false;
		String selectQuery = "SELECT  * FROM " + TABLE_MENU;

		// The category clause replaces the base query and opens the WHERE, and is_category records
		// this so the keyword clause knows whether to join with AND or start its own WHERE.
		if (!category.equals("")){
			// choose category
			selectQuery = "SELECT * FROM "
					+ TABLE_MENU + " WHERE " + KEY_MENU_CATEGORY 
					+ "=?";
			args.add(category);
			is_category = true;
		}

		if (!keyword.equals("")){
			// Splitting on a single space means consecutive spaces produce empty tokens, whose %%
			// pattern matches any non-null name and so does not narrow the result.
			String[] keys = keyword.split(" ");
			StringBuilder where = new StringBuilder();

			// Every token must appear in the name (AND, not OR), as substrings in any order;
			// SQLite's LIKE ignores case for ASCII letters.
			for (int i = 0; i < keys.length; ++i) {
				if (i == 0){
					where.append(KEY_MENU_NAME 
							+ " LIKE ?");
				}else{
					where.append(" AND " + KEY_MENU_NAME 
							+ " LIKE ?");
				}
				// Wildcards go into the bound value rather than the SQL text, so the keyword is
				// never parsed as SQL, though a % or _ typed into it still acts as a wildcard.
				args.add("%" + keys[i] + "%");
			}

			if (is_category){
				// Parentheses keep the keyword group together behind the category condition.
				selectQuery +=  " AND (" + where + ")";
			}else{
				selectQuery +=  " WHERE " + where;
			}
		}

		// Order codes are 0 by id, 1 by name, 2 by price ascending and 3 by price descending; any
		// other value adds no ORDER BY and leaves row order to SQLite.
		if (order == 0){
			selectQuery += " ORDER BY " + KEY_MENU_ID + " ASC"; 
		}else if (order == 1){
			selectQuery += " ORDER BY " + KEY_MENU_NAME + " ASC";
		}else if (order == 2){
			selectQuery += " ORDER BY " + KEY_MENU_PRICE + " ASC";
		}else if (order == 3){
			selectQuery += " ORDER BY " + KEY_MENU_PRICE + " DESC";
		}

		SQLiteDatabase db = this.getReadableDatabase();
		// toArray with an empty array returns a String[] of exactly args.size() elements, which is
		// empty when no filter applies.
		Cursor cc = db.rawQuery(selectQuery, args.toArray(new String[0]));
		// looping through all rows and adding to list
		if (cc.moveToFirst()) {
			// Columns are looked up by name, so this loop does not depend on the column order in
			// CREATE_MENU_TABLE; position, popularity and the added and edited dates are not
			// copied into the model.
			do {
				ItemModel item = new ItemModel();
				item.setMenuId(cc.getInt(cc.getColumnIndex(KEY_MENU_ID)));
				item.setName(cc.getString(cc.getColumnIndex(KEY_MENU_NAME)));
				item.setDescription(cc.getString(cc.getColumnIndex(KEY_MENU_DESCRIPTION)));
				item.setPrice(cc.getInt(cc.getColumnIndex(KEY_MENU_PRICE)));
				item.setCost_of_good(cc.getString(cc.getColumnIndex(KEY_MENU_PRICE_OF_GOOD)));
				item.setPromoPrice(cc.getInt(cc.getColumnIndex(KEY_MENU_PROMO_PRICE)));
				item.setCategory(cc.getString(cc.getColumnIndex(KEY_MENU_CATEGORY)));
				item.setPrintStatus(cc.getString(cc.getColumnIndex(KEY_MENU_STATUS_PRINT)));

				item.setPromoId(cc.getString(cc.getColumnIndex(KEY_MENU_PROMO_ID)));
				item.setPathPhoto(cc.getString(cc.getColumnIndex(KEY_MENU_PHOTO)));
				item.setDescription(cc.getString(cc.getColumnIndex(KEY_MENU_DESCRIPTION)));

				item.setDatePromoEnd(cc.getString(cc.getColumnIndex(KEY_MENU_DATE_PROMO_END)));
				item.setDatePromoStart(cc.getString(cc.getColumnIndex(KEY_MENU_DATE_PROMO_START)));
				item.setTimePromoStart(cc.getString(cc.getColumnIndex(KEY_MENU_TIME_PROMO_START)));
				item.setTimePromoEnd(cc.getString(cc.getColumnIndex(KEY_MENU_TIME_PROMO_END)));

				item.setPromoStatus(cc.getString(cc.getColumnIndex(KEY_MENU_STATUS_PROMO)));

				item.setStatus(cc.getString(cc.getColumnIndex(KEY_MENU_AVAILABILITY)));


				// Adding item to list
				itemList.add(item);
			} while (cc.moveToNext());

		}
		cc.close();

		return itemList;
	}

	/**
	 * Builds a full menu row from the model and writes it in one statement.
	 */
	public void addItem(ItemModel item){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// menu_id is the INTEGER PRIMARY KEY, so it becomes the rowid; a row with an id that
		// already exists is replaced by the new values.
		values.put(KEY_MENU_ID, item.getMenuId());
		values.put(KEY_MENU_PRICE_OF_GOOD, item.getCost_of_good());
		values.put(KEY_MENU_NAME, item.getName());
		values.put(KEY_MENU_PRICE, item.getPrice());
		values.put(KEY_MENU_PROMO_ID, item.getPromoId());
		values.put(KEY_MENU_DESCRIPTION, item.getDescription());
		values.put(KEY_MENU_STATUS_PRINT, item.getPrintStatus());
		values.put(KEY_MENU_PROMO_PRICE, item.getPromoPrice());
		values.put(KEY_MENU_PHOTO, item.getPathPhoto());

		values.put(KEY_MENU_STATUS_PRINT, item.getPrintStatus());
		values.put(KEY_MENU_STATUS_PROMO, item.getPromoStatus());
		values.put(KEY_MENU_CATEGORY, item.getCategory());
		values.put(KEY_MENU_AVAILABILITY, item.getStatus());
		// Position, popularity and the two date columns are not taken from the model, so every
		// write, including the replacement of an existing id, resets them to 0 and empty strings.
		values.put(KEY_MENU_POSITION, 0);
		values.put(KEY_MENU_POPULARITY, 0);
		values.put(KEY_MENU_DATE_ADDED, "");
		values.put(KEY_MENU_DATE_EDIT, "");

		values.put(KEY_MENU_DATE_PROMO_START, item.getDatePromoStart());
		values.put(KEY_MENU_DATE_PROMO_END, item.getDatePromoEnd());
		values.put(KEY_MENU_TIME_PROMO_START, item.getTimePromoStart());
		values.put(KEY_MENU_TIME_PROMO_END, item.getTimePromoEnd());
		// Inserting Row
		db.insertWithOnConflict(TABLE_MENU, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// This closes the helper's shared connection; the next getReadableDatabase or
		// getWritableDatabase call reopens it.
		db.close(); // Closing database connection
	}

}
