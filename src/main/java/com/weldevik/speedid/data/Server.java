/*
 * Holds, as static string fields, the server endpoint addresses and key names the app reads. The
 * fields are built once, when the class is initialized. Most endpoints join one private base
 * string to a path, so editing a base retargets every field built from it. A few fields are full
 * literals that ignore the bases. Endpoints ending in a slash or in "?m=" are shaped so that text
 * a caller appends becomes the next path segment or the m parameter value. The TAG_ fields are
 * plain keys with no base, and the class has no methods.
 */
package com.weldevik.speedid.data;

public class Server {
    /**
     * Base for most endpoints. It ends in a slash, so every path joined to it starts without one:
     * joining "Get_Agama" gives the base followed directly by Get_Agama. It is final and set from
     * a literal, so each concatenation built on it below is a constant expression.
     */
    private static final String IP_ADRESS = "https://id2.appserver.example/";
    private static final String IP_ADRESS_LOCAL = "http://192.168.0.108:3000/";
    /**
     * Public base that holds the same host text as IP_ADRESS but without the trailing slash. Paths
     * joined to it (URL_IMAGE_BANNER, URL_SMETER_UPLOADPHOTO) supply their own leading slash, so
     * joining them to IP_ADRESS instead would give a double slash. The two are separate literals,
     * and editing one does not update the other.
     */
    public static final String IP = "https://id2.appserver.example";
    /**
     * Like IP, this base has no trailing slash, so URL_UPLOAD_PHOTO and URL_IMAGE_GALLERY begin
     * their paths with "/".
     */
    private static final String IP_ANTRI = "https://antri.appserver.example";
    /**
     * CRM base ending in "api/". Every URL_*_CRM field below adds a "v1/crm/..." path to it.
     */
    private static final String URL_BASE_CRM = "https://crm.appserver.example/api/";
    /**
     * Resto endpoints (the .php scripts) join this prefix. Storage folders and menu.php join
     * URL_MAIN_RESTO2, which is this prefix without its last path segment.
     */
    private static final String URL_MAIN_RESTO = "https://appserver.example/speedresto/version_1_3_5/";
    private static final String URL_MAIN_RESTO2 = "https://appserver.example/speedresto/";
    /**
     * Sales endpoints join this prefix, while storage folders join URL_MAIN_SALES2, the same text
     * without its last segment. URL_SSALES_PROMO_MENU rebuilds this prefix by hand from
     * URL_MAIN_SALES2.
     */
    private static final String URL_MAIN_SALES = "https://appserver.example/speedsale/_android_1.3.0/";
    private static final String URL_MAIN_SALES2 = "https://appserver.example/speedsale/";

