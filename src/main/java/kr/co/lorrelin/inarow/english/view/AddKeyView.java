/*
 * Collects a serial key typed into the alphanumeric boxes of the key box layout and submits it for
 * certification, switching the app between its full and lite versions according to the answer.
 * init inflates the layout, limits each box to four letters or digits, and moves focus forward as
 * each box fills. The register button can also be reached with the Enter key. It checks the
 * network, the agreement box and the key length, then posts a spinner and calls request. request
 * hands the key to the certification library, whose listener dismisses the spinner, stores the
 * version through Config, and shows a result dialog or an error toast. UI work from the listener
 * is posted to this view, and the spinner pd is shared between the click handler and dismissPD.
 */
package kr.co.lorrelin.inarow.english.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.zalbetro.jmcertlib.JMBookCertification;
import com.zalbetro.jmcertlib.beans.Beans_JVOCAINFO_DATA;
import com.zalbetro.jmcertlib.listener.JMBookCertListener;
import com.zalbetro.util.NetworksUtil;

import java.util.regex.Pattern;

import kr.co.lorrelin.inarow.english.R;
import kr.co.lorrelin.inarow.english.adapter.AddKeyAdapter;
import kr.co.lorrelin.inarow.english.data.Config;

public class AddKeyView extends RelativeLayout {

    /**
     * Kept for inflating the layout, reading preferences, and building toasts, dialogs and the
     * certification object.
     */
    private Context context;
    private SharedPreferences sp;
    private LinearLayout addkey_linearlayout_keybox;
    private AppCompatCheckBox addkey_agree_check_button;
    private Button addkey_button_register;
    private EditText editText1, editText2, editText3;
    /**
     * Mirrors the agreement checkbox through its change listener; the register click refuses to
     * submit while this is false.
     */
    private boolean isAgree = false;
    /**
     * Notified only by finish, and may be null, in which case finish does nothing.
     */
    private OnFinishListener listener;
    /**
     * Created on the first submit and reused on later ones.
     */
    private ProgressDialog pd;
    private boolean first = false;

