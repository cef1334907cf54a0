/*
 * Pairs a saved word with the instant it was saved, as DBPool reads and writes myvoca rows.
 */
package kr.co.lorrelin.inarow.english.data;

import java.util.Date;

public class MyVoca {
    private Word word;
    private Date date;

    public MyVoca(Word word, Date date) {
        this.word = word;
        this.date = date;
    }

    public Word getWord() {
        return word;
    }

    public Date getDate() {
        return date;
    }
}
