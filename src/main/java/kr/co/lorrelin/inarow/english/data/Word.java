/*
 * Carries one vocabulary word: its English text, two Korean fields, level, theme and word ids, a
 * done count and a flag for the user's own vocabulary list. It implements Parcelable so that lists
 * of words can travel in a Bundle, as the score screen does with its wrong-word list.
 */
package kr.co.lorrelin.inarow.english.data;

import android.os.Parcel;
import android.os.Parcelable;

public class Word implements Parcelable{
    private int done;
    private String english;
    private String korea;
    private int level;
    private int theme_id;
    private int word_id;
    private boolean isMyVoca;
    private String korea2;

    public Word(int level, int theme_id, int word_id, String english, String korea,  int done, boolean isMyVoca, String korea2) {
        this.level = level;
        this.theme_id = theme_id;
        this.word_id = word_id;
        this.english = english;
        this.korea = korea;
        this.done = done;
        this.isMyVoca = isMyVoca;
        this.korea2 = korea2;
    }

    public int getDone() {
        return done;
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

    public int getThemeId() {
        return theme_id;
    }

    public int getWordId(){ return word_id; }

    public boolean isMyVoca() {
        return isMyVoca;
    }

    public void setMyVoca(boolean myVoca) {
        this.isMyVoca = myVoca;
    }

    public String getKorea2() {
        return korea2;
    }

    public void setKorea2(String korea2) {
        this.korea2 = korea2;
    }

    @Override
    public String toString() {
        return "Word {" +
                "done=" + done +
                ", english='" + english + '\'' +
                ", korea='" + korea + '\'' +
                ", level=" + level +
                ", theme_id=" + theme_id +
                ", word_id=" + word_id +
                ", isMyVoca=" + isMyVoca +
                ", korea2=" + korea2 +
                '}';
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order;
     * adding or reordering a field means changing both, or every later value lands in the wrong
     * field.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(done);
        parcel.writeString(english);
        parcel.writeString(korea);
        parcel.writeInt(level);
        parcel.writeInt(theme_id);
        parcel.writeInt(word_id);
        // The flag is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (isMyVoca ? 1 : 0));
        parcel.writeString(korea2);
    }

    public static final Parcelable.Creator<Word> CREATOR = new Parcelable.Creator<Word>() {
        @Override
        public Word createFromParcel(Parcel parcel) {
            int done = parcel.readInt();
            String english = parcel.readString();
            String korea = parcel.readString();
            int level = parcel.readInt();
            int theme_id = parcel.readInt();
            int word_id = parcel.readInt();
            // Only a byte of exactly 1 reads as true, matching how writeToParcel encodes the flag.
            boolean isMyVoca = parcel.readByte() == 1;
            String korea2 = parcel.readString();

            // Values are read in parcel order (done first) but passed in the constructor's own
            // argument order (level first), so the two orders must not be confused.
            return new Word(level, theme_id, word_id, english, korea, done, isMyVoca, korea2);
        }

        @Override
        public Word[] newArray(int i) {
            // Supplies typed arrays of the requested length when Word arrays are unparcelled.
            return new Word[i];
        }
    };
}
