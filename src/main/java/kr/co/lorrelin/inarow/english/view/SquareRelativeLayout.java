/*
 * A RelativeLayout whose height is measured under the same constraint as its width.
 */
package kr.co.lorrelin.inarow.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {


    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passing the width spec as the height spec means an exact width of 300px also forces an exact
     * height of 300px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 높이를 폭과 같게 측정
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
