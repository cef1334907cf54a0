/* Stand-in for the support library's FragmentManager: keeps one fragment per container. */
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One fragment per container id, without the library's back stack or tags.
 */
public class FragmentManager {
    final AppCompatActivity activity;
    final SparseArray<Fragment> added = new SparseArray<>();

    public FragmentManager(AppCompatActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public List<Fragment> getFragments() {
        List<Fragment> list = new ArrayList<>();
        for (int i = 0; i < added.size(); i++) {
            list.add(added.valueAt(i));
        }
        return list;
    }
}
