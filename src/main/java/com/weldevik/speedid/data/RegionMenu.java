/*
 * Keeps a user's province and district choice and presents both as single-choice dialogs filled
 * from the server. selectProvince fetches the province list only while none is cached, then shows
 * showDialogProv. selectDistrict needs a chosen province and refetches districts whenever that
 * province changed since its last call or the list is empty. Picking a different province clears
 * every district field. Outcomes reach callers through the OnProvince and OnDistrict callbacks,
 * and the chosen ids, names and district logo stay in fields exposed by getters.
 */
package com.weldevik.speedid.data;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegionMenu {

    // Country
    String countryData[] = {"Indonesia"};

    // Province
    String provinceData[] = {};

    // District
    private String districtData[] = {};

    /**
     * Parallel to provinceData and districtData: dialog row i maps to element i, which the click
     * handlers use to read the id and logo. Both are rebuilt together in the response handlers.
     */
    private final List<CityModel> provinces = new ArrayList<>();
    private final List<CityModel> districts = new ArrayList<>();

    /**
     * Check values are dialog row indexes, with -1 meaning none checked; provinceID -1 means no
     * province is chosen. lastProvId records the province for which districts were last requested.
     */
    int countryCheck = 0;
    int provinceCheck = -1;
    int districtCheck = -1;
    int provinceID = -1;
    int lastProvId = -1;
    int districtID = 0;
    String districtName = "";
    String provinceName = "";

    String language = "";
    String photoURL = "";

    final Context context;

    public RegionMenu(Context context){
        this.context = context;
        // Defaults the language to "en" when none is given.
        this.language = "en";
    }

    public RegionMenu(Context context, String language){
        this.context = context;
        this.language = language;
    }

    public void setProvinceID (int provID){
        this.provinceID = provID;
    }

    public void setProvinceName (String provinceName){
        this.provinceName = provinceName;
    }

    public void setDistrictName (String DistrictName){
        this.districtName = DistrictName;
    }

    public void setDistrictID (int DistrictID){
        this.districtID = DistrictID;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public int getDistrictID(){
        return  districtID;
    }
    public String getDistrictName(){
        return districtName;
    }

    public int getProvinceID(){
        return  provinceID;
    }
    public String getProvinceName(){
        return provinceName;
    }

    public interface OnProvince{
        void onProvince(String Id,String name);
        void onCancel();
        void onFailed();
    }

    public interface OnDistrict{
        void onDistrict(String Id,String name);
        void onCancel();
        void onFailed();
    }

    public void selectProvince(OnProvince listener){

        // provinceData is empty until the first successful fetch; after that, the cached list is
        // reused and selectProvince never refetches it.
        if(provinceData.length==0){
            getProvince(listener);
        }else{
            showDialogProv(listener);
        }
    }

    public void selectDistrict(final OnDistrict listener){
        // Without a province there is nothing to list, so the caller gets onCancel and a toast.
        if(provinceID==-1){
            if(listener!=null){
                listener.onCancel();
            }
            String message = context.getString(R.string.pls_province);
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
            // Sets lastProvId to -1, so the first call after a province is picked counts as a
            // change and refetches.
            lastProvId = provinceID;
            return;
        }

        boolean isNeedRefresh = false;
        // Example: lastProvId 11 and provinceID 12 make isNeedRefresh true, which resets
        // districtCheck and fetches the districts of province 12.
        if(lastProvId!=provinceID){
            isNeedRefresh = true;
        }
        lastProvId = provinceID;

        if(isNeedRefresh || districts.size()==0){
            districtCheck = -1;
            getDistrict(isNeedRefresh,provinceID,listener);
        }else{
            showDialogDistrict(listener);
        }
    }

    public boolean isEmptyDistrict(){
        return (districts.size()==0);
    }

    public void getDistrictName(String id){

    }

    private void showDialogDistrict(final OnDistrict listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.choose_districts_city));
        // Preselects by name; a name missing from the current list gives -1, which shows no row
        // checked.
        districtCheck = !districtName.equals("") ? getIdCheck(districtName, districtData):-1;

        builder.setSingleChoiceItems(districtData, districtCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                districtCheck = which;

                // The id is parsed with Integer.parseInt, so a non-numeric id throws
                // NumberFormatException here.
                districtID = Integer.parseInt(districts.get(which).id);
                districtName = districts.get(which).name;
                // "logo" is optional in the response, so photoURL falls back to "" when it is
                // absent.
                photoURL = districts.get(which).logo != null ? districts.get(which).logo : "";
                Log.e("photoURL", photoURL);

                if (listener != null) {
                    listener.onDistrict(districts.get(which).id,districts.get(which).name);
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        builder.create().show();
    }

    public void getDistrict(boolean isNeedRefresh,int idProv,OnDistrict listener){

        //this is temp list
        List<String> tmpDistrict = new ArrayList<>();

        //POST
        StringRequestMethod api = new StringRequestMethod(context, "https://api.service.example:3000/list_kab", "POST", "{\"id_prov\":\""+idProv+"\"}");
        api.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                try {
                    JSONObject j = new JSONObject(s);
                    JSONArray arrayListDistrict = j.getJSONArray("data");

                    // Cleared only once "data" parsed as an array; if "data" is missing, the old
                    // list is kept and onFailed is called.
                    districts.clear();
                    for (int i = 0; i < arrayListDistrict.length(); i++) {
                        JSONObject objDistrict = arrayListDistrict.getJSONObject(i);

                        CityModel locationData = new CityModel();

                        locationData.name = objDistrict.getString("kab");
                        locationData.id = objDistrict.getString("id_kab");

                        if (objDistrict.has("logo")){
                            locationData.logo = objDistrict.getString("logo");
                        }

                        // When the province changed, the previous district row index and logo are
                        // dropped.
                        if (isNeedRefresh) {
                            districtCheck = -1;
                            photoURL = "";
                        }

                        tmpDistrict.add(locationData.name);
                        districts.add(locationData);
                    }

                    districtData = new String[tmpDistrict.size()];
                    // toArray fills the presized array, so districtData holds exactly the names in
                    // response order.
                    districtData = tmpDistrict.toArray(districtData);

                    // Without a listener, the call only refreshes the cached lists and shows no
                    // dialog.
                    if(listener!=null){
                        showDialogDistrict(listener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if(listener!=null){
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError volleyError) {
                Toast.makeText(context,context.getString(R.string.con_failed_retry),Toast.LENGTH_SHORT).show();
                if(listener!=null){
                    listener.onFailed();
                }
            }
        });
        api.call();
    }

    /**
     * Exact linear match by name; with duplicate names the first index wins, and no match gives
     * -1.
     */
    private int getIdCheck(String name, String[] arrayName) {
        for (int i = 0; i < arrayName.length; i++) {
            if (arrayName[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private void showDialogProv(final OnProvince listener){
        // Captured before the dialog opens, so the click handler compares against the province
        // that was in force at that moment.
        final int prevProvId = provinceID;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.chs_province));
        provinceCheck = !provinceName.equals("") ? getIdCheck(provinceName, provinceData):-1;

        builder.setSingleChoiceItems(provinceData, provinceCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                provinceCheck = which;

                provinceID = Integer.parseInt(provinces.get(which).id);
                provinceName = provinces.get(which).name;

                // Example: with prevProvId 12, picking 31 clears all district state, while picking
                // 12 again keeps it.
                if (provinceID != prevProvId) {
                    districtCheck = -1;
                    // An empty array keeps districtData aligned with the cleared districts list.
                    districtData = new String[0];

                    districts.clear();
                    districtID = 0;
                    districtName = "";
                    photoURL = "";
                }

                if(listener!=null){
                    listener.onProvince(provinces.get(which).id,provinces.get(which).name);
                }
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener!=null){
                    listener.onCancel();
                }
            }
        });
        builder.create().show();
    }

    public void getProvince(OnProvince listener){
        getProvince(false,listener);
    }

    public void getProvince(boolean isNeedRefresh,OnProvince listener){
        List<String> tmpProvince = new ArrayList<>();

        //GET
        StringRequestMethod api = new StringRequestMethod(context, "https://api.service.example:3000/list_prov/", "GET");
        api.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String s) {
                try {
                    JSONObject j = new JSONObject(s);
                    JSONArray arrayProv = j.getJSONArray("data");

                    provinces.clear();

                    for (int i = 0; i < arrayProv.length(); i++) {
                        JSONObject objProv = arrayProv.getJSONObject(i);

                        CityModel locationData = new CityModel();
                        locationData.id = objProv.getString("id_prov");
                        locationData.name = objProv.getString("prov");

                        tmpProvince.add(locationData.name);
                        provinces.add(locationData);
                    }

                    provinceData = new String[tmpProvince.size()];
                    provinceData = tmpProvince.toArray(provinceData);

                    // isNeedRefresh only affects provinceCheck here; the one-argument overload
                    // passes false.
                    if(isNeedRefresh){
                        provinceCheck = -1;
                    }
                    if (listener != null) {
                        showDialogProv(listener);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed();
                    }
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError volleyError) {
                if(listener!=null){
                    // With a listener, a failed fetch also drops the cached districts, so the next
                    // selectDistrict call must refetch them.
                    districtCheck = -1;
                    districts.clear();

                    listener.onFailed();
                }
                Toast.makeText(context,context.getString(R.string.con_failed_retry),Toast.LENGTH_SHORT).show();
            }
        });
        api.call();
    }

    public void selectCountry(){
        showDialogCountry();
    }
    /**
     * countryCheck starts at 0, so the single entry is preselected; a pick only updates
     * countryCheck and is reported to no caller.
     */
    private void showDialogCountry(){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.chs_country));

        builder.setSingleChoiceItems(countryData, countryCheck, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                countryCheck = which;

                dialog.dismiss();
            }
        });

        builder.create().show();
    }
}