    /**
     * The profile, family, property and document endpoints that follow all hang off IP_ADRESS.
     * GET_FAMILY_MEMBER_DETAIL, GET_BUSINESS_STATUS, GET_MY_PROPERTY and URL_MYDOCUMENT end in a
     * slash, so a caller's value lands as the next path segment.
     */
    public static final String REMOVE_FAMILY_PHOTO = IP_ADRESS + "Delete_Family_Photo";
    public static final String GET_INCOME_DATA = IP_ADRESS + "Get_Penghasilan_List";
    public static final String GET_FAMILY_MEMBER_DETAIL = IP_ADRESS + "Get_Data_Detail_Family/";
    public static final String ADD_FAMILY_PHOTO = IP_ADRESS + "Add_Family_Foto";
    public static final String FAMILY_DELETE_SELF = IP_ADRESS + "Family_Delete_Self";
    public static final String UPDATE_USER_FAMILY_DATA = IP_ADRESS + "Update_Data_Family";
    public static final String REQ_FAMILY_MEMBER_ACCEPT = IP_ADRESS + "Req_Family_Accept";
    public static final String REQ_FAMILY_MEMBER_DELETE = IP_ADRESS + "Req_Family_Delete";
    public static final String REQ_FAMILY_MEMBER_DECLINE = IP_ADRESS + "Req_Family_Decline";
    public static final String GET_BUSINESS_STATUS = IP_ADRESS + "Get_Bisnis_Status/";
    public static final String DELETE_FAMILY_MEMBER = IP_ADRESS + "Family_Delete";
    public static final String ADD_BUSINESS_STATUS = IP_ADRESS + "Update_Bisnis_Status";
    public static final String GET_DATA_FAMILY = IP_ADRESS + "Get_Data_Family";
    public static final String REMOVE_HOUSE_PHOTO = IP_ADRESS + "Delete_Family_House";
    public static final String ADD_HOUSE_PHOTO = IP_ADRESS + "Add_Family_House";
    public static final String ADD_MY_PROPERTY = IP_ADRESS + "Add_My_Property";
    public static final String GET_MY_PROPERTY = IP_ADRESS + "Get_My_Property/";
    public static final String DELETE_MY_PROPERTY = IP_ADRESS + "Delete_My_Property";
    public static final String UPDATE_MY_PROPERTY = IP_ADRESS + "Update_My_Property";
    public static final String UPDATE_IMG_PROPERTY = IP_ADRESS + "Update_Foto_My_Property";
    public static final String ADD_IMAGE_SOS = IP_ADRESS + "add_image_sos";
    public static final String DELETE_DOC_ITEM = IP_ADRESS + "Delete_My_Document";
    public static final String URL_MYDOCUMENT = IP_ADRESS + "Get_My_Document/";
    public static final String URL_ADD_DOC = IP_ADRESS + "Add_My_Document";
    public static final String GET_LIFE_STATUS = IP_ADRESS +"Get_Life_Status";
    public static final String GET_FAMILY_STATUS = IP_ADRESS +"Get_Family_Status";
    public static final String GET_DATA_PROFILE = IP_ADRESS +"Get_Data_Profile";
    public static final String GET_MARITAL_STATUS = IP_ADRESS +"Get_Marital_Status";
    public static final String GET_DATA_CITIZEN = IP_ADRESS +"Get_Data_Citizen";
    public static final String GET_RELIGION = IP_ADRESS +"Get_Agama";
    public static final String UPDATE_PROFILE = IP_ADRESS +"Update_Profile";
    public static final String GET_CITIZEN_STATUS = IP_ADRESS +"Get_Citizen_Status";
    public static final String UPDATE_CITIZEN_STATUS = IP_ADRESS +"Update_Citizen_Status";
    public static final String GET_DESA_ADAT_SEARCH = IP_ADRESS+"Get_Data_Desa_Adat";
    /**
     * Not final, so any code can reassign it at run time, and every later reader sees the new
     * text. The same holds for GET_SPEEDID_MENU_SERVICES, URL_OTP_CHECK, URL_STOURISM_HELP and the
     * non-final resto and sales fields.
     */
    public static String UPDATE_OTP = IP_ADRESS +"UpdateVerifyUser";
    public static final String VERIVY_USER_ACCOUNT = IP_ADRESS +"Verify_User_Task";
    public static final String VERIVY_SPEEDQ_ACCOUNT = IP_ADRESS +"Verify_User_SpeedQ";
    public static final String GET_CUSTOMER_CONNECT = IP_ADRESS +"Get_List_Customer_Connect/";
    public static final String GET_CITIZEN_PURPOSES = IP_ADRESS + "Get_Arrival_Purpose";
    //--------task-----------//
    public static final String TASK_GET_TEMPLATE = IP_ADRESS + "Get_Kategori_Task";
    /**
     * Task endpoints on IP_ADRESS. SPEEDTASK_LOAD_REPORT and SPEEDTASK_GET_OFFICE_PARAM end in a
     * slash for an appended segment; the rest are used as they stand.
     */
    public static final String SPEEDTASK_SEND_REPORT = IP_ADRESS + "Upload_Report_Task";
    public static final String SPEEDTASK_LOAD_REPORT = IP_ADRESS + "Get_Report_Task/";
    public static final String SPEEDTASK_INIT_IKLAN = IP_ADRESS + "Log_Masuk_SpeedTask";
    public static final String SPEEDTASK_GET_OFFICE_PARAM = IP_ADRESS + "Get_Profile_Site/";
    public static final String SPEEDTASK_TEMPLATE_TRACKER = IP_ADRESS + "Log_Template_Task";
    public static final String SPEEDTASK_ADD_RATING = IP_ADRESS + "Add_Rating_Task";
    public static final String SPEEDTASK_AI_TASK = IP_ADRESS + "AI_Task";

