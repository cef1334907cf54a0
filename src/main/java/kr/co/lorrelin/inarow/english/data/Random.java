package kr.co.lorrelin.inarow.english.data;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Hands out distinct indices 0..size-1 in random order; each getRandom call removes the index it
 * returns, so none repeats.
 */
public class Random {
    private int random;           //랜덤으로 나온 수
    private LinkedList<Integer> randoms = new LinkedList<>();   //보기 리스트

    public Random(int size) {
        // todo size 만큼 리스트 만들기
        for (int i = 0; i < size; i++)
            randoms.add(i);
    }

    /**
     * Keeps arr_size randomly chosen indices out of 0..size-1, e.g. size 10, arr_size 4 removes 6
     * at random.
     */
    public Random(int size, int arr_size) {
        // todo size 만큼 리스트 만들기
        for (int i = 0; i < size; i++)
            randoms.add(i);

        // todo arr_size 만큼 남길때까지 삭제
        for (int i = 0, l = randoms.size() - arr_size; i < l; i++) {
            double random1 = Math.random();
            // Math.random is below 1, so the index stays within 0..size-1 of the shrinking list.
            int random2 = (int) Math.floor(random1 * randoms.size());
            randoms.remove(random2);
        }
    }

    /**
     * Keeps arr_size indices from 0..size-1 without answer; answer is removed by position, which
     * equals its value because the list starts in order.
     */
    @SuppressWarnings("unused")
    public Random(int size, int arr_size, int answer) {
        for (int i = 0; i < size; i++)
            randoms.add(i);
        // todo answer 때문에 한개 빠진 size
        randoms.remove(answer);

        // todo arr_size 만큼 남길때까지 삭제
        for (int i = 0, l = randoms.size() - arr_size; i < l; i++) {
            double random1 = Math.random();
            int random2 = (int) Math.floor(random1 * randoms.size());
            randoms.remove(random2);
        }
    }

    /**
     * Keeps every index in 0..size-1 that test does not contain; duplicates in test have no extra
     * effect.
     */
    public Random(int size, Collection<Integer> test) {
        // todo size 만큼 리스트 만들기
        for (int i = 0; i < size; i++)
            randoms.add(i);

        // todo test 에 있는 번호 빼고 list 만들기
        for (Iterator<Integer> iter = randoms.iterator(); iter.hasNext();){
            if (test.contains(iter.next()))
                iter.remove();
        }
    }

    // todo 숫자 가져오기
    public int getRandom() {
        // Precondition: the list is not empty, or remove throws; check isEmpty first.
        double random1 = Math.random();
        int random2 = (int) Math.floor(random1 * randoms.size());
        random = randoms.remove(random2);                   // 보기 리스트에서 번호 가져오기

        return random;
    }

    /**
     * Returns the live list, so changes by the caller affect later getRandom results.
     */
    public List<Integer> getRandoms() {
        return randoms;
    }

    // todo List 비었나 알려주기
    public boolean isEmpty() {
        return randoms.isEmpty();
    }
}