    private InputFilter filterAlpha = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Rejects the whole inserted text if any character is not an ASCII letter or digit, so
            // pasting "ab-1" inserts nothing. A deletion passes an empty source, which fails the
            // match, but replacing an empty insertion with "" still lets the deletion happen.
            // Returning null keeps the input as typed.
            if (!Pattern.compile("^[a-zA-Z0-9]+$").matcher(source).matches())
                return "";
            return null;
        }
    };

    /**
     * Each constructor stores context before calling init, because init needs it to inflate the
     * layout and read preferences.
     */
    public AddKeyView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AddKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AddKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // Attaches popup_addkey as children of this view, so the findViewById calls below search
        // that inflated layout.
        inflate(context, R.layout.popup_addkey, this);
        sp = context.getSharedPreferences("common", Context.MODE_PRIVATE);

        ListView noticeList = (ListView) findViewById(R.id.addkey_notice_list);
        noticeList.setAdapter(new AddKeyAdapter(context, R.array.addkey_notice));
        // The notice list sits inside the scroll view, so on every touch the scroll view is told
        // not to intercept it. Returning false lets the list still scroll itself.
        noticeList.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                ScrollView sv = (ScrollView) findViewById(R.id.addkey_scroll);
                sv.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        addkey_agree_check_button = (AppCompatCheckBox) findViewById(R.id.addkey_agree_check);
        addkey_agree_check_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                isAgree = isChecked;
            }
        });

        addkey_linearlayout_keybox = (LinearLayout) findViewById(R.id.addkey_keybox);
        int cnt = addkey_linearlayout_keybox.getChildCount();
        // Every child of the key box is cast to EditText, so any other child type fails here. The
        // first three children become editText1 to editText3, which the watchers below require to
        // be present.
        for (int i = 0; i < cnt; i++) {
            EditText et = (EditText) addkey_linearlayout_keybox.getChildAt(i);
            et.setIncludeFontPadding(false);
            // The alphanumeric filter runs before the length cap, so each box holds at most four
            // letters or digits.
            et.setFilters(new InputFilter[]{filterAlpha, new InputFilter.LengthFilter(4)});
            if (i == 0)
                editText1 = et;
            else if (i == 1)
                editText2 = et;
            else if (i == 2)
                editText3 = et;
        }


        editText1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();
                // Because of the length cap, a length of 4 means the box is full and focus jumps
                // to the next box. This also fires for any edit that leaves a full box at four
                // characters.
                if (length == 4) {
                    editText1.clearFocus();
                    editText2.requestFocus();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();
                if (length == 4) {
                    editText2.clearFocus();
                    editText3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        editText3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();
                // The last box has no next box, so it only drops focus.
                if (length == 4) {
                    editText3.clearFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        addkey_button_register = (Button) findViewById(R.id.addkey_register);
        addkey_button_register.setFocusable(true);
        addkey_button_register.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Checks run in the order network, agreement, key length. Each failure shows a
                // toast and returns before any dialog is shown or any request is sent.
                boolean isConnection = NetworksUtil.isNetworkAvailable(context);
                // 네트웍 연결 확인
                if (!isConnection) {
                    Toast.makeText(context, R.string.addkey_no_network, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isAgree) {
                    Toast.makeText(context, R.string.addkey_agree_toast_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 입력된 키를 합쳐 길이 확인
                int cnt = addkey_linearlayout_keybox.getChildCount();
                String key = "";
                for (int i = 0; i < cnt; i++) {
                    EditText et = (EditText) addkey_linearlayout_keybox.getChildAt(i);
                    key += et.getText();
                }

                // Three four-character boxes give at most 12 characters, so 11 or fewer means a
                // box is not full. For example, "ABCD" + "EFGH" + "IJK" is 11 characters and is
                // rejected.
                if (key.length() <= 11) {
                    Toast.makeText(context, R.string.addkey_nokey_toast_msg, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 데이터 전송. 로딩 다이얼로그 표시
                post(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is built once and cannot be cancelled by the user. If an
                        // earlier one is still showing, it is dismissed before being shown again.
                        if (pd == null) {
                            pd = new ProgressDialog(context);
                            pd.setCancelable(false);
                            pd.setMessage(context.getString(R.string.addkey_check_serial));
                            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        } else if (pd.isShowing()) {
                            pd.dismiss();
                        }
                        pd.show();
                    }
                });

                // Runs right away, while the spinner is only queued by the post above.
                request(key);
            }
        });
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Each call creates a new certification object and sets the listener before sending, so the
     * callbacks for this key reach this view. The key is upper-cased before it is sent, so
     * lowercase letters typed in the boxes are accepted.
     */
    public void request(String key) {
        JMBookCertification cert = new JMBookCertification(context);
        cert.setRequestListener(new JMBookCertListener() {
            @Override
            public void addKeyComplete(String path) {
                dismissPD();
                // A null answer only dismisses the spinner. No dialog is shown and the stored
                // version is left unchanged.
                if (path != null) {
                    // Only the exact string "true" counts as success. Any other non-null answer
                    // stores LITE and shows the failure dialog.
                    if (path.equals("true")) {
                        Config.setVersion(context, Config.Version.FULL);
                        showAlert(true);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                // The file fetch uses a fresh certification object on a later
                                // post. Its exceptions are printed and swallowed, so a failed
                                // fetch leaves the stored FULL version and the queued success
                                // dialog in place.
                                JMBookCertification cert = new JMBookCertification(context);
                                try {
                                    cert.getFile();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        showAlert(false);
                        Config.setVersion(context, Config.Version.LITE);
                    }
                }
            }

            @Override
            public void network_start() {

            }

            @Override
            public void network_finish() {

            }

            // The parse, server and message error callbacks all go through showError, which also
            // dismisses the spinner.
            @Override
            public void parseError(String err_code) {
                showError(err_code);
            }

            @Override
            public void serverError(String err_code) {
                showError(err_code);
            }

            @Override
            public void msgError(String err_code) {
                showError(err_code);
            }

            @Override
            public void LoadInfoComplete(Beans_JVOCAINFO_DATA beans_JVOCAINFO_DATA) {

            }

            @Override
            public void cert(boolean b) {

            }
        });

        // 데이터 전송
        cert.addKey(key.toUpperCase());
    }

    public void finish() {
        if (listener != null)
            listener.onFinish();
    }

    /**
     * Enter on key up triggers the register click and consumes the event. The Enter key-down and
     * every other key go to the normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            addkey_button_register.performClick();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * The dialog cannot be dismissed by touching outside it. On success, OK calls finish and then
     * dismisses the dialog. On failure, OK only dismisses it, leaving this view open so another
     * key can be tried.
     */
    private void showAlert(final boolean success) {
        post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);

                if (success) {
                    builder.setMessage(R.string.addkey_success);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    builder.setMessage(R.string.addkey_failure);
                    builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }

                builder.create().show();

            }
        });
    }

    /**
     * Checks pd inside the posted runnable, after the dialog posted by the click has been made and
     * shown, since the answer can come back before that. The dismiss itself runs on the UI thread.
     */
    private void dismissPD() {
        post(new Runnable() {
            @Override
            public void run() {
                if (pd != null && pd.isShowing())
                    pd.dismiss();
            }
        });
    }

    /**
     * Dismisses the spinner first, then posts a short toast whose text starts with the error code
     * from the library.
     */
    private void showError(final String msg) {
        dismissPD();
        post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg + " 2131623975", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens this app's details page in system settings. If no activity handles that intent, it
     * falls back to the list of installed applications. The close button has no listener, so it
     * only dismisses the dialog.
     */
    public void showPermissionSetting() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.no_permission)
                .setPositiveButton(R.string.permission_setting, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                    .setData(Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            context.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.permission_close, null)
                .show();
    }

    /**
     * Fired when the user confirms the success dialog.
     */
    public interface OnFinishListener {
        public void onFinish();
    }
}
