/*
 * Lays out a real RecyclerView under Robolectric and checks the unit vector EdgeSmoothScroller
 * returns for targets before and after the first visible row. It also checks that the vector's
 * axis follows the layout manager's orientation.
 */
package app.scroll;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The scroller heads towards targets on either side of the first visible row, along the list's axis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EdgeSmoothScrollerTest {

    @Test
    public void directionFollowsTheFirstVisibleRowAndOrientation() {
        Context context = RuntimeEnvironment.getApplication();
        RecyclerView list = new RecyclerView(context);
        LinearLayoutManager layout = new LinearLayoutManager(context);
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {};
            }

            @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {}

            // Fifty rows of 100 px in a 500 px tall list leave five rows on screen after the jump
            // below, rows 20 to 24.
            @Override public int getItemCount() { return 50; }
        });
        // Offset 0 puts row 20 flush at the top, so it is the first visible row the targets are
        // compared against.
        layout.scrollToPositionWithOffset(20, 0);
        // Measuring and laying out at 300 by 500 attaches the rows before the scroller is asked
        // for a direction.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 500);

        EdgeSmoothScroller scroller = new EdgeSmoothScroller(context, layout);
        // Position 5 lies before row 20, so the vector points up along y.
        assertEquals(new PointF(0, -1), scroller.computeScrollVectorForPosition(5));
        // Row 22 is already on screen yet still gives +1, since it lies after row 20.
        assertEquals(new PointF(0, 1), scroller.computeScrollVectorForPosition(22));
        // Orientation changes without a new layout pass. The vector moves to the x axis, and
        // position 40 lies after row 20, hence (1, 0).
        layout.setOrientation(RecyclerView.HORIZONTAL);
        assertEquals(new PointF(1, 0), scroller.computeScrollVectorForPosition(40));
    }
}
