/*
 * Holds app-wide constants and mutable static settings: database and preference names, download
 * locations, layout flags and the edition the app runs as. getVersion resolves the edition lazily.
 * It starts from the build's configured edition and upgrades LITE to FULL when the full_version
 * flag in the common preferences is set. setVersion writes that flag and the cached value
 * together. Helpers convert dp to pixels, clamp floats and map a level to the number of done words
 * DBPool needs before it marks a theme finished.
 */
package kr.co.lorrelin.inarow.english.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.TypedValue;

import kr.co.lorrelin.inarow.english.BuildConfig;

public class Config {

	public static final boolean LOG = false;

	@Deprecated
	public static final String ExternalDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wbsoft/inarow/english/";
	@Deprecated
	public static final String PERSONAL_MP3_FILE_DIR = ExternalDirectory + "sounds/";
	@Deprecated
	public static final String PERSONAL_DB_FILE_DIR = ExternalDirectory + "db/";
	public static String personalMP3FileDir = "";

	public static final String DB_NAME = "inarow_english.db";

	public static final String PREFS_NAME = "PREFERENCE";
	/**
	 * Preference file that DBPool opens; it holds the SP_NEWDB flag.
	 */
	public static final String SP_SETTING = "setting";
	public static final String SP_VERSION = "full_version";
	/**
	 * Preference file holding the SP_VERSION flag that getVersion reads and setVersion writes.
	 */
	public static final String SP_COMMON = "common";
	public static final String SP_SOUND = "sp_sound";
	public static final String SP_SOUND2 = "sp_sound2";
	public static final String SP_POPUP = "sp_popup";
	public static final String SP_AUTO = "sp_auto";
	public static final String SP_REPEAT = "sp_repeat";
	public static final String SP_LANGUAGE = "sp_language";
	public static final String SP_NEWDB = "sp_newdb";

	public static final String REMOTE_ZIP_FILE = "down2.aspx?level=";
	public static final String REMOTE_ZIP_FILE_DIR = "https://downloads.example/files/linkrank/";
	public static final String LOCAL_ZIP_FILE = "down.zip";

	public static int LINE_OBJECT_COUNT = 4;

	public static boolean size1 = false;
	public static boolean size2 = false;
	public static boolean size3 = false;

	public static float densityRatio = 1.0f;

	public static int SENTENCE_COUNT = 3;

	public static String SETTING_DATA = null;

	/**
	 * Cached edition; it stays null until the first getVersion or setVersion call and is then kept
	 * for the life of the process.
	 */
	private static Version VERSION = null;

	public enum Version {
		LITE("LITE"), FULL("FULL"), PRO("PRO");

		private Version(String text) {
			this.text = text;
		}
		private String text;
	}

	/**
	 * Only the first call reads preferences; later calls return the cached value until setVersion
	 * replaces it.
	 */
	public static Version getVersion(Context context) {
		if (VERSION == null) {
			VERSION = BuildConfig.ConfigVersion;
			if (VERSION == Version.LITE) {
				boolean isFullVersion = context.getSharedPreferences(Config.SP_COMMON, Context.MODE_PRIVATE).getBoolean(Config.SP_VERSION, false);
				if (isFullVersion) {
					VERSION = Version.FULL;
				}
			}
		}
		return VERSION;
	}

	public static void setVersion(Context context, Version version) {
		SharedPreferences.Editor cEditor = context.getSharedPreferences(Config.SP_COMMON, Context.MODE_PRIVATE).edit();
		// Only FULL is stored as true, while LITE or PRO store false. After a restart the edition
		// therefore comes from the build again, upgraded to FULL only if FULL was stored.
		cEditor.putBoolean(Config.SP_VERSION, version == Version.FULL);
		cEditor.apply();
		
		VERSION = version;
	}

	public static boolean isLite(Context context) {
		return getVersion(context) == Version.LITE;
	}

	public static final int LITE_LAST_THEME_ID = 10;

	@Deprecated
	private static int WORD_COUNT;

	@Deprecated
	public static int GET_WORD_COUNT() {
		return WORD_COUNT;
	}

	@Deprecated
	public static void SET_WORD_COUNT(int level) {
		// Level 1 gives 20 words; every other value, including 0 and negatives, gives 25.
		switch (level) {
		case 1:
			WORD_COUNT = 20;
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		default:
			WORD_COUNT = 25;
			break;
		}
	}

	/**
	 * Uses the device's display metrics, e.g. 10 dp at density 2.0 gives 20 px.
	 */
	public static float dpToPx(Context context,float dp){
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	/**
	 * Clamps var into [min, max]: (1.5f, 0f, 1f) gives 1f and (-2f, 0f, 1f) gives 0f; if min
	 * exceeds max the result is max.
	 */
	public static float getFloat(float var, float min, float max) {
		return Math.min(max, Math.max(min, var));
	}

	@Deprecated
	public static int getWordCount(int level) {
		// Same mapping as SET_WORD_COUNT, returned directly; DBPool.updateWordDone compares a
		// theme's done words with this count.
		switch (level) {
			case 1:
				return 20;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			default:
				return 25;
		}
	}

	public static boolean isFile = false;
}
