/*
 * TextView that shows HTML markup as styled text, both for text given in XML and for text passed
 * to setHtmlText.
 */
package pl.zalravik.micmobile.views;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HtmlTextView extends AppCompatTextView {

    public HtmlTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    /**
     * super has already applied the XML text, so this reads it back, parses it as HTML and
     * replaces it.
     */
    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        SpannableStringBuilder text = new SpannableStringBuilder();
        // toString drops any spans the XML text had before it is parsed.
        text.append(Html.fromHtml(getText().toString()));
        super.setText(text);
    }

    /**
     * Sets the text from HTML markup.
     */
    public void setHtmlText(String text) {
        SpannableStringBuilder ss = new SpannableStringBuilder();
        Spanned content = Html.fromHtml(text);
        ss.append(content);
        setText(ss);
    }
}
