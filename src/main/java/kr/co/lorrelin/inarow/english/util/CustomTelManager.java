/*
 * Tracks the phone's call state through one shared instance. A caller registers an OnCallListener
 * with listen, and the system's call-state callbacks then set or clear the calling flag and
 * forward start and end events to it. removeListen stops the delivery. Only one PhoneStateListener
 * is registered at a time, because listen unregisters the earlier one first.
 */
package kr.co.lorrelin.inarow.english.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomTelManager {
    public interface OnCallListener {
        void onCallStart(String phoneNumber);
        void onCallEnd(String phoneNumber);
    }

    private static CustomTelManager instance = null;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private boolean listening = false;
    private boolean calling = false;

    private CustomTelManager(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The context given on the first call builds the instance; any context passed later is
     * ignored.
     */
    public static CustomTelManager getInstance(Context context) {
        if (CustomTelManager.instance == null) {
            CustomTelManager.instance = new CustomTelManager(context);
        }

        return CustomTelManager.instance;
    }

    public boolean isCalling() {
        return calling;
    }

    public void listen(final OnCallListener listener) {
        // Unregisters the previous listener first, so two callbacks never report the same call.
        if (listening) {
            removeListen();
        }

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // An answered incoming call reports RINGING and then OFFHOOK, so onCallStart
                    // can fire twice for one call; both states set calling.
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        calling = true;
                        if (listener != null)
                            listener.onCallStart(incomingNumber);
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        // IDLE counts as a call end only after RINGING or OFFHOOK, so an IDLE with
                        // no call in progress sends no onCallEnd.
                        if (calling) {
                            calling = false;

                            if (listener != null)
                                listener.onCallEnd(incomingNumber);
                        }
                        break;
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Without the telephony service nothing is registered and listening stays false.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            listening = true;
        }
    }

    public void removeListen() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        listening = false;
    }
}
