/*
 * Sets base_fragment_activity as the content view in onCreate, so subclasses find the layout in
 * place after calling super.
 */
package me.welretor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import me.welretor.R;

/**
 * Activity whose screens are fragments shown in root_container.
 */
public class BaseFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_activity);
    }
}
