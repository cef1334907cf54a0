/*
 * Keys each saved word by a Theme built from its level and theme id, deletes by theme through
 * DBPool, and labels keys as text.
 */
package kr.co.lorrelin.inarow.english.data;

import java.util.Locale;

public class ThemeMyVocaData extends MyVocaData<Theme> {

    @Override
    public void putMyVoca(MyVoca myVoca) {
        Word word = myVoca.getWord();
        putWord(new Theme(word.getLevel(), word.getThemeId(), null, 0, 0), word);
    }

    @Override
    public boolean delete(DBPool pool, Theme theme) {
        return pool.deleteMyVoca(theme);
    }

    @Override
    protected String keyToString(Theme theme) {
        // %02d pads the theme id, so level 2, theme 5 gives Lv.2-05.
        return String.format(Locale.getDefault(), "Lv.%d-%02d", theme.getLevel(), theme.getThemeId());
    }
}
