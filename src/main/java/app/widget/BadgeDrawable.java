/*
 * Draws a numeric badge: a disc in the white colour resource, a slightly smaller accent-coloured
 * disc on top of it, and the count centred in white text. The three paints are built once in the
 * constructor. setCount stores the text and whether the badge shows, then invalidateSelf asks the
 * host to redraw. draw derives the circle sizes and position from the current bounds on each call.
 */
package app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import pl.zalravik.micmobile.R;

public class BadgeDrawable extends Drawable {

    private Paint innerPaint;
    private Paint outerPaint;
    private Paint textPaint;
    private final float textSize;
    private Rect textBounds = new Rect();

    private String text = "";
    private boolean hasCount = false;

    public BadgeDrawable(Context ctx) {
        // The cast truncates the scaled size before it is stored as a float; at a font scale of
        // 2.75, 11 sp gives 30.25 and then 30.
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, ctx.getResources().getDisplayMetrics());

        innerPaint = new Paint();
        innerPaint.setColor(ResourcesCompat.getColor(ctx.getResources(), R.color.colorAccent, ctx.getTheme()));
        innerPaint.setAntiAlias(true);
        innerPaint.setStyle(Paint.Style.FILL);

        outerPaint = new Paint();
        outerPaint.setColor(ResourcesCompat.getColor(ctx.getResources(), R.color.white, ctx.getTheme()));
        outerPaint.setAntiAlias(true);
        outerPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setCount(int count) {
        this.text = Integer.toString(count);
        // Zero or a negative count hides the badge, though the text is still updated.
        this.hasCount = count > 0;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if(hasCount) {
            Rect bounds = getBounds();
            // For 48 by 48 bounds: width and height are 62, outer radius (31 - 1) / 2 = 15, centre
            // (43, 16), inner radius (27.5 - 1) / 2 = 13.25, leaving a white ring about 1.75 wide.
            // Only the size of the bounds is used, not its left or top.
            float bWidth = bounds.right - bounds.left + 14;
            float bHeight = bounds.bottom - bounds.top + 14;
            float borderSize = 1;
            float borderMargin = 2;

            float radius = (Math.min(bWidth, bHeight)/2-borderSize)/2;
            float mCircleCenterX = bWidth - radius - 2*borderMargin;
            float mCircleCenterY = radius+borderSize;
            canvas.drawCircle(mCircleCenterX,mCircleCenterY, radius, outerPaint);
            radius = (Math.min((float)(bounds.right - bounds.left + 7), (float)(bounds.bottom - bounds.top + 7))/2-borderSize)/2;
            canvas.drawCircle(mCircleCenterX,mCircleCenterY, radius, innerPaint);

            textPaint.getTextBounds(text,0,text.length(),textBounds);
            // Adding half the measured glyph height to the centre sets the baseline so the digits
            // sit about centred vertically; getTextBounds overwrites textBounds on every draw.
            float textBottom = mCircleCenterY + ((textBounds.bottom - textBounds.top)/2.0F);
            canvas.drawText(text,mCircleCenterX,textBottom,textPaint);
        } else {
            Paint p = new Paint(); p.setTextSize(1); p.setColor(Color.WHITE);
            canvas.drawText("",0,0,5,5,p);
        }
    }

    /**
     * Alpha and colour filters are ignored; the paints keep their own colours.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return 0;
    }
}
