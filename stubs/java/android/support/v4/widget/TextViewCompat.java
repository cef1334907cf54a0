/* Stand-in for the support library's TextViewCompat: delegates to the framework. */
package android.support.v4.widget;

import android.widget.TextView;

public class TextViewCompat {
    public static void setTextAppearance(TextView textView, int resId) {
        textView.setTextAppearance(resId);
    }
}
