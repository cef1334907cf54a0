/*
 * Owns the app's single SQLite connection to the word database and wraps its queries on levels,
 * themes, words, sentences, alternative words and the user's saved-word list in the myvoca table.
 * getInstance builds the one instance on first use. Its constructor copies the bundled database
 * from assets when none exists. When an existing file was not produced by that copy (SP_NEWDB
 * unset), it carries the myvoca entries over into a fresh copy. Progress lives in done flags on
 * words and themes. Saved-word dates are stored in UTC and read back as epoch seconds.
 */
package kr.co.lorrelin.inarow.english.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import kr.co.lorrelin.inarow.english.R;

public class DBPool {
	/**
	 * Formats like SQLite's CURRENT_TIMESTAMP and in UTC, so dates carried over parse the same way
	 * as dates filled in by the column default.
	 */
	private static final SimpleDateFormat sdf;
	private static DBPool instance = null;

	static {
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Connection used by every query method; resetDB replaces it and release closes it.
	 */
	private SQLiteDatabase db;
	private String DB_FILE_PATH;

	private SharedPreferences sp;

	private DBPool(final Context context) {
		sp = context.getSharedPreferences(Config.SP_SETTING, Context.MODE_PRIVATE);
		File dbFile = context.getDatabasePath(Config.DB_NAME);
		DB_FILE_PATH = dbFile.getAbsolutePath();

		// getDatabasePath does not create the folder, and the FileOutputStream below cannot create
		// the file without it.
		File pathDir = dbFile.getParentFile();
		if (!pathDir.exists()) {
			pathDir.mkdirs();
		}

		// An outdated database is replaced; the user's vocabulary list is carried over
		List<MyVoca> myVocaList = new ArrayList<>();
		if (dbFile.exists() && !sp.getBoolean(Config.SP_NEWDB, false)) {
			SQLiteDatabase tempDB = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			// The rows are read before the file is deleted so they can be reinserted below with
			// their original dates.
			myVocaList = getAllMyVoca(tempDB);
			tempDB.close();
			dbFile.delete();
			// The notice is posted to the main looper because the constructor may run on another
			// thread; the dialog is built on the passed context.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(context)
							.setMessage(R.string.update_info)
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
			});
		}


