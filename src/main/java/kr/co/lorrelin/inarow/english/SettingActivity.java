/*
 * Shows the settings screen. Four radio groups read their starting choice from a private
 * preferences file and write each change back to it. One button opens an add-key panel once the
 * phone-state permission is granted, and another asks before calling DBPool's resetTheme. Other
 * clicks and menu items go to the shared DrawerManager. The back key closes the open drawer first,
 * then the add-key panel, and only then leaves the screen.
 */
package kr.co.lorrelin.inarow.english;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.util.DrawerManager;
import kr.co.lorrelin.inarow.english.view.AddKeyView;

import org.ixnono.helpers.sound.SoundPoolManager;

public class SettingActivity extends AppCompatActivity implements AddKeyView.OnFinishListener {

    private Context context;
    private RelativeLayout layout;
    private DrawerLayout menuDrawer;
    private DrawerManager drawerManager;
    private SharedPreferences sp;
    /**
     * The add-key panel, shown from mOnClick and hidden again by onFinish; both the panel's finish
     * callback and the back key use onFinish.
     */
    private AddKeyView addKeyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        menuDrawer = (DrawerLayout) findViewById(R.id.menu_drawer);
        drawerManager = new DrawerManager(this, menuDrawer, toolbar);

        drawerManager.setTitle(R.string.setting_toolbar);

        addKeyView = (AddKeyView) findViewById(R.id.setting_addkey);
        // Registering this activity lets the panel close itself through onFinish.
        addKeyView.setOnFinishListener(this);
        // The certificate view stays visible only when Config.isLite reports true; INVISIBLE keeps
        // its space in the layout.
        if (!Config.isLite(context)) {
            View cert = findViewById(R.id.setting_cert);
            cert.setVisibility(View.INVISIBLE);
        }

        TextView tv = (TextView) findViewById(R.id.text_version);
        // The null check lets a layout without a version label load without failing.
        if (tv != null) {
            tv.setText(getString(R.string.setting_version, BuildConfig.VERSION_NAME));
        }

        // Must be set before bindRadios, which reads and writes through this field.
        sp = getSharedPreferences(Config.SP_SETTING, MODE_PRIVATE);

        bindRadios();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without SETTING_DATA the screen returns to IntroActivity; CLEAR_TOP drops the activities
        // stacked above it if IntroActivity is already in the task.
        if (Config.SETTING_DATA == null) {
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
        drawerManager.refresh();
    }

    private void bindRadios() {
        RadioGroup gSound = (RadioGroup) findViewById(R.id.setting_sound);
        RadioGroup gSound2 = (RadioGroup) findViewById(R.id.setting_sound2);
        RadioGroup gRepeat = (RadioGroup) findViewById(R.id.setting_repeat);
        RadioGroup gAuto = (RadioGroup) findViewById(R.id.setting_auto);

        // If the layout lacks any of the four groups, none is bound, so no setting can be changed
        // here.
        if (gSound == null || gSound2 == null || gRepeat == null || gAuto == null) {
            return;
        }
        // Defaults for a first run: both sounds on, repeat once, auto on.
        boolean sound = sp.getBoolean(Config.SP_SOUND, true);
        boolean sound2 = sp.getBoolean(Config.SP_SOUND2, true);
        int repeat = sp.getInt(Config.SP_REPEAT, 1);
        boolean auto = sp.getBoolean(Config.SP_AUTO, true);

        // The saved choice is checked before the listener is attached, so showing it does not
        // write it back.
        gSound.check(sound ? R.id.sound_on : R.id.sound_off);
        gSound.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(Config.SP_SOUND, checkedId == R.id.sound_on);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background.
                e.apply();
            }
        });
        gSound2.check(sound2 ? R.id.sound2_on : R.id.sound2_off);
        gSound2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(Config.SP_SOUND2, checkedId == R.id.sound2_on);
                e.apply();
                // The second sound switch also takes effect at once through SoundPoolManager, not
                // only on the next read of the preference.
                SoundPoolManager.setPlay(checkedId == R.id.sound2_on);
            }
        });
        // A stored repeat outside 1 to 3 leaves no button in this group checked.
        if (repeat == 1) {
            gRepeat.check(R.id.repeat_x1);
        } else if (repeat == 2) {
            gRepeat.check(R.id.repeat_x2);
        } else if (repeat == 3) {
            gRepeat.check(R.id.repeat_x3);
        }
        gRepeat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int i;
                switch (checkedId) {
                    case R.id.repeat_x2:
                        i = 2;
                        break;
                    case R.id.repeat_x3:
                        i = 3;
                        break;
                    // Any id other than x2 or x3 stores 1, so this listener only ever writes 1, 2
                    // or 3.
                    default:
                        i = 1;
                        break;
                }
                SharedPreferences.Editor e = sp.edit();
                e.putInt(Config.SP_REPEAT, i);
                e.apply();
            }
        });
        gAuto.check(auto ? R.id.auto_on : R.id.auto_off);
        gAuto.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor e = sp.edit();
                e.putBoolean(Config.SP_AUTO, checkedId == R.id.auto_on);
                e.apply();
            }
        });
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.addkey_btn:
                // The panel is shown only once READ_PHONE_STATE is granted; otherwise the panel's
                // showPermissionSetting is called instead.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    addKeyView.setVisibility(View.VISIBLE);
                } else {
                    addKeyView.showPermissionSetting();
                }
                break;
            case R.id.reset_btn:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.setting_reset_dialog_title)
                        .setMessage(R.string.setting_reset_dialog_content)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only for the positive button; the negative button has no
                                // listener and just closes the dialog.
                                DBPool.getInstance(context).resetTheme();
                            }
                        }).show();
                break;
            default:
                // Any other clicked view is passed to the drawer manager.
                drawerManager.mOnClick(v);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer manager gets first claim on menu items; the default handling runs only when
        // it declines.
        if (drawerManager.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer is closed first, then a visible add-key panel is hidden,
        // and each of these consumes the key without leaving the screen.
        if (menuDrawer.isDrawerOpen(Gravity.START)) {
            menuDrawer.closeDrawer(Gravity.START);
            return;
        }
        if (addKeyView.getVisibility() == View.VISIBLE) {
            onFinish();
            return;
        }
        // The click sound plays only when the screen is actually being left.
        SoundPoolManager.playSound(context, 1, 0);
        super.onBackPressed();
    }

    @Override
    public void onFinish() {
        // GONE rather than INVISIBLE frees the panel's space in the layout.
        addKeyView.setVisibility(View.GONE);
    }
}
