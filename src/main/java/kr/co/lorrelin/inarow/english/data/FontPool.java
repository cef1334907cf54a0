/*
 * Loads two Roboto typefaces from assets on the first getInstance call and hands the same Typeface
 * objects to every later caller. The first context supplies the assets; later contexts are
 * ignored.
 */
package kr.co.lorrelin.inarow.english.data;

import android.content.Context;
import android.graphics.Typeface;

public class FontPool {
    private static FontPool instance;

    public static FontPool getInstance(Context context) {
        if (instance == null) {
            instance = new FontPool(context);
        }
        return instance;
    }

    private Typeface boldItalic;
    private Typeface light;

    private FontPool(Context context) {
        boldItalic = Typeface.createFromAsset(context.getAssets(), "Roboto-BoldItalic.ttf");
        light = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
    }

    public Typeface getBoldItalic() {
        return boldItalic;
    }
    public Typeface getLight() {
        return light;
    }
}