		// Copies the asset in 1 KB chunks. SP_NEWDB is set only after the copy completes, so a
		// failed copy leaves the flag unset, and the next construction treats whatever file exists
		// as outdated.
		if (!dbFile.exists()) {
			try {
				InputStream myInput = context.getAssets().open(Config.DB_NAME);
				FileOutputStream myOutput = new FileOutputStream(DB_FILE_PATH);
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
				myOutput.close();
				myInput.close();
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean(Config.SP_NEWDB, true);
				editor.apply();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The table is created before reinserting because the fresh asset copy may lack myvoca.
		// Each carried-over entry keeps its date through insertMyVocaWithDate.
		try {
			db = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			createMyVocaTable();
			for (MyVoca myVoca : myVocaList) {
				insertMyVocaWithDate(myVoca);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context of the first call builds the instance; contexts passed later are ignored until
	 * release clears it.
	 */
	public static DBPool getInstance(Context context) {
		if (instance == null) {
			instance = new DBPool(context);
		}
		return instance;
	}

	/**
	 * Closes the connection and drops the singleton, so the next getInstance opens the file again
	 * and keeps it as is if SP_NEWDB is set.
	 */
	public void release() {
		db.close();
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Replaces the database file with a fresh asset copy, discarding all done flags and saved
	 * words. SP_NEWDB is left unchanged, and I/O and open errors are swallowed.
	 */
	public void resetDB(Context context) {
		db.close();

		File f = new File(DB_FILE_PATH);
		if (f.exists()) {
			f.delete();
		}

		try {
			InputStream myInput = context.getAssets().open(Config.DB_NAME);
			FileOutputStream myOutput = new FileOutputStream(DB_FILE_PATH);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();
		} catch (IOException e) {
		}

		try {
			db = SQLiteDatabase.openDatabase(DB_FILE_PATH, null, SQLiteDatabase.OPEN_READWRITE);
			// The bundled asset may lack myvoca, as at first start.
			createMyVocaTable();
		} catch (Exception e) {
		}
	}

	/**
	 * Clears completion on every theme and word across all levels; myvoca is untouched.
	 */
	public void resetTheme() {
		db.execSQL("UPDATE themes SET done = 0");
		db.execSQL("UPDATE words SET done = 0");
	}

	public void resetTheme(int level_id) {
		db.execSQL("UPDATE themes SET done = 0 WHERE level_id = ?", toStringArray(level_id));
		db.execSQL("UPDATE words SET done = 0 WHERE level_id = ?", toStringArray(level_id));
	}

	/**
	 * Returns null when no row matches. The Sentence is built from four integer columns followed
	 * by two text columns.
	 */
	public Sentence sentence(int level_id, int theme_id, int word_id,
			int sentence_id) {
		Cursor cursor = db
				.rawQuery(
						"SELECT * FROM sentences WHERE level_id = ? AND theme_id = ? AND word_id = ? AND sentences_id = ?",
						toStringArray(level_id, theme_id, word_id, sentence_id));
		Sentence sentence = null;
		if (cursor.moveToFirst()) {
			sentence = new Sentence(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5));
		}
		cursor.close();
		return sentence;
	}

	public ArrayList<Sentence> sentencesWithLevelAndThemeAndWord(int level_id, int theme_id, int word_id) {
		ArrayList<Sentence> list = new ArrayList<>();
		Cursor cursor = db.rawQuery("SELECT * FROM sentences WHERE level_id = ? AND theme_id = ? AND word_id = ?",
						toStringArray(level_id, theme_id, word_id));
		while (cursor.moveToNext()) {
			list.add(new Sentence(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5)));
		}
		cursor.close();
		return list;
	}

	/**
	 * For each theme, progress is SUM(done) / COUNT(*) over its words, so 10 done of 25 gives 0.4.
	 * Theme takes columns 0, 1, 2 and 4 of the themes row, and one extra query runs per theme.
	 */
	public ArrayList<Theme> themesWithLevel(int level_id) {
		float progress;
		ArrayList<Theme> list = new ArrayList<>();
		Cursor cursor = db.rawQuery(
				"SELECT * FROM themes WHERE level_id = " + level_id + " order by theme_id", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int theme_id = cursor.getInt(1);
			Cursor cursor2 = db
					.rawQuery(
							"SELECT COUNT(*), SUM(done) FROM words WHERE level_id = ? AND theme_id = ?",
							toStringArray(level_id, theme_id));
			if (cursor2.moveToFirst()) {
				int count = cursor2.getInt(0);
				int done = cursor2.getInt(1);
				progress = done / (float) count;
			}
			else {
				progress = 0f;
			}
			cursor2.close();

			list.add(new Theme(cursor.getInt(0), theme_id,
					cursor.getString(2), progress, cursor.getInt(4)));
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Passing 0 clears a word but never clears its theme here; only reaching the target count sets
	 * the theme done. Level 1 needs 20 done words and level 3 needs 25.
	 */
	public void updateWordDone(int level_id, int theme_id, int word_id, int value) {
		db.execSQL(
				"UPDATE words SET done = ? WHERE level_id = ? AND theme_id = ? AND word_id = ?",
				toStringArray(value, level_id, theme_id, word_id));
		Cursor cursor = db.rawQuery(
				"SELECT word_id FROM words WHERE done = 1 AND level_id = ? AND theme_id = ?",
				toStringArray(level_id, theme_id));
		// The theme is marked done only when its done words number exactly the level's word count
		// per theme.
		if (cursor.getCount() == Config.getWordCount(level_id)) {
			updateThemeDone(level_id, theme_id, 1);
		}
		cursor.close();
	}

	public void updateThemeDone(int level_id, int theme_id, int value) {
		db.execSQL(
				"UPDATE themes SET done = ? WHERE level_id = ? AND theme_id = ?",
				toStringArray(value, level_id, theme_id));
	}

	public String titleOfWords(int level_id, int theme_id) {
		Cursor cursor = db.rawQuery(
				"SELECT title FROM themes WHERE level_id = ? AND theme_id = ?",
				toStringArray(level_id, theme_id));
		String title = null;
		if (cursor.moveToFirst()) {
			title = cursor.getString(0);
		}
		cursor.close();
		return title;
	}

	/**
	 * The saved flag comes from one myvoca lookup per word row; the flag is passed before the last
	 * text column.
	 */
	public ArrayList<Word> wordsWithLevelAndTheme(int level_id, int theme_id) {
		boolean isMyVoca;
		ArrayList<Word> list = new ArrayList<>();
		Cursor cursor = db.rawQuery(
                "SELECT * FROM words WHERE level_id = ? AND theme_id = ?",
                toStringArray(level_id, theme_id));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int word_id = cursor.getInt(2);
			Cursor myVocaCursor = db.rawQuery("SELECT word_id FROM myvoca WHERE level_id = ? AND theme_id = ? AND word_id = ?",
							toStringArray(level_id, theme_id, word_id));
			isMyVoca = myVocaCursor.getCount() > 0;
			myVocaCursor.close();

			list.add(new Word(cursor.getInt(0), cursor.getInt(1),
					word_id, cursor.getString(3), cursor.getString(4),
					cursor.getInt(5), isMyVoca, cursor.getString(6)));
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * Returns the largest theme_id among the level's words, or -1 only when the cursor has no row.
	 */
	public int getThemeSize(int level_id) {
		Cursor cursor = db.rawQuery(
				"SELECT max(theme_id) FROM words WHERE level_id = ?",
				toStringArray(level_id));
		int size = -1;
		if (cursor.moveToFirst()) {
			size = cursor.getInt(0);
		}
		cursor.close();
		return size;
	}

	/**
	 * The composite primary key lets each word be saved once. The date defaults to
	 * CURRENT_TIMESTAMP, which SQLite writes in UTC.
	 */
	public void createMyVocaTable() {
		db.execSQL("CREATE TABLE IF NOT EXISTS myvoca (level_id INTEGER, theme_id INTEGER, word_id INTEGER, date DATETIME DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (level_id, theme_id, word_id) )");
	}

	/**
	 * Relies on the date default. Saving a word already present violates the primary key, so
	 * insert returns -1 and this returns false.
	 */
	public boolean insertMyVoca(Word w) {
		ContentValues values = new ContentValues();
		values.put("level_id", w.getLevel());
		values.put("theme_id", w.getThemeId());
		values.put("word_id", w.getWordId());

		long ret = db.insert("myvoca", null, values);
		return ret >= 0;
	}

	/**
	 * Writes the given date in UTC through sdf so it reads back as the same instant; duplicates
	 * fail as in insertMyVoca.
	 */
	public boolean insertMyVocaWithDate(MyVoca myVoca) {
		Word w = myVoca.getWord();
		ContentValues values = new ContentValues();
		values.put("level_id", w.getLevel());
		values.put("theme_id", w.getThemeId());
		values.put("word_id", w.getWordId());
		values.put("date", sdf.format(myVoca.getDate()));

		long ret = db.insert("myvoca", null, values);
		return ret >= 0;
	}

	/**
	 * True only if at least one row was removed.
	 */
	public boolean deleteMyVoca(Word w) {
		long ret = db.delete("myvoca",
				"level_id=? and theme_id = ? and word_id = ?",
				toStringArray(w.getLevel(), w.getThemeId(), w.getWordId()));
		return ret > 0;
	}

	/**
	 * Saved entries whose word row is missing are skipped; every word found is flagged as saved.
	 */
	public ArrayList<Word> wordsMyVocaWithLevelAndTheme(int level_id, int theme_id) {
		ArrayList<Word> list = new ArrayList<>();
		Cursor cursor = db.rawQuery(
                "SELECT * FROM myvoca WHERE level_id = ? AND theme_id = ?",
                toStringArray(level_id, theme_id));
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int word_id = cursor.getInt(2);

			Cursor cursor2 = db
					.rawQuery(
							"SELECT * FROM words WHERE level_id = ? AND theme_id = ? AND word_id = ?",
							toStringArray(level_id, theme_id, word_id));
			if (cursor2.moveToFirst()) {
				list.add(new Word(cursor2.getInt(0), cursor2.getInt(1),
						cursor2.getInt(2), cursor2.getString(3), cursor2.getString(4),
						cursor2.getInt(5), true, cursor2.getString(6)));
			}
			cursor2.close();
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	/**
	 * byLevel sorts by level and theme with the newest first inside each; otherwise the newest
	 * come first overall. strftime('%s') yields epoch seconds, which are widened to long before
	 * multiplying by 1000, since anything past 2,147,483 seconds would overflow an int.
	 */
	public ArrayList<MyVoca> wordsMyVoca(boolean byLevel) {
		ArrayList<MyVoca> list = new ArrayList<>();
		String orderBy = byLevel ?
				"level_id, theme_id, date desc" :
				"date desc, level_id, theme_id";
		Cursor cursor = db.rawQuery(
				"SELECT level_id, theme_id, word_id, strftime('%s',date), date FROM myvoca ORDER BY " +
						orderBy,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int level_id = cursor.getInt(0);
			int theme_id = cursor.getInt(1);
			int word_id = cursor.getInt(2);

			Cursor cursor2 = db.rawQuery(
					"SELECT * FROM words WHERE level_id = ? AND theme_id = ? AND word_id = ?",
					toStringArray(level_id, theme_id, word_id));
			if (cursor2.moveToFirst()) {
				Word word = new Word(cursor2.getInt(0), cursor2.getInt(1),
						cursor2.getInt(2), cursor2.getString(3), cursor2.getString(4),
						cursor2.getInt(5), true, cursor2.getString(6));
				int timestamp = cursor.getInt(3);
				Date date = new Date((long) timestamp * 1000);

				list.add(new MyVoca(word, date));
			}
			cursor2.close();
			cursor.moveToNext();
		}
		cursor.close();

		return list;
	}

	public boolean deleteMyVoca(Date date) {
		// Matches month and day only, so entries from the same date in any year are deleted
		// together, as their group shows them; stored UTC dates are read in local time, as the
		// pattern is.
		String format = new SimpleDateFormat("MMdd", Locale.US).format(date);

		long ret = db.delete("myvoca", "strftime('%m%d', date, 'localtime') = ?", new String[] { format });
		return ret > 0;
	}

	/**
	 * Removes every saved word of the theme's level and theme.
	 */
	public boolean deleteMyVoca(Theme theme) {
		long ret = db.delete("myvoca", "level_id = ? AND theme_id = ?", DBPool.toStringArray(theme.getLevel(), theme.getThemeId()));
		return ret > 0;
	}

	/**
	 * Binds ints as selection strings, e.g. (2, 7) becomes {"2", "7"}.
	 */
	private static String[] toStringArray(int ... args) {
		String[] ret = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			ret[i] = String.valueOf(args[i]);
		}
		return ret;
	}

	public List<MyVoca> getAllMyVoca() {
		return getAllMyVoca(db);
	}

	/**
	 * Takes its own connection so the constructor can read an old file before db is opened. Each
	 * Word carries only its three ids, with empty text, 0 and no saved flag.
	 */
	public List<MyVoca> getAllMyVoca(SQLiteDatabase tempDB) {
		Cursor cursor = tempDB.rawQuery("SELECT level_id, theme_id, word_id, strftime('%s',date) FROM myvoca", null);
		ArrayList<MyVoca> list = new ArrayList<>(cursor.getCount());
		while (cursor.moveToNext()) {
			int level_id = cursor.getInt(0);
			int theme_id = cursor.getInt(1);
			int word_id = cursor.getInt(2);
			int timestamp = cursor.getInt(3);
			Date date = new Date((long) timestamp * 1000);
			list.add(new MyVoca(new Word(level_id, theme_id, word_id, "", "", 0, false, ""), date));
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns -1 when the theme has no row.
	 */
	public int getOldThemeId(int level_id, int theme_id) {
		Cursor cursor = db.rawQuery("SELECT old_theme_id FROM themes WHERE level_id = ? AND theme_id = ?",
				toStringArray(level_id, theme_id));
		int old_theme_id = -1;
		if (cursor.moveToFirst()) {
			old_theme_id = cursor.getInt(0);
		}
		cursor.close();

		return old_theme_id;
	}

	/**
	 * Matches english exactly; the list is empty when no alternatives exist.
	 */
	public List<String> getAlternativeWord(String english) {
		Cursor cursor = db.rawQuery("SELECT alternative FROM words_alter WHERE english = ?", new String[] { english });
		List<String> list = new ArrayList<>(cursor.getCount());
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

}
