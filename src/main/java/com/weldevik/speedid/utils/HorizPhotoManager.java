/*
 * Shows a horizontal strip of photo thumbnails with an add tile at the end, and runs each photo
 * through permission request, camera capture or source selection, optional cropping, and insertion
 * or replacement in the list. The manager and its adapter share one ItemPhoto list, so any change
 * made by the manager shows up once the adapter is notified. Adding is driven by the add tile's
 * newPhoto callback, and deleting or changing by a tap on a thumbnail followed by a dialog. Each
 * replaced or deleted photo is copied into listDelete. The host must forward
 * onRequestPermissionsResult and onActivityResult here, or the capture chain never gets past its
 * first step.
 */
package com.weldevik.speedid.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class HorizPhotoManager {
    /**
     * Id handed to the next photo added from the add tile; it advances only when a new photo is
     * appended (see updateData), so a cancelled capture reuses the same id.
     */
    int newIdPhoto;
    /**
     * Replaced on every add or change request; only the latest instance receives the permission
     * and activity results forwarded by this class.
     */
    ImageSaver14a imgManager;
    /**
     * Optional; called for every item moved into listDelete, whether by delete or by change.
     */
    OnDeletePhoto listenerDelete;
    RecyclerView rv;
    Context context;
    /**
     * Same list object the adapter reads, so mutations here must be followed by an adapter notify
     * to appear on screen.
     */
    private ArrayList<ItemPhoto> listPhoto;
    /**
     * Snapshots of removed or replaced items; it is never cleared here, so it keeps growing over
     * the manager's lifetime.
     */
    private ArrayList<ItemPhoto> listDelete;
    /**
     * Static, but each adapter copies the value current when it is created, so every manager keeps
     * its own limit. A value of 0 means no limit.
     */
    private static int MAX_PHOTO;
    AdapterHorizontalPhotoManage adapter;
    private boolean isOnlyCamera = false;
    /**
     * When false, captured or picked images skip the crop step and go straight to the list
     * handling in onImageCropped.
     */
    private boolean withCropImage = true;
    /**
     * A value of 0 or less selects the free-ratio cropImage(uri) call; positive values are passed
     * as a fixed aspect ratio.
     */
    private int CROP_RATIO_X = 100;
    private int CROP_RATIO_Y = 100;
    /**
     * When set, each finished image is handed to it and the photo is marked loading until the host
     * clears the status with setUploadSts(false, id).
     */
    OnBitmapNextEvent nextUploadEvent;

    public HorizPhotoManager(Context context, RecyclerView rv) {
        this(context, rv, 0);
    }

    /**
     * max_photo is stored in the static MAX_PHOTO before the adapter is built, because the adapter
     * copies the limit in its field initializer.
     */
    public HorizPhotoManager(Context context, RecyclerView rv, int max_photo) {
        MAX_PHOTO = max_photo;
        newIdPhoto = 0;
        this.context = context;
        this.rv = rv;
        listPhoto = new ArrayList<>();
        listDelete = new ArrayList<>();

        // The adapter reports add-tile taps and thumbnail taps through this callback; the manager
        // does the work.
        adapter = new AdapterHorizontalPhotoManage(context, listPhoto, new OnNewPhoto() {

            @Override
            public void newPhoto() {
                // Reads newIdPhoto at tap time, so two taps before a capture finishes both ask for
                // the same id.
                addNewPhoto(newIdPhoto);

            }

            @Override
            public void changeDeletePhoto(int id) {
                chooseDeleteChange(id);
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(adapter);
    }

    /**
     * Scans for any item whose STATUS is "loading", which only setLoading(true, …) assigns;
     * returns false for an empty list.
     */
    public boolean isLoadingData(){
        for (ItemPhoto i:listPhoto) {
            if(i.STATUS.equals("loading")){
                return true;
            }
        }
        return false;
    }


    /**
     * toggle cropping without a fixed aspect ratio
     * @param bool
     */
    public void setCropImageSource(boolean bool){
        // Setting both ratios to -1 makes the CROP_RATIO_X > 0 checks fail, so cropping uses the
        // free-ratio call; this happens even when bool is false.
        withCropImage = bool;
        CROP_RATIO_X = -1;
        CROP_RATIO_Y = -1;
    }

    /**
     * A positive ratio_x selects the fixed-ratio crop; the defaults are 100 by 100.
     */
    public void setCropImageSource(boolean bool, int ratio_x, int ratio_y){
        withCropImage = bool;
        CROP_RATIO_X = ratio_x;
        CROP_RATIO_Y = ratio_y;
    }

    /**
     * Each PARAM1 is prefixed with a comma and the first character is dropped, so items "7" and
     * "9" give "7,9". Two items with empty PARAM1 give ","; only an empty list gives "".
     */
    public String getListDeleteString() {
        StringBuilder text = new StringBuilder();
        for (ItemPhoto i : listDelete) {
            text.append(",").append(i.PARAM1);
        }
        return text.length()>0? text.substring(1) : "";
    }

    /**
     * Same joining as getListDeleteString, over the current photos in list order.
     */
    public String getListPhotoString() {
        StringBuilder text = new StringBuilder();
        for (ItemPhoto i : listPhoto) {
            text.append(",").append(i.PARAM1);
        }
        return text.length()>0? text.substring(1) : "";
    }

    /**
     * @return comma-separated PARAM1 values of current and deleted photos
     */
    public String getCancelPhotoList(){
        String returnList = "";
        // Empty parts are skipped so no stray comma appears: photos "1,2" with deletes "" give
        // "1,2", photos "" with deletes "5" give "5", and both present give "1,2,5".
        if(getListPhotoString().equals("")){
            if (!getListDeleteString().equals("")){
                returnList = getListDeleteString();
            }
        }else{
            if(getListDeleteString().equals("")){
                returnList = getListPhotoString();
            }else{
                returnList = getListPhotoString()+","+getListDeleteString();
            }
        }
        return returnList;
    }

    /**
     * Returns the live list, so changes made by a caller affect what this manager reports.
     */
    public ArrayList<ItemPhoto> getListDelete() {
        return listDelete;
    }

    /**
     * The live list the adapter also displays; a caller that edits it must refresh the adapter
     * itself.
     */
    public ArrayList<ItemPhoto> getListPhoto() {
        return listPhoto;
    }

    /**
     * The id must belong to a current photo, otherwise getPosItem returns -1 and get(-1) throws
     * IndexOutOfBoundsException.
     */
    public void setParam1(int id, String param1) {
        listPhoto.get(getPosItem(id)).PARAM1 = param1;
        Log.e("setParam1", id+" "+getPosItem(id)+" "+listPhoto.get(getPosItem(id)).PARAM1);
    }

    public String getParam1(int id) {
        return listPhoto.get(getPosItem(id)).PARAM1;
    }

    /**
     * Linear search by ID, returning the index of the first match or -1 when absent or the list is
     * empty.
     */
    private int getPosItem(int id) {
        int i;
        if (listPhoto.size() > 0) {
            for (i = 0; i < listPhoto.size(); i++) {
                if (listPhoto.get(i).ID == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * pos must be a valid index into listPhoto.
     */
    private int getIdPos(int pos) {
        return listPhoto.get(pos).ID;
    }

    private void scroll2Last() {
        // Runs one second later on the RecyclerView's own queue and scrolls to the position equal
        // to the current item count.
        rv.postDelayed(new Runnable() {
            public void run() {
                rv.smoothScrollToPosition(rv.getAdapter().getItemCount());
            }
        }, 1000);
    }

    /**
     * Offers DELETE or CHANGE for the photo with this id; CHANGE sends the same id into a new
     * capture, so the result can replace the existing item instead of appending.
     */
    private void chooseDeleteChange(final int id) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle("Choose:");

        // DELETE removes the item right away and records it in listDelete.
        builder1.setNegativeButton(
                "DELETE",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deletePhoto(id);
                    }
                });

        // CHANGE builds a fresh ImageSaver14a bound to this id, using the camera-only or
        // source-choice flow, like addNewPhoto.
        builder1.setPositiveButton(
                "CHANGE",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        //add image source
                        if(isOnlyCamera){
                            // Camera-only flow: permission first, then captureImage with the
                            // tapped photo's id.
                            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Log.e("onPermissionGranted", "onPermissionGranted");
                                    imgManager.captureImage(id);
                                }

                                @Override
                                public void onImageCaptured(Bitmap bitmap, Uri uri) {
                                    Log.e("onImageCaptured", "= "+uri.getPath());
                                    // The list only changes in onImageCropped. With cropping off,
                                    // the captured or picked image goes there as it is.
                                    if(withCropImage) {
                                        // With a positive X ratio the fixed-ratio crop is used;
                                        // after setCropImageSource(bool) both ratios are -1 and
                                        // the free crop is used.
                                        if (CROP_RATIO_X > 0) {
                                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                                        } else {
                                            imgManager.cropImage(uri);
                                        }
                                    } else {
                                        // Falls back to decoding the file at uri's path when no
                                        // bitmap was delivered, so onImageCropped always gets a
                                        // bitmap argument.
                                        onImageCropped(bitmap != null ? bitmap : BitmapFactory.decodeFile(uri.getPath()), uri);
                                    }
                                }

                                @Override
                                public void onImagePicked(Uri uri) {
                                    Log.e("onImagePicked", "= "+uri.getPath());
                                    if(withCropImage) {
                                        if (CROP_RATIO_X > 0) {
                                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                                        } else {
                                            imgManager.cropImage(uri);
                                        }
                                    } else {
                                        onImageCropped(BitmapFactory.decodeFile(uri.getPath()), uri);
                                    }
                                }

                                @Override
                                public void onImageCropped(Bitmap bitmap, Uri uri) {
                                    Log.e("onImageCropped", "= "+uri.getPath());

                                    boolean isNewPhoto;
                                    // The item is matched by imgManager.getIDImage(); no match
                                    // appends a new item with empty status, and a match takes the
                                    // replace branch.
                                    if(getPosItem(imgManager.getIDImage()) == -1){
                                        listPhoto.add(new ItemPhoto(imgManager.getIDImage(), uri.getPath(), ""));
                                        isNewPhoto = true;
                                    }else{
                                        //replace value
                                        ItemPhoto deletedItem = new ItemPhoto();
                                        // Only PARAM1 and ID are copied into the snapshot, so a
                                        // replaced photo's entry in listDelete has an empty
                                        // URI_IMG, unlike entries made by deletePhoto.
                                        deletedItem.PARAM1 = listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1;
                                        deletedItem.ID = listPhoto.get(getPosItem(imgManager.getIDImage())).ID;
                                        listDelete.add(deletedItem);
                                        if (listenerDelete != null) {
                                            listenerDelete.onDelete(deletedItem);
                                        }

                                        // STATUS and PARAM1 are reset so the replaced photo does
                                        // not keep the previous image's loading state or PARAM1
                                        // value.
                                        listPhoto.get(getPosItem(imgManager.getIDImage())).URI_IMG = uri.getPath();
                                        listPhoto.get(getPosItem(imgManager.getIDImage())).STATUS = "";
                                        listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1 = "";
                                        isNewPhoto = false;
                                    }

                                    // Both branches pass the current nextUploadEvent value;
                                    // updateData decides between upload-and-loading and plain
                                    // refresh.
                                    if(nextUploadEvent!= null) {
                                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), nextUploadEvent);
                                    }else{
                                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), null);
                                    }


                                }

                                @Override
                                public void onError(Exception e) {
                                    // Any capture, pick or crop failure only shows its message;
                                    // the list is left unchanged.
                                    Toast.makeText(context, e.getMessage(),  Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Starts the chain; onPermissionGranted fires only after the host
                            // forwards the permission result through onRequestPermissionsResult.
                            imgManager.requestPermissions();
                        }else {
                            // Source-choice flow: after permission, selectImageSource lets the
                            // user take or pick an image for this id.
                            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                                @Override
                                public void onPermissionGranted() {
                                    Log.e("onPermissionGranted", "onPermissionGranted");
                                    imgManager.selectImageSource(id);
                                }

                                @Override
                                public void onImageCaptured(Bitmap bitmap, Uri uri) {
                                    Log.e("onImageCaptured", "= "+uri.getPath());
                                    if(withCropImage) {
                                        if (CROP_RATIO_X > 0) {
                                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                                        } else {
                                            imgManager.cropImage(uri);
                                        }

                                    } else {
                                        onImageCropped(bitmap != null ? bitmap : BitmapFactory.decodeFile(uri.getPath()), uri);
                                    }
                                }

                                @Override
                                public void onImagePicked(Uri uri) {
                                    Log.e("onImagePicked", "= "+uri.getPath());
                                    if(withCropImage) {
                                        if (CROP_RATIO_X > 0) {
                                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                                        } else {
                                            imgManager.cropImage(uri);
                                        }
                                    } else {
                                        onImageCropped(BitmapFactory.decodeFile(uri.getPath()), uri);
                                    }
                                }

                                @Override
                                public void onImageCropped(Bitmap bitmap, Uri uri) {
                                    Log.e("onImageCropped", "= "+uri.getPath());

                                    boolean isNewPhoto;
                                    // Same insert-or-replace rule as the camera-only flow above.
                                    if(getPosItem(imgManager.getIDImage()) == -1){
                                        listPhoto.add(new ItemPhoto(imgManager.getIDImage(), uri.getPath(), ""));
                                        isNewPhoto = true;
                                    }else{
                                        //replace value
                                        ItemPhoto deletedItem = new ItemPhoto();
                                        // Again only PARAM1 and ID go into the snapshot.
                                        deletedItem.PARAM1 = listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1;
                                        deletedItem.ID = listPhoto.get(getPosItem(imgManager.getIDImage())).ID;
                                        listDelete.add(deletedItem);
                                        if (listenerDelete != null) {
                                            listenerDelete.onDelete(deletedItem);
                                        }

                                        listPhoto.get(getPosItem(imgManager.getIDImage())).URI_IMG = uri.getPath();
                                        listPhoto.get(getPosItem(imgManager.getIDImage())).STATUS = "";
                                        listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1 = "";
                                        isNewPhoto = false;
                                    }

                                    if(nextUploadEvent!= null) {
                                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), nextUploadEvent);
                                    }else{
                                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), null);
                                    }


                                }

                                @Override
                                public void onError(Exception e) {
                                    Toast.makeText(context, e.getMessage(),  Toast.LENGTH_SHORT).show();
                                }
                            });
                            // The result of this request is delivered through this manager's
                            // forwarding methods.
                            imgManager.requestPermissions();
                        }
                    }
                });

        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    /**
     * Removes the item without recording it in listDelete or calling listenerDelete; the id must
     * exist, since an index of -1 makes remove throw.
     */
    public void deletePhotoWithoutList(final int id){
        int postition = getPosItem(id);

        //set listPhoto
        listPhoto.remove(postition);
        adapter.notifyDataSetChanged();
    }

    /**
     * Copies URI_IMG, ID and PARAM1 before removing, because the removed item is no longer
     * reachable from listPhoto afterward.
     */
    private void deletePhoto(final int id) {
        int postition = getPosItem(id);
        ItemPhoto deletedItem = new ItemPhoto();
        deletedItem.URI_IMG = listPhoto.get(postition).URI_IMG;
        deletedItem.ID = listPhoto.get(postition).ID;
        deletedItem.PARAM1 = listPhoto.get(postition).PARAM1;
        // The snapshot goes into listDelete before the listener runs, so the listener already sees
        // it through getListDelete().
        listDelete.add(deletedItem);
        if (listenerDelete != null) {
            listenerDelete.onDelete(deletedItem);
        }

        //set listPhoto
        listPhoto.remove(postition);
        // Full refresh, so the add tile reappears if removing this photo drops the count below the
        // limit.
        adapter.notifyDataSetChanged();

    }

    /**
     * Set before photos are added; it is read when each image finishes, not when the capture
     * starts.
     */
    public void setNextOnBitmapListener(OnBitmapNextEvent nextUploadEvent){
        this.nextUploadEvent = nextUploadEvent;
    }

    /**
     * set to add new image from camera only
     * default = false
     */
    public void setAddFromCameraOnly(){
        // One-way switch; no setter here turns the source choice back on.
        isOnlyCamera = true;
    }

    public void setDeleteListener(OnDeletePhoto onDeletePhoto) {
        this.listenerDelete = onDeletePhoto;
    }

    /**
     * With a callback, the image is handed off first and the item is then marked loading; without
     * one its status is cleared and the view refreshed.
     */
    private void updateData(boolean isNewPhoto, Bitmap bitmap, Uri uri, int id, OnBitmapNextEvent nextUploadEvent){
        if(nextUploadEvent != null){
            nextUploadEvent.onBitmapNextEvent(bitmap, uri, id);
            setUploadSts(true, id);
        }else {
            setUploadSts(false, id);
        }

        if(isNewPhoto) {
            // Only appends advance the id, so the next add tile tap gets a fresh id, for example 0
            // then 1 after the first photo lands.
            newIdPhoto++;

            scroll2Last();
        }
    }

    /**
     * Public so the host can call setUploadSts(false, id) once its work for the photo is done; the
     * id must be in listPhoto.
     */
    public void setUploadSts(boolean loader, int id){
        adapter.setLoading(loader, listPhoto, id);
    }

    /**
     * Same capture chain as the CHANGE action, but with an id that normally matches no item, so
     * onImageCropped appends.
     */
    private void addNewPhoto(int id) {

        Log.e("addNewPhoto","addNewPhoto");
        if(isOnlyCamera) {
            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                @Override public void onPermissionGranted() {
                    Log.e("onPermissionGranted", "onPermissionGranted");
                    // The new id goes into the capture, and onImageCropped later reads it back
                    // through getIDImage().
                    imgManager.captureImage(id);
                }

                @Override public void onImageCaptured(Bitmap bitmap, Uri uri) {
                    Log.e("onImageCaptured", "= "+uri.getPath());
                    if(withCropImage) {
                        if (CROP_RATIO_X > 0) {
                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                        } else {
                            imgManager.cropImage(uri);
                        }
                    } else {
                        onImageCropped(bitmap != null ? bitmap : BitmapFactory.decodeFile(uri.getPath()), uri);
                    }
                }

                @Override public void onImagePicked(final Uri uri) {
                    Log.e("onImagePicked", "= "+uri.getPath());
                    if(withCropImage) {
                        if (CROP_RATIO_X > 0) {
                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                        } else {
                            imgManager.cropImage(uri);
                        }
                    } else {
                        onImageCropped(BitmapFactory.decodeFile(uri.getPath()), uri);
                    }
                }

                @Override public void onImageCropped(Bitmap bitmap, Uri uri) {
                    Log.e("onImageCropped", "= "+uri.getPath());
                    boolean isNewPhoto;
                    // A new id misses in getPosItem, so the photo is appended and isNewPhoto
                    // becomes true.
                    if(getPosItem(imgManager.getIDImage()) == -1){
                        listPhoto.add(new ItemPhoto(imgManager.getIDImage(), uri.getPath(), ""));
                        isNewPhoto = true;
                    }else{
                        //replace value
                        ItemPhoto deletedItem = new ItemPhoto();
                        deletedItem.PARAM1 = listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1;
                        deletedItem.ID = listPhoto.get(getPosItem(imgManager.getIDImage())).ID;
                        listDelete.add(deletedItem);
                        if (listenerDelete != null) {
                            listenerDelete.onDelete(deletedItem);
                        }

                        listPhoto.get(getPosItem(imgManager.getIDImage())).URI_IMG = uri.getPath();
                        listPhoto.get(getPosItem(imgManager.getIDImage())).STATUS = "";
                        listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1 = "";
                        isNewPhoto = false;
                    }

                    if(nextUploadEvent!= null) {
                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), nextUploadEvent);
                    }else{
                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), null);
                    }


                }

                @Override public void onError(Exception e) {
                    Toast.makeText(context, e.getMessage(),  Toast.LENGTH_SHORT).show();
                }
            });
            // Must run after imgManager is assigned, because the listener callbacks dereference
            // it.
            imgManager.requestPermissions();
        }else{
            imgManager = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                @Override public void onPermissionGranted() {
                    // Unlike the camera-only flow, the user picks the source, so onImageCaptured
                    // or onImagePicked may follow.
                    imgManager.selectImageSource(id);
                }

                @Override public void onImageCaptured(Bitmap bitmap, Uri uri) {
                    Log.e("onImageCaptured", "= "+uri.getPath());
                    if(withCropImage) {
                        if (CROP_RATIO_X > 0) {
                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                        } else {
                            imgManager.cropImage(uri);
                        }
                    } else {
                        onImageCropped(bitmap != null ? bitmap : BitmapFactory.decodeFile(uri.getPath()), uri);
                    }
                }

                @Override public void onImagePicked(final Uri uri) {
                    Log.e("onImageCaptured", "= "+uri.getPath());
                    if(withCropImage) {
                        if (CROP_RATIO_X > 0) {
                            imgManager.cropImage(uri, CROP_RATIO_X, CROP_RATIO_Y);
                        } else {
                            imgManager.cropImage(uri);
                        }
                    } else {
                        onImageCropped(BitmapFactory.decodeFile(uri.getPath()), uri);
                    }
                }

                @Override public void onImageCropped(Bitmap bitmap, Uri uri) {
                    Log.e("onImageCropped", "= "+uri.getPath());
                    boolean isNewPhoto;
                    // The same insert-or-replace step as the other onImageCropped handlers.
                    if(getPosItem(imgManager.getIDImage()) == -1){
                        listPhoto.add(new ItemPhoto(imgManager.getIDImage(), uri.getPath(), ""));
                        isNewPhoto = true;
                    }else{
                        //replace value
                        ItemPhoto deletedItem = new ItemPhoto();
                        deletedItem.PARAM1 = listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1;
                        deletedItem.ID = listPhoto.get(getPosItem(imgManager.getIDImage())).ID;
                        listDelete.add(deletedItem);
                        if (listenerDelete != null) {
                            listenerDelete.onDelete(deletedItem);
                        }

                        listPhoto.get(getPosItem(imgManager.getIDImage())).URI_IMG = uri.getPath();
                        listPhoto.get(getPosItem(imgManager.getIDImage())).STATUS = "";
                        listPhoto.get(getPosItem(imgManager.getIDImage())).PARAM1 = "";
                        isNewPhoto = false;
                    }

                    if(nextUploadEvent!= null) {
                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), nextUploadEvent);
                    }else{
                        updateData(isNewPhoto, bitmap, uri, imgManager.getIDImage(), null);
                    }


                }

                @Override public void onError(Exception e) {
                    Toast.makeText(context, e.getMessage(),  Toast.LENGTH_SHORT).show();
                }
            });
            // Result handling depends on the host forwarding onActivityResult.
            imgManager.requestPermissions();
        }


    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Does nothing if no add or change has been started yet.
        if(imgManager!=null) {
            imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded only to the latest ImageSaver14a; results meant for an earlier one are not
        // delivered.
        if(imgManager!=null) {
            imgManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One thumbnail: STATUS is "" or "loading", URI_IMG is a file path loaded by Picasso, ID is
     * the manager's id and PARAM1 is a value the caller sets.
     */
    public static class ItemPhoto {
        public String STATUS = "";
        public String URI_IMG = "";
        public int ID = 0;
        /**
         * Set through setParam1 and collected into the comma-joined strings; it is reset to ""
         * when the photo is replaced.
         */
        public String PARAM1 = "";

        public ItemPhoto(){

        }

        /**
         * PARAM1 keeps its default "" here.
         */
        public ItemPhoto(int id, String uri_img, String sts) {
            this.ID = id;
            this.URI_IMG = uri_img;
            this.STATUS = sts;
        }

    }

    /**
     * Renders one thumbnail per photo and, while under the limit, one add tile after them; taps
     * are handed back through OnNewPhoto.
     */
    public static class AdapterHorizontalPhotoManage extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<ItemPhoto> listPhoto;
        Context context;
        OnNewPhoto listener;
        boolean isLoading = false;
        /**
         * Copied from the static limit when the adapter is built, so later changes to MAX_PHOTO do
         * not affect it.
         */
        int maxPhoto = MAX_PHOTO;

        public AdapterHorizontalPhotoManage(Context context, ArrayList<ItemPhoto> listPhoto1, OnNewPhoto listener) {
            this.context = context;
            this.listPhoto = listPhoto1;
            this.listener = listener;

        }

        /**
         * Status changes happen right away on the calling thread; only notifyDataSetChanged is
         * posted to the main looper. The id must be present, since getPos returns -1 otherwise.
         */
        public void setLoading(final boolean loading, ArrayList<ItemPhoto> listPhoto_loading, int id){
            isLoading = loading;
            if (!isLoading) {
                // The manager passes its own listPhoto, so this keeps the adapter on the same list
                // object.
                listPhoto = listPhoto_loading;
                listPhoto.get(getPos(id)).STATUS = "";
            }else {
                listPhoto.get(getPos(id)).STATUS = "loading";
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Linear search by ID; -1 when absent.
         */
        private int getPos(int id){
            for (int i = 0; i < listPhoto.size(); i++) {
                if(listPhoto.get(i).ID == id){
                    return i;
                }
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            View layoutView;
            if(viewType == 1){
                layoutView = LayoutInflater.from(context).inflate(R.layout.horizontal_photo_manage_adapter, parent, false);
                holder = new ViewHolder(layoutView);

            }else{
                layoutView = LayoutInflater.from(context).inflate(R.layout.horizontal_photo_manage_adapter, parent, false);
                holder = new AddNewPhoto(layoutView);

            }
            return holder;

        }

        /**
         * position is captured by the click listeners, so a tap uses the position from the last
         * bind.
         */
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if(holder instanceof ViewHolder) {
                Log.e("img_path", listPhoto.get(position).URI_IMG);
                Picasso.get().load(new File(listPhoto.get(position).URI_IMG)).centerCrop().fit().into(((ViewHolder) holder).ivPhoto);

                ((ViewHolder) holder).ivPhoto.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Taps are ignored while the photo is loading, so it cannot be deleted or
                        // changed during that time.
                        if (!listPhoto.get(position).STATUS.equals("loading")) {
                            listener.changeDeletePhoto(listPhoto.get(position).ID);
                        }
                    }

                });

                // A loading photo shows the progress bar and is dimmed to 0.4 alpha; otherwise
                // full alpha and no loader.
                if (listPhoto.get(position).STATUS.equals("loading")) {
                    ((ViewHolder) holder).loader.setVisibility(View.VISIBLE);
                    Misc.setAlphaImageView(((ViewHolder) holder).ivPhoto, 0.4f);
                } else {
                    // The option icon is shown only for items with a non-empty image path.
                    if (!listPhoto.get(position).URI_IMG.equals("")) {
                        ((ViewHolder) holder).ivOption.setVisibility(View.VISIBLE);
                    }
                    ((ViewHolder) holder).loader.setVisibility(View.GONE);
                    Misc.setAlphaImageView(((ViewHolder) holder).ivPhoto, 1f);
                }
            }else{
                // The add tile is hidden when its position reaches a non-zero limit; a limit of 0
                // always shows it.
                if(position >= maxPhoto && maxPhoto != 0){
                    ((AddNewPhoto) holder).layAdapter.setVisibility(View.GONE);
                }else {
                    ((AddNewPhoto) holder).layAdapter.setVisibility(View.VISIBLE);
                    ((AddNewPhoto) holder).ivPhoto.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Triggers addNewPhoto in the manager with its current newIdPhoto.
                            listener.newPhoto();
                        }
                    });
                }
            }



        }


        public int getItemCount() {
            // With maxPhoto 3, two photos give 3 items (two photos plus the add tile), and three
            // photos give 3 items with no add tile. With maxPhoto 0, one extra tile is always
            // added.
            return listPhoto.size() >= maxPhoto && maxPhoto != 0 ? listPhoto.size() : listPhoto.size() + 1;
        }

        /**
         * Type 1 is a photo; the index equal to listPhoto.size(), one past the last photo, is the
         * add tile (type 0).
         */
        public int getItemViewType(int position) {
            if(position != listPhoto.size()) {
                return 1;
            }else {
                return 0;
            }
        }

        /**
         * Holder for photos; the add icon and option icon start hidden.
         */
        private static class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivPhoto;
            ImageView ivAdd;
            ImageView ivOption;
            ProgressBar loader;


            public ViewHolder(View itemView) {
                super(itemView);
                this.loader = itemView.findViewById(R.id.loader);
                this.loader.setVisibility(View.GONE);
                this.ivPhoto = itemView.findViewById(R.id.iv_photo);
                this.ivAdd = itemView.findViewById(R.id.img_add);
                this.ivAdd.setVisibility(View.GONE);
                this.ivOption = itemView.findViewById(R.id.iv_option);
                this.ivOption.setVisibility(View.GONE);
            }
        }

        /**
         * Holder for the add tile; keeps layAdapter so the whole tile can be hidden when the limit
         * is reached.
         */
        private static class AddNewPhoto extends RecyclerView.ViewHolder {

            ImageView ivPhoto;
            ImageView ivAdd;
            ImageView ivOption;
            ProgressBar loader;
            RelativeLayout layAdapter;


            public AddNewPhoto(View itemView) {
                super(itemView);
                this.layAdapter = itemView.findViewById(R.id.lay_adapter);
                this.loader = itemView.findViewById(R.id.loader);
                this.loader.setVisibility(View.GONE);
                this.ivPhoto = itemView.findViewById(R.id.iv_photo);
                this.ivAdd = itemView.findViewById(R.id.img_add);
                this.ivAdd.setVisibility(View.VISIBLE);
                this.ivOption = itemView.findViewById(R.id.iv_option);
                this.ivOption.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter-to-manager callbacks: newPhoto from the add tile, changeDeletePhoto with the tapped
     * photo's ID.
     */
    public interface OnNewPhoto {
        void newPhoto();

        void changeDeletePhoto(int id);
    }

    /**
     * Receives a snapshot copy, not the list item itself.
     */
    public interface OnDeletePhoto {
        void onDelete(ItemPhoto item);
    }

    /**
     * Called with the final bitmap, its uri and the photo id, before the item is marked loading.
     */
    public interface OnBitmapNextEvent{
        void onBitmapNextEvent(Bitmap bmp, Uri uri, int id);
    }
}
