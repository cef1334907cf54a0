/*
 * Runs the app's intro screen. A background thread opens shared preferences, the database and
 * fonts. It then either requests runtime permissions (API 23+) or goes straight to the sounds
 * folder and the key check. The key check ends in runMain, which sets display flags in Config,
 * registers sounds and builds the intro UI. In the lite version runMain may also show a popup that
 * can open the key-entry overlay. The flow relies on the fields sp, jmbc, addKeyView and
 * noPhonePermission, and on sp being assigned before runMain runs.
 */
package kr.co.lorrelin.inarow.english;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbetro.jmcertlib.JMBookCertification;
import com.zalbetro.jmcertlib.beans.Beans_JVOCAINFO_DATA;
import com.zalbetro.jmcertlib.listener.JMBookCertListener;

import java.io.File;
import java.util.ArrayList;

import kr.co.lorrelin.inarow.english.data.Config;
import kr.co.lorrelin.inarow.english.data.DBPool;
import kr.co.lorrelin.inarow.english.data.FontPool;
import kr.co.lorrelin.inarow.english.view.AddKeyView;

import org.ixnono.helpers.sound.SoundPoolManager;

/**
 * Implements AddKeyView.OnFinishListener so the key-entry overlay can report back. onFinish hides
 * the overlay and rebuilds the intro UI.
 */
public class IntroActivity extends Activity implements AddKeyView.OnFinishListener {

	// Skt 에서 발급한 APPID
	private static final String SKT_APPID = "YOUR_SKT_APP_ID";

	/**
	 * Set to this activity in the constructor so the background thread and the anonymous listeners
	 * can use it.
	 */
	private Context context;

	// 음성 파일 갯수 + 응답없는 경우 음을 위한 Sound ID값
	private final int SOUND_COUNT = 7600;

	/**
	 * Created only in the non-PRO branch of validateKeyCert. The retry button in keyCertError
	 * calls getCert on it again, reusing the listener registered there.
	 */
	private JMBookCertification jmbc;

	/**
	 * Assigned on the onCreate background thread before checkAppPermission or validateKeyCert
	 * runs, so runMain and the popup listener find it set.
	 */
	private SharedPreferences sp;

	/**
	 * Exists only in the lite version; each lite call to setIntroUI creates and adds a new one. It
	 * stays null otherwise, hence the null checks in onBackPressed, onFinish and showAddKeyView.
	 */
	private AddKeyView addKeyView;

