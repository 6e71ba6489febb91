/*
 * Keeps the app's small settings and session values in one private SharedPreferences file,
 * SpeedSalesSP. These include cart state, the login password, version, tax, service and discount
 * strings, printer method, last menu update, and strings stored under keys chosen by the caller.
 * All reads and writes go through one pref and one editor made in the constructor, so any instance
 * reads the same file. Setters commit synchronously, and each getter falls back to a fixed default
 * when its key is absent.
 */
package com.weldevik.speedid.speedSales.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionSpeedSales {
    
    // Shared Preferences
    final SharedPreferences pref;
	 
    // Editor for Shared preferences
    final SharedPreferences.Editor editor;
     
    // Context
    final Context _context;
     
    // Shared pref mode
    final int PRIVATE_MODE = 0;
    
    // Sharedpref file name
    private static final String PREF_NAME = "SpeedSalesSP";

    /**
     * These strings are the names stored in the file; renaming one makes the existing value
     * unreachable, and it then reads as its getter's default.
     */
    private static final String CART_ITEMS = "cart_items";
    private static final String EMPTY_RESTO = "empty_resto";
    private static final String PASSWORD = "password";
    private static final String KEY_VERSION = "version";
    private static final String KEY_IS_RESTO = "isAdmin";
    private static final String KEY_IS_CART_EMPTY = "isCartEmpty";
    private static final String KEY_IS_ALLOW_EDIT = "isAllowEdit";
    
    private static final String KEY_TAX = "tax";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_DISC = "disc";
    private static final String KEY_LAST_MENU_UPDATE = "last_menu_update";
    
    /**
     * Public so other classes can pass them to the generic save and get methods.
     */
    public static final String KEY_CUST_SHOP_IS_ADDED = "customerShopCount";
    public static final String CACHE_SHOP = "req_getListShop_cus";
    public static final String CACHE_ORDER = "req_getListBooking_ssales";
    private static final String KEY_IS_ORDER_NOTIF_ON = "isNotifOn";

    // printer method
    private static final String KEY_PRINTER_METHOD = "printer_method";

    public SessionSpeedSales(Context context){
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // Applying an editor with no pending changes writes nothing; later edits are saved by each
        // setter's own commit.
        editor.apply();
    }

    // String 
    public void saveString(String key, String value){
        // The editor is shared by all setters, so commit also writes any puts still pending on it;
        // commit blocks the calling thread until the file is written.
        this.editor.putString(key, value);
        this.editor.commit();
    }

      public String getString(String key){
        return pref.getString(key, "");
    }
    
    // Integer
    public void saveInt(String key, int value){
        this.editor.putInt(key, value);
        this.editor.commit();
    }

      public int getInt(String key){
        return pref.getInt(key, 0);
    }

    // boolean
    public void saveBool(String key, boolean value){
        this.editor.putBoolean(key, value);
        this.editor.commit();
    }

    public boolean getBool(String key){
        return pref.getBoolean(key, false);
    }

    //////////////////////////////////////////////////////
    public boolean isEmptyMyResto(){
        return pref.getBoolean(EMPTY_RESTO, false);
    }

    public void setEmptyMyResto(boolean value){
        this.editor.putBoolean(EMPTY_RESTO, value);
        this.editor.commit();
    }


    /** cart items **/
    public int getCartItems(){
        // The count is stored as a string and parsed on read; an absent key gives 0, but a
        // non-numeric string saved under cart_items through saveString would make parseInt throw
        // NumberFormatException.
        return Integer.parseInt(pref.getString(CART_ITEMS, "0"));
    }

    public void setCartItems(int value){
        this.editor.putString(CART_ITEMS, String.valueOf(value));
        this.editor.commit();
    }

    //////////////////////////////////////////////
    //login
    public String getPassword(){
        return pref.getString(PASSWORD, "");
    }

    public void setPassword(String value){
        this.editor.putString(PASSWORD, value);
        this.editor.commit();
    }

    //cart status
    // true -> empty, false -> not empty
    public boolean isCartEmpty(){
        // Defaults to true, so a fresh install or a cleared session reports an empty cart.
        return pref.getBoolean(KEY_IS_CART_EMPTY, true);
    }

    public void setCartEmpty(boolean value){
        this.editor.putBoolean(KEY_IS_CART_EMPTY, value);
        this.editor.commit();
    }

    public String getVersion(){
        return pref.getString(KEY_VERSION, "");
    }

    public void setVersion(String value){
        this.editor.putString(KEY_VERSION, value);
        this.editor.commit();
    }

      /**
       * The value comes first and the key second, the reverse of saveString, though both write the
       * same kind of entry.
       */
      public void saveData(String data, String KEY){
        this.editor.putString(KEY, data);
        this.editor.commit();
    }


    public String getData(String KEY){
        return pref.getString(KEY, "");
    }

    // printer method
    public int getPrintMethod(){
        // An unset printer method reads as 1, not 0.
        return pref.getInt(KEY_PRINTER_METHOD, 1);
    }

    public void savePrinterMethod(int value){
        this.editor.putInt(KEY_PRINTER_METHOD, value);
        this.editor.commit();
    }

    public boolean isNewToken(String KEY, String token){
        // An absent key reads as an empty string, so any non-empty token counts as new until it is
        // saved under that key.
        return (!token.equals(pref.getString(KEY, "")));
    }

    public String getLastMenuUpdate(){
        return pref.getString(KEY_LAST_MENU_UPDATE, "");
    }

    public void saveLastMenuUpdate(String data){
        this.editor.putString(KEY_LAST_MENU_UPDATE, data);
        this.editor.commit();
    }

    /**
     * Tax, service and discount are kept as strings and read as "0" when unset.
     */
    public String getTax(){
        return pref.getString(KEY_TAX, "0");
    }

    public void saveTax(String value){
        this.editor.putString(KEY_TAX, value);
        this.editor.commit();
    }


    public String getService(){
        return pref.getString(KEY_SERVICE, "0");
    }

    public void saveService(String value){
        this.editor.putString(KEY_SERVICE, value);
        this.editor.commit();
    }

    public String getDisc(){
        return pref.getString(KEY_DISC, "0");
    }

    public void setDisc(String value){
        this.editor.putString(KEY_DISC, value);
        this.editor.commit();
    }

     /**
     * Delete Session Data
     */
    public void deleteSession(){
        // Unlike the setters, this uses apply, which updates memory at once and writes the file in
        // the background.
        editor.clear();
        editor.apply();
    }
}
