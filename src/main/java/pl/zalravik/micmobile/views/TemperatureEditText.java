/*
 * EditText that draws a temperature unit symbol at its right edge, on top of the normal text. The
 * symbol is an entry of the temperature_unit string array, drawn by a TextDrawable: index 0 at
 * construction, or the index passed to setTemperatureSymbol.
 */
package pl.zalravik.micmobile.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import app.widget.TextDrawable;

import pl.zalravik.micmobile.R;

public class TemperatureEditText extends AppCompatEditText {

    private Drawable temperatureSymbol;

    public TemperatureEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTemperatureSymbol();
    }

    public TemperatureEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTemperatureSymbol();
    }

    private void initTemperatureSymbol() {
        String symbol = getResources().getStringArray(R.array.temperature_unit)[0];
        int color = 0xFF717476;
        temperatureSymbol = new TextDrawable(getResources(), symbol, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (temperatureSymbol == null) {
            return;
        }

        // leave room for the error icon
        int errorWidth = 0;
        if (getError() != null && getError().length() > 0) {
            // 32 dp converted to pixels, for example 64 px at density 2.
            errorWidth = (int) (32 * getResources().getDisplayMetrics().density);
        }

        int right = getWidth() - getPaddingRight() - errorWidth;
        int topPadding = getPaddingTop();
        int bottom = getHeight();
        // Keeps the drawable's aspect ratio over the height from the top padding to the bottom: a
        // 20x40 drawable in 100 px of height gives 100 * 0.5 = 50 px of width.
        int left = (int) (right - (bottom - topPadding) * ((float) temperatureSymbol.getIntrinsicWidth() / temperatureSymbol.getIntrinsicHeight()));
        temperatureSymbol.setBounds(left, topPadding, right, bottom);
        temperatureSymbol.draw(canvas);
    }

    public void setTemperatureSymbol(int type) {
        // type indexes the array directly; a value outside the array throws.
        String symbol = getResources().getStringArray(R.array.temperature_unit)[type];
        int color = 0xFF717476;
        temperatureSymbol = new TextDrawable(getResources(), symbol, color);
        // invalidate triggers onDraw so the new symbol is shown.
        invalidate();
    }
}
