/*
 * Binds one invoice row and lets the user act on it. The constructor caches the row's views, and
 * onBindViewHolder copies the ticket's InvoiceObject strings into them. It also wires a tap on the
 * invoice body to openMenu, which offers Save and, for an unpaid invoice, Pay. Save hands the
 * invoice layout to the host activity, and Pay asks SpeedQTicketMain for a payment link and opens
 * it in a web view. sharedInvoice renders the same layout to a JPEG and offers it to other apps
 * through a share chooser, but only after the image saver reports that permission was granted.
 */
package com.weldevik.speedid.speedQ.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.SpeedQHistoryMain;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TicketInvoiceStyleHolder extends RecyclerView.ViewHolder {
    /**
     * The context also decides, in openMenu, which activity's saveImage runs; data is the
     * adapter's list and is indexed by adapter position.
     */
    Context context;
    List<TicketObject> data;
    /**
     * layInvoice is the view that both Save and sharedInvoice turn into an image, and the view
     * whose tap opens the menu.
     */
    LinearLayout layInvoice;
    TextView tvOffice,tvId,tvPhoneOffice,tvPurpose,tvNameTo,tvDueDate,tvAmount,tvOfficeFooter,tvYearFooter,tvDate;
    ImageView ivStsPaid;
    public TicketInvoiceStyleHolder(Context context,@NonNull View itemView,List<TicketObject> data) {
        super(itemView);
        this.context = context;
        this.data = data;
        tvOffice = itemView.findViewById(R.id.tv_office);
        tvDate = itemView.findViewById(R.id.tv_date);
        tvId = itemView.findViewById(R.id.tv_id);
        tvPhoneOffice = itemView.findViewById(R.id.tvt);
        tvNameTo = itemView.findViewById(R.id.tv_name_to);
        tvPurpose = itemView.findViewById(R.id.tv_purpose);
        tvDueDate= itemView.findViewById(R.id.tv_due_date);
        tvAmount= itemView.findViewById(R.id.tv_amount);
        tvOfficeFooter= itemView.findViewById(R.id.tv_office_footer);
        tvYearFooter= itemView.findViewById(R.id.tv_year);
        ivStsPaid = itemView.findViewById(R.id.iv_sts_paid);
        layInvoice = itemView.findViewById(R.id.lay_invoice);

    }

    /**
     * Expects invoiceObject on the ticket at this position to be non-null, since every field is
     * read from it without a check. Values are shown as stored, with no formatting, and the office
     * name fills both the header and the footer.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder item, int position) {
        TicketObject ticketObject = data.get(position);
        TicketObject.InvoiceObject invoiceObject = ticketObject.invoiceObject;
        TicketInvoiceStyleHolder holder = (TicketInvoiceStyleHolder) item;
        holder.tvDate.setText(invoiceObject.DATE);
        holder.tvOffice.setText(invoiceObject.NAME_OFFICE);
        holder.tvId.setText(invoiceObject.ID);
        holder.tvPhoneOffice.setText(invoiceObject.PHONE_OFFICE);
        holder.tvPurpose.setText(invoiceObject.PURPOSE);
        holder.tvNameTo.setText(invoiceObject.NAME_TO);
        holder.tvDueDate.setText(invoiceObject.DUE_DATE);
        holder.tvAmount.setText(invoiceObject.AMOUNT);
        holder.tvOfficeFooter.setText(invoiceObject.NAME_OFFICE);
        // Only STATUS "1" shows the paid stamp; any other value, including the empty default,
        // hides it.
        holder.ivStsPaid.setVisibility(invoiceObject.STATUS.equals("1") ? View.VISIBLE : View.GONE);
        holder.layInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay is offered only for STATUS "0", so a status that is neither "0" nor "1" gets
                // no stamp and no Pay item. The ticket id is read from the list at the position
                // captured at bind time.
                openMenu(v,data.get(position).getIdTicket(),invoiceObject.STATUS.equals("0"));
            }
        });
    }

    /**
     * Item ids 1 and 2 are what onMenuItemClick switches on, so they must stay in step with the
     * add calls; the order argument keeps Save above Pay.
     */
    public void openMenu(View view,String id,boolean isUnpaid) {
        PopupMenu popupMenu = new PopupMenu(context, view);

        // Menambahkan item menu secara terprogram
        popupMenu.getMenu().add(Menu.NONE, 1, 1, context.getString(R.string.save));
        if(isUnpaid) popupMenu.getMenu().add(Menu.NONE, 2, 2, context.getString(R.string.pay));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == 1) {
                    // Save is delegated to whichever of the two activities hosts the list; with
                    // any other context nothing is saved, yet the click is still reported as
                    // handled.
                    if(context instanceof SpeedQTicketMain) {
                        ((SpeedQTicketMain)context).saveImage(context,layInvoice);
                    }
                    if(context instanceof SpeedQHistoryMain) {
                        ((SpeedQHistoryMain)context).saveImage(context,layInvoice);
                    }
                    return true;
                } else if (itemId == 2) {
                    // The link arrives through the callback; an empty result opens nothing and
                    // shows no message, while a failed request shows the retry popup.
                    SpeedQTicketMain.getPaymentLink(context,id, new SpeedQTicketMain.OnData() {
                        @Override
                        public void onData(String result) {
                            if(!result.isEmpty()) {
                                SpeedQTicketMain.openPaymentWebView(context,result);
                            }
                        }

                        @Override
                        public void onError() {
                            CommonPopup.simplePopup(context,context.getString(R.string.con_failed_retry));
                        }
                    });
                    return true;
                }
                // Unknown ids return false, so the click is reported as not handled.
                return false;
            }
        });

        // Menampilkan popup menu
        popupMenu.show();
    }

    /**
     * Waits for the next layout pass before capturing, and removes the listener first so the
     * capture runs only once even though the listener would otherwise fire on every later layout.
     */
    private void sharedInvoice(Context context,String message) {
        layInvoice.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Memastikan tata letak telah selesai
                layInvoice.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Ambil tinggi layout yang diperbarui
                int fullHeight = layInvoice.getHeight();

                // The bitmap has exactly the laid-out size of layInvoice; Bitmap.createBitmap
                // throws IllegalArgumentException if either dimension is 0.
                Bitmap screenshot = Bitmap.createBitmap(layInvoice.getWidth(), fullHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                layInvoice.draw(canvas);

                // Writing and sharing happen only in onPermissionGranted; the other callbacks are
                // empty, so a refused permission or an error ends without any message.
                ImageSaver14a imageSaver14a = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onPermissionGranted() {
                        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        try {
                            // createTempFile gives each share a unique file name in the app's
                            // external pictures directory, so earlier images are not overwritten.
                            File originalFile = File.createTempFile("speedid_invoice", ".jpg", storageDir);
                            String bitmapPath = originalFile.getPath();
                            try (FileOutputStream outputStream = new FileOutputStream(bitmapPath)) {
                                // JPEG at quality 100; the try-with-resources closes the stream
                                // before the file is handed to another app.
                                screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            }
                            Intent shareIntent = new Intent();
                            // The flag lets the receiving app read the content URI built below
                            // without needing storage permission of its own.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            // The authority must match a FileProvider declared in the manifest, or
                            // getUriForFile throws IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", originalFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            shareIntent.setType("image/*");
                            context.startActivity(Intent.createChooser(shareIntent, "Bagikan via"));
                        } catch (IOException e) {
                            // An IOException from creating or writing the file stops here, so no
                            // chooser is shown.
                            Log.e("err", e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onImagePicked(Uri imageUri) {

                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri imageUri) {

                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri imageUri) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                imageSaver14a.requestPermissions();
            }
        });
    }
}
