/*
 * Groups saved words under display labels. keyToString turns each key into a label once, and
 * keyMap caches it. wordMap keeps labels in insertion order, so an int index is the order in which
 * a label first appeared, and keys with equal labels share one group. Subclasses choose each
 * entry's key and how a group is deleted from the database.
 */
package kr.co.lorrelin.inarow.english.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class MyVocaData<T> {
    private LinkedHashMap<String, ArrayList<Word>> wordMap;
    private HashMap<T, String> keyMap;

    public MyVocaData() {
        keyMap = new HashMap<>();
        wordMap = new LinkedHashMap<>();
    }

    public abstract void putMyVoca(MyVoca myVoca);

    protected String keyToString(T key) {
        return key.toString();
    }

    public void putAllMyVoca(Collection<MyVoca> myVocaList) {
        for (MyVoca myVoca : myVocaList) {
            putMyVoca(myVoca);
        }
    }

    /**
     * Two keys that format to the same label add to one list, in the order their words arrive.
     */
    public void putWord(T key, Word word) {
        String k = keyMap.get(key);
        if (k == null) {
            k = keyToString(key);
            keyMap.put(key, k);
        }
        ArrayList<Word> list = wordMap.get(k);
        if (list == null) {
            list = new ArrayList<>();
            wordMap.put(k, list);
        }
        list.add(word);
    }

    public ArrayList<Word> getWords(T key) {
        String k = keyMap.get(key);
        if (k == null) return null;
        ArrayList<Word> list = wordMap.get(k);
        return list;
    }

    /**
     * Calls the int overload, so index is a group position: words apple, pear and plum give "apple
     * ~ plum".
     */
    public String getWordsString(int index) {
        ArrayList<Word> list = getWords(index);
        int size = list.size();
        if (size == 0) {
            return "";
        }
        if (size == 1) {
            return list.get(0).getEnglish();
        }
        return list.get(0).getEnglish() + " ~ " + list.get(size - 1).getEnglish();
    }

    /**
     * Collects every key with the group's label but issues one database delete, for the first key,
     * relying on the subclass delete to cover the whole label. It then drops the group and all its
     * keys.
     */
    public boolean delete(DBPool dbPool, int index) {
        String k = getKeyString(index);
        ArrayList<T> deleteTargets = new ArrayList<>();
        for (T key : keyMap.keySet()) {
            if (k.equals(keyMap.get(key))) {
                deleteTargets.add(key);
            }
        }
        if (!deleteTargets.isEmpty()) {
            delete(dbPool, deleteTargets.get(0));
            wordMap.remove(k);
            for (T temp : deleteTargets) {
                keyMap.remove(temp);
            }
            return true;
        }
        return false;
    }

    public abstract boolean delete(DBPool dbPool, T key);

    public void clear() {
        keyMap.clear();
        wordMap.clear();
    }

    /**
     * Copies the label set on each call, so each lookup costs time in proportion to the number of
     * groups.
     */
    public String getKeyString(int index) {
        ArrayList<String> keys = new ArrayList<>(wordMap.keySet());
        return keys.get(index);
    }

    public ArrayList<Word> getWords(int index) {
        return wordMap.get(getKeyString(index));
    }

    public int size() {
        return wordMap.size();
    }
}
