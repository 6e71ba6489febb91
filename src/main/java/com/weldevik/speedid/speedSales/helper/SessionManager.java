/*
 * Stores this app's settings, cart state, cached responses and login values in one private
 * SharedPreferences file, read and written through typed getter and setter pairs. Every setter
 * goes through the single Editor made in the constructor, so a put followed by commit writes to
 * disk before returning. Each getter falls back to a fixed default when its key has never been
 * written. deleteSession wipes every key in the file, including entries stored under the public
 * cache keys and any arbitrary keys passed to saveString, saveInt or saveBool.
 */
package com.weldevik.speedid.speedSales.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    public static final String CACHE_SHOP = "req_getListShop_cus";
    public static final String CACHE_ORDER = "req_getListBooking_ssales";
    public static final String KEY_CUST_SHOP_IS_ADDED = "customerShopCount";
    private static final String PREF_NAME = "SpeedSalesSP";

    private static final String KEY_IS_RESTO = "isAdmin";
    private static final String PASSWORD = "password";
    private static final String CART_ITEMS = "cart_items";
    private static final String KEY_IS_CART_EMPTY = "isCartEmpty";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PRINTER_METHOD = "printer_method";
    private static final String KEY_IS_ORDER_NOTIF_ON = "isNotifOn";
    private static final String KEY_LAST_MENU_UPDATE = "last_menu_update";
    private static final String KEY_TAX = "tax";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_DISC = "disc";
    private static final String KEY_IS_ALLOW_EDIT = "isAllowEdit";
    private static final String EMPTY_RESTO = "empty_resto";


    /**
     * All getters read from this instance, and all setters share the one editor, so writes made by
     * one method are seen by the next read on the same file.
     */
    final SharedPreferences pref;
    final SharedPreferences.Editor editor;
    final Context _context;
    final int PRIVATE_MODE = 0;
    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        this._context = context;
        this.pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        this.editor = pref.edit();
        this.editor.apply();
    }

    public void saveString(String key, String val) {
        editor.putString(key, val);
        editor.commit();
    }

    /**
     * Unset keys come back as an empty string, never null, so callers can call string methods on
     * the result without a null check.
     */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void saveInt(String key, int val) {
        editor.putInt(key, val);
        editor.commit();
    }

    public int getInt(String key) {
        return pref.getInt(key, 0);
    }

    public void saveBool(String key, boolean val) {
        editor.putBoolean(key, val);
        editor.commit();
    }

    public boolean getBool(String key) {
        return pref.getBoolean(key, false);
    }

    public boolean isEmptyMyResto() {
        return pref.getBoolean(EMPTY_RESTO, false);
    }

    public void setEmptyMyResto(boolean isEmpty) {
        editor.putBoolean(EMPTY_RESTO, isEmpty);
        editor.commit();
    }

    /**
     * The count is stored as a string and parsed back here; an unset key gives 0, and a stored
     * value that is not a whole number makes Integer.parseInt throw NumberFormatException.
     */
    public int getCartItems() {
        return Integer.parseInt(pref.getString(CART_ITEMS, "0"));
    }

    public void setCartItems(int cartItems) {
        editor.putString(CART_ITEMS, String.valueOf(cartItems));
        editor.commit();
    }

    public String getPassword() {
        return pref.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        editor.putString(PASSWORD, password);
        editor.commit();
    }

    /**
     * The stored flag means empty, so the result is inverted; because the default is true, a cart
     * that was never set reports false here.
     */
    public boolean isCart() {
        return !pref.getBoolean(KEY_IS_CART_EMPTY, true);
    }

    public void setCartEmpty(boolean isEmpty) {
        editor.putBoolean(KEY_IS_CART_EMPTY, isEmpty);
        editor.commit();
    }

    public String getVersion() {
        return pref.getString(KEY_VERSION, "");
    }

    public void setVersion(String transactionVersion) {
        editor.putString(KEY_VERSION, transactionVersion);
        editor.commit();
    }

    /**
     * The value comes first and the key second, the reverse of saveString; callers pass CACHE_SHOP
     * or CACHE_ORDER as the second argument.
     */
    public void saveData(String cache, String KEY_CACHE) {
        editor.putString(KEY_CACHE, cache);
        editor.commit();
    }

    public String getData(String KEY_CACHE) {
        return pref.getString(KEY_CACHE, "");
    }

    /**
     * Returns 1 until savePrinterMethod has stored another value.
     */
    public int getPrintMethod() {
        return pref.getInt(KEY_PRINTER_METHOD, 1);
    }

    public void savePrinterMethod(int i) {
        editor.putInt(KEY_PRINTER_METHOD, i);
        editor.commit();
    }

    /**
     * Compares the token with the value stored under key: an unset key reads as empty, so any
     * non-empty token counts as new, and a null token throws NullPointerException.
     */
    public boolean isNewToken(String key, String token) {
        return !token.equals(pref.getString(key, ""));
    }

    public String getLastMenuUpdate() {
        return pref.getString(KEY_LAST_MENU_UPDATE, "");
    }

    public void saveLastMenuUpdate(String lastMenuUpdate) {
        editor.putString(KEY_LAST_MENU_UPDATE, lastMenuUpdate);
        editor.commit();
    }

    /**
     * Tax, service and discount are kept as strings and default to "0", so callers parsing them as
     * numbers get zero before anything is saved.
     */
    public String getTax() {
        return pref.getString(KEY_TAX, "0");
    }

    public void saveTax(String tax) {
        editor.putString(KEY_TAX, tax);
        editor.commit();
    }

    public String getService() {
        return pref.getString(KEY_SERVICE, "0");
    }

    public void saveService(String service) {
        editor.putString(KEY_SERVICE, service);
        editor.commit();
    }

    public String getDisc() {
        return pref.getString(KEY_DISC, "0");
    }

    public void setDisc(String disc) {
        editor.putString(KEY_DISC, disc);
        editor.commit();
    }

    /**
     * Uses apply rather than commit, so the file is cleared in the background, while reads through
     * this instance already see no keys.
     */
    public void deleteSession() {
        editor.clear();
        editor.apply();
    }
}
