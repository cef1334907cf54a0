/*
 * Holds one theme's level, id, title, learning progress and a second theme id, all set once in the
 * constructor and only read through getters.
 */
package kr.co.lorrelin.inarow.english.data;

public class Theme {
    private int level;
    private int theme_id;
    private String title;
    private float doing;                                       //얼마나 외웠는지
    private int old_theme_id; //정렬 쉽게 하기 위해서

    public Theme(int level, int theme_id, String title, float doing, int old_theme_id) {
        this.level = level;
        this.theme_id = theme_id;
        this.title = title;
        this.doing = doing;
        this.old_theme_id = old_theme_id;
    }

    public String getTitle() {
        return title;
    }

    public int getLevel() {
        return level;
    }

    public int getThemeId() {
        return theme_id;
    }

    public float getDoing() {
        return doing;
    }

    /**
     * A theme counts as done once doing reaches 1 or more, so 0.99 is not done while 1.0 is.
     */
    public boolean isDone() {
        return doing >= 1;
    }

    public int getOldThemeId() {
        return old_theme_id;
    }
}
