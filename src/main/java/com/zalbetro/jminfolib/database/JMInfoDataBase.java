/*
 * Keeps a single SQLite table of ad indices, one row per putExceptAD call. Each row gets an
 * auto-increment key and a creation timestamp. showTodayAD returns false once any row exists for
 * an index, and deleteAllHistory removes every row. Each of these three methods brackets its work
 * in openDB and closeDB. Those two calls keep a count so that nested use shares one connection,
 * which closes only when the count falls back to zero.
 */
package com.zalbetro.jminfolib.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalbetro.jminfolib.JMInfoEnv;

public class JMInfoDataBase {
    /**
     * SQLite 핼퍼 참조
     */
    private JMInfoInnerDB sqlite;

    /**
     * 열린 DB 커넥션
     */
    private SQLiteDatabase sqLiteDatabase;

    /**
     * 열린 카운트를 통해 이중으로 열리지 않도록 하기 위함
     */
    private int openCount;


    /**
     * Lazily created shared instance. The Context passed on the first getInstance call is the one
     * the helper keeps; later contexts are ignored.
     */
    private static JMInfoDataBase jmInfoDataBase;


    private JMInfoDataBase(Context context) {
        // The helper's constructor calls getWritableDatabase right away, so the database file and
        // table are created (via onCreate) as soon as the instance is first built.
        sqlite = new JMInfoInnerDB(context, JMInfoEnv.INFO_DATABASE_NAME, null, JMInfoEnv.INFO_DATABASE_VER);
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase Constructor");
        }
    }

    public static JMInfoDataBase getInstance(Context context) {
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase getInstance");
        }
        if (jmInfoDataBase == null) {
            jmInfoDataBase = new JMInfoDataBase(context);
        }
        return jmInfoDataBase;
    }


    public void putExceptAD(int adIndex) {
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase putExceptAD() adIndex = " + adIndex);
        }
        // DB Open
        this.openDB();

        // SET
        ContentValues values = new ContentValues();
        // Only the ad index is written; JMINFO_INDEX and JMINFO_DATETIME are filled by
        // AUTOINCREMENT and default current_timestamp.
        values.put("JMINFO_ADINDEX", adIndex);

        // The column has no unique constraint, so storing the same adIndex twice adds a second
        // row.
        sqLiteDatabase.insert(JMInfoEnv.INFO_DATABASE_TABLE_HISTORY, null, values);

        // DB Close
        this.closeDB();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase putExceptAD() adIndex = " + adIndex + " END");
        }
    }

    /**
     * 오늘 보여질 것인지 확인하는 메소드
     */
    public boolean showTodayAD(int adIndex) {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase showTodayAD() adIndex = " + adIndex);
        }
        // DB Open
        this.openDB();

        // 전체 갯수 Cursor
        String[] columns = {"COUNT(JMINFO_ADINDEX) as cs"};
        // The count ignores JMINFO_DATETIME, so every stored row for the index counts until
        // deleteAllHistory clears the table.
        String selection = "JMINFO_ADINDEX = ?";
        String[] selectionArgs = {Integer.toString(adIndex)};
        Cursor mCursor = sqLiteDatabase.query(
                JMInfoEnv.INFO_DATABASE_TABLE_HISTORY,
                columns,
                selection,
                selectionArgs,
                null, null, null);

        // Stays true when the cursor is null or has no first row, so the ad is shown if the count
        // cannot be read.
        boolean result = true;
        if (mCursor != null) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoDataBase showTodayAD cursor is not null");
            }
            if (mCursor.moveToFirst()) {
                // The column is found by the alias cs given in the columns array. For example,
                // index 7 inserted twice gives cs = 2, so the method returns false.
                int count = mCursor.getInt(mCursor.getColumnIndex("cs"));
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "JMInfoDataBase showTodayAD count = " + count);
                }

                if (count > 0) {
                    result = false; // 오늘은 이미 보여졌기 때문에 데이터베이스에서 있는 경우 false를 리턴
                } else {
                    result = true;  // 오늘은 보여지지 않았기 때문에 데이터베이스에서 없는 경우 true를 리턴
                }
            }
            mCursor.close();
        } else {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoDataBase showTodayAD cursor is null");
            }
        }

        // DB Close
        this.closeDB();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase showTodayAD() adIndex = " + adIndex + " END");
        }
        return result;
    }

    /**
     * 데이터베이스에 히스토리 전부 삭제
     */
    public void deleteAllHistory() {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase deleteAllHistory()");
        }
        // DB Open
        this.openDB();

        // A null where clause deletes every row in the history table.
        sqLiteDatabase.delete(JMInfoEnv.INFO_DATABASE_TABLE_HISTORY, null, null);

        // DB Close
        this.closeDB();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase deleteAllHistory() END");
        }
    }

    /**
     * Database 열기
     */
    public void openDB() {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase openDB pre openCount = " + openCount);
        }
        // Only the first of nested opens gets a connection. For example, openDB twice brings the
        // count to 2; the first closeDB leaves it at 1 with the connection still open, and the
        // second closes it.
        if (openCount == 0) {
            sqLiteDatabase = sqlite.getWritableDatabase();
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoDataBase  getWritableDatabase");
            }
        }
        openCount++;
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase openDB post openCount = " + openCount);
        }
    }

    /**
     * DB 커넥션 닫기
     */
    public void closeDB() {

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoDataBase closeDB openCount = " + openCount);
        }
        // Pre-decrement: a closeDB with no matching openDB takes 0 to -1. That still enters this
        // branch, and the count is then reset to 0 so it never stays negative.
        if (--openCount <= 0) {
            // Null when closeDB runs before any openDB has obtained a connection.
            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "JMInfoDataBase close()");
                }
            }
            openCount = 0;
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoDataBase count is zero");
            }
        }
    }

    /**
     * Database 를 자체적으로 관리하기 위한 헬퍼 클래스
     */
    private class JMInfoInnerDB extends SQLiteOpenHelper {

        /**
         * CREATE TABLE 쿼리문
         */
        private final String createTABLE = "create table JMINFO_HISTORY"
                + " (JMINFO_INDEX INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "JMINFO_ADINDEX INT, "
                + "JMINFO_DATETIME datetime default current_timestamp)";

        /**
         * 생성자
         */
        public JMInfoInnerDB(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoDataBase JMInfoInnerDB");
            }
            // Opens (and creates, if needed) the database as soon as the helper is constructed,
            // not on first use.
            this.getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoInnerDB onCreate");
            }
            try {
                // The table name is a literal here, while the queries use
                // JMInfoEnv.INFO_DATABASE_TABLE_HISTORY; the two must name the same table.
                db.execSQL(createTABLE);
                if (JMInfoEnv.MODE_LOG) {
                    Log.i("JMInfo", "JMInfoInnerDB onCreate table");
                }
            } catch (SQLException e) {
                // The SQLException is caught and logged, so onCreate returns normally even if the
                // table was not created.
                String msg = e.getMessage();
                if (JMInfoEnv.MODE_LOG) {
                    Log.e("JMInfo", "JMInfoInnerDB onCreate table error = " + msg);
                }
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (JMInfoEnv.MODE_LOG) {
                Log.i("JMInfo", "JMInfoInnerDB onUpgrade");
            }
        }
    }
}