    public static String GET_SPEEDID_MENU_SERVICES = IP_ADRESS+"Get_Layanan_SpeedID2";
    public static final String GET_USER_SOSMED = IP_ADRESS+"Get_Data_Sosmed";
    public static final String UPDATE_SOSMED = IP_ADRESS+"Update_Sosmed";
    public static final String GET_URL_PAYMENT = IP_ADRESS+"Get_payment_url";
    /**
     * URL_DELETE_IMAGE, BOOKINGDATE_LIST, UP_IMG2 and URL_IMAGE end in a slash, so text appended
     * by a caller becomes a path segment directly under IP_ADRESS.
     */
    public static final String URL_DELETE_IMAGE = IP_ADRESS + "canceldel/";
    public static final String GET_PROFILE_HOME_DATA = IP_ADRESS + "Get_Data_Mini_Profile";
    public static final String BOOKINGDATE_LIST = IP_ADRESS +"list_book/";
    public static final String URL_CALL_NOTIF = IP_ADRESS +"Call_To_Kiosk";
    public static final String UP_IMG2 = IP_ADRESS +"up_img2/";
    public static final String URL_IMAGE = IP_ADRESS + "profile/";

    /**
     * Key names, not URLs: no base is joined, and the string value is the key itself. Renaming the
     * field is harmless, but editing the string changes the key.
     */
    public final static String TAG_siteID = "_siteID";
    public final static String TAG_spotID = "_spotID";

    /**
     * Queue endpoints. URL_LIST_JENIS, URL_LIST_ANTRE, URL_SEARCH_ANTREAN, URL_HISTORY_ANTRE_POST,
     * URL_GET_HISTORY_ANTRE_RECORD, URL_GET_PHOTO_BY_ID, URL_CANCEL_BOOK, URL_CHECKIN_OFFICE and
     * URL_COVID_CHECK end in a slash for an appended segment.
     */
    public static final String URL_LIST_JENIS = IP_ADRESS +"list_jenis_site/";
    public static final String URL_ADD_ANTRE = IP_ADRESS+"add_antre3";
    public static final String URL_LIST_ANTRE = IP_ADRESS + "antrean/";
    public static final String URL_SEARCH_ANTREAN = IP_ADRESS + "search_antrean/";
    public static final String URL_HISTORY_ANTRE_POST = IP_ADRESS + "history_antrean_post_2/";
    public static final String URL_GET_HISTORY_ANTRE_RECORD = IP_ADRESS + "getHistoryAn/";
    public static final String URL_GET_PHOTO_BY_ID = IP_ADRESS + "getfoto_an/";
    public static final String URL_ESTIMASITIME = IP_ADRESS + "next_estimasi";
    public static final String URL_SELECT_TICKET = IP_ADRESS + "select_ticket";
    public static final String URL_TICKET_COUNT = IP_ADRESS + "sisa_tiket";
    public static final String URL_CANCEL_BOOK = IP_ADRESS + "cancel_book/";
    public static final String URL_SCAN_MAIN = IP_ADRESS + "scan_utama_q";
    public static final String URL_CHECKIN_OFFICE = IP_ADRESS + "scan_check/";
    public static final String URL_COVID_CHECK = IP_ADRESS + "status_covid/";
    public static final String URL_NOLINK = IP_ADRESS + "just_respon_true";

    public static final String URL_CHECK_VERSION = IP_ADRESS +"versi_android";
    /**
     * URL_POLLING_CRM and URL_CRM_DETAIL hold identical text, as do URL_CRM and URL_LIKE_CRM. They
     * are separate fields, so editing one leaves its twin unchanged.
     */
    public static final String URL_POLLING_CRM = URL_BASE_CRM +"v1/crm/message/";
    public static final String URL_CRM = URL_BASE_CRM +"v1/crm/message";
    public static final String URL_CRM_DETAIL = URL_BASE_CRM +"v1/crm/message/";
    public static final String URL_GET_NOTIF_CRM = URL_BASE_CRM +"v1/crm/unread_count";
    /**
     * Sits among the CRM fields but is built on IP_ADRESS, not URL_BASE_CRM.
     */
    public static final String URL_ADD_TOKEN_NEW = IP_ADRESS +"add_token_new/";
    public static final String URL_LIKE_CRM = URL_BASE_CRM +"v1/crm/message";

