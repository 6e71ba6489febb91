/*
 * Stores login state, cart values, tax, service and discount, a printer name and arbitrary cached
 * strings in one private SharedPreferences file named "SpeedRestoSpeedID". The constructor fetches
 * the preferences and a single Editor that every setter reuses. Each setter writes one key and
 * commits at once, so a later getter sees the value. Each getter returns a fixed fallback when its
 * key was never written, and deleteSession clears every key, after which the getters return those
 * fallbacks again.
 */
package com.weldevik.speedid.speedResto.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionResto {
    final SharedPreferences pref;
    /**
     * Kept for the object's whole life; every setter commits right after its put, so no staged
     * change lingers between calls.
     */
    final SharedPreferences.Editor editor;
    final Context _context;
    final int PRIVATE_MODE = Context.MODE_PRIVATE;

    private static final String PREF_NAME = "SpeedRestoSpeedID";
    private static final String KEY_IS_LOGGEDIN = "isLoggedIn";
    private static final String KEY_IS_ORDER_NOTIF_ON = "isNotifOn";
    /**
     * The key text is "isAdmin", but setAccountTipe stores a string under it, and isAdmin()
     * returns that string, or "user" when it is unset.
     */
    private static final String KEY_IS_RESTO = "isAdmin";
    private static final String KEY_IS_CART_EMPTY = "isCartEmpty";
    private static final String KEY_IS_ALLOW_EDIT = "isAllowEdit";
    private static final String KEY_VERSION = "version";
    private static final String CART_ITEMS = "cart_items";

    private static final String PASSWORD = "password";
    private static final String KEY_PRINTER_CASHIER = "printer_cashier";
    private static final String KEY_LAST_MENU_UPDATE = "last_menu_update";
    private static final String KEY_LAST_MEJA_UPDATE = "last_meja_update";
    private static final String KEY_TAX = "tax";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_DISC = "disc";
    private static final String EMPTY_RESTO = "empty_resto";

    /**
     * Public, non-final key names that other classes can pass to getData and saveData.
     */
    public static String CACHE_RESTO = "req_getListResto_cus";
    public static String CACHE_BOOKING = "req_getListBooking_customer";

    public SessionResto(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setEmptyMyResto(boolean empty){
        editor.putBoolean(EMPTY_RESTO, empty);
        editor.commit();
    }

    public boolean isEmptyMyResto(){
        return pref.getBoolean(EMPTY_RESTO,false);
    }

    public void setLogin(boolean isLoggedIn){
        editor.putBoolean(KEY_IS_LOGGEDIN,isLoggedIn);
        editor.commit();
    }

    public void setPassword(String password){
        editor.putString(PASSWORD,password);
        editor.commit();
    }

    /**
     * The count is stored as a string, so getCartItems parses it back.
     */
    public void setCartItems(int i){
        editor.putString(CART_ITEMS, String.valueOf(i));
        editor.commit();
    }

    /**
     * Returns 0 when nothing was stored; Integer.parseInt throws NumberFormatException if the
     * stored text is not an integer.
     */
    public int getCartItems(){
        return Integer.parseInt(pref.getString(CART_ITEMS,"0"));
    }

    public String getPassword(){
        return pref.getString(PASSWORD, "");
    }

    public void setAccountTipe(String admin){
        editor.putString(KEY_IS_RESTO, admin);
        editor.commit();
    }

    public void setOrderNotifOn(boolean value){
        editor.putBoolean(KEY_IS_ORDER_NOTIF_ON, value);
        editor.commit();
    }

    public void setCartEmpty(boolean value){
        editor.putBoolean(KEY_IS_CART_EMPTY,value);
        editor.commit();
    }

    public boolean isLoggedIn(){
        return pref.getBoolean(KEY_IS_LOGGEDIN,false);
    }

    public boolean isOrderNotifOn(){
        // Notifications count as on until they are turned off, just as the cart counts as empty
        // until isCartEmpty's key is set.
        return pref.getBoolean(KEY_IS_ORDER_NOTIF_ON,true);
    }

    public boolean isAllowEdit(){
        return pref.getBoolean(KEY_IS_ALLOW_EDIT,false);
    }

    public String isAdmin(){
        return pref.getString(KEY_IS_RESTO,"user");
    }

    public boolean isCartEmpty(){
        return pref.getBoolean(KEY_IS_CART_EMPTY,true);
    }

    public void setCashierPrinter(String printerName){
        editor.putString(KEY_PRINTER_CASHIER, printerName);
        editor.commit();
    }

    public void setAllowEdit(boolean b){
        editor.putBoolean(KEY_IS_ALLOW_EDIT, b);
        editor.commit();
    }

    public String getLastMenuUpdate(){
        return pref.getString(KEY_LAST_MENU_UPDATE, "");
    }

    public void saveLastMenuUpdate(String time){
        editor.putString(KEY_LAST_MENU_UPDATE, time);
        editor.commit();
    }

    public String getLastMejaUpdate(){
        return pref.getString(KEY_LAST_MEJA_UPDATE, "");
    }

    public void saveLastMejaUpdate(String time){
        editor.putString(KEY_LAST_MEJA_UPDATE, time);
        editor.commit();
    }

    /**
     * Tax, service and discount are kept as strings that default to "0"; callers do any numeric
     * parsing.
     */
    public String getTax(){
        return pref.getString(KEY_TAX, "0");
    }

    public void saveTax(String tax){
        editor.putString(KEY_TAX, tax);
        editor.commit();
    }

    public String getService(){
        return pref.getString(KEY_SERVICE, "0");
    }

    public void saveService(String service){
        editor.putString(KEY_SERVICE, service);
        editor.commit();
    }

    public String getDisc(){
        return pref.getString(KEY_DISC, "0");
    }

    public void setDisc(String disc){
        editor.putString(KEY_DISC, disc);
        editor.commit();
    }

    public String getPrinterCashierName(){
        return pref.getString(KEY_PRINTER_CASHIER, "");
    }

    public void setVersion(String version){
        editor.putString(KEY_VERSION,version);
        editor.commit();
    }

    public String getVersion(){
        return pref.getString(KEY_VERSION,"");
    }

    /**
     * Access by a key the caller chooses; a key equal to one of the constants above reads or
     * overwrites that setting.
     */
    public String getData(String key){
        return pref.getString(key, "");
    }

    public void saveData(String data, String key){
        editor.putString(key, data);
        editor.commit();
    }

    /**
     * apply writes to disk asynchronously, unlike the commit used by the setters, but it clears
     * the in-memory preferences at once, so getters called right after return their defaults.
     */
    public void deleteSession(){
        editor.clear();
        editor.apply();
    }
}
