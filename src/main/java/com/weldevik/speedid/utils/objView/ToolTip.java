/*
 * Shows a text tooltip in a PopupWindow beside an anchor view, using one of four layouts chosen by
 * the side constant passed to the constructor. showToolTip sets the text, measures the inflated
 * content and hands the anchor's screen rectangle to positionAndShow. positionAndShow computes the
 * window origin for that side, shows the popup with a fade-in and queues a delayed dismiss message
 * on the handler. A touch-down anywhere on the activity's root view closes the tooltip and sets
 * isTouched. After that, later show calls compute a position but return before showing anything.
 */
package com.weldevik.speedid.utils.objView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevik.speedid.R;

public class ToolTip {
    private final Context ctx;
    private final PopupWindow tipWindow;
    private final int layPosition;
    private static final int MSG_DISMISS_TOOLTIP = 100;
    View contentView;

    /**
     * The context must be an Activity, because it is cast to reach the decor view, and layPosModel
     * must be one of the four DRAW_ side constants.
     */
    public ToolTip(Context context, int layPosModel) {
        ctx = context;
        layPosition = layPosModel;

        tipWindow = new PopupWindow(ctx);
        ((Activity)ctx).getWindow().getDecorView().getRootView().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Only the down event counts, so one gesture closes the tooltip once rather than
                // on every move.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.e("onTouch", "true");
                    isTouched = true;
                    dismissTooltip();
                }
                // Returning false leaves the touch unconsumed, so views under the root still
                // receive it.
                return false;
            }
        });

        // LAY stays 0 when layPosition matches none of the four side constants, and then no
        // tooltip layout is selected.
        int LAY = 0;

        switch (layPosition) {
            case DRAW_LEFT: {
                LAY = R.layout.tooltip_left_layout;
                break;
            }
            case DRAW_RIGHT: {
                LAY = R.layout.tooltip_right_layout;
                break;
            }
            case DRAW_TOP: {
                LAY =R.layout.tooltip_top_layout;
                break;
            }
            case DRAW_BOTTOM: {
                LAY =R.layout.tooltip_bottom_layout;
                break;
            }
        }

        // With a null parent the root's layout params are not applied; the WRAP_CONTENT size set
        // on the window below decides the size instead.
        contentView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LAY, null);
        mInfoText = (TextView) contentView.findViewById(R.id.tooltip_text);

        tipWindow.setHeight(LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(LayoutParams.WRAP_CONTENT);
        tipWindow.setOutsideTouchable(true);
        // Not touchable and not focusable, so touches pass through the popup to the screen below,
        // where the root listener can see them.
        tipWindow.setTouchable(false);
        tipWindow.setFocusable(false);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);

        tipWindow.setBackgroundDrawable(dw);
        tipWindow.setContentView(contentView);
    }

    /**
     * Needs contentViewWidth and contentViewHeight from showToolTip, because the left, top and
     * bottom cases place the popup by its measured size.
     */
    private void positionAndShow(Rect rect, View anchorView){
        switch (layPosition) {
            case DRAW_LEFT: {
                // Places the popup left of the anchor with a 30 px gap: anchor left 500 and width
                // 120 give x = 500 - 120 - 30 = 350.
                position_x = rect.left - contentViewWidth - 30;
                position_y = rect.top;
                break;
            }
            case DRAW_RIGHT: {
                position_x = rect.right;
                position_y = rect.top;
                break;
            }
            case DRAW_TOP: {
                // Subtracts the rounded-up half width so the popup centres on the anchor: width
                // 101 gives 101 - 50 = 51, so centerX 300 gives x = 249.
                position_x = rect.centerX() - ( contentViewWidth - contentViewWidth / 2);
                // Lifts the tooltip by its own measured height, so it sits just above the anchor.
                position_y = rect.top - contentViewHeight;
                break;
            }
            case DRAW_BOTTOM: {
                position_x = rect.centerX() - ( contentViewWidth - contentViewWidth / 2);
                // Starts at the anchor's vertical midpoint plus 10: top 200 and height 40 give 240
                // - 20 + 10 = 230.
                position_y = rect.bottom - rect.height()/2 +10;
                break;
            }
        }
        // In this class only the touch listener sets isTouched, and nothing here clears it.
        if(isTouched) {
            Log.e("isTouched", "true");
            return;
        }
        Log.e("pos", position_x + ", " + position_y);
        tipWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, position_x, position_y);
        // Alpha is reset to 0 after the window is shown, so each show fades in again over 1500 ms.
        contentView.setAlpha(0f);
        contentView.animate()
                .alpha(1.0f)
                .setDuration(1500)
                .start();
        if(autoDismiss) {
            // Any earlier pending message is removed first, so it cannot close this tooltip.
            handler.removeMessages(MSG_DISMISS_TOOLTIP);
            handler.sendEmptyMessageDelayed(MSG_DISMISS_TOOLTIP, 6000);
        }
    }

    TextView mInfoText;
    /**
     * Call this on the UI thread once the anchor is laid out, since it reads the anchor's screen
     * location and size.
     */
    public void showToolTip(String text, View anchorView) {
        mInfoText.setText(text);
        int[] anchorLoc = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        Rect rect =  new Rect(anchorLoc[0], anchorLoc[1],
                anchorLoc[0] + anchorView.getWidth(), anchorLoc[1] + anchorView.getHeight());
        // The measured size is stored in fields, because positionAndShow and update both read it
        // later.
        contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentViewHeight = contentView.getMeasuredHeight();
        contentViewWidth = contentView.getMeasuredWidth();
        Log.e("pos", rect.left+ ", " + rect.top);
        Log.e("w-h", contentViewWidth+ ", " + contentViewHeight);
        positionAndShow(rect, anchorView);
    }

    public boolean isTooltipShown() {
        return tipWindow != null && tipWindow.isShowing();
    }

    public void dismissTooltip() {
        if (tipWindow != null && tipWindow.isShowing()) {
            tipWindow.dismiss();
        }
    }

    public PopupWindow getView() {
        return tipWindow;
    }

    /**
     * Reuses the size measured by the last showToolTip, and does nothing while the popup is
     * hidden.
     */
    public void update(View anchor, int x, int y) {
        if(tipWindow != null && tipWindow.isShowing()) {
            tipWindow.update(anchor, x, y, contentViewWidth, contentViewHeight);
        }
    }

    public static final int DRAW_LEFT = 1;
    public static final int DRAW_RIGHT = 2;
    public static final int DRAW_TOP = 3;
    public static final int DRAW_BOTTOM = 4;

    public static final int DRAW_ARROW_DEFAULT_CENTER = 1;
    public static final int DRAW_ARROW_TOP_RIGHT = 2;

    int position_x = 0;
    int position_y = 0;
    int contentViewWidth;
    int contentViewHeight;
    boolean isTouched = false;
    boolean autoDismiss = true;

    /**
     * Bound to the looper of the thread that builds the ToolTip, so construction must happen on a
     * thread with a looper, such as the UI thread.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The isShowing check makes a late message harmless after a touch has already closed
            // the popup.
            if(msg.what == MSG_DISMISS_TOOLTIP && tipWindow  != null && tipWindow.isShowing()) {
                tipWindow.dismiss();
            }
        }
    };
}