    /**
     * More key strings. Their values mix forms with and without a leading underscore ("rating" and
     * "antreId" against "_nama" and "_ktp"), so copy the exact text when reusing a key.
     */
    public static final String TAG_rating = "rating";
    public static final String TAG_foto = "_foto";
    public static final String TAG_nama = "_nama";
    public static final String TAG_ktp = "_ktp";
    public static final String TAG_userID = "_userID";
    public static final String TAG_jk  = "_jk";
    public static final String TAG_tglLahir  = "_tglLahir";
    public static final String TAG_tmptLahir  = "_tmptLahir";
    public static final String TAG_telepon  = "_telepon";
    public static final String TAG_email  = "_email";
    public static final String TAG_pin  = "_pin";
    public static final String TAG_antreId  = "antreId";
    public static final String TAG_kota = "_kota";
    public static final String TAG_statusUser = "_statusUser";
    public static final String TAG_provID = "id_prov";
    public static final String TAG_idForm = "idForm";

    public static final String TAG_parking  = "parking";
    public static final String TAG_wa = "_wa";
    public static final String TAG_tw = "_tw";
    public static final String TAG_fb = "_fb";
    public static final String TAG_ig = "_ig";
    public static final String TAG_sreminder_set_daily  = "reminderdaily";
    public static final String TAG_sreminder_set_dailytime = "reminderdailytime";
    public static final String TAG_sreminder_list = "reminderlist";
    public static final String TAG_voicenotif = "voicenotif";

    public static final String TAG_citySupportMeter = "citySupportMeter";
    public static final String TAG_citySupportSOS = "citySupportSOS";
    public static final String TAG_message = "message";
    /**
     * Local-network base with no port and a trailing slash. IP_LOCAL, a few lines down, adds a
     * port and holds the same text as the private IP_ADRESS_LOCAL.
     */
    public static final String IP_LOCAL2 = "http://192.168.0.108/";
    public static final String TAG_languageApp = "appLanguage";

    public static final String IP_LOCAL = "http://192.168.0.108:3000/";
    public static final String FIREBASE_TOKEN = "fire_token";

    public static final String NOTIF_LAST_IDCRM = "notif_last_crm_id";
    public static final String URL_UPDATE_REGION = IP_ADRESS+"update_kab_front";
    /**
     * IPRESTO and IPSALES hold the same host text with no trailing slash. Neither feeds
     * URL_MAIN_RESTO or URL_MAIN_SALES, which carry their own literals.
     */
    public static final String IPRESTO = "https://appserver.example";
    public static final String IPSALES = "https://appserver.example";

    public static final String URL_LOGIN = IP_ADRESS + "login_new/";
    /**
     * Standalone literal on its own host, ending in a slash. It does not follow any base.
     */
    public static final String URL_EDU = "https://edu.appserver.example/";
    /**
     * Full literal on a local-network host with a port, independent of every base above.
     */
    public static final String URL_PAYMENT_MIDTRANS = "http://192.168.0.22:3000/api/pay";

    public static final String TAG_logined = "logined";
    public static final String TAG_ERROR = "error";

    /**
     * Notification, banner and parking-history endpoints on IP_ADRESS, used as they stand with no
     * trailing slash.
     */
    public static final String URL_GET_NOTIF = IP_ADRESS+"data_lonceng";
    public static final String URL_CHECKALLNOTIF = IP_ADRESS + "all_notif";
    public static final String URL_DATABANNER = IP_ADRESS + "info_terkini";
    /**
     * Built on IP_ANTRI, so the path carries its own leading slash.
     */
    public static final String URL_UPLOAD_PHOTO = IP_ANTRI + "/q/photoAntre.php";
    public static final String URL_GET_HISTORY_PARKING = IP_ADRESS + "his_my_kendaraan";

    /**
     * Account-check and favorite endpoints on IP_ADRESS.
     */
    public static final String URL_CEK_IDRESTO = IP_ADRESS+"cek_akun_resto";
    public static final String URL_CEK_IDSALES = IP_ADRESS+"cek_akun_sales";
    public static final String URL_ALLFAVORITES = IP_ADRESS + "all_favorite";
    public static final String URL_CEK_FAV = IP_ADRESS + "cek_favorite";
    //////////URL_RESTO //////////////////
    public static String URL_SSALES_GET_LIST_CUSTOMER = URL_MAIN_SALES+"getListRestoCustomer.php";
    public static String URL_SSALES_GET_LIST_CART = URL_MAIN_SALES+"getListCart.php";
    public static String URL_SSALES_DELETE_CART = URL_MAIN_SALES+"deleteCart.php";
    public static String URL_SSALES_DELETE_BOOKING = URL_MAIN_SALES+"deleteBooking.php";
    public static final String URL_SSALES_GET_LIST_BOOKING_CUSTOMER = URL_MAIN_SALES+"getListBookingCustomer.php";
    public static String URL_SSALES_GET_CATEGORY = URL_MAIN_SALES+"getCategory.php";
    public static String URL_SSALES_GET_LIST_MENU_DETAIL_BOOKING_CUSTOMER = URL_MAIN_SALES+"getListMenuDetailBookingCustomer.php";
    public static String URL_SSALES_GET_TAX_SERVICE_DISCOUNT = URL_MAIN_SALES + "getTaxServiceDisc.php";
    public static String URL_SSALES_GET_LIST_MENU_BY_CAT = URL_MAIN_SALES+"getListMenuByCategory.php";
    /**
     * Resolves to the URL_MAIN_SALES prefix followed by item.php?m=, so a caller appending 12 gets
     * a URL ending in item.php?m=12. Because it is typed out on URL_MAIN_SALES2, editing
     * URL_MAIN_SALES does not move it.
     */
    public static final String URL_SSALES_PROMO_MENU = URL_MAIN_SALES2+"_android_1.3.0/item.php?m=";