    /**
     * Set true when READ_PHONE_STATE is denied. Without that permission validateKeyCert never
     * runs, so the result handler calls runMain itself only when this is true.
     */
    private boolean noPhonePermission;
    /**
     * Shared by every permission request and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

	public IntroActivity() {
		super();
		this.noPhonePermission = false;
		context = this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.intro);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActionBar actionBar = getActionBar();
		if (actionBar != null)
			actionBar.hide();

		// Preference, database and font setup run off the UI thread. UI work reached from here
		// goes through runOnUiThread.
		new Thread() {
			public void run() {
				Config.SETTING_DATA = "SETTING_DATA";
				sp = context.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE);

				// DB Init
				DBPool.getInstance(context);

				// 폰트 선언
				FontPool.getInstance(context);

				// Runtime permissions start at API 23. Below it, permissions come with
				// installation, so the folder setup and key check run at once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					checkAppPermission();
				} else {
					checkExternalDirectory();
					validateKeyCert();
				}
			}
		}.start();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

	@Override
	public void onBackPressed() {
		// Back first closes a visible key-entry overlay and only leaves the activity when none is
		// shown.
		if (addKeyView != null && addKeyView.getVisibility() == View.VISIBLE) {
			addKeyView.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFinish() {
		if (addKeyView != null) {
			addKeyView.setVisibility(View.GONE);
		}

		setIntroUI();
	}
	
    /**
     * Stores the path of the app's external "sounds" folder, with a trailing slash, in
     * Config.personalMP3FileDir so file names can be appended. If getExternalFilesDir returns
     * null, the field is left as it was.
     */
    private void checkExternalDirectory() {
		// SDCard/Android/data/package/files 폴더에 데이터를 저장한다.
		File dir = getExternalFilesDir("sounds");
		if (dir != null) {
			Config.personalMP3FileDir = dir.getAbsolutePath() + "/";
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}

	/**
	 * Reached only after the key check (or its cancel) or after a phone-permission denial. It
	 * needs sp to be set.
	 */
	private void runMain() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 스크린 가로 세로 측정(동적 화면 사이즈 조절시 사용)
		int width = dm.widthPixels;
		// The ratio is a float, so 0.6 is compared as the float 0.6f; 0.5625 (1080/1920) and 0.625
		// are exact in binary.
		float rate = (float) dm.heightPixels / width;
		// Examples: 1200 by 2000 gives 0.6, so size1; 1600 by 2560 gives 0.625, so size3; 1080 by
		// 2340 gives about 0.46, which falls to size2.
		if (rate == 0.6f) {
			Config.size1 = true;
		} else if (rate == 0.5625) {
			Config.size2 = true;
		} else if (rate == 0.625) {
			Config.size3 = true;
		} else {
			Config.size2 = true;
		}

		// A density of 3.0 gives a ratio of 1.5 and 4.0 gives 2.0. Any other density leaves
		// Config.densityRatio unchanged.
		if (dm.density == 3.0f) {
			Config.densityRatio = 1.5f;
		} else if (dm.density == 4.0f){
			Config.densityRatio = 2.0f;
		}

		// Sound IDs 0 to 3 are fixed here; the start button plays ID 0.
		SoundPoolManager.addSound(context, 0, R.raw.intro);
		SoundPoolManager.addSound(context, 1, R.raw.button);
		SoundPoolManager.addSound(context, 2, R.raw.o);
		SoundPoolManager.addSound(context, 3, R.raw.x);

		// Sound stays on unless SP_SOUND2 has been stored as false.
		SoundPoolManager.setPlay(sp.getBoolean(Config.SP_SOUND2, true));

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setIntroUI();
			}
		});

		// The popup shows only while SP_POPUP is unset or true. Ticking the checkbox in the
		// popup stores false, so it never shows again.
		if (Config.isLite(context)) {
			// 라이트 버전에서 팝업창 표시
			if (sp.getBoolean(Config.SP_POPUP, true)) {
				// Queued after setIntroUI, which in the lite version has already added the
				// AddKeyView overlay, so the popup is added above it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
							showPopup();
					}
				});
			}
		}
	}

	/**
	 * Adds the popup to the activity's content root. All three buttons share one listener, which
	 * removes the popup and saves the don't-show choice if ticked; only img01 goes on to open the
	 * key view.
	 */
	private void showPopup() {
		LayoutInflater inflater = LayoutInflater.from(context);
		final ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		// Inflated with the content view as parent but not attached, so its layout params apply;
		// addView at the end attaches it.
		final View popup = inflater.inflate(R.layout.popup_intro, contentView, false);
		final Button img01 = (Button) popup.findViewById(R.id.intro_popup_img01);
		final Button img02 = (Button) popup.findViewById(R.id.intro_popup_img02);
		final AppCompatCheckBox checkBox = (AppCompatCheckBox) popup.findViewById(R.id.intro_popup_checkbox);
		Button close = (Button) popup.findViewById(R.id.intro_popup_close);
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.removeView(popup);
				if(checkBox.isChecked()) {
					SharedPreferences.Editor editer = sp.edit();
					editer.putBoolean(Config.SP_POPUP, false);
					editer.apply();
				}
				if (v.equals(img01)) {
					showAddKeyView();
				}
			}
		};
		img01.setOnClickListener(listener);
		img02.setOnClickListener(listener);
		close.setOnClickListener(listener);
		contentView.addView(popup);
	}

	/**
	 * In the lite version this adds a hidden key-entry overlay and shows the lite section.
	 * Otherwise it hides that section, swaps to the intro_start_full button and shows the full
	 * visual for FULL.
	 */
	private void setIntroUI() {
		Button startFree = (Button) findViewById(R.id.intro_start);
		Button addKey = (Button) findViewById(R.id.intro_addkey);
		ImageView visual = (ImageView) findViewById(R.id.main_visual);
		View selectAll = findViewById(R.id.intro_lite);

		if (Config.isLite(context)) {
			addKeyView = new AddKeyView(context);
			addKeyView.setOnFinishListener(this);
			addKeyView.setVisibility(View.GONE);
			((ViewGroup) findViewById(android.R.id.content)).addView(addKeyView);
			selectAll.setVisibility(View.VISIBLE);
		} else {
			if (Config.getVersion(context) == Config.Version.FULL) {
				visual.setImageResource(R.drawable.main_f_visual);
			}
			selectAll.setVisibility(View.GONE);

			// Nulling addKey skips the add-key listener below for non-lite versions.
			addKey = null;

			startFree = (Button) findViewById(R.id.intro_start_full);
			startFree.setVisibility(View.VISIBLE);
		}
		visual.setVisibility(View.VISIBLE);

		if (startFree != null) {
			startFree.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SoundPoolManager.playSound(context, 0, 0);

					Intent intent = new Intent(context, MainActivity.class);
					startActivity(intent);
				}
			});
		}

		if (addKey != null) {
			addKey.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddKeyView();
				}
			});
		}
	}

	/**
	 * Does nothing outside the lite version. Without READ_PHONE_STATE it asks the overlay to show
	 * its permission setting instead of the overlay itself.
	 */
	public void showAddKeyView() {
		if (addKeyView != null) {
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				addKeyView.setVisibility(View.VISIBLE);
			} else {
				addKeyView.showPermissionSetting();
			}
		}
	}

	/**
	 * PRO skips certification. Otherwise getCert runs with this listener: cert stores FULL on true
	 * and LITE on false, then posts runMain. The three error callbacks route to keyCertError, each
	 * with a fixed message.
	 */
	private void validateKeyCert() {
		// 유료 버전일 경우 바로 유료 앱 구동
		if (Config.getVersion(context) == Config.Version.PRO) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					runMain();
				}
			});
		} else {
			// 네트워크 확인 콜백
			jmbc = new JMBookCertification(context);
			jmbc.setRequestListener(new JMBookCertListener() {
				@Override
				public void network_start() {
				}

				@Override
				public void network_finish() {
				}

				@Override
				public void parseError(String message) {
					// 시리얼 파싱 에러
					keyCertError("메시지 에러");
				}

				@Override
				public void serverError(String errorMSG) {
					// 서버에러
					keyCertError("서버 에러");
				}

				@Override
				public void msgError(String errorMSG) {
					// 메시지 전송 에러
					keyCertError("서버 연결 에러");
				}

				@Override
				public void cert(boolean cert) {
					// 시리얼 번호 확인/ 단말 정보 요청완료 및 인증 성공(정상적인 키 등록)
					if (cert) {
						Config.setVersion(context, Config.Version.FULL);
					} else {
						Config.setVersion(context, Config.Version.LITE);
					}

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							runMain();
						}
					});
				}

				@Override
				public void LoadInfoComplete(Beans_JVOCAINFO_DATA data) {
				}

				@Override
				public void addKeyComplete(String errorMSG) {
					// 시리얼 번호 등록 성공 메시지
				}
			});
			jmbc.getCert();
		}
	}

    /**
     * Shows a failure dialog on the UI thread. Retry calls getCert again, so the same listener
     * handles the new result. Cancel rebuilds the intro UI, shows a lite toast and runs runMain.
     */
    private void keyCertError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context).setTitle(R.string.intro_key_fail).setMessage(errorMessage)
                        .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 키 재확인(JMKeyCertification) 인터페이스에서 이미
                                // thread로 동작시키기 때문에 로컬에서는 thread로 동작시키지 않아야 한다.
                                jmbc.getCert();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 인증 실패 시 라이트 버전으로 진행한다.
                        setIntroUI();
                        Toast.makeText(context, R.string.intro_go_lite, Toast.LENGTH_SHORT).show();

                        runMain();
                    }
                }).show();
            }
        });
    }

    /* 앱 권한 처리 */
    private void checkAppPermission() {
        // Collects every missing permission for a single request. Storage counts as granted if
        // either READ_EXTERNAL_STORAGE or READ_MEDIA_AUDIO is held. Example: on API 33 with
        // nothing granted, the request is READ_MEDIA_AUDIO plus READ_PHONE_STATE.
        ArrayList<String> permissionArray = new ArrayList<>();
        if (PermissionChecker.checkPermission(IntroActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            checkExternalDirectory();
        } else {
            if (PermissionChecker.checkPermission(IntroActivity.this, Manifest.permission.READ_MEDIA_AUDIO)
                    == PackageManager.PERMISSION_GRANTED) {
                checkExternalDirectory();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionArray.add(Manifest.permission.READ_MEDIA_AUDIO);
                } else {
                    permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        }

        // With phone state already granted, the key check starts now; otherwise it waits for the
        // permission result.
        if (PermissionChecker.checkPermission(IntroActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            validateKeyCert();
        } else {
            permissionArray.add(Manifest.permission.READ_PHONE_STATE);
        }

        // An empty list means no request, and the flow continues only through the validateKeyCert
        // call above.
        if (permissionArray.size() > 0) {
            requestAppPermission(permissionArray.toArray(new String[permissionArray.size()]));
        }
    }

    private void requestAppPermission(String[] permission) {
        ActivityCompat.requestPermissions(this, permission, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Grants act at once. Denials are offered for retry only while
        // shouldShowRequestPermissionRationale is true; a permission denied without that rationale
        // is not asked again.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            final StringBuilder sb = new StringBuilder();
            final ArrayList<String> permissionList = new ArrayList<>();
            for (int index = 0; index < grantResults.length; index++) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    if (permissions[index].equals(Manifest.permission.READ_PHONE_STATE)) {
                        // A grant on the retry replaces the earlier denial; the key check runs runMain.
                        noPhonePermission = false;
                        validateKeyCert();
                    } else if (permissions[index].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                            || permissions[index].equals(Manifest.permission.READ_MEDIA_AUDIO)) {
                        checkExternalDirectory();
                    }
                } else {
                    if (permissions[index].equals(Manifest.permission.READ_PHONE_STATE)) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                            sb.append(getString(R.string.check_permission_phone)).append('\n');
                            permissionList.add(Manifest.permission.READ_PHONE_STATE);
                        }
                        // Set even when no retry is offered, so the no-retry branch below still
                        // reaches runMain.
                        noPhonePermission = true;
                    } else if ((permissions[index].equals(Manifest.permission.READ_EXTERNAL_STORAGE))) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
							sb.append(getString(R.string.check_permission_storage)).append('\n');
							permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
							permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
					} else if (permissions[index].equals(Manifest.permission.READ_MEDIA_AUDIO)) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(IntroActivity.this, Manifest.permission.READ_MEDIA_AUDIO)) {
							sb.append(getString(R.string.check_permission_audio)).append('\n');
							permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
						}
					}
				}
			}

			// Example: phone denied with rationale and storage granted sets up the folder, then
			// lists phone in the dialog; Yes re-requests only phone. When phone was granted,
			// validateKeyCert already leads to runMain, so these branches skip it to avoid a
			// second call.
			if (permissionList.size() > 0) {
				sb.append(getString(R.string.retry_permission));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Not cancelable, so the user must pick Yes or No and the flow cannot stop
						// with neither a new request nor runMain.
						new AlertDialog.Builder(context).setMessage(sb).setCancelable(false).setPositiveButton(R.string.yes,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										requestAppPermission(permissionList.toArray(new String[permissionList.size()]));
									}
								}).setNegativeButton(R.string.no,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// 권한 허용칸 체크하지 않고 허용 안함(키 유효성 검사 이후 진행한다.)
										if (noPhonePermission) {
											runMain();
										}
									}
								}
						).show();
					}
				});
			} else {
				if (noPhonePermission) {
					runMain();
				}
			}
		}
	}
}
