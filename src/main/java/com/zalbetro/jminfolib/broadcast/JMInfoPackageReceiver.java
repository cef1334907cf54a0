package com.zalbetro.jminfolib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalbetro.jminfolib.JMInfoADView;
import com.zalbetro.jminfolib.JMInfoEnv;
import com.zalbetro.jminfolib.beans.BeanJMInfoPackage;

/**
 * Forwards package install and remove broadcasts to the listener set through setJmPackageListener.
 */
public class JMInfoPackageReceiver extends BroadcastReceiver {
    private JMInfoADView.JMPackageListener jmPackageListener;

    public void setJmPackageListener(JMInfoADView.JMPackageListener jmPackageListener) {
        this.jmPackageListener = jmPackageListener;
    }

    /**
     * Stores into a static field, so the value is shared by every receiver instance and read back
     * in onReceive.
     */
    public void setMyPack(String myPack) {
        JMInfoEnv.myPackage = myPack;
        Log.i("JMInfo", "JMInfoPackageReceiver setMyPack = " + JMInfoEnv.myPackage);

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoPackageReceiver action = " + action);
        }
        boolean isPackageAdded;
        // Any action other than ACTION_PACKAGE_ADDED, including a null action, is treated as
        // removal.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // 패키지 설치
            isPackageAdded = true;
        } else {
            // 패키지 삭제
            isPackageAdded = false;
        }

        if (JMInfoEnv.MODE_LOG) {
            Log.i("JMInfo", "JMInfoPackageReceiver myPack = " + JMInfoEnv.myPackage);
        }
        if (jmPackageListener != null) {
            // The changed package comes from the intent data; the app name is the install ad's
            // package that setMyPack last stored, and may be null if it was never called.
            jmPackageListener.packageChange(action, new BeanJMInfoPackage(intent.getData().getSchemeSpecificPart(), isPackageAdded, JMInfoEnv.myPackage));
        }

    }
}
