/*
 * Returns the activity's own checkSelfPermission result for one permission; the method targets API
 * 23 and later.
 */
package kr.co.lorrelin.inarow.english;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.annotation.NonNull;

public final class PermissionChecker {
    @TargetApi(Build.VERSION_CODES.M)
    public static int checkPermission(@NonNull IntroActivity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }
}
