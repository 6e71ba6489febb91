/*
 * Wraps one SharedPreferences file behind typed getters and setters, and defines the string keys
 * that other code stores under. The file is "userProfile" unless the two-argument constructor
 * names another. Every setter writes through the single Editor created in the constructor and then
 * calls apply, so readers of the same file see the change at once while the disk write happens in
 * the background. The suffix overloads join key and suffix into one key, and getAllPref and
 * saveAllPref read and write the user profile fields as a group.
 */
package com.weldevik.speedid.modul;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPref {
    private final SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every write of this instance; because each setter applies right
     * after its put, no edit is left pending between calls.
     */
    private final SharedPreferences.Editor sharedEditor;
    /**
     * File name used by the one-argument constructor.
     */
    private static final String SP_ID = "userProfile";

    /**
     * The file holds these string values, not the field names, so changing a value here leaves
     * data saved under the old key unreachable through the new one.
     */
    public static String
            OCCUPATION_LIST = "occupation_list",
            LIFE_STATUS_LIST = "life_status_list",
            RELIGION_LIST = "religion_list",
            CITIZEN_STATUS_LIST = "citizen_sts_list",
            CITIZEN_STATUS_INT_TMP = "citizen_sts_int_tmp",
            FAMILY_STATUS_LIST = "family_status_list",
            PHONE_TMP = "phone_tmp",
            OTP_LAST_CHECK = "otp_last_check",
            OPT_CHECK = "otp_check",
            BANNER_DATA = "banner_data2",
            BANNER_EXPIRED = "banner_lastDate2",
            KAB_LATITUDE = "living_latitude",
            KAB_LONGITUDE = "living_longitude",
            VERSION_NAME = "version_name",
            VERSION_BUILD_ID = "version_build_id",

    //saved data

    TAG_NIK = "_ktp",
            TAG_KK = "kk",
            TAG_STATUS_KK = "status_kk",
            TAG_EMAIL = "_email",
            TAG_TELEPON = "_telepon",
            TAG_WA = "_wa",
            TAG_GENDER = "_jk",
            TAG_TEMPAT_LAHIR = "_tmptLahir",
            TAG_TGL_LAHIR = "_tglLahir",
            TAG_KOTA = "_kota",
            TAG_ADDRESS = "alamat",
            TAG_USERID = "_userID",
            TAG_USERNAME = "_nama",
            TAG_ID_SSALES = "id_ssales",
            TAG_ID_SRESTO = "id_sresto",
            TAG_LATITUDE = "_latitude",
            TAG_LONGITUDE = "_longitude",
            SMARTCITY_INFO = "smartcity_info",
            MARITAL_STATUS_LIST = "marital_list",
            INCOME_LIST = "income_list",
            CITIZEN_PURPOSES_LIST = "citizen_purposes_list",
            BLOOD_TYPE_LIST = "blood_type_list",
            LIVING_PROV_ID = "living_prov_id",
            LIVING_ADDRESS = "living_address",
            LIVING_PROV_NAME = "living_prov_name",
            LIVING_KAB_ID = "living_kab_id",
            LIVING_KAB_NAME = "living_kab_name",
            LIVING_COUNTRY_ID = "living_country_id",
            LIVING_COUNTRY_NAME = "living_country_name",
            TAG_RELIGION_ID = "_religion_id",
            TAG_RELIGION_NAME = "_religion_name",
            COVID19_1stLoad = "covid_1stload",
            COVID19_status = "covid_status",
            COVID19_search = "covid_search",
            COVID19_show = "covid_show",
            COVID19_info_eng = "covid_info_eng",
            COVID19_info_indo = "covid_info_indo",
            COVID19_info2_eng = "covid_info2_eng",
            COVID19_info2_indo = "covid_info2_indo",
            SPEEDCRM_LASTDATE = "speedCRM_date",
            SPEEDCRM_NEWDATA = "speedCRM_newData",
            SPEEDCRM_DATA = "speedCRM_data_125",
            SPEEDNEWS_LASTDATE = "speedNews_date",
            SPEEDNEWS_NEWDATA = "speedNews_newData",
            SPEEDNEWS_DATA = "speedNews_data_125",
            SCHOOL_LAST_STATUS = "school_last_status",
            SCHOOL_LAST_DATE = "school_lastdate",

    //shared pref identifier
    SHAREDPREF_BANNER = "cached_banner",
            SHAREDPREF_COVID19 = "cached_covid19",
            SHAREDPREF_APPS = "cached_open_app",
            SHAREDPREF_CRM = "cached_speedCRM",
            SHAREPREF_SPEEDNEWS="cached_speedNews",
            SHAREPREF_SPEEDQ="cached_speedq",


    //OpenAPP
    SPEED_TASK_INIT = "speed_task_init",
            TASK_JSA_TEMPLATE = "speed_task_jsa_template",


    //SpeedEDU
    SPEEDEDU_TIPS_JSA = "speededu_tips",
            SPEEDEDU_CATEGORY_JSA = "speededu_list",
            SPEEDEDU_KELAS_INT = "speededu_kelas_int",
            SPEEDEDU_SPEAKABLE_INT = "speededu_speakable_int",
            SPEEDEDU_CATEGORY_DATE = "speededu_date_category",
            SPEEDEDU_GUIDE_MENU = "speededu_guide_menu",

    //speedlocker
    SPEED_PARKING_USER_VEHICLE = "sparking_vehicles",


    //KTP
    TOKEN_FIREBASE = "token_tmp",
            TOKEN_REQUEST_URL = "token_request_url",
            DESA_ADAT_NAME = "desa_Adat_name",


    SPEEDID_MENU_SERVICES = "speedid_service_menu2",


    //WA TASK
    SPEEDTASK_USERNAME = "speedtask_username",
            SPEEDTASK_LOG_JSA = "speedtask_log_jsa",
            SPEEDTASK_SPEEDQ_JSO = "speedtask_speedq_jso",
            SPEEDTASK_USER_REPORT = "speedtask_user_report",
            SPEEDTASK_USER_REPORT_ID = "speedtask_user_report_id",


    //Tourism
    SPEEDTOURISM_LANGUAGE = "stourism_language",
            SPEEDTOURISM_DATE = "stourism_date",
            SPEEDTOURISM_HELP = "stourism_help",


    //Speed Services Menu

    SMETER_LAST_KATEGORI = "speedmeter_last_kategori",
            SPEEDMETER_DATA_VIEW = "speedmeter_data",


    //SpeedQ
    SPEEDQ_LAST_1STOFFICE_ID = "speedq_officeId",
            SPEEDQ_LAST_1STOFFICE_DATA = "speedq_officeData",
            SPEEDQ_LAST_KEYWORD = "speedq_last_keyword",
            SPEEDQ_LAST_OFFICE_SPINNER = "speedq_spinner_office",
            SPEEDQ_LAST_OFFICE_TYPE_DATA = "speedq_last_typeData",
            SPEEDQ_TICKET_COUNT_CACHED = "speedq_ticketCount",
            SPEEDQ_JENIS_EXPIRED = "speedq_jenisLast",
            SPEEDQ_LIST_JENIS_DATA = "speedq_jenisData",

    //speedq Temporary
    SPEEDQ_TMP_NIK_LIST = "speedq_tmp_nik_list1",
            SPEEDQ_TMP_NAME_LIST = "speedq_tmp_name_list1",
            SPEEDQ_TMP_STATIC_RECORD_DATA = "speedq_tmp_static_data_record1",
            SPEEDQ_TMP_ADDRESS_LIST = "speedq_tmp_address_list1",


    //speedsos
    SPEEDSOS_ADDPHOTO = "ssos_addphoto",


    //speedq guide
    SPEEDQ_GUIDE_FAV_MENU = "speedq_guide_fav_menu",
            GUIDE_ADD_FAVORITE = "guide_add_favorite",
            GUIDE_VIEW_FAVORITE = "guide_view_favorite";

    //wajahfikasi
    public static final String WAJAHFIKASI_STATUS = "wajahfikasi_sts";
    public static final String WAJAHFIKASI_MENU = "wajahfikasi_profile_menu";

    //SpeedNews notification
    public static String SPEED_NEWS_LAST_NOTIF="speedNewsLastNotifId";

    //Setting VoiceNotif
    public static String SETTING_VOICE_NOTIF = "voicenotif";


    public static final String JSA_COUNTRIES_DATA = "countries_list";
    public static final String JSA_PROVINCE_DATA = "provinces2_list";
    public static final String JSA_DISTRICT_DATA = "district_list";
    public static final String JSA_KECAMATAN_DATA = "kecamatan_list";
    public static final String JSA_DESA_DATA = "desa_list";
    /**
     * TAG_PHOTO and TAG_PHOTO_LOCAL are the keys written by savePhoto and savePhotoLocal.
     */
    public static String
            TAG_KECAMATAN_ID = "kecamatan_id",
            TAG_KECAMATAN_NAME = "kecamatan_name",
            TAG_DESA_ID = "desa_id",
            TAG_DESA_NAME = "desa_name",
            TAG_COUNTRY_ID = "country_id",
            TAG_COUNTRY_NAME = "country_name",
            TAG_ID_PROV = "id_prov",
            TAG_NAME_PROV = "prov_name",
            TAG_ID_DISTRICT = "id_dis",
            TAG_NAME_DISTRICT = "district_name",
            TAG_PHOTO = "_foto",
            TAG_PHOTO_LOCAL = "photo_local",
            TAG_NIK_NAME = "_nikname",
            TAG_NIK_ADDRESS = "_nikaddress",
            TAG_NIK_LATITUDE = "_niklat",
            TAG_NIK_LONGITUDE = "_niklongt";


    /**
     * Applying a fresh editor has no pending changes, so nothing is written.
     */
    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(SP_ID, Context.MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();
        sharedEditor.apply();
    }

    /**
     * sp_profile names a separate file. The key constants are shared across files but the values
     * are not, so the same key can hold different data in each file.
     */
    public SharedPref(Context context, String sp_profile) {
        sharedPreferences = context.getSharedPreferences(sp_profile, Context.MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();
        sharedEditor.apply();
    }

    public boolean isContain(String key) {
        return sharedPreferences.contains(key);
    }

    /**
     * Checks the combined key; for example, isContain(SPEEDEDU_KELAS_INT, "2") looks up
     * "speededu_kelas_int2".
     */
    public boolean isContain(String key, String suffix) {
        return sharedPreferences.contains(key + suffix);
    }

    public void setString(String key, String data) {
        sharedEditor.putString(key, data);
        sharedEditor.apply();
    }

    /**
     * Stores under key + suffix, so one constant can hold several entries told apart by their
     * suffix. The matching getter and isContain must be given the same suffix.
     */
    public void setString(String key, String suffix, String data) {
        sharedEditor.putString(key + suffix, data);
        sharedEditor.apply();
    }

    public void savePhoto(String data) {
        sharedEditor.putString(TAG_PHOTO, data);
        sharedEditor.apply();
    }

    public void savePhotoLocal(String data) {
        sharedEditor.putString(TAG_PHOTO_LOCAL, data);
        sharedEditor.apply();
    }

    public void setBoolean(String key, boolean data) {
        sharedEditor.putBoolean(key, data);
        sharedEditor.apply();
    }

    public void setInt(String key, int data) {
        sharedEditor.putInt(key, data);
        sharedEditor.apply();
    }

    /**
     * Mirrors the suffixed setString; getInt(key, suffix) reads the value back with a default of
     * 0.
     */
    public void setInt(String key, String suffix, int data) {
        sharedEditor.putInt(key + suffix, data);
        sharedEditor.apply();
    }

    /**
     * Missing keys are skipped without logging; a removal is logged and applied at once.
     */
    public void deleteKey(String key) {
        if (sharedPreferences.contains(key)) {
            Log.e("deleting", key);
            sharedEditor.remove(key);
            sharedEditor.apply();
        }
    }

    /**
     * Returns "" when the key is absent. A key holding a non-string value still makes getString
     * throw ClassCastException, because the contains check does not look at the type.
     */
    public String getString(String key) {
        return (sharedPreferences.contains(key) ? sharedPreferences.getString(key, "") : "");
    }

    /**
     * Has the same "" default as getString(key), but without the contains check.
     */
    public String getString(String key, String suffix) {
        return sharedPreferences.getString(key + suffix, "");
    }

    /**
     * Absent keys read as false, so an unset flag and one saved as false look the same.
     */
    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    /**
     * Absent keys read as 0; use getInt(key, default0) when 0 is a meaningful stored value.
     */
    public int getInt(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public int getInt(String key, int default0) {
        return sharedPreferences.getInt(key, default0);
    }

    public int getInt(String key, String suffix) {
        return sharedPreferences.getInt(key + suffix, 0);
    }

    /** The profile in the order its readers index it: userID, email, nama, telepon, foto, tmpt, tgl, jk, kota, fb, ig, wa, tw. */
    public String[] getAllPref() {
        // Each value comes from getString, so a missing field is "" rather than null; "_fb", "_ig"
        // and "_tw" are literal keys with no constant.
        String[] keys = {TAG_USERID, TAG_EMAIL, TAG_USERNAME, TAG_TELEPON, TAG_PHOTO, TAG_TEMPAT_LAHIR, TAG_TGL_LAHIR,
                TAG_GENDER, TAG_KOTA, "_fb", "_ig", TAG_WA, "_tw"};
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) values[i] = getString(keys[i]);
        return values;
    }

    /**
     * The parameter order differs from the index order of getAllPref: foto is the second argument
     * here but index 4 there. Email is not written here, so index 1 of getAllPref keeps whatever
     * was last stored under TAG_EMAIL.
     */
    public void saveAllPref(String userID, String foto, String nama, String tmpt, String tgl, String jk, String telepon,
                            String kota, String fb, String ig, String wa, String tw) {
        // All twelve puts go out in one apply, so readers never see only part of the profile
        // updated.
        sharedEditor.putString(TAG_USERID, userID).putString(TAG_PHOTO, foto).putString(TAG_USERNAME, nama)
                .putString(TAG_TEMPAT_LAHIR, tmpt).putString(TAG_TGL_LAHIR, tgl).putString(TAG_GENDER, jk)
                .putString(TAG_TELEPON, telepon).putString(TAG_KOTA, kota).putString("_fb", fb).putString("_ig", ig)
                .putString(TAG_WA, wa).putString("_tw", tw);
        sharedEditor.apply();
    }

    /**
     * Clears every key in this instance's file, not just the profile fields, including values
     * written through other SharedPref objects on the same file.
     */
    public void deleteSharedPref() {
        sharedEditor.clear();
        sharedEditor.apply();
    }
}
