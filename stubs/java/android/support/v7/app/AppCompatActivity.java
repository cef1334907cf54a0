/* Stand-in for the support library's AppCompatActivity: a framework Activity that uses a framework
   Toolbar as its action bar and hands its lifecycle and menus to the stand-in fragments. */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Each getSupportActionBar call wraps the framework action bar anew, where the library hands back
 * one action bar.
 */
public class AppCompatActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragment.onResume();
        }
    }

    @Override
    protected void onPause() {
        for (Fragment fragment : fragmentManager.getFragments()) {
            fragment.onPause();
        }
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean show = super.onCreateOptionsMenu(menu);
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.hasOptionsMenu()) {
                fragment.onCreateOptionsMenu(menu, getMenuInflater());
                show = true;
            }
        }
        return show;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Fragments see menu items only when a subclass's onOptionsItemSelected reaches this one,
        // while the library asks them after the activity returns false.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.hasOptionsMenu() && fragment.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
