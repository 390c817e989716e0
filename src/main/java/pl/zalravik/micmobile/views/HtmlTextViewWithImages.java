/*
 * TextView that passes every text change through ImageSpanHelper.addImageSpans, using the current
 * line height and text color, and stores the result as spannable. setHtmlText parses the HTML
 * before that step.
 */
package pl.zalravik.micmobile.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.widget.ImageSpanHelper;

public class HtmlTextViewWithImages extends AppCompatTextView {

    public HtmlTextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextViewWithImages(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setHtmlText(String text) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        Spanned content = Html.fromHtml(text);
        ss.append(content);
        // Going through the two-argument setText applies the image spans; the null type is
        // replaced by SPANNABLE.
        setText(ss, null);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Line height and color are read on every call, so set the text size and color before the
        // text.
        super.setText(ImageSpanHelper.addImageSpans(getContext(), text, getLineHeight(), getCurrentTextColor()), BufferType.SPANNABLE);
    }
}
