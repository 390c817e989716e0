/*
 * Turns [img src=NAME/] tags in text into inline images. addImageSpans wraps the text in a new
 * Spannable through buildSpannable, and insertImageSpans finds each tag, looks NAME up as a
 * drawable resource of the app's package and covers the whole tag with an ImageSpan, so the tag
 * characters are drawn as the picture. createImageSpan tints the drawable and sizes it to a square
 * of targetHeight.
 */
package app.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSpanHelper {
    /**
     * Parse text contents for [img src=NAME/]
     * We create an imagespan from the drawable resource with that name.
     */
    private static boolean insertImageSpans(Context context, Spannable spannable, int targetHeight, int imageColor) {
        boolean ret = false;
        // Regex to search for [img src=xyz/] in the text
        Pattern imageTag = Pattern.compile("\\Q[img src=\\E([a-zA-Z0-9_]+?)\\Q/]\\E");
        Matcher matcher = imageTag.matcher(spannable);
        while (matcher.find()) {
            // Check to see if we have already an image span present in this range
            ImageSpan[] spans = spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class);
            boolean skip = false;
            // ImageSpans lying wholly inside the tag are removed so the new one replaces them; a
            // span reaching outside the tag leaves that tag untouched.
            for (ImageSpan span : spans) {
                if (spannable.getSpanStart(span) >= matcher.start()
                        && spannable.getSpanEnd(span) <= matcher.end()) {
                    spannable.removeSpan(span);
                } else {
                    skip = true;
                    break;
                }
            }
            String name = spannable.subSequence(matcher.start(1), matcher.end(1)).toString().trim();
            // An unknown name gives 0, and getDrawable(0) then throws Resources.NotFoundException.
            int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if ( skip ) {
                continue;
            }
            // OK add the span
            ImageSpan span = createImageSpan(context, id, targetHeight, imageColor);
            spannable.setSpan(span, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ret = true;
        }
        return ret;
    }

    private static Spannable buildSpannable(Context context, CharSequence text, int targetHeight, int imageColor) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        insertImageSpans(context, spannable, targetHeight, imageColor);
        return spannable;
    }

    private static ImageSpan createImageSpan(Context context, int resourceId, int targetHeight, int color) {
        Drawable d = context.getResources().getDrawable(resourceId);
        // mutate keeps the colour filter from reaching other drawables loaded from the same
        // resource; SRC_IN keeps the image's shape and paints all of it in color.
        d.mutate();
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        d.setBounds(0, 0, targetHeight, targetHeight);
        return new ImageSpan(d, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    public static Spannable addImageSpans(Context context, CharSequence text, int targetHeight, int imageColor) {
        return buildSpannable(context, text, targetHeight, imageColor);
    }
}
