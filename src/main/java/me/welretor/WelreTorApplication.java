package me.welretor;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import me.welretor.model.User;

/**
 * The application: gives the rest of the app its context, the signed-in user and the network
 * state.
 */
public class WelreTorApplication extends Application {

    private static WelreTorApplication sInstance;

    public static WelreTorApplication getInstance() {
        return sInstance;
    }

    public static User getUser(Context context) {
        return StateManager.getUser(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * True when a network connection is up.
     */
    public boolean checkNetworkService() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
