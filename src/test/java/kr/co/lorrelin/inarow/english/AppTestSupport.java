/*
 * Steps shared by the tests and by AppStart. Before each test in a subclass, resetProcess clears
 * the app's singletons and static config by reflection and releases any DBPool, then a new server
 * starts; after the test, the server stops. startApp launches the manifest's launcher activity,
 * answers its READ_PHONE_STATE prompt through answer, waits for intro_start and empties the queue
 * of started intents. waitFor drives the main looper until a condition holds. screenText and
 * saveScreen report what is on screen.
 */
package kr.co.lorrelin.inarow.english;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import kr.co.lorrelin.inarow.english.data.DBPool;
import stubs.StandInServer;

/**
 * Shared steps of the tests and the start: the host's part, as a device would do it. Each test
 * starts as a new process with the stand-in server open.
 */
public abstract class AppTestSupport {
    /**
     * A new server for each test, set in openServer.
     */
    protected StandInServer server;

    @Before
    public void openServer() throws Exception {
        // The reset comes before the server starts, so state left by an earlier test is gone
        // before any request.
        resetProcess();
        server = new StandInServer().start();
    }

    @After
    public void closeServer() {
        server.stop();
    }

    /** Clears the app's process-wide state, as a new process would start. */
    public static void resetProcess() throws Exception {
        Field instance = DBPool.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Releases a pool left by an earlier test.
        if (instance.get(null) != null) {
            ((DBPool) instance.get(null)).release();
        }
        setStatic("kr.co.lorrelin.inarow.english.data.Config", "VERSION", null);
        setStatic("kr.co.lorrelin.inarow.english.data.Config", "SETTING_DATA", null);
        // The folder path is reset to an empty string, not to null.
        setStatic("kr.co.lorrelin.inarow.english.data.Config", "personalMP3FileDir", "");
        setStatic("kr.co.lorrelin.inarow.english.util.CustomTelManager", "instance", null);
        // The ad library's singletons are cleared along with the app's own.
        setStatic("com.zalbetro.util.JMInfoADViewContainer", "instance", null);
        setStatic("com.zalbetro.jminfolib.preferences.JMInfoPref", "jmInfoPref", null);
        setStatic("com.zalbetro.jminfolib.archive.JMInfoADArchive", "instance", null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        // Looked up by name, so private fields can be reached; a wrong class or field name fails
        // with ClassNotFoundException or NoSuchFieldException.
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20000 ms from now.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Runs the queued main-thread tasks before each check, so UI callbacks posted by
            // background work get delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a condition met at the last moment still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The pause lets background threads, such as the server's, make progress between
            // checks.
            Thread.sleep(20);
        }
    }

    /** Launches the manifest's launcher activity, answers its permission prompt, waits for its buttons. */
    public static IntroActivity startApp(boolean allowPhone) throws Exception {
        final IntroActivity intro = launch(allowPhone);
        waitFor(() -> intro.findViewById(R.id.intro_start).isShown());
        // getNextStartedActivity removes one started intent per call; the empty loop drains them,
        // so later checks see only new starts.
        while (shadowOf(intro).getNextStartedActivity() != null) {
            // the permission prompt's intent
        }
        return intro;
    }

    /** Launches the manifest's launcher activity and answers its permission prompt. */
    public static IntroActivity launch(boolean allowPhone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher comes from the manifest, so the test starts whatever activity the manifest
        // names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        final IntroActivity intro = (IntroActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        final ShadowActivity shadow = shadowOf(intro);
        // When the permission is already granted there is no prompt to wait for.
        if (app.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            return intro;
        }
        waitFor(() -> shadow.getLastRequestedPermission() != null);
        answer(intro, allowPhone);
        return intro;
    }

    /** Answers the activity's last permission prompt as the system does, which ends the request. */
    public static void answer(Activity activity, boolean allowPhone) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            // Only READ_PHONE_STATE can be denied; for example, allowPhone false with
            // [READ_PHONE_STATE, X] gives [DENIED, GRANTED].
            boolean allow = allowPhone || !request.requestedPermissions[i].equals(android.Manifest.permission.READ_PHONE_STATE);
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            if (allow) {
                // Grants are also recorded on the application, so later checkSelfPermission calls
                // see them.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
            }
        }
        // The result intent carries names and results under the extra keys the platform uses for
        // permission results.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchRequestPermissionsResult is not public, so it is called by reflection; this
        // delivers the answer to the activity as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** Draws the activity's window into a PNG file. */
    public static void saveScreen(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts on screen, one a line. */
    public static String screenText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        appendText(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void appendText(View view, StringBuilder sb) {
        // A hidden view is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; a view's own text comes before its children's, so lines follow
        // depth-first view order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                appendText(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
