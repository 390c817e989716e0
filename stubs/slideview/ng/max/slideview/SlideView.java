// Stand-in for the SlideView library's widget (ng.max.slideview), see README.
package ng.max.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A slide-to-confirm control: a text under a slider. Sliding the thumb past the slider's accept
 * edge and releasing it calls the OnSlideCompleteListener. In reverse mode the thumb starts at the
 * right end and slides to the left.
 */
public class SlideView extends FrameLayout {

    private final Slider slider;
    private final TextView text;
    private OnSlideCompleteListener listener;

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        slider = new Slider(context);
        addView(slider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL));
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                boolean accepted = slider.isAccepted();
                slider.springBack();
                if (accepted && listener != null) {
                    listener.onSlideComplete(SlideView.this);
                }
            }
        });
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        this.listener = listener;
    }

    public void setText(String value) {
        text.setText(value);
    }

    public void setButtonImage(Drawable image) {
        slider.setThumb(image);
    }

    public void setReverse(boolean reverse) {
        slider.setReverse(reverse);
    }

    /** Whether the slider runs in reverse (right to left). */
    public boolean b() {
        return slider.isReverse();
    }

    public Slider getSlider() {
        return slider;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        slider.setEnabled(enabled);
    }

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }
}
