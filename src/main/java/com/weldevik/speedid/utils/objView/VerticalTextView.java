/*
 * Draws its text turned a quarter-turn, reading from bottom to top: it measures as a normal text
 * view and then swaps width and height, and onDraw rotates the canvas to match.
 */
package com.weldevik.speedid.utils.objView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class VerticalTextView extends AppCompatTextView {
    private int _width;
    private int _height;
    private final Rect _bounds = new Rect();

    public VerticalTextView(Context context) {
        super(context);
    }

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // swap the measured sides so the text can be drawn rotated
        _height = getMeasuredWidth();
        _width = getMeasuredHeight();
        setMeasuredDimension(_width, _height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moving the origin to the bottom-right corner and rotating by -90 makes the x axis point
        // up the view and the y axis point right.
        canvas.translate(_width, _height);
        canvas.rotate(-90);
        TextPaint textPaint = getPaint();
        textPaint.setColor(getTextColors().getDefaultColor());
        final String text = text();
        textPaint.getTextBounds(text, 0, text.length(), _bounds);
        // y is the negative offset from the right edge that centres the glyph box across the
        // width: width 40 and text height 20 give y = -10, so the baseline falls at 30 and the
        // glyphs span 10 to 30.
        canvas.drawText(text, getCompoundPaddingLeft(), (_bounds.height() - _width)/2, textPaint);
        canvas.restore();
    }

    private String text() {
        return super.getText().toString();
    }
}
