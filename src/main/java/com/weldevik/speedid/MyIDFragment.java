/*
 * Renders one scannable code. A fragment is created with a kind and a value and keeps them in its
 * arguments. When its view is created, ZXing encodes the value into a black-and-white Bitmap shown
 * in an ImageView. The kind "QRCode" gives a square QR code and also shows the value as text; any
 * other kind gives a CODE_128 barcode at half the height.
 */
package com.weldevik.speedid;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyIDFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyIDFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageView ivCode;
    TextView tvCode;
    String code, type;

    public MyIDFragment() {
        // Required empty public constructor
    }

    /**
     * param1 is the kind and param2 the value; they are stored crosswise, with ARG_PARAM1 holding
     * the value and ARG_PARAM2 the kind, and onCreate reads them back the same way.
     */
    public static MyIDFragment newInstance(String param1, String param2) {
        MyIDFragment fragment = new MyIDFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param2);
        args.putString(ARG_PARAM2, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM2);
            code = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.myid_id_fragment, container, false);
        initLayout(view);
        return view;
    }

    private void initLayout(View view) {
        ivCode = view.findViewById(R.id.iv_code);
        tvCode = view.findViewById(R.id.tv_code);
        try {
            // A null result from encodeAsBitmap leaves the image empty; only WriterException is
            // caught here.
            Bitmap bmCode = encodeAsBitmap(code, type.equals("QRCode") ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128);
            ivCode.setImageBitmap(bmCode);
            if (type.equals("QRCode")) tvCode.setText(code);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null string, or when the writer rejects the input with
     * IllegalArgumentException. Otherwise the requested size is 800 by 800 for QR and 800 wide by
     * 400 high for other kinds, and the bitmap takes the size the writer reports.
     */
    Bitmap encodeAsBitmap(String str, BarcodeFormat format) throws WriterException {
        if (str == null) {
            return null;
        }
        BitMatrix result;
        try {
            Map<EncodeHintType, Object> hints = null;
            String encoding = guessAppropriateEncoding(str);
            if (encoding != null) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, encoding);
            }
            MultiFormatWriter writer = new MultiFormatWriter();
            result = writer.encode(str, format, 800, type.equals("QRCode") ? 800 : 400, hints);
        } catch (IllegalArgumentException iae) {
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        // Pixels are filled row by row at index y times width plus x; with a width of 800, the
        // module at x 5, y 2 lands at index 1605.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Any char above 0xFF, such as the euro sign at 0x20AC, selects UTF-8 as the character-set
     * hint. Text within Latin-1 returns null, so no hints are passed and the writer uses its
     * default.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }
}