    /**
     * Sales menu-photo folders under URL_MAIN_SALES2. The plain, _m and _s folders differ only in
     * suffix, and each ends in a slash so a file name can be appended.
     */
    public static String URL_SSALES_PATH_PHOTO_MENU = URL_MAIN_SALES2+"storage/photo_menu/";
    public static String URL_SSALES_PATH_PHOTO_MENU_M = URL_MAIN_SALES2+"storage/photo_menu_m/";
    public static String URL_SSALES_PATH_PHOTO_MENU_S = URL_MAIN_SALES2+"storage/photo_menu_s/";
    public static final String URL_SSALES_GET_PROMO_LIST = URL_MAIN_SALES+"getFoodGameList.php";

    public static String URL_SSALES_SAVE_CART = URL_MAIN_SALES+"saveCart.php";
    public static String URL_SSALES_CREATE_BOOKING = URL_MAIN_SALES+"createBooking.php";


    /**
     * Gives the same prefix as URL_MAIN_RESTO, but builds it from URL_MAIN_RESTO2 plus a typed-out
     * segment, so editing URL_MAIN_RESTO alone leaves this field where it was.
     */
    public static String URL_ADD_RESTO_TO_CUSTOMER_DETAIL = URL_MAIN_RESTO2+"version_1_3_5/addRestoToCustomerDetail.php";
    /**
     * Same script name as the resto field above, under the sales prefix instead.
     */
    public static String URL_ADD_SHOP_TO_CUSTOMER_DETAIL = URL_MAIN_SALES+"addRestoToCustomerDetail.php";
    public static String URL_GET_LIST_SEARCH_SALES = URL_MAIN_SALES+"getListSearchResto.php";

    /**
     * Resto and sales shop-photo folders. Both use the storage/photo_resto_s/ path under their own
     * storage base.
     */
    public static String URL_PATH_PHOTO_RESTO = URL_MAIN_RESTO2+"storage/photo_resto_s/";
    public static String URL_PATH_PHOTO_SALES  = URL_MAIN_SALES2+"storage/photo_resto_s/";
    public static String URL_PATH_PHOTO_MENU = URL_MAIN_RESTO2+"storage/photo_menu/";
    public static String URL_PATH_PHOTO_MENU_M = URL_MAIN_RESTO2+"storage/photo_menu_m/";
    public static String URL_PATH_PHOTO_MENU_S = URL_MAIN_RESTO2+"storage/photo_menu_s/";
    /**
     * Hangs off URL_MAIN_RESTO2 rather than URL_MAIN_RESTO, and uses menu.php; the sales
     * counterpart uses item.php.
     */
    public static String URL_PROMO_MENU = URL_MAIN_RESTO2+"menu.php?m=";

    /**
     * Resto endpoints that mostly mirror the sales ones by file name. The category script differs:
     * getKategori.php here, getCategory.php on the sales side.
     */
    public static String URL_SAVE_CART = URL_MAIN_RESTO+"saveCart.php";
    public static String URL_CREATE_BOOKING = URL_MAIN_RESTO+"createBooking.php";
    public static String URL_DELETE_CART  = URL_MAIN_RESTO+"deleteCart.php";
    public static String URL_DELETE_BOOKING =  URL_MAIN_RESTO+"deleteBooking.php";
    public static final String URL_GET_LIST_BOOKING_CUSTOMER = URL_MAIN_RESTO+"getListBookingCustomer.php";
    public static final String URL_GET_FOOD_GAME_LIST = URL_MAIN_RESTO+"getFoodGameList.php";
    public static String URL_GET_CATEGORY =  URL_MAIN_RESTO+"getKategori.php";
    public static String URL_GET_LIST_CART =  URL_MAIN_RESTO+"getListCart.php";

