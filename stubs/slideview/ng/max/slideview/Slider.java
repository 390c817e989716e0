// Stand-in for the SlideView library's slider (ng.max.slideview), see README.
package ng.max.slideview;

import android.content.Context;
import android.widget.SeekBar;

/**
 * The track of a SlideView: progress 0..100. Released at or beyond the accept edge (forward) or
 * at or below it (reverse), the slide counts as complete; otherwise it springs back.
 */
public class Slider extends SeekBar {

    private int acceptEdge = 85;
    private boolean reverse;

    public Slider(Context context) {
        super(context);
        setMax(100);
    }

    public void setAcceptEdge(int acceptEdge) {
        this.acceptEdge = acceptEdge;
    }

    void setReverse(boolean reverse) {
        this.reverse = reverse;
        springBack();
    }

    boolean isReverse() {
        return reverse;
    }

    /** Whether the current position completes a slide. */
    boolean isAccepted() {
        return reverse ? getProgress() <= acceptEdge : getProgress() >= acceptEdge;
    }

    void springBack() {
        setProgress(reverse ? getMax() : 0);
    }
}
