/*
 * Checks the intro screen's start-up. It covers the licence request to the server, the lite or
 * full decision, the one-time notice popup with its stored "don't show" choice, and how a denied
 * or late-granted phone permission changes that flow. startApp's argument decides whether the
 * phone permission is granted. resetProcess clears in-memory state, so a later start reads only
 * what was stored. The last test pins down how Config caches the version and which version
 * survives a restart.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.answer;
import static kr.co.lorrelin.inarow.english.AppTestSupport.launch;
import static kr.co.lorrelin.inarow.english.AppTestSupport.startApp;
import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.lorrelin.inarow.english.data.Config;

@RunWith(RobolectricTestRunner.class)
public class IntroTest extends AppTestSupport {
    @Test
    public void introRefusedByLicenceServerShowsLiteButtonsAndPopupOnce() throws Exception {
        IntroActivity intro = startApp(true);

        // When the server refuses the licence, the app stays in lite mode with the add-key button
        // and the popup shown.
        assertTrue(server.requests.contains("jmcert"));
        assertTrue(Config.isLite(intro));
        assertTrue(intro.findViewById(R.id.intro_addkey).isShown());
        assertTrue(intro.findViewById(R.id.intro_popup_close).isShown());

        ((CheckBox) intro.findViewById(R.id.intro_popup_checkbox)).setChecked(true);
        // With the box ticked, closing the popup removes it and stores sp_popup as false in the
        // "setting" preferences.
        intro.findViewById(R.id.intro_popup_close).performClick();
        assertNull(intro.findViewById(R.id.intro_popup_close));
        assertFalse(intro.getSharedPreferences("setting", Context.MODE_PRIVATE).getBoolean("sp_popup", true));

        intro.findViewById(R.id.intro_start).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // After a simulated restart, the stored choice alone keeps the popup away.
        AppTestSupport.resetProcess();
        IntroActivity again = startApp(true);
        assertNull(again.findViewById(R.id.intro_popup_close));
    }

    @Test
    public void deniedPhonePermissionStillReachesIntroButtons() throws Exception {
        IntroActivity intro = startApp(false);

        assertTrue(intro.findViewById(R.id.intro_start).isShown());
        // Without the phone permission no licence request is made, yet the intro still reaches its
        // buttons.
        assertFalse(server.requests.contains("jmcert"));
    }

    @Test
    public void phoneGrantedOnTheRetryStartsTheIntroOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The rationale flag makes the app first show its explanation dialog; that dialog's
        // positive button then triggers the permission request checked below.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        final IntroActivity intro = launch(false);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        answer(intro, true);

        waitFor(() -> intro.findViewById(R.id.intro_popup_close) != null && server.requests.contains("jmcert"));
        // About one more second of pumping, so a second start of the intro, if the grant set one
        // off, would have time to add another popup.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            waitFor(() -> true);
        }
        ViewGroup content = intro.findViewById(android.R.id.content);
        int popups = 0;
        // Counts popups among the content view's children; exactly one must exist.
        for (int i = 0; i < content.getChildCount(); i++) {
            popups += content.getChildAt(i).findViewById(R.id.intro_popup_close) != null ? 1 : 0;
        }
        assertEquals(1, popups);
    }

    @Test
    public void noLicenceServerOffersRetryAndCancelGoesOnAsLite() throws Exception {
        server.stop();
        final IntroActivity intro = launch(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(intro.getString(R.string.intro_key_fail), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK is the retry: it fails again against the stopped server and shows a new dialog, while
        // the start button stays hidden.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertFalse(intro.findViewById(R.id.intro_start).isShown());

        // Cancel on the repeated dialog gives up the licence check and continues in lite mode.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> intro.findViewById(R.id.intro_start).isShown());
        assertTrue(Config.isLite(intro));
        server.start();
    }

    @Test
    public void versionIsCachedAndOnlyFullIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences(Config.SP_COMMON, Context.MODE_PRIVATE).edit().putBoolean(Config.SP_VERSION, true).commit();
        // The first read turns the stored true into FULL and caches it.
        assertEquals(Config.Version.FULL, Config.getVersion(context));

        context.getSharedPreferences(Config.SP_COMMON, Context.MODE_PRIVATE).edit().putBoolean(Config.SP_VERSION, false).commit();
        // The stored false is not read again; the cached FULL is returned.
        assertEquals(Config.Version.FULL, Config.getVersion(context));

        // PRO is held only in memory: after resetProcess the stored false is read again and gives
        // LITE.
        Config.setVersion(context, Config.Version.PRO);
        assertEquals(Config.Version.PRO, Config.getVersion(context));
        AppTestSupport.resetProcess();
        assertEquals(Config.Version.LITE, Config.getVersion(context));
    }
}