    public static String URL_GET_LIST_RESTO_CUSTOMER =  URL_MAIN_RESTO+"getListRestoCustomer.php";
    public static String URL_GET_LIST_NEWEST_RESTO =  URL_MAIN_RESTO+"getListNewestResto.php";
    /**
     * Newest-shop list on the sales prefix, placed among the resto fields.
     */
    public static String URL_GET_LIST_NEWEST_SALES = URL_MAIN_SALES+"getListNewestResto.php";

    public static String URL_GET_LIST_SEARCH_RESTO = URL_MAIN_RESTO+"getListSearchResto.php";


    public static String URL_GET_LIST_MENU_DETAIL_BOOKING_CUSTOMER = URL_MAIN_RESTO+"getListMenuDetailBookingCustomer.php";
    public static String URL_GET_TAX_SERVICE_DISCOUNT =  URL_MAIN_RESTO+"getTaxServiceDisc.php";
    public static String URL_GET_LIST_MENU_BY_CAT =  URL_MAIN_RESTO+"getListMenuByCategory.php";
    public static String URL_GET_LIST_MENU =  URL_MAIN_RESTO+"getListMenu.php";
    public static String URL_DELETE_MY_RESTO = URL_MAIN_RESTO+"deleteMyResto.php";
    /**
     * Sales delete endpoint; it reuses the deleteMyResto.php script name under URL_MAIN_SALES.
     */
    public static String URL_DELETE_MY_SHOP = URL_MAIN_SALES+"deleteMyResto.php";
    ///////////////////////////////////////////////////////////////////////////
    public static String URL_STOURISM_HELP = IP_ADRESS + "Get_Tourism_Tips";
    /**
     * Ends in a slash for an appended segment. The order endpoints after it do not.
     */
    public static final String URL_DELETE_TOKEN = IP_ADRESS + "delete_token/";
    public static final String URL_ADD_ORDER_LIST = IP_ADRESS + "add_Sorder";
    public static final String URL_GET_ORDER_LIST = IP_ADRESS+"list_Sorder";
    public static final String URL_ORDER_HISTORY = IP_ADRESS +"history_SOrder";

    //////////////SOS////////////
    public static final String URL_SSOS_LIST = IP_ADRESS+"list_sos";
    public static final String URL_SSOS_ADD = IP_ADRESS+"add_sos";

    ///////////////////////////////////////////////////////////////////////////////
    public static final String URL_SEDU_GET_KELAS_KATEGORI = IP_ADRESS+"Get_Kelas_SpeedEdu";
    ////--------school--------
    public static final String URL_SCHOOL_REGISTER = IP_ADRESS+"Add_Member";

    ///////////////////////////////////////////////////////////////////////////////////
    ////--------Profile----------/
    public static final String URL_UP_WAJAHFIKASI = IP_ADRESS+"Add_Face_Recognition";
    public static final String URL_WAJAHFIKASI = IP_ADRESS+"Get_Face_Recognition_Status/";
    public static final String URL_PROFILE_SETTING = IP_ADRESS+"Get_Pengaturan_Profile";
    public static final String URL_UPDATE_SETTING = IP_ADRESS+"Update_Pengaturan_Profile";
    /**
     * URL_LIST_PROV ends in a slash and takes an appended segment; URL_LIST_CITY and URL_LIST_JOB
     * do not.
     */
    public static final String URL_LIST_PROV = IP_ADRESS+"list_prov/";
    public static final String URL_LIST_CITY = IP_ADRESS+"list_kab";
    public static final String URL_LIST_JOB = IP_ADRESS+"list_pekerjaan";
    ///////////////////SPOT///////////////////////////
    public static final String URL_SPOT_POST = IP_ADRESS+"list_spot_post/";
    public static final String URL_SPEEDMETER_LIST = IP_ADRESS +"Get_Kategori_SpeedMeter";

    public static final String URL_NONAKTIF_USER = IP_ADRESS +"Nonaktifkan_User";

