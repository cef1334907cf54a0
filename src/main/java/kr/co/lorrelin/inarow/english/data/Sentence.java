/*
 * Immutable holder for one example sentence: its English text and Korean translation, plus the
 * level, theme, word and sentence ids that place it; values are set once in the constructor and
 * are only read back through getters.
 */
package kr.co.lorrelin.inarow.english.data;

public class Sentence {
    private int level;
    private int theme_id;
    private int word_id;
    private int sentence_id;
    private String english;
    private String korea;

    public Sentence(int level, int theme_id, int word_id,  int sentence_id, String english, String korea) {
        this.level = level;
        this.theme_id = theme_id;
        this.word_id = word_id;
        this.sentence_id = sentence_id;
        this.english = english;
        this.korea = korea;
    }

    public String getEnglish() {
        return english;
    }

    public String getKorea() {
        return korea;
    }

    public int getLevel() {
        return level;
    }

    public int getSentenceId(){
        return sentence_id;
    }

    public int getThemeId() {
        return theme_id;
    }

    public int getWordId(){
        return word_id;
    }
}
