/* Stand-in for the support library's FragmentTransaction: commit() posts the replace to the main
   thread, where the old fragment is paused and detached and the new one created, attached and resumed. */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/**
 * Only replace exists; commit, unlike the library's, skips the saved-state check and returns 0
 * where the library returns a negative number.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private int containerId;
    private Fragment fragment;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        this.containerId = containerViewId;
        this.fragment = fragment;
        return this;
    }

    public int commit() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (manager.activity.isDestroyed()) {
                    return;
                }
                ViewGroup container = (ViewGroup) manager.activity.findViewById(containerId);
                Fragment old = manager.added.get(containerId);
                if (old != null) {
                    if (manager.activity.isResumed()) {
                        old.onPause();
                    }
                    old.detach(container);
                }
                manager.added.put(containerId, fragment);
                fragment.attach(manager.activity, container);
                if (manager.activity.isResumed()) {
                    fragment.onResume();
                }
                manager.activity.invalidateOptionsMenu();
            }
        });
        return 0;
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
