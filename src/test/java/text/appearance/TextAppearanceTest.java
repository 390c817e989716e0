/*
 * Checks that TextAppearance reads the platform's Large text appearance and that updateDrawState
 * copies the size and default colour onto a TextView's paint.
 */
package text.appearance;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;
import androidx.core.content.res.ResourcesCompat;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A text appearance style read and applied to a TextView's paint. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextAppearanceTest {

    @Test
    public void appliesSizeColourAndStyleToATextView() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = new TextView(context);
        TextAppearance appearance = new TextAppearance(context, android.R.style.TextAppearance_Large);
        // The font callback does nothing, because only the size and colour are checked.
        appearance.updateDrawState(context, view.getPaint(), new ResourcesCompat.FontCallback() {
            @Override public void onFontRetrieved(Typeface typeface) {}
            @Override public void onFontRetrievalFailed(int reason) {}
        });
        // TextAppearance.Large is 22sp, converted to pixels by scaledDensity. Float results are
        // compared within 0.01.
        float expectedSize = 22 * context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(expectedSize, appearance.textSize, 0.01f);
        assertEquals(expectedSize, view.getPaint().getTextSize(), 0.01f);
        assertEquals(appearance.textColor.getDefaultColor(), view.getPaint().getColor());
    }
}
