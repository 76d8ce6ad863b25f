package me.welretor.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;
import me.welretor.ui.channels.NetworkStateReceiver;

/**
 * Fragment shown in a BaseFragmentActivity's root_container. A fragment that listens for network
 * changes is registered for them while it is started.
 */
public class BaseFragment extends Fragment {

    private NetworkStateReceiver mNetworkStateReceiver;

    public void setFlockActionBarTitle(int titleId) {
        setFlockActionBarTitle(getString(titleId));
    }

    public void setFlockActionBarTitle(String title) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Replaces the screen in root_container. With addToBackStack, popping the back stack brings
     * this screen back.
     */
    public void nextFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction()
                .replace(R.id.root_container, fragment, "main");
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this instanceof NetworkStateReceiver.NetworkChangeEventListener) {
            mNetworkStateReceiver = new NetworkStateReceiver((NetworkStateReceiver.NetworkChangeEventListener) this);
            getActivity().registerReceiver(mNetworkStateReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    @Override
    public void onStop() {
        if (mNetworkStateReceiver != null) {
            getActivity().unregisterReceiver(mNetworkStateReceiver);
            mNetworkStateReceiver = null;
        }
        super.onStop();
    }
}
