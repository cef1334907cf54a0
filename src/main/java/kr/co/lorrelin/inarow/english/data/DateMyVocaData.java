/*
 * Groups saved words by the date they were saved, labeled by month and day without the year. A
 * group is deleted through DBPool's month-and-day delete, so one call removes every date sharing
 * that label.
 */
package kr.co.lorrelin.inarow.english.data;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Date;

public class DateMyVocaData extends MyVocaData<Date> {

    private Context context;

    public DateMyVocaData(Context context) {
        this.context = context;
    }

    @Override
    public void putMyVoca(MyVoca myVoca) {
        putWord(myVoca.getDate(), myVoca.getWord());
    }

    @Override
    public boolean delete(DBPool dbPool, Date key) {
        return dbPool.deleteMyVoca(key);
    }

    @Override
    protected String keyToString(Date key) {
        return DateUtils.formatDateTime(context, key.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }
}
