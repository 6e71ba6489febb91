/*
 * Keeps a list of photo entries and shows them as pages of a ViewPager2 with a row of dot
 * indicators; in edit mode it also lets the user add, replace and delete photos. setData parses a
 * JSON array into listPhoto, populateView attaches or refreshes the inner adapter and jumps to a
 * page, and setItemPosition together with the page-change callback keeps the dots in step with the
 * current page. Each entry carries a numeric ID from newIdPhoto that stays fixed while its list
 * position shifts, so the picker, delete popup and upload callbacks find entries by ID. A picked
 * or captured image is cropped, saved to a local file and handed to the upload listener, which
 * marks the slide loading until setUploadSts clears it. The adapter reads the manager's list and
 * flags on every bind, so list changes only show after a notify or populateView.
 */
package com.weldevik.speedid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoSlideManager{
    /**
     * Backing list for the pager, and adapter positions index straight into it. In edit mode,
     * setData and checkBlankUri append an entry with an empty URI_IMG, and that entry renders as
     * the add-photo page.
     */
    ArrayList<ItemPhoto>listPhoto;
    /**
     * Created once by the first populateView, which the constructor reaches through setData. After
     * construction it is therefore non-null for every later call that notifies it.
     */
    PhotoSlideAdapter adapter;
    ViewPager2 vp;
    LinearLayout dot;
    Context context;
    /**
     * Switches the adapter between view-only and editing layouts and turns on the MAX_PHOTO cap.
     * It is still false while the constructor runs, so the first setData never adds a blank slide.
     */
    public boolean EDIT_MODE = false;
    /**
     * When set by setAddFromCameraOnly, adding a photo goes straight to capture instead of asking
     * the user to choose a source.
     */
    boolean isOnlyCamera = false;
    /**
     * One slide. ID is the manager's own key from newIdPhoto, and ID_FILE, NO_KK and FILE_NAME
     * come from the JSON keys id_photo, no_kk and foto. STATUS is "loading" while an upload runs
     * and "" otherwise. SAMPLE is "SAMPLE" only for the placeholder from showDefaultPhoto, and
     * isLocalImg means URI_IMG is a file path rather than a URL.
     */
    public static class  ItemPhoto {
        public String  STATUS = "";
        public String  URI_IMG = "";
        public int ID = 0;
        public String  NO_KK = "";
        public String ID_FILE = "";
        public String SAMPLE= "";
        public String FILE_NAME = "";
        public boolean isLocalImg = false;
    }
    OnBitmapNextEvent nextUploadEvent = null;
    /**
     * Next ID to hand out. setData resets it to 0, and every added entry takes it and increments
     * it, so IDs are unique within one load but repeat across loads.
     */
    int newIdPhoto = 0;
    /**
     * Replaced on every addNewPhoto call. The two forwarding methods at the end of the class pass
     * results to whichever instance is current.
     */
    ImageSaver14a imgManager;
    EventDeletePhoto listenerDelete;
    /**
     * Private Picasso instance whose OkHttp client waits up to 60 seconds for reads; it loads the
     * slide photos, while the sample page uses the global Picasso.get() instead.
     */
    Picasso picasso;

    /**
     * The HTTP client and Picasso are built before setData, so they are ready when the adapter
     * binds. MAX_PHOTO and DEFAULT_IMG_URI still hold their initial 0 and "" here, so no sample
     * placeholder is added during construction.
     */
    public PhotoSlideManager(Context context, ViewPager2 vp, LinearLayout dot, String data) {
        OkHttpClient okHttpClient =  new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(okHttpClient))
                .build();
        DEFAULT_ADD_PHOTO_TEXT = context.getString(R.string.add_image);
        this.vp=vp;
        listPhoto=new ArrayList<>();
        this.context=context;
        this.dot = dot;
        setData(data);

    }
    /**
     * Upper bound on slides shown in edit mode, where 0 means no cap. It is set only through
     * setModeEdit.
     */
    int MAX_PHOTO = 0;
    /**
     * The value becomes the URI_IMG of the sample slide, but when that slide is bound it is
     * resolved as a raw resource name. It has to be set before setData for the sample to appear.
     */
    public void setDefaultPhotoSample(String uri){
        DEFAULT_IMG_URI = uri;
    }
    String DEFAULT_ADD_PHOTO_TEXT;
    public void setDefaultTextAddImage(String text){
        DEFAULT_ADD_PHOTO_TEXT = text;
    }

    /**
     * Index of the page last selected or jumped to; the delayed dot redraw reads it.
     */
    int SLIDE_POS = 0;
   /**
    * pos is a list index, not an ItemPhoto.ID, and an index outside the list throws
    * IndexOutOfBoundsException; the same holds for the getters and setters below.
    */
   public ItemPhoto getItemPhoto(int pos){
        return listPhoto.get(pos);
    }
    public String getParam2Photo(int pos){
        return  listPhoto.get(pos).ID_FILE;
    }
    public String getParam1Photo(int pos){
        return  listPhoto.get(pos).NO_KK;
    }
    public void setParamKK(int pos, String KK){
        listPhoto.get(pos).NO_KK = KK;
    }
    public void  setParamID(int pos, String id){
        listPhoto.get(pos).ID_FILE = id;
    }
    public void  setParamName(int pos, String name){
        listPhoto.get(pos).FILE_NAME = name;
    }

    public void setLocalImage(int pos, boolean isLocal){
         listPhoto.get(pos).isLocalImg = isLocal;
    }
    /**
     * Returns the live list rather than a copy, so changes made by the caller show on the next
     * refresh.
     */
    public ArrayList<ItemPhoto> getListPhoto(){
        return listPhoto;
    }

    String DEFAULT_IMG_URI = "";

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE and always applies it to the pager and the
     * dot row together.
     */
    public void setVisibility(int status) {
        vp.setVisibility(status);
        dot.setVisibility(status);
    }

    /**
     * Page count used for the dots, and it must agree with the adapter's getSlideSize. Example: in
     * edit mode with MAX_PHOTO 3, three photos plus the blank slide make size 4, so 3 is returned
     * and the add-photo page cannot be reached.
     */
    public int getDotCount(){
       //jika data photo lebih besar dari max photo
        if(EDIT_MODE  && listPhoto.size() > MAX_PHOTO && MAX_PHOTO != 0){
            return MAX_PHOTO; //return dengan max photo
        }
        return listPhoto.size();
    }

    // redraw the dots shortly after the page changes
    ViewPager2.OnPageChangeCallback onChange = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            // Stored first because the delayed redraw reads SLIDE_POS when it fires. After quick
            // swipes, only the latest page is therefore drawn as selected.
            SLIDE_POS = position;
            new DelayHandler(300, new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    drawPageIndicators(SLIDE_POS, getDotCount());
                }
            });
        }
    };

    /**
     * Refreshes the pager after the list changed. A new adapter reads the list when attached,
     * while an existing one is notified through DelayHandler, so the page jump below can run
     * before that refresh. With isAdd the pager goes to the last countable page, where a new blank
     * slide or new photo sits; otherwise it goes back to page 0.
     */
    private void populateView(boolean isAdd) {
        // Only in view mode, with a sample name set and no photos, a placeholder entry is added so
        // the pager is not empty.
        if(listPhoto.size() <= 0 && !EDIT_MODE && !DEFAULT_IMG_URI.equals("")) {
            showDefaultPhoto();
        }

        if (adapter == null) {
            //adapter view photo
            adapter = new PhotoSlideAdapter();
            vp.setAdapter(adapter);//mulai create adapter photo
        }else{
            new DelayHandler(new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    adapter.notifyDataSetChanged();//update view pager
                }
            });
        }

        // Example: three photos plus a blank slide with no cap give 4 dots, so SLIDE_POS becomes
        // 3, which is the blank slide.
        if(isAdd){
            SLIDE_POS = getDotCount()-1;
        }else{
            SLIDE_POS=0;
        }

        setItemPosition(SLIDE_POS);

    }

    /**
     * Consumes an ID like any other entry, so later IDs stay unique.
     */
    private void showDefaultPhoto(){
        ItemPhoto item = new ItemPhoto();
        item.ID=newIdPhoto;
        item.URI_IMG = DEFAULT_IMG_URI;
        item.SAMPLE="SAMPLE";
        listPhoto.add(item);
        newIdPhoto+=1;
    }

    public void setAddFromCameraOnly(){
        isOnlyCamera = true;
    }
    /**
     * Linear search by the manager's ID that returns the list index, or -1 when no entry matches.
     */
    private int getPosItem(int id){
        if (listPhoto.size() > 0) {
            for (int i = 0; i < listPhoto.size(); i++) {
                if (listPhoto.get(i).ID == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search, but keyed on ID_FILE, the id read from the JSON.
     */
    private int getPosItem(String id){
        if (listPhoto.size() > 0) {
            for (int i = 0; i < listPhoto.size(); i++) {
                if (listPhoto.get(i).ID_FILE .equals( id)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The new entry has an empty URI_IMG, which getItemViewType turns into the add-photo page in
     * edit mode.
     */
    private void addBlankSlide(){
        ItemPhoto item = new ItemPhoto();
        item.ID=newIdPhoto;
        listPhoto.add(item);
        newIdPhoto+=1;
    }


    /**
     * Starts the add flow for the slide with this ID. The steps are a permission request, then
     * capture (camera-only) or a source choice, then a crop with 400 and 300, then save and
     * upload. The two branches differ only in the step run after permission is granted.
     */
    private void addNewPhoto(final int id)
    {
        if(isOnlyCamera) {
            // Both listeners use the imgManager field, which is assigned before
            // requestPermissions. The callbacks therefore act on this instance unless a later
            // addNewPhoto replaces it.
            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                @Override
                public void onPermissionGranted() {
                    imgManager.captureImage(id);
                }

                @Override
                public void onImageCaptured(Bitmap bitmap, Uri uri) {
                    imgManager.cropImage(uri, 400, 300);
                }

                @Override
                public void onImagePicked(Uri imagePath) {
                    imgManager.cropImage(imagePath, 400, 300);
                }

                @Override
                public void onImageCropped(Bitmap bitmap, Uri imagePath) {
                    // The slide is found again by ID from imgManager, since its list position may
                    // have shifted while the picker was open.
                    int pos = getPosItem(imgManager.getIDImage());
                    try {
                        // The cropped bitmap is written to a file and its path replaces URI_IMG.
                        // On IOException the old URI stays, yet STATUS and NO_KK are still cleared
                        // and the upload step still runs.
                        String path = ImageSaver14a.writeImage(context, ImageSaver14a.getByteDataFromBitmap(bitmap));
                        listPhoto.get(pos).URI_IMG = path;
                        listPhoto.get(pos).isLocalImg = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Resets the entry's state for the new image; updateData then sets STATUS
                    // again as needed.
                    listPhoto.get(pos).STATUS = "";
                    listPhoto.get(pos).NO_KK = "";

                    updateData(bitmap, imagePath, imgManager.getIDImage(), nextUploadEvent);

                }

                @Override
                public void onError(Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            });
            imgManager.requestPermissions();
        }else {
            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                @Override
                public void onPermissionGranted() {
                    imgManager.selectImageSource(id);
                }

                @Override
                public void onImageCaptured(Bitmap bitmap, Uri uri) {
                    imgManager.cropImage(uri, 400, 300);
                }

                @Override
                public void onImagePicked(Uri imagePath) {
                    imgManager.cropImage(imagePath, 400, 300);
                }

                @Override
                public void onImageCropped(Bitmap bitmap, Uri imagePath) {
                    // Same steps as the camera-only listener above.
                    int pos = getPosItem(imgManager.getIDImage());
                    try {
                        String path = ImageSaver14a.writeImage(context, ImageSaver14a.getByteDataFromBitmap(bitmap));
                        listPhoto.get(pos).URI_IMG = path;
                        listPhoto.get(pos).isLocalImg = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    listPhoto.get(pos).STATUS = "";
                    listPhoto.get(pos).NO_KK = "";
                    updateData(bitmap, imagePath, imgManager.getIDImage(), nextUploadEvent);

                }

                @Override
                public void onError(Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }

            });
            imgManager.requestPermissions();
        }
    }



    /**
     * Asks for confirmation, and only OK deletes while cancel and the other button do nothing. The
     * ID rather than the position is carried through the popup, so the right entry is found
     * afterwards.
     */
    private void warnDelete(final int id){
        CommonPopup.customConfirmPopup(context, null, context.getString(R.string.are_you_sure_to_remove), -1, "OK", context.getString(R.string.cancel), null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                deletePhoto(id);
            }

            @Override
            public void onCancel() {}

            @Override
            public void onOther() {}
        });
    }

    /**
     * Dots are drawn here directly, so they match pos at once without waiting for the delayed
     * redraw in onChange.
     */
    public void setItemPosition(int pos){
        vp.unregisterOnPageChangeCallback(onChange);//unregister diawal agar tidak add multi onchange listener
        vp.setCurrentItem(pos);
        SLIDE_POS = pos;
        drawPageIndicators(pos, getDotCount());
        vp.registerOnPageChangeCallback(onChange);
    }


    /**
     * The listener receives a new ItemPhoto holding the entry's URI, ID, NO_KK, ID_FILE and
     * FILE_NAME values, not STATUS, SAMPLE or isLocalImg. With a listener the list is left
     * unchanged here; without one the entry is removed at once.
     */
    private void deletePhoto(int id){
        int idx = getPosItem(id);
        ItemPhoto item  = new ItemPhoto();
        item.URI_IMG =  listPhoto.get(idx).URI_IMG;
        item.ID = listPhoto.get(idx).ID;
        item.NO_KK =  listPhoto.get(idx).NO_KK;
        item.ID_FILE =  listPhoto.get(idx).ID_FILE;
        item.FILE_NAME =  listPhoto.get(idx).FILE_NAME;
        if(listenerDelete !=null){
            listenerDelete.doDelete(item);
        }else{
            Log.e("delete photo",getPhotoJSAString());
            setNextDeletePhoto(idx);
        }
    }

    /**
     * After the removal, checkBlankUri makes sure an add slide exists and jumps to the last page.
     */
    private void setNextDeletePhoto(int idx) {
            listPhoto.remove(idx);
            checkBlankUri();//cek
    }

    /**
     * Builds a JSON-style array with an id and a uri for each entry. Example: entries 0 with uri a
     * and 1 with uri b give [{"id":"0", "uri":"a"}, {"id":"1", "uri":"b"}], and an empty list
     * gives [].
     */
    public String getPhotoJSAString(){
        StringBuilder data = new StringBuilder();
        data.append("[");
        for (int i = 0 ; i < listPhoto.size() ; i ++){
            ItemPhoto itemPhoto = listPhoto.get(i);
            data.append("{");
            data.append("\"id\":");
            data.append("\"");
            data.append(itemPhoto.ID);
            data.append("\"");
            data.append(", ");
            data.append("\"uri\":");
            data.append("\"");
            data.append(itemPhoto.URI_IMG);
            data.append("\"");
            data.append("}");
            if(i < listPhoto.size() - 1){
                data.append(", ");
            }
        }
        data.append("]");
        if(data.length()>0){
            return  data.toString();
        }
        return  "";
    }
    /**
     * Rebuilds the dot row from scratch on each call. With one page or none the row stays empty;
     * otherwise count dots are added and only index pos uses dot_selected. A pos outside
     * 0..count-1 therefore leaves every dot unselected, and the margins of 4 are in pixels, as
     * setMargins takes them.
     */
    private void drawPageIndicators(int pos, int count) {
        Log.e("drawPageIndicators",""+count);
        Log.e("dot child","count :" +dot.getChildCount());
        if (dot.getChildCount() > 0) {
            dot.removeAllViews(); // clear all dots
        }
        // Draw the page indicators
        if (count <= 1) {
            Log.e("not draw", "count: " + count);
            return;
        }
        ImageView dots[] = new ImageView[count];
        for (int i = 0; i < count; i++) {
            dots[i] = new ImageView(context);
            if (i == pos) {
                Log.e("draw", "select dot");
                dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_selected));
            } else {
                dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.dot_unselected));
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            params.setMargins(4, 0, 4, 0);
            dot.addView(dots[i], params);
        }
    }

    /**
     * Edit mode with no photo cap.
     */
    public void setModeEdit(boolean modeEdit){
        setModeEdit(modeEdit,0);
    }
    /**
     * Only sets the flags and schedules a refresh, without adding a blank slide. Call setData or
     * checkBlankUri afterwards if the add page is needed.
     */
    public void setModeEdit(boolean modeEdit,int max){
        this.EDIT_MODE = modeEdit;
        this.MAX_PHOTO = max;
        new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                 adapter.notifyDataSetChanged();
            }
        });
    }

    public void setDeleteListener(EventDeletePhoto listener){
        this.listenerDelete = listener;
    }

    /**
     * When set, each cropped photo is passed on with its list position and the slide is marked
     * loading. Without it, the slide is refreshed as not loading.
     */
    public void setNextOnBitmapListener(OnBitmapNextEvent listener){
        this.nextUploadEvent = listener;
    }
    /**
     * pos is the slide's list index at the moment of the call.
     */
    public interface OnBitmapNextEvent{
        void onBitmapNextEvent(Bitmap bitmap, Uri uri, int pos);
    }
    /**
     * Receives a copy of the entry the user confirmed for deletion.
     */
    public interface EventDeletePhoto{
        void doDelete(ItemPhoto item);
    }

    /**
     * Callback shape carrying a photo JSON string or an error.
     */
    public interface OnData {
        void onData(String jsonPhoto);
        void onError();
    }

    /**
     * The loading mark set here stays until setUploadSts(false, id) is called. Until then the
     * delete and camera buttons of that slide ignore taps.
     */
    private void updateData(Bitmap bitmap, Uri uri, int id, OnBitmapNextEvent nextEvent){
        int pos = getPosItem(id);
        if(nextEvent!=null){
            nextEvent.onBitmapNextEvent(bitmap, uri, pos);
            setUploadSts(true,id);
        }else{
            //update data redraw without bitmap event
           setUploadSts(false, id);
        }
    }

    /**
     * Index of the first entry with no image, or -1 when every entry has one.
     */
    private int getBlankUriPos(){
        for (int i = 0 ; i< listPhoto.size(); i ++){
            if(listPhoto.get(i).URI_IMG.equals("")){
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a blank entry only when none exists, so repeated calls never stack add slides. It then
     * repopulates with isAdd true so the pager lands on the last page, and it does not check
     * EDIT_MODE itself.
     */
    public void checkBlankUri(){
        if(getBlankUriPos()==-1){
            ItemPhoto item = new ItemPhoto();
            item.ID=newIdPhoto;
            listPhoto.add(item);
            newIdPhoto+=1;
        }
        populateView(true);
    }

    public void setUploadSts(boolean isLoad, int id){
        setUploadSts(isLoad,id,false);
    }
    /**
     * setLoading runs at once while notifyDataSetChanged is deferred by DelayHandler, so the
     * refresh already sees the new STATUS. The blank-slide check runs only in edit mode with
     * checkBlank true.
     */
    public void setUploadSts(boolean isLoad, int id,boolean checkBlank){
        if(EDIT_MODE && checkBlank) {
            checkBlankUri();
        }
        new DelayHandler(new DelayHandler.OnDelayHandler() {
            @Override
            public void nextEvent() {
                adapter.notifyDataSetChanged();
            }
        });
        adapter.setLoading(isLoad,id);
    }

    /**
     * Replaces the whole list and restarts IDs at 0. Each JSON object needs url, no_kk, id_photo
     * and foto; a missing key or bad JSON throws JSONException, which is logged, and entries
     * parsed before it remain. null, "" and "[]" give an empty list.
     */
    public void setData(String data){
        newIdPhoto = 0;
        listPhoto.clear();
        if(data!=null && !data.equals("[]") && !data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ItemPhoto item = new ItemPhoto();
                        item.ID=newIdPhoto;
                        item.URI_IMG = object.getString("url");
                        item.STATUS = "";
                        item.NO_KK = object.getString("no_kk");
                        item.ID_FILE = object.getString("id_photo");
                        item.FILE_NAME = object.getString("foto");
                        listPhoto.add(item);
                        newIdPhoto+=1;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The blank slide is appended after the photos, so it becomes the last page.
        if(EDIT_MODE){
            addBlankSlide();
        }
        populateView(false);
    }

    /**
     * Removes the entry with this ID at once, with no prompt and no listener call. It then ensures
     * a blank slide and jumps to the last page.
     */
    public void deletePhotoWithoutList(int id) {
        int idx = getPosItem(id);
        listPhoto.remove(idx);
        checkBlankUri();//cek
        Log.e("delete photo", getPhotoJSAString());
    }

    /**
     * Reads listPhoto and the manager's flags on each call instead of keeping its own copy, so its
     * item count and view types follow the list as of the next refresh.
     */
    private class PhotoSlideAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * All three types inflate the same layout and differ only in the holder class and in what
         * bind does with it.
         */
        private final int NORMAL_VIEW = 1;
        private final int ADD_SAMPLE_VIEW = 2;
        private final int ADD_NEW_VIEW = 3;

        private PhotoSlideAdapter() {
        }

        /**
         * Same ID search as the manager's getPosItem, returning -1 when absent.
         */
        private int getPos(int id) {
            for (int i = 0; i < listPhoto.size(); i++) {
                if (listPhoto.get(i).ID == id) {
                    return  i;
                }
            }
            return -1;
        }
        boolean isLoading = false;
        /**
         * Unknown IDs are ignored. Bind and the click handlers check the STATUS value, not
         * isLoading.
         */
        public void setLoading(boolean loading, int id) {
            this.isLoading = loading;
            int pos = getPos(id);
            if(pos==-1)return;
            if (!loading) {
                listPhoto.get(pos).STATUS = "";
            } else {
                listPhoto.get(pos).STATUS = "loading";
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Any view type other than NORMAL_VIEW and ADD_SAMPLE_VIEW becomes an AddNewPhoto
            // holder.
            if (viewType == NORMAL_VIEW) {
                View v = LayoutInflater.from(context).inflate(R.layout.photoslide_manage_adapter, viewGroup, false);
                return new ViewHolder(v);
            } else if (viewType == ADD_SAMPLE_VIEW) {
                View v = LayoutInflater.from(context).inflate(R.layout.photoslide_manage_adapter, viewGroup, false);
                return new AddSamplePhoto(v);
            }
            else  {
                View v = LayoutInflater.from(context).inflate(R.layout.photoslide_manage_adapter, viewGroup, false);
                return new AddNewPhoto(v);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(listPhoto.size()==0){
                return;
            }
             if(holder instanceof ViewHolder) {
                 final  ItemPhoto itemPhoto =  listPhoto.get(position);
                 ((ViewHolder) holder).tvAddImage.setVisibility(View.GONE);
                 // A loading slide is dimmed by passing alpha 0.4, with the spinner shown.
                 if(itemPhoto.STATUS.equals("loading")){
                     ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                     Misc.setAlphaImageView(((ViewHolder) holder).ivPhoto, 0.4f);
                 }else{
                     ((ViewHolder) holder).loader.setVisibility(View.GONE);
                     Misc.setAlphaImageView(((ViewHolder) holder).ivPhoto, 1.0f);
                 }
                 // For any slide with an image, the spinner is shown again until Picasso reports
                 // success or failure, overriding the hidden state set above.
                 if(!itemPhoto.URI_IMG.equals("")){
                     ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                     ((ViewHolder) holder).ivPhoto.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View view) {
                             // context must be an Activity for the cast below. The negative
                             // request code starts the viewer without expecting a result back.
                             Intent intent = new Intent(context, ZoomImageFullscreenActivity.class);
                             if(itemPhoto.isLocalImg){
                                 intent.putExtra("localPath",true);
                             }
                             intent.putExtra("photo",itemPhoto.URI_IMG);
                             ((Activity)context).startActivityForResult(intent,-1);
                         }
                     });

                     // Local entries load from the saved file path, and the others load from the
                     // URL through the long-timeout picasso; both are scaled to fill and crop the
                     // ImageView.
                     if(itemPhoto.isLocalImg){
                         ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                         picasso.load(new File(itemPhoto.URI_IMG)).centerCrop().fit().into(((ViewHolder) holder).ivPhoto, new Callback() {
                             @Override
                             public void onSuccess() {
                                 ((ViewHolder) holder).loader.setVisibility(View.GONE);
                             }

                             @Override
                             public void onError(Exception e) {
                                 ((ViewHolder) holder).tvAddImage.setVisibility(View.VISIBLE);
                                 ((ViewHolder) holder).tvAddImage.setText(context.getString(R.string.image_failed_info));
                                 ((ViewHolder) holder).loader.setVisibility(View.GONE);
                             }
                         });
                     }else {
                         ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                         picasso.load(itemPhoto.URI_IMG).centerCrop().fit().into(((ViewHolder) holder).ivPhoto, new Callback() {
                             @Override
                             public void onSuccess() {
                                 ((ViewHolder) holder).loader.setVisibility(View.GONE);
                             }

                             @Override
                             public void onError(Exception e) {
                                 // An error message containing 504 is logged as a timeout.
                                 Log.e("error", e.getMessage().contains("504") ? "Time out load image!" : e.getMessage());
                                 ((ViewHolder) holder).tvAddImage.setVisibility(View.VISIBLE);
                                 ((ViewHolder) holder).tvAddImage.setText(context.getString(R.string.image_failed_info));
                                 ((ViewHolder) holder).loader.setVisibility(View.GONE);
                             }
                         });
                     }
                 }

                 // The delete button is set again on every bind, because holders are reused after
                 // the mode changes.
                 if(EDIT_MODE) {
                     ((ViewHolder) holder).ivDelete.setVisibility(View.VISIBLE);
                     ((ViewHolder) holder).ivDelete.setOnClickListener(new View.OnClickListener() {
                         @Override
                         public void onClick(View v) {
                             // position is the index captured at bind time, and taps while the
                             // slide is uploading are ignored.
                             if(!listPhoto.get(position).STATUS.equals("loading")) {
                                 warnDelete(listPhoto.get(position).ID);
                             }
                         }
                     });
                 } else {
                     ((ViewHolder) holder).ivDelete.setVisibility(View.GONE);
                     ((ViewHolder) holder).ivDelete.setOnClickListener(null);
                 }
            }
            else if(holder instanceof AddNewPhoto){
                ((AddNewPhoto) holder).loader.setVisibility(View.GONE);
                ((AddNewPhoto) holder).ivCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored while loading. Otherwise the add flow starts with the slide's ID
                        // rather than its position, so the result lands in this slide.
                        if(!listPhoto.get(position).STATUS.equals("loading")) {
                            addNewPhoto(listPhoto.get(position).ID);
                        }
                    }
                });
            }else if(holder instanceof AddSamplePhoto){
                Log.e("bind","AddSamplePhoto");
                // DEFAULT_IMG_URI is looked up as a raw resource name in the app package, and
                // getIdentifier returns 0 when no such resource exists. This page loads through
                // the global Picasso instance, not the one built in the constructor.
                int idImage = context.getResources().getIdentifier(DEFAULT_IMG_URI, "raw", context.getPackageName());
                Picasso.get().load(idImage)
                        .fit()
                        .centerCrop()
                        .into(((AddSamplePhoto) holder).ivPhoto, new Callback() {
                            @Override
                            public void onSuccess() {
                                Log.e("success sample",DEFAULT_IMG_URI);
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("error sample",e.getMessage());
                            }
                        });
            }
        }

        /**
         * Same rule as getDotCount; the two must stay identical or the dots will not match the
         * pages.
         */
        private int getSlideSize(){
            //jika data photo lebih besar dari max photo
            if(EDIT_MODE  && listPhoto.size() > MAX_PHOTO && MAX_PHOTO != 0){
                return MAX_PHOTO; //return dengan max photo
            }
            return listPhoto.size();
        }
        @Override
        public int getItemCount() {
            return getSlideSize();
        }

        @Override
        public int getItemViewType(int position) {
            // Edit mode shows empty entries as the add page, and view mode shows only the SAMPLE
            // placeholder as the sample page. Every other entry is a normal photo page.
            if(EDIT_MODE) {
                 return  listPhoto.get(position).URI_IMG.equals("") ? ADD_NEW_VIEW : NORMAL_VIEW;
            }else{
                  return listPhoto.get(position).SAMPLE.equals("SAMPLE") ? ADD_SAMPLE_VIEW : NORMAL_VIEW;
            }
        }


        /**
         * Holder for a photo page: the image, the failure text, the delete button and the spinner.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            TextView tvAddImage;
            ImageView ivDelete;
            ProgressBar loader;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                loader = itemView.findViewById(R.id.pb_load);
                loader.setVisibility(View.GONE);
                ivPhoto = itemView.findViewById(R.id.iv_photo);
                tvAddImage = itemView.findViewById(R.id.tv_add_img);
                tvAddImage.setVisibility(View.GONE);
                ivDelete = itemView.findViewById(R.id.iv_delete);

                // Delete visibility follows EDIT_MODE when the holder is created, and bind shows
                // or hides it again by the current mode.
                ivDelete.setVisibility(View.GONE);
                if(EDIT_MODE) {
                    ivDelete.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Holder for the sample page; bind uses only its image view.
         */
        private class AddSamplePhoto extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            ProgressBar loader;
            public AddSamplePhoto(@NonNull View itemView) {
                super(itemView);
                loader = itemView.findViewById(R.id.pb_load);
                loader.setVisibility(View.GONE);
                ivPhoto = itemView.findViewById(R.id.iv_photo);

            }
        }

        /**
         * Holder for the add page. Its text and camera views are looked up only when EDIT_MODE is
         * set, the only mode in which getItemViewType returns ADD_NEW_VIEW.
         */
        private class AddNewPhoto extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            ProgressBar loader;
            ImageView ivCamera;
            TextView tvAddImage;

            public AddNewPhoto(@NonNull View itemView) {
                super(itemView);
                loader = itemView.findViewById(R.id.pb_load);
                loader.setVisibility(View.GONE);

                if(EDIT_MODE) {
                    tvAddImage = itemView.findViewById(R.id.tv_add_img);
                    tvAddImage.setVisibility(View.VISIBLE);
                    tvAddImage.setText(DEFAULT_ADD_PHOTO_TEXT);
                    ivPhoto = itemView.findViewById(R.id.iv_photo);
                    ivCamera = itemView.findViewById(R.id.btn_camera);
                    ivCamera.setVisibility(View.VISIBLE);
                }

            }
        }

        public void PhotoSlideManager() {

        }
    }

    public interface NextDeletePhoto{
        void onDeleted();

        void onError();
    }

    /**
     * Forwards to the current ImageSaver14a. Before the first addNewPhoto there is none, and the
     * call does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(imgManager!=null)
            imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Forwards to the current ImageSaver14a, and does nothing when no add flow has started yet.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(imgManager!=null)
            imgManager.onActivityResult(requestCode, resultCode, data);
    }

}
