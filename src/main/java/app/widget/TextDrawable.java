/*
 * Draws one fixed text centred in its bounds with a single antialiased paint. The constructor
 * measures the text once, so the intrinsic width and height that layouts read match it. setAlpha
 * and setColorFilter pass straight to that paint.
 */
package app.widget;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class TextDrawable extends Drawable {
    private CharSequence text;
    private int textSizeSp = 16;
    private Paint paint;
    private int textWidth;
    private int textHeight;

    public TextDrawable(Resources resources, CharSequence text, int color) {
        super();
        this.text = text;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.CENTER);
        // Converted as sp, so the text follows the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, resources.getDisplayMetrics()));

        // Adding 0.5 before the cast rounds to the nearest pixel: 37.6 becomes 38.
        textWidth = (int)(paint.measureText(this.text, 0, this.text.length()) + 0.5); // round
        // With null this returns the font's recommended line spacing, used as the height.
        textHeight = paint.getFontMetricsInt(null);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The y argument is the baseline, so the text sits on the vertical centre line rather than
        // around it.
        canvas.drawText(text, 0, text.length(), bounds.centerX(), bounds.centerY(), paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return textHeight;
    }

    @Override
    public int getIntrinsicWidth() {
        return textWidth;
    }


    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }
}