    //KENDARAAN///
    public static final String URL_ADD_VEHICLE = IP_ADRESS + "add_kendaraan";
    public static final String URL_LIST_VEHICLE = IP_ADRESS + "list_kendaraan";
    public static final String URL_EDIT_VEHICLE = IP_ADRESS + "update_kendaraan";
    public static final String URL_DELETE_VEHICLE= IP_ADRESS + "hapus_kendaraan";
    public static final String URL_GET_SPOT_PARKING = IP_ADRESS + "get_list_spot_kendaraan";
    public static final String URL_STORAGE_VEHICLE = IP_ADRESS + "storage/vehicle_m/";
    public static final String URL_VEHICLE_PHOTO = IP_ADRESS +"parking/photoKendaraan.php";

    ///ABSENSI///////////////
    public static final String URL_ABSENSI_MAIN = IP_ADRESS+"Absensi";
    /**
     * URL_GET_MYID and URL_GENERATE_CODE hold identical text. URL_DELETE_CODE uses a different
     * path, and all three end in a slash.
     */
    public static final String URL_GET_MYID = IP_ADRESS + "genuniq/";
    public static final String URL_DELETE_CODE = IP_ADRESS + "deluniq/";
    public static final String URL_GENERATE_CODE = IP_ADRESS +"genuniq/";

    /**
     * Image folders on the two slash-less bases, so each path begins with "/".
     */
    public static final String URL_IMAGE_GALLERY = IP_ANTRI + "/storage/gallery/";
    public static final String URL_IMAGE_BANNER = IP + "/storage/terkini/";

    /**
     * Standalone literal on its own host, not tied to any base.
     */
    public static final String URL_TOUR = "https://tourism.appserver.example/check/";
    ///SMETER////
    public static final String URL_SMETER_ADD = IP_ADRESS+"add_meter";
    public static final String URL_SMETER_LIST = IP_ADRESS+"list_meter";
    public static final String URL_SMETER_DELETE = IP_ADRESS+"delete_meter";
    /**
     * Built on IP with a leading slash. It gives the same text as IP_ADRESS joined to
     * "id/photoMeter.php", as long as the two bases keep matching.
     */
    public static final String URL_SMETER_UPLOADPHOTO = IP+"/id/photoMeter.php";
    public static final String URL_ADD_RATE_REPORT = IP_ADRESS+"beri_rate_report";
    public static final String URL_GET_NEWS = IP_ADRESS +"list_berita";
    public static final String URL_GET_DETAIL_NEWS = IP_ADRESS + "data_berita";
    //Promp Popup//
    public static final String URL_SMART_CITY_POPUP = IP_ADRESS + "Get_City_Icon/";

    public static final String URL_DATA_NEGARA = IP_ADRESS + "Get_Data_Negara/";
    public static final String URL_DATA_SITE = IP_ADRESS +"data_site";
    public static final String URL_LIST_KECAMATAN = IP_ADRESS+"Get_Data_Kecamatan";
    public static final String URL_LIST_DESA = IP_ADRESS+"Get_Data_Desa";

    /////////Report Aplication
    public static final String URL_UPLOAD_PHOTO_REPORT =  "https://smartcitypanel.appserver.example/report/up_photo.php";
    public static final String URL_DELETE_IMG_REPORT = IP_ADRESS+"delete_img_report";
    public static final String URL_LIST_GET_REPORT = IP_ADRESS + "list_report";
    public static final String URL_ADD_REPORT = IP_ADRESS+"add_report";
    public static final String URL_LIKE_REPORT = IP_ADRESS+"like_report";
    public static final String URL_GET_DETAIL_REPORT = IP_ADRESS+"data_report";

    //////////Info News Aplication
    public static final String URL_VOTE_NEWS = IP_ADRESS+"beri_respon_berita";
    public static final String URL_LIKE_NEWS = IP_ADRESS+"like_berita";

    public static String URL_OTP_CHECK = IP_ADRESS +"cek_otp/";
    
    /**
     * Ends in a slash for an appended segment. URL_GET_GALLERY_COUNTER is used as it stands.
     */
    public static final String URL_ADD_RATING = IP_ADRESS+"add_rating/";
    public static final String URL_GET_GALLERY_COUNTER = IP_ADRESS+ "Get_Gallery_Counter";
    /**
     * Typed out as a full literal that repeats IP_ADRESS's text before Get_Darah. Changing
     * IP_ADRESS does not change this field.
     */
    public static final String URL_LIST_BLOOD_TYPE = "https://id2.appserver.example/Get_Darah";
}
