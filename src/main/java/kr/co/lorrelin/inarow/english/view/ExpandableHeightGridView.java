/*
 * A GridView that, after setExpanded(true), measures itself tall enough to show every row instead
 * of scrolling internally, so it can sit inside another scrolling container. It also asks its
 * ancestors not to intercept its touches.
 */
package kr.co.lorrelin.inarow.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {

    private boolean expanded = false;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // MEASURED_SIZE_MASK is the largest size a measure spec can carry, so AT_MOST with it
            // lets the grid measure all of its rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(View.MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Copies the full height into the layout params so the parent lays the grid out at
            // that height. This requires the layout params to be set already.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asks the parent on every touch not to intercept, so an enclosing scroller does not take
        // over the gesture.
        this.requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
