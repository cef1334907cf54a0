/*
 * Robolectric tests of AddKeyView, the key registration view, reached from the intro's add-key
 * button or from the settings screen. box and type fill the EditTexts of addkey_keybox in order.
 * The tests check that a full key is sent joined and upper-cased and that a refused key leaves the
 * app in Lite. They check that the boxes filter input and move focus. They check that register
 * tests agreement, key length and network in that order, with a toast for each. The last test
 * checks that settings offers the view only in Lite.
 */
package kr.co.lorrelin.inarow.english;

import static kr.co.lorrelin.inarow.english.AppTestSupport.startApp;
import static kr.co.lorrelin.inarow.english.AppTestSupport.waitFor;
import static kr.co.lorrelin.inarow.english.MainScreenTest.next;
import static kr.co.lorrelin.inarow.english.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.view.AddKeyView;

@RunWith(RobolectricTestRunner.class)
public class AddKeyTest extends AppTestSupport {
    /**
     * Child index i of addkey_keybox; each child is taken to be an EditText.
     */
    private static EditText box(View addKey, int index) {
        return (EditText) ((LinearLayout) addKey.findViewById(R.id.addkey_keybox)).getChildAt(index);
    }

    private static void type(View addKey, String... parts) {
        for (int i = 0; i < parts.length; i++) {
            box(addKey, i).setText(parts[i]);
        }
    }

    /** The add-key view on top of the intro, as its add-key button opens it. */
    private static AddKeyView openFromIntro() throws Exception {
        IntroActivity intro = startApp(true);
        intro.findViewById(R.id.intro_popup_close).performClick();
        intro.findViewById(R.id.intro_addkey).performClick();
        AddKeyView addKey = null;
        for (View view : intro.getWindow().getDecorView().getTouchables()) {
            if (view.getId() == R.id.addkey_register) {
                // Climbs three parents from the register button to the AddKeyView; if no register
                // button is found, addKey stays null and the next line throws.
                addKey = (AddKeyView) view.getParent().getParent().getParent();
            }
        }
        assertTrue(addKey.isShown());
        return addKey;
    }

    @Test
    public void keyIsSentUpperCasedRefusedAndTheAppStaysLite() throws Exception {
        AddKeyView addKey = openFromIntro();
        // The notice list holds three rows.
        assertEquals(3, ((ListView) addKey.findViewById(R.id.addkey_notice_list)).getAdapter().getCount());
        ((CheckBox) addKey.findViewById(R.id.addkey_agree_check)).setChecked(true);
        type(addKey, "ab12", "cd34", "ef56");
        // Releasing ENTER on the view sends the key just as the register button does.
        addKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        final Activity intro = (Activity) addKey.getContext();
        // Waits until the latest alert shows the addkey_failure text, meaning the server refused
        // the key.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(intro.getString(R.string.addkey_failure)));
        // ab12, cd34 and ef56 go out as one upper-cased key, AB12CD34EF56.
        assertTrue(server.lastRequest.contains("\"voca_key\":\"AB12CD34EF56\""));
        // The progress dialog shown during the request is closed afterward; get() throws if none
        // was ever shown.
        assertFalse(((ProgressDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get()).isShowing());
        // After a refusal the version stays Lite and the view stays open.
        assertEquals(Config.Version.LITE, Config.getVersion(intro));
        assertTrue(addKey.isShown());

        // Back closes the view.
        intro.onBackPressed();
        assertFalse(addKey.isShown());
    }

    @Test
    public void boxesTakeFourLettersOrDigitsAndMoveOn() throws Exception {
        AddKeyView addKey = openFromIntro();
        box(addKey, 0).requestFocus();
        // A hyphen makes the box refuse the whole text, so it stays empty.
        box(addKey, 0).setText("ab-1");
        assertEquals("", box(addKey, 0).getText().toString());
        // Six letters are cut to the first four, and the full box hands focus to the next one.
        box(addKey, 0).setText("abcdef");
        assertEquals("abcd", box(addKey, 0).getText().toString());
        assertTrue(box(addKey, 1).hasFocus());
    }

    @Test
    public void registerChecksNetworkAgreementAndLengthBeforeSending() throws Exception {
        AddKeyView addKey = openFromIntro();
        Context context = addKey.getContext();
        // "ef5" makes an 11-character key, one short.
        type(addKey, "ab12", "cd34", "ef5");

        // Agreement is checked first: unchecked, the agree toast shows even though the key is
        // short.
        addKey.findViewById(R.id.addkey_register).performClick();
        assertEquals(context.getString(R.string.addkey_agree_toast_msg), ShadowToast.getTextOfLatestToast());

        ((CheckBox) addKey.findViewById(R.id.addkey_agree_check)).setChecked(true);
        // Once agreed, the short key gives the nokey toast.
        addKey.findViewById(R.id.addkey_register).performClick();
        assertEquals(context.getString(R.string.addkey_nokey_toast_msg), ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing both the Wi-Fi and the mobile network info leaves no network, so a full key
        // gives the no_network toast.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        type(addKey, "ab12", "cd34", "ef56");
        addKey.findViewById(R.id.addkey_register).performClick();
        assertEquals(context.getString(R.string.addkey_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.contains("jvoca_key"));
    }

    @Test
    public void settingsOpensTheViewInLiteAndHidesItsRowOtherwise() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.btnSet).performClick();
        SettingActivity settings = next(main, SettingActivity.class);
        // In Lite, addkey_btn shows setting_addkey, and back hides it again.
        settings.findViewById(R.id.addkey_btn).performClick();
        assertTrue(settings.findViewById(R.id.setting_addkey).isShown());
        settings.onBackPressed();
        assertFalse(settings.findViewById(R.id.setting_addkey).isShown());

        // After switching to FULL, a new settings screen keeps setting_cert INVISIBLE rather than
        // GONE.
        Config.setVersion(settings, Config.Version.FULL);
        main.findViewById(R.id.btnSet).performClick();
        SettingActivity full = next(main, SettingActivity.class);
        assertEquals(View.INVISIBLE, full.findViewById(R.id.setting_cert).getVisibility());
    }
}
