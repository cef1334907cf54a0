/* Stand-in for the support library's Fragment: a small real implementation driven by the stand-in
   FragmentManager (see FragmentTransaction). */
package android.support.v4.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike the library's Fragment, there is no onAttach, onStart, onStop or onDestroy, saved state
 * is always null, and attach and detach run only the create and destroy-view steps.
 */
public class Fragment {
    private Bundle arguments;
    private AppCompatActivity activity;
    private View view;
    private boolean hasOptionsMenu;

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        hasOptionsMenu = hasMenu;
    }

    public boolean hasOptionsMenu() {
        return hasOptionsMenu;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public View getView() {
        return view;
    }

    public FragmentManager getFragmentManager() {
        return activity == null ? null : activity.getSupportFragmentManager();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    void attach(AppCompatActivity activity, ViewGroup container) {
        this.activity = activity;
        onCreate(null);
        view = onCreateView(LayoutInflater.from(activity), container, null);
        if (view != null) {
            container.addView(view);
        }
        onActivityCreated(null);
    }

    void detach(ViewGroup container) {
        onDestroyView();
        if (view != null) {
            container.removeView(view);
        }
        view = null;
    }
}
