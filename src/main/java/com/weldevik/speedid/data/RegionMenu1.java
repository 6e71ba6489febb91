/*
 * Drives a cascading region picker with five levels: country, province, district (kab), kecamatan
 * and desa. Each level's list is fetched from a remote service through StringRequestMethod, mostly
 * cached as a JSON array string in SharedPref, parsed into parallel name and id arrays, and shown
 * in a single-choice dialog. The chosen position, id and name are kept in fields. Picking a
 * different id at one level resets every level below it. The get*Name methods work the other way,
 * mapping a stored id back to its name. All results arrive through callbacks after the request
 * completes, and each position lookup must run after the matching populate call has filled its
 * arrays.
 */
package com.weldevik.speedid.data;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.SimpleMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionMenu1 {
    String[] countryData = {"Indonesia"};
    /**
     * Parallel arrays: entry i of countriesStr is the display name for the id in entry i of
     * countriesIDList. Both are replaced together by populateCountries, so they stay
     * index-aligned.
     */
    String[] countriesStr = {};
    String[] countriesIDList = {};
    /**
     * Province names and ids, index-aligned. They are filled by populateProvince or
     * getProvinceData, and read by showDialogProv and getProvinceName.
     */
    String[] provincesStr = {};
    String[] provincesIDList = {};
    /**
     * District names and ids. populateDistrict fills both arrays. getDistrictData fills only
     * districtsStr and the districts list, and the district dialog takes its ids from that list
     * rather than from districtsIDList.
     */
    String[] districtsStr = {};
    String[] districtsIDList = {};
    /**
     * Kecamatan names and ids, filled by populateKecamatan and indexed by the position the user
     * taps in showDialogKecamatan.
     */
    String[] kecamatanStr = {};
    String[] kecamatanIDList = {};
    /**
     * Desa names and ids, filled by populateDesa and indexed by the tapped position in
     * showDialogDesa.
     */
    String[] desaStr = {};
    String[] desaIDList = {};

    /**
     * getProvinceData appends to this list on each successful response. Only resetProvince clears
     * it.
     */
    private final List<CityModel> provinces = new ArrayList<>();
    /**
     * Full district rows, including logo, in dialog order. showDialogDistrict reads id, name and
     * logo from here by the tapped position. getDistrictData clears and refills it.
     */
    private final List<CityModel> districts = new ArrayList<>();
    /**
     * Position fields hold an index into the matching name array, with -1 meaning none.
     * countryCheck starts at 0, so the country chooser is first opened with the first entry as the
     * selected position.
     */
    int countryCheck = 0;
    int countryID = 0;
    int provinceCheck = -1;
    int districtCheck = -1;
    /**
     * For the ids, -1 means unset. The guards in selectDistrict, selectKecamatan, selectDesa and
     * the getJSA* fetchers treat both -1 and 0 as "nothing chosen".
     */
    int provinceID = -1;
    /**
     * Holds the province id from before the last province dialog or selectDistrict call.
     * selectDistrict compares it with provinceID to decide whether the district list must be
     * reloaded.
     */
    int lastProvId = -1;
    int districtID = -1;
    int lastDistrictID = -1;
    String districtName = "";
    String provinceName = "";
    String countryName = "";
    String photoURL = "";
    String kecamatanName = "";
    String desaName = "";
    int kecamatanCheck = -1;
    int desaCheck = -1;
    int kecamatanID = -1;
    int desaID = -1;
    int lastkecamatanID = -1;
    int lastDesaID = -1;
    int lastCountry = -1;

    OnDataChange listenChange = null;
    Context context;
    /**
     * App preferences that hold the cached JSON arrays. District, kecamatan and desa lists, and
     * the provinces list written by getProvinceData, are read and written with a parent id as the
     * second argument. Countries, and the provinces list written by getJSAProvinceData, use the
     * key alone.
     */
    SharedPref spApps;
    /**
     * Only stores the context and opens the preferences. No data is loaded until a select or get
     * method is called.
     */
    public RegionMenu1(Context context) {
        this.context = context;
        spApps = new SharedPref(context, SharedPref.SHAREDPREF_APPS);
    }

    public String getKecamatanName() {
        return kecamatanName;
    }

    public interface OnDataChange{
        void onChange(String s);
    }

    public String getDesaName() {
        return desaName;
    }

    /**
     * Read by selectDesa and showDialogKecamatan. Setting it directly does not reset the desa
     * selection.
     */
    public void setKecamatanID(int kecamatanID) {
        this.kecamatanID = kecamatanID;
    }

    public void setDesaID(int desaID) {
        this.desaID = desaID;
    }

    public int getKecamatanID() {
        return kecamatanID;
    }

    public int getDesaID() {
        return desaID;
    }

    /**
     * Stores the callback in listenChange. The callback is held as a field and is not called
     * anywhere in this class.
     */
    public void setOnChangeData(OnDataChange o){
        this.listenChange = o;
    }
    
    /* ------------------------ POS ARR LIST ------------------------ */
    private int getPosCountryList(int id){
        // Linear search over the id strings. It returns the index whose parsed value equals id, or
        // -1 when the array is empty or has no match. For example, ids {"11","12"} with id 12 give
        // 1.
        if(countriesIDList.length > 0){
            for (int i = 0; i < countriesIDList.length; i++) {
                // Integer.parseInt throws NumberFormatException if the server sent a non-numeric
                // id. The loop does not catch it.
                if(Integer.parseInt(countriesIDList[i]) == id){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
    /**
     * Same search as getPosCountryList, over provincesIDList. It returns -1 until populateProvince
     * or getProvinceData has run.
     */
    private int getPosProvList(int id){
        if(provincesIDList.length > 0){
            for (int i = 0; i < provincesIDList.length; i++) {
                if(Integer.parseInt(provincesIDList[i]) == id){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
    /**
     * Searches districtsIDList, which only populateDistrict fills. It is used by getDistrictName,
     * not by the dialog path.
     */
    private int getPosDistrictList(int id){
        if(districtsIDList.length > 0){
            for (int i = 0; i < districtsIDList.length; i++) {
                if(Integer.parseInt(districtsIDList[i]) == id){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
    /**
     * Searches desaIDList for the index of id, or -1.
     */
    private int getPosDesaList(int id){
        if(desaIDList.length > 0){
            for (int i = 0; i < desaIDList.length; i++) {
                if(Integer.parseInt(desaIDList[i]) == id){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
    /**
     * Searches kecamatanIDList for the index of id, or -1.
     */
    private int getPosKecamatanPos(int id){
        if(kecamatanIDList.length > 0){
            for (int i = 0; i < kecamatanIDList.length; i++) {
                if(Integer.parseInt(kecamatanIDList[i]) == id){
                    return i;
                }
            }
            return -1;
        }else{
            return -1;
        }
    }
    /* ------------------------ FILLING DATA ------------------------ */
    private void populateDistrict(String json, OnData listener){
        // Parses a JSON array of objects with "kab" and "id_kab" into districtsStr and
        // districtsIDList, then reports success with onData(null). Callers read the arrays rather
        // than the argument. An empty array is accepted and leaves both arrays empty. A malformed
        // string or a missing key raises JSONException before the fields are assigned, so the
        // previous arrays stay and onError is sent instead. A null listener is allowed.
        try {
            ArrayList<String> s = new ArrayList<>();
            ArrayList<String> idss = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                RegionItem data = new RegionItem();
                data.name = object.getString("kab");
                data.id = object.getString("id_kab");
                if(object.has("logo")){
                    data.logo = object.getString("logo");
                }
                s.add(data.name);
                idss.add(data.id);
            }
            // Both arrays are assigned only after the whole loop succeeds, which keeps names and
            // ids the same length and aligned.
            districtsStr = StaticArray.getStringArray(s);
            districtsIDList = StaticArray.getStringArray(idss);
            if(listener != null)
                listener.onData(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null)
                listener.onError();
        }
    }
    /**
     * Parses objects with "prov" and "id_prov" into provincesStr and provincesIDList, then calls
     * onData(null). On JSONException the old arrays are kept and onError is called. Either
     * callback is skipped when data is null.
     */
    private void populateProvince(String json, OnData data){
        try {
            ArrayList<String> s = new ArrayList<>();
            ArrayList<String> idss = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                s.add(object.getString("prov"));
                idss.add(object.getString("id_prov"));
            }
            provincesStr = StaticArray.getStringArray(s);
            provincesIDList = StaticArray.getStringArray(idss);
            if(data != null)
                data.onData(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if(data != null)
                data.onError();
        }
    }
    /**
     * Checks the unscoped "provinces2_list" entry that getJSAProvinceData writes. An empty string
     * counts as not cached.
     */
    private boolean isJSAProvincesExist(){
        return !spApps.getString("provinces2_list").equals("");
    }
    /**
     * Checks whether the district list cached for province id is non-empty.
     */
    private boolean isJSADistrictExist(int id){
        return !spApps.getString("district_list", String.valueOf(id)).equals("");
    }
    /**
     * selectDistrict compares this value with lastProvId, so changing it here forces the next
     * district dialog to refetch.
     */
    public void setProvinceID(int provinceID) {
        this.provinceID = provinceID;
    }
    public void setCountryID(int countryID) {
        this.countryID = countryID;
    }
    public int getCountryID() {
        return countryID;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryName() {
        return countryName;
    }

    /* ------------------------ JSA DATA ------------------------ */
    public void getJSAProvinceData(OnData listener){
        // Fetches the province list with GET. It takes the "data" array from the response object,
        // serializes it back to a string, stores it under the unscoped "provinces2_list" key and
        // hands that string to the listener. The listener must be non-null because it is called
        // without a check. A JSON error or network error sends onError, and a network error also
        // shows a retry toast.
        StringRequestMethod srm = new StringRequestMethod(context, "https://api.region-lookup.example/list_prov/", "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                try {
                    JSONArray d = new JSONObject(s).getJSONArray("data");
                    String o = d.toString(0);
                    spApps.setString("provinces2_list", o);
                    listener.onData(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(com.android.volley.VolleyError e) {
                listener.onError();
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * For idProv -1 or 0 it fails at once with onError and sends no request. Otherwise it POSTs
     * the province id as a quoted string, for example 32 becomes {"id_prov":"32"}. It then caches
     * the returned "data" array for that province and passes it to the listener.
     */
    public void getJSADistrictData(int idProv, OnData listener){
        if(!(idProv == -1 || idProv == 0)){
            StringRequestMethod method = new StringRequestMethod(context, "https://api.region-lookup.example/list_kab", "POST", "{\"id_prov\":\""+idProv+"\"}");
            method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String s) {
                    try {
                        JSONObject object = new JSONObject(s);
                        JSONArray d = object.getJSONArray("data");
                        String data = d.toString(0);
                        spApps.setString("district_list", String.valueOf(idProv), data);
                        listener.onData(data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }
                @Override
                public void onResponseErrorCall(com.android.volley.VolleyError e) {
                    listener.onError();
                    Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            });
            method.call();
        }else{
            listener.onError();
        }
    }
    public void getJSAKecamatanData(int idDistrict, String keyword, OnData listener){
        if(!(idDistrict == -1 || idDistrict == 0)){
            // keyword goes through JSONObject.quote, so quotes or backslashes in it stay inside
            // the JSON string in the request body. The district id is inserted as a quoted string,
            // as in the province request.
            StringRequestMethod method = new StringRequestMethod(context, "https://api.region-lookup.example/Get_Data_Kecamatan", "POST", "{\"id_kab\":\""+idDistrict+"\", \"keyword\":"+JSONObject.quote(keyword)+"}");
            method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String s) {
                    try {
                        // getJSONArray("data") runs before "success" is checked. If the response
                        // has no "data", a JSONException sends onError without the server message
                        // toast.
                        JSONObject o = new JSONObject(s);
                        JSONArray arr = o.getJSONArray("data");
                        // Success needs both "success" true and at least one row. The result is
                        // cached under the district id alone, so a call with a non-empty keyword
                        // overwrites the unfiltered cached list for that district.
                        if(o.getBoolean("success") && arr.length() > 0){
                            String data = arr.toString(0);
                            spApps.setString("kecamatan_list", String.valueOf(idDistrict), data);
                            listener.onData(data);
                        }else{
                            // The server's "message" is shown. If that key is missing, getString
                            // throws, the toast is skipped and the catch still sends one onError.
                            Toast.makeText(context, o.getString("message"), Toast.LENGTH_SHORT).show();
                            listener.onError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }

                @Override
                public void onResponseErrorCall(com.android.volley.VolleyError e) {
                    listener.onError();
                    Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            });
            method.call();
        }else{
            listener.onError();
        }
    }
    /**
     * Same contract as getJSAKecamatanData, one level down. Ids -1 and 0 fail without a request.
     * An unsuccessful or empty response toasts the server message and calls onError. A successful
     * "data" array is cached under the kecamatan id and passed on.
     */
    public void getJSADesaData(int idKecamatan, String keyword, OnData listener){
        if(!(idKecamatan == -1 || idKecamatan == 0)){
            StringRequestMethod method = new StringRequestMethod(context, "https://api.region-lookup.example/Get_Data_Desa", "POST", "{\"id_kecamatan\":\""+idKecamatan+"\", \"keyword\":"+JSONObject.quote(keyword)+"}");
            method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String s) {
                    try {
                        JSONObject o = new JSONObject(s);
                        JSONArray arr = o.getJSONArray("data");
                        if(o.getBoolean("success") && arr.length() > 0){
                            String data = arr.toString(0);
                            spApps.setString("desa_list", String.valueOf(idKecamatan), data);
                            listener.onData(data);
                        }else{
                            Toast.makeText(context, o.getString("message"), Toast.LENGTH_SHORT).show();
                            listener.onError();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onError();
                    }
                }

                @Override
                public void onResponseErrorCall(com.android.volley.VolleyError e) {
                    listener.onError();
                    Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            });
            method.call();
        }else{
            listener.onError();
        }
    }

    /**
     * Parses "kecamatan" and "id_kecamatan" rows into the kecamatan arrays. Unlike
     * populateDistrict, an empty array is treated as a failure and calls onError, leaving the
     * previous arrays. The listener is called without a null check and must be non-null.
     */
    private void populateKecamatan(String data, OnData listener){
        try {
            ArrayList<String> s = new ArrayList<>();
            ArrayList<String> idss = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data);
            if(jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    RegionItem list = new RegionItem();
                    list.name = object.getString("kecamatan");
                    list.id = object.getString("id_kecamatan");
                    if(object.has("logo")){
                        list.logo = object.getString("logo");
                    }
                    s.add(list.name);
                    idss.add(list.id);
                }
                kecamatanStr = StaticArray.getStringArray(s);
                kecamatanIDList = StaticArray.getStringArray(idss);
                listener.onData(null);
            }else{
                listener.onError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }
    /**
     * Parses "desa" and "id_desa" rows into the desa arrays, and treats an empty array as an
     * error. The success and empty branches check the listener for null, but the JSONException
     * branch calls it directly, so pass a non-null listener.
     */
    private void populateDesa(String data, OnData listener){
        try {
            ArrayList<String> s = new ArrayList<>();
            ArrayList<String> idss = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(data);
            if(jsonArray.length() > 0){
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    RegionItem list = new RegionItem();
                    list.name = object.getString("desa");
                    list.id = object.getString("id_desa");
                    if(object.has("logo")){
                        list.logo = object.getString("logo");
                    }
                    s.add(list.name);
                    idss.add(list.id);
                }
                desaStr = StaticArray.getStringArray(s);
                desaIDList = StaticArray.getStringArray(idss);
                if(listener != null)
                    listener.onData(null);
            }else{
                if(listener != null)
                    listener.onError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /* ---------------------------Get Name-------------------------- */
    public void getCountryName(int idCountry, OnData listener){
        // Resolves idCountry to a name. It uses the cached countries list when present and fetches
        // it otherwise. A hit sets countryCheck and countryName and returns the name through
        // onData. A miss leaves countryCheck at -1 and calls onError. For example, cached ids
        // {"1","2"} with idCountry 2 give position 1 and countriesStr[1].
        if(isJSACountriesExist()){
            populateCountries(spApps.getString("countries_list"), new OnData() {
                @Override
                public void onData(String s) {
                    countryCheck = getPosCountryList(idCountry);
                    if(countryCheck != -1){
                        countryName = countriesStr[countryCheck];
                        listener.onData(countryName);
                    }else{
                        listener.onError();
                    }
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }else{
            getJSACountryData(new OnData() {
                @Override
                public void onData(String json) {
                    populateCountries(json, new OnData() {
                        @Override
                        public void onData(String s) {
                            countryCheck = getPosCountryList(idCountry);
                            if(countryCheck != -1){
                                countryName = countriesStr[countryCheck];
                                listener.onData(countryName);
                            }else{
                                listener.onError();
                            }
                        }

                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    });
                }
                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }
    /**
     * Same lookup for provinces, using the unscoped "provinces2_list" cache. If the id is not
     * found, or the cached string will not parse, that cache entry is deleted so the next call
     * fetches a fresh list before reporting onError.
     */
    public void getProvinceName(int idProv, OnData listener){
        if(isJSAProvincesExist()){
            populateProvince(spApps.getString("provinces2_list"), new OnData() {
                @Override
                public void onData(String s) {
                    provinceCheck = getPosProvList(idProv);
                    if(provinceCheck != -1){
                        provinceName = provincesStr[provinceCheck];
                        listener.onData(provinceName);
                    }else{
                        spApps.deleteKey("provinces2_list");
                        listener.onError();
                    }
                }

                @Override
                public void onError() {
                    spApps.deleteKey("provinces2_list");
                    listener.onError();
                }
            });
        }else{
            getJSAProvinceData(new OnData() {
                @Override
                public void onData(String data) {
                    populateProvince(data, new OnData() {
                        @Override
                        public void onData(String s) {
                            provinceCheck = getPosProvList(idProv);
                            if(provinceCheck != -1){
                                provinceName = provincesStr[provinceCheck];
                                listener.onData(provinceName);
                            }else{
                                // The fetched list was just written to this key by
                                // getJSAProvinceData. It is removed so a list without the wanted
                                // id is not reused.
                                spApps.deleteKey("provinces2_list");
                                listener.onError();
                            }
                        }

                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * Looks up idDistrict in the list for provinceId, cached or fetched. On a match it sets
     * districtCheck and districtName. If the id is not found, districtCheck becomes -1,
     * districtName keeps its old value and onError is sent.
     */
    public void getDistrictName(int provinceId, int idDistrict, OnData listener){
        if(isJSADistrictExist(provinceId)){
            populateDistrict(spApps.getString("district_list", String.valueOf(provinceId)), new OnData() {
                @Override
                public void onData(String s) {
                    districtCheck = getPosDistrictList(idDistrict);
                    if(districtCheck == -1){
                        listener.onError();
                        return;
                    }
                    districtName = districtsStr[districtCheck];
                    listener.onData(districtName);
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }else{
            getJSADistrictData(provinceId, new OnData() {
                @Override
                public void onData(String data) {
                    populateDistrict(data, new OnData() {
                        @Override
                        public void onData(String s) {
                            districtCheck = getPosDistrictList(idDistrict);
                            if(districtCheck == -1){
                                listener.onError();
                                return;
                            }
                            districtName = districtsStr[districtCheck];
                            listener.onData(districtName);
                        }

                        @Override
                        public void onError() {
                            listener.onError();
                        }
                    });
                }

                @Override
                public void onError() {
                    listener.onError();
                }
            });
        }
    }

    /**
     * The list is chosen by the districtID field, not a parameter, so setDistrictID must be called
     * first. A district id of -1 or 0 gives onError. If idKecamatan is not in the list, the
     * kecamatan selection is cleared and onData("") is sent as success with an empty name, unlike
     * getDistrictName, which reports an error.
     */
    public void getKecamatanName(int idKecamatan, OnData listener){
        if(!(districtID == -1 || districtID == 0)){
            if(spApps.getString("kecamatan_list", String.valueOf(districtID)).equals("")){
                getJSAKecamatanData(districtID, "", new OnData() {
                    @Override
                    public void onData(String data) {
                        populateKecamatan(data, new OnData() {
                            @Override
                            public void onData(String s) {
                                kecamatanCheck = getPosKecamatanPos(idKecamatan);
                                if(kecamatanCheck >= 0){
                                    kecamatanName = kecamatanStr[kecamatanCheck];
                                    listener.onData(kecamatanName);
                                }else{
                                    resetKecamatan();
                                    listener.onData("");
                                }
                            }

                            @Override
                            public void onError() {
                                listener.onError();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                });
            }else{
                populateKecamatan(spApps.getString("kecamatan_list", String.valueOf(districtID)), new OnData() {
                    @Override
                    public void onData(String s) {
                        // The index goes into a local first, so kecamatanCheck is only overwritten
                        // on a match. On a miss, resetKecamatan sets it to -1.
                        int kecamatanPos = getPosKecamatanPos(idKecamatan);
                        if(kecamatanPos >= 0){
                            kecamatanCheck = kecamatanPos;
                            kecamatanName = kecamatanStr[kecamatanPos];
                            listener.onData(kecamatanName);
                        }else{
                            resetKecamatan();
                            listener.onData("");
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                });
            }
        }else{
            listener.onError();
        }
    }

    /**
     * Takes the parent kecamatan id as an argument, unlike getKecamatanName. Otherwise it behaves
     * the same: a cache or network load, then a match that sets desaCheck and desaName, or a miss
     * that clears the desa selection and returns "".
     */
    public void getDesaName(int kecamatanId, int idDesa, OnData listener){
        if(!(kecamatanId == -1 || kecamatanId == 0)){
            if(spApps.getString("desa_list", String.valueOf(kecamatanId)).equals("")){
                getJSADesaData(kecamatanId, "", new OnData() {
                    @Override
                    public void onData(String data) {
                        populateDesa(data, new OnData() {
                            @Override
                            public void onData(String s) {
                                desaCheck = getPosDesaList(idDesa);
                                if(desaCheck >= 0){
                                    desaName = desaStr[desaCheck];
                                    listener.onData(desaName);
                                }else{
                                    resetDesa();
                                    listener.onData("");
                                }
                            }

                            @Override
                            public void onError() {
                                listener.onError();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                });
            }else{
                populateDesa(spApps.getString("desa_list", String.valueOf(kecamatanId)), new OnData() {
                    @Override
                    public void onData(String s) {
                        int desaPos = getPosDesaList(idDesa);
                        if(desaPos >= 0){
                            desaCheck = desaPos;
                            desaName = desaStr[desaPos];
                            listener.onData(desaName);
                        }else{
                            resetDesa();
                            listener.onData("");
                        }
                    }

                    @Override
                    public void onError() {
                        listener.onError();
                    }
                });
            }
        }else{
            listener.onError();
        }
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setKecamatanName(String kecamatanName) {
        this.kecamatanName = kecamatanName;
    }

    public void setDesaName(String desaName) {
        this.desaName = desaName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * Read by getKecamatanName and selectKecamatan. Setting it does not clear the kecamatan or
     * desa selection.
     */
    public void setDistrictID(int districtID) {
        this.districtID = districtID;
    }
    public String getPhotoURL() {
        return photoURL;
    }
    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }
    public int getDistrictID() {
        return districtID;
    }
    public String getDistrictName() {
        return districtName;
    }

    public int getProvinceID() {
        return provinceID;
    }
    public String getProvinceName() {
        return provinceName;
    }

    /**
     * onData carries different things depending on the caller. The fetchers pass the JSON array
     * string, the populate methods pass null, and the get*Name methods pass the resolved name.
     */
    public interface OnData{
        void onData(String data);
        void onError();
    }

    /**
     * Opens the province chooser. It reads the province cache scoped by countryID. When that entry
     * is empty it calls getProvinceData, which fills the arrays and writes that entry, and then
     * parses the returned string once more before showing the dialog. A load or parse failure
     * calls onFailed when a listener is given.
     */
    public void selectProvince(OnProvince listener){
        if(spApps.getString("provinces2_list", String.valueOf(countryID)).equals("")){
            getProvinceData(String.valueOf(countryID), new OnData() {
                @Override
                public void onData(String s) {
                    populateProvince(s, new OnData() {
                        @Override
                        public void onData(String s) {
                            showDialogProv(listener);
                        }

                        @Override
                        public void onError() {
                            if(listener != null)
                                listener.onFailed();
                        }
                    });
                }
                @Override
                public void onError() {
                    if(listener != null)
                        listener.onFailed();
                }
            });
        }else{
            populateProvince(spApps.getString("provinces2_list", String.valueOf(countryID)), new OnData() {
                @Override
                public void onData(String s) {
                    showDialogProv(listener);
                }
                @Override
                public void onError() {
                    if(listener != null)
                        listener.onFailed();
                }
            });
        }
    }

    public void selectDistrict(OnDistrict listener){
        if(!(provinceID == -1 || provinceID == 0)){
            // Example: the province dialog stored lastProvId 31 and the user then picked 32. Here
            // 31 != 32, so refresh is true and a new list is requested. On a second call with 32
            // unchanged and districts loaded, the dialog opens straight away.
            boolean refresh = lastProvId != provinceID;
            // resetDistrict empties districts, so a province change made through the dialog also
            // lands here through the size check.
            if(refresh || districts.size() == 0){
                districtCheck = -1;
                getDistrictData(refresh, provinceID, listener);
            }else{
                showDialogDistrict(listener);
            }
        }else{
            if(listener != null)
                listener.onCancel();
            String str = context.getString(R.string.pls_province);
            Toast.makeText(context,str,Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, including the failure branch and before the request returns, so the
        // next call only refreshes if the province changes again.
        this.lastProvId = provinceID;
    }

    /**
     * True until getDistrictData has loaded rows, and again after resetDistrict or when the
     * province had no districts.
     */
    public boolean isEmptyDistrict(){
        return districts.size() == 0;
    }

    /**
     * Opens the desa chooser for the current kecamatanID. On a cache miss it fetches and then
     * parses the entry just written to the cache, rather than the callback's string. Every
     * failure, including an empty list, is reported as onCancel, not onFailed. Without a kecamatan
     * it shows a prompt toast and calls onCancel.
     */
    public void selectDesa(OnDistrict listener){
        if(!(kecamatanID == -1 || kecamatanID == 0)){
            if(spApps.getString("desa_list", String.valueOf(kecamatanID)).equals("")){
                getJSADesaData(kecamatanID, "", new OnData() {
                    @Override
                    public void onData(String s) {
                        populateDesa(spApps.getString("desa_list", String.valueOf(kecamatanID)), new OnData() {
                            @Override
                            public void onData(String s) {
                                showDialogDesa(listener);
                            }

                            @Override
                            public void onError() {
                                if(listener != null)
                                    listener.onCancel();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        if(listener != null)
                            listener.onCancel();
                    }
                });
            }else{
                populateDesa(spApps.getString("desa_list", String.valueOf(kecamatanID)), new OnData() {
                    @Override
                    public void onData(String s) {
                        showDialogDesa(listener);
                    }

                    @Override
                    public void onError() {
                        if(listener != null)
                            listener.onCancel();
                    }
                });
            }
        }else{
            String str = context.getString(R.string.pls_kecamatan);
            Toast.makeText(context,str,Toast.LENGTH_SHORT).show();

            if(listener != null){
                listener.onCancel();
            }
        }
    }

    /**
     * Same flow as selectDesa, one level up. It is keyed by districtID, reads the kecamatan list
     * from cache or network, reports failures as onCancel, and shows a prompt toast when no
     * district is chosen.
     */
    public void selectKecamatan(OnDistrict listener){
        if(!(districtID == -1 || districtID == 0)){
            if(spApps.getString("kecamatan_list", String.valueOf(districtID)).equals("")){
                getJSAKecamatanData(districtID, "", new OnData() {
                    @Override
                    public void onData(String s) {
                        populateKecamatan(spApps.getString("kecamatan_list", String.valueOf(districtID)), new OnData() {
                            @Override
                            public void onData(String s) {
                                showDialogKecamatan(listener);
                            }

                            @Override
                            public void onError() {
                                if(listener != null)
                                    listener.onCancel();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        if(listener != null)
                            listener.onCancel();
                    }
                });
            }else{
                populateKecamatan(spApps.getString("kecamatan_list", String.valueOf(districtID)), new OnData() {
                    @Override
                    public void onData(String s) {
                        showDialogKecamatan(listener);
                    }

                    @Override
                    public void onError() {
                        if(listener != null)
                            listener.onCancel();
                    }
                });
            }
        }else{
            String str = context.getString(R.string.pls_district);
            Toast.makeText(context,str,Toast.LENGTH_SHORT).show();

            if(listener != null){
                listener.onCancel();
            }
        }
    }

    /* ---------------------------Reset Data-------------------------- */
    public void resetDesa(){
        // Clears only the selection. desaStr and desaIDList are kept, so a later lookup in the
        // same kecamatan can reuse them.
        this.desaCheck = -1;
        this.desaName = "";
        this.desaID = -1;
    }
    /**
     * Clears the kecamatan selection. The kecamatan arrays are left in place.
     */
    public void resetKecamatan(){
        this.kecamatanName = "";
        this.kecamatanID = -1;
        this.kecamatanCheck = -1;
    }
    /**
     * Empties districtsStr and the districts list, which makes isEmptyDistrict true and forces
     * selectDistrict to refetch. districtsIDList is not cleared.
     */
    public void resetDistrict(){
        this.districtsStr = new String[0];
        this.districts.clear();
        this.districtCheck = -1;
        this.districtName = "";
        this.districtID = -1;
    }
    /**
     * Clears the province selection, provincesStr and the provinces list. provincesIDList is kept.
     */
    public void resetProvince(){
        this.provinceID = -1;
        this.provinceCheck = -1;
        this.provinceName = "";
        this.provincesStr = new String[0];
        this.provinces.clear();
    }

    private void showDialogKecamatan(OnDistrict listener){
        // Saves the id from before the dialog opens, so the click handler can tell whether the
        // user changed it.
        lastkecamatanID = kecamatanID;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choose_kecamatan));
        int checkedItem = -1;
        // The preselected row is found by name through getIdCheck, not by kecamatanCheck. With
        // duplicate names, the first match is used.
        if(!kecamatanName.equals("")){
            checkedItem = getIdCheck(kecamatanName, kecamatanStr);
        }

        kecamatanCheck = checkedItem;
        builder.setSingleChoiceItems(kecamatanStr, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                kecamatanCheck = which;
                // The tapped position indexes both arrays, which relies on populateKecamatan
                // having filled them together.
                kecamatanID = Integer.parseInt(kecamatanIDList[which]);
                kecamatanName = kecamatanStr[which];

                // A new kecamatan makes the old desa invalid, so the desa is cleared. Picking the
                // same one again keeps it.
                if(kecamatanID != lastkecamatanID){
                    resetDesa();
                }

                if(listener != null){
                    listener.onDistrict(String.valueOf(kecamatanID), kecamatanName);
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
        builder.create();
        builder.show();
    }

    private void showDialogDesa(OnDistrict listener){
        // Records the desa id from before the dialog. The click handler does not reset anything,
        // because desa is the lowest level.
        lastDesaID = desaID;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choose_desa));
        int checkedItem = -1;

        // An empty name means nothing was chosen, so no row is preselected (-1).
        if(!desaName.equals("")){
            checkedItem = getIdCheck(desaName, desaStr);
        }

        desaCheck = checkedItem;
        builder.setSingleChoiceItems(desaStr, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                desaCheck = which;
                desaID = Integer.parseInt(desaIDList[which]);
                desaName = desaStr[which];
                if(listener != null){
                    listener.onDistrict(String.valueOf(desaID), desaName);
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
        builder.create();
        builder.show();
    }

    private void showDialogDistrict(OnDistrict listener){
        // Saves the district id from before the dialog for the change check in the click handler.
        lastDistrictID = districtID;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choose_districts_city));
        int checkedItem = -1;
        if(!districtName.equals("")){
            checkedItem = getIdCheck(districtName, districtsStr);
        }
        districtCheck = checkedItem;

        builder.setSingleChoiceItems(districtsStr, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                districtCheck = which;
                // Id, name and logo come from the districts list filled by getDistrictData, so
                // this dialog must only be opened after that list is loaded. photoURL stays null
                // when the row had no "logo".
                districtID = Integer.parseInt(districts.get(which).id);
                districtName = districts.get(which).name;
                photoURL = districts.get(which).logo;
                Log.e("photoURL", String.valueOf(photoURL));

                // A different district clears both the kecamatan and desa choices. photoURL has
                // already been replaced on the line above.
                if(districtID != lastDistrictID){
                    resetKecamatan();
                    resetDesa();
                }

                if(listener != null){
                    listener.onDistrict(districts.get(which).id, districts.get(which).name);
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onCancel();
                }
            }
        });
        builder.create();
        builder.show();
    }
    /**
     * Fetches districts over the network on every call and does not read or write the SharedPref
     * cache. It rebuilds districtsStr and the districts list and then opens the district dialog if
     * a listener is given. A JSON error or network error calls onFailed, and a network error also
     * shows a retry toast.
     */
    public void getDistrictData(boolean necessary, int provinceId, OnDistrict listener){
        List<String> tmpDistrict = new ArrayList<>();
        StringRequestMethod method = new StringRequestMethod(context,
                "https://api.region-lookup.example/list_kab", "POST",
                "{\"id_prov\":\"" + provinceId + "\"}");
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                try {
                    JSONObject object2 = new JSONObject(s);
                    JSONArray array = object2.getJSONArray("data");
                    // The list is cleared only after the response parses as an object with "data".
                    // A failed request leaves the previous rows in place.
                    districts.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        CityModel data = new CityModel();
                        data.name = object.getString("kab");
                        data.id = object.getString("id_kab");
                        if(object.has("logo"))
                            data.logo = object.getString("logo");

                        // When necessary is true, the previous position and photo are dropped.
                        // Because this sits inside the loop, it only takes effect when at least
                        // one row was returned.
                        if(necessary){
                            districtCheck = -1;
                            photoURL = "";
                        }
                        tmpDistrict.add(data.name);
                        districts.add(data);
                    }
                    // districtsIDList is not updated here. The dialog reads ids from districts
                    // instead.
                    districtsStr = new String[tmpDistrict.size()];
                    districtsStr = tmpDistrict.toArray(districtsStr);

                    if(listener != null)
                        showDialogDistrict(listener);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener != null)
                        listener.onFailed();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                if(listener != null){
                    listener.onFailed();
                }
            }
        });

        method.call();
    }
    /**
     * Returns the first index whose entry equals name, or -1. For example, name "B" in
     * {"A","B","B"} gives 1.
     */
    private int getIdCheck(String name, String[] data){
        for (int i = 0; i < data.length; i++) {
            if(data[i].equals(name)){
                return i;
            }
        }
        return -1;
    }
    /**
     * Preselects by provinceCheck, the stored position, not by name as the lower-level dialogs do.
     * lastProvId is set before the choice so the change check works, and selectDistrict later
     * compares against it.
     */
    private void showDialogProv(OnProvince listener){
        lastProvId = provinceID;

        SimpleMenu.singleChoice(context, null, context.getString(R.string.chs_province), provincesStr, provinceCheck,
                new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onOK(int chooserPos) {
                        provinceCheck = chooserPos;
                        provinceID = Integer.parseInt(provincesIDList[provinceCheck]);
                        provinceName = provincesStr[provinceCheck];

                        // A new province clears district, kecamatan, desa and the district photo.
                        // Re-picking the same province keeps them.
                        if(provinceID != lastProvId){
                            resetDistrict();
                            resetKecamatan();
                            resetDesa();

                            photoURL = "";
                        }

                        if(listener != null){
                            listener.onProvince(provincesIDList[provinceCheck],provinceName);
                        }
                    }
                    @Override
                    public void onCancel() {
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                });
    }
    /**
     * CountryID only selects the cache entry. The request itself is the same GET of all provinces.
     * On success it fills provincesStr, provincesIDList and the provinces list, stores the array
     * under "provinces2_list" scoped by CountryID, and passes the array string to the listener. On
     * a network error it clears the province state before calling onError.
     */
    public void getProvinceData(String CountryID, OnData listener){
        List<String> tmpProvince = new ArrayList<>();
        ArrayList<String> tmpIdProvince = new ArrayList<>();

        StringRequestMethod stringRequest = new StringRequestMethod(context, "https://api.region-lookup.example/list_prov/", "GET");
        stringRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONArray data = object.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object2 = data.getJSONObject(i);
                        CityModel list = new CityModel();
                        list.id = object2.getString("id_prov");
                        list.name = object2.getString("prov");

                        tmpProvince.add(list.name);
                        tmpIdProvince.add(list.id);
                        provinces.add(list);
                    }
                    provincesStr = new String[tmpProvince.size()];
                    provincesStr = tmpProvince.toArray(provincesStr);
                    provincesIDList = StaticArray.getStringArray(tmpIdProvince);

                    // This write is what lets selectProvince skip the request on later calls for
                    // the same country.
                    spApps.setString("provinces2_list", CountryID, data.toString(0));
                    if(listener != null)
                        listener.onData(data.toString());
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener != null)
                        listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                resetProvince();
                if(listener != null)
                    listener.onError();
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequest.call();
    }
    /*------------------------------- Country ------------------------------------*/
    private void showDialogCountry(OnCountries listener){
        // Records the country id from before the dialog. The OK handler compares it with the new
        // id to decide how much state to clear.
        lastCountry = countryID;

        SimpleMenu.singleChoice(context, null, context.getString(R.string.country), countriesStr, countryCheck,
                new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onOK(int chooserPos) {
                        countryCheck = chooserPos;
                        countryID = Integer.parseInt(countriesIDList[countryCheck]);
                        countryName = countriesStr[chooserPos];

                        // Changing country clears every lower level and the district photo. The
                        // province arrays are then rebuilt by the next selectProvince.
                        if(countryID != lastCountry){
                            resetProvince();
                            resetDistrict();
                            resetKecamatan();
                            resetDesa();

                            photoURL = "";
                        }

                        if(listener != null){
                            listener.onCountries(countriesIDList[chooserPos],countryName);
                        }
                    }
                    @Override
                    public void onCancel() {
                        if(listener != null){
                            listener.onCancel();
                        }
                    }
                });
    }
    /**
     * Checks the unscoped "countries_list" cache written by getJSACountryData.
     */
    private boolean isJSACountriesExist(){
        return !spApps.getString("countries_list").equals("");
    }
    /**
     * GETs the country list, caches the "data" array under "countries_list" and passes it on. The
     * listener must be non-null. Any failure calls onError, and a network failure also shows a
     * retry toast.
     */
    public void getJSACountryData(OnData listener){
        StringRequestMethod s = new StringRequestMethod(context, "https://api.region-lookup.example/Get_Data_Negara/0", "GET");
        s.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String str) {
                try {
                    JSONArray d = new JSONObject(str).getJSONArray("data");
                    String o = d.toString(0);
                    spApps.setString("countries_list", o);
                    listener.onData(o);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(com.android.volley.VolleyError e) {
                listener.onError();
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        s.call();
    }
    /**
     * Parses "negara" and "id_negara" rows into the country arrays, then calls onData(null). A
     * JSONException keeps the old arrays and calls onError.
     */
    private void populateCountries(String json, OnData data){
        try {
            ArrayList<String> s = new ArrayList<>();
            ArrayList<String> idss = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                s.add(object.getString("negara"));
                idss.add(object.getString("id_negara"));
            }
            countriesStr = StaticArray.getStringArray(s);
            countriesIDList = StaticArray.getStringArray(idss);
            if(data != null)
                data.onData(null);
        } catch (JSONException e) {
            e.printStackTrace();
            if(data != null)
                data.onError();
        }
    }

    public void getDistrictName(String dd){}

    /**
     * Holder for one parsed row in the populate methods. Only name and id are copied out of it
     * into the arrays.
     */
    public static class RegionItem{
        public String name;
        public String id;
        public String logo;
    }

    /**
     * Opens the country chooser from the cached list, or fetches it first when the cache is empty.
     * listener is called without a null check, and a load or parse failure calls onFailed.
     */
    public void selectCountries(OnCountries listener){
        if(spApps.getString("countries_list").equals("")){
            getJSACountryData(new OnData() {
                @Override
                public void onData(String json) {
                    populateCountries(json, new OnData() {
                        @Override
                        public void onData(String s) {
                            showDialogCountry(listener);
                        }

                        @Override
                        public void onError() {
                            listener.onFailed();
                        }
                    });
                }
                @Override
                public void onError() {
                    listener.onFailed();
                }
            });
        }else{
            populateCountries(spApps.getString("countries_list"), new OnData() {
                @Override
                public void onData(String s) {
                    showDialogCountry(listener);
                }

                @Override
                public void onError() {
                    listener.onFailed();
                }
            });
        }
    }

    /**
     * onFailed is for load or parse failures, onCountries for a confirmed pick with the id string
     * as received, and onCancel for a dismissed chooser.
     */
    public interface OnCountries{
        void onFailed();
        void onCountries(String id, String name);
        void onCancel();
    }
    /**
     * Callback for the province chooser. onProvince receives the raw id string from
     * provincesIDList and the province name.
     */
    public interface OnProvince{
        void onFailed();
        void onProvince(String id, String name);
        void onCancel();
    }

    /**
     * Shared by the district, kecamatan and desa choosers. getDistrictData reports failures
     * through onFailed, while selectKecamatan and selectDesa report theirs through onCancel.
     */
    public interface OnDistrict{
        void onFailed();
        void onDistrict(String id, String name);
        void onCancel();
    }
}
