package kr.co.lorrelin.inarow.english.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The KOR / ENG switch of the test menu; checked means the ENG test.
 */
public class WidthSwitch extends Switch {
    public WidthSwitch(Context context, AttributeSet attrs) {
        // Only the layout inflation constructor exists, so the switch can be made from XML alone.
        super(context, attrs);
    }
}
