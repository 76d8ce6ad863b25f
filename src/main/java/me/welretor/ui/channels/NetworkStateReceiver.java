/*
 * A broadcast receiver that ignores the broadcast's contents and, each time one arrives, asks the
 * application whether data is available and passes that boolean to the single listener given at
 * construction.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.WelreTorApplication;

/**
 * Tells its listener whether data is available each time the connectivity changes.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    public interface NetworkChangeEventListener {
        void onReceive(boolean isDataAvailable);
    }

    private final NetworkChangeEventListener mListener;

    public NetworkStateReceiver(NetworkChangeEventListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onReceive(WelreTorApplication.getInstance().checkNetworkService());
    }
}
