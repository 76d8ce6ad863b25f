package me.welretor.ui.requestmeeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Meeting;

/**
 * Hosts the meeting-request screens in root_container, starting with the confirmation of the
 * request that it was started with.
 */
public class RequestMeetingActivity extends BaseFragmentActivity {

    public static final String REQUEST = "REQUEST";

    public static Intent createIntent(Context context, Meeting request) {
        return new Intent(context, RequestMeetingActivity.class).putExtra(REQUEST, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.root_container,
                    RequestMeetingConfirmationFragment.createInstance((Meeting) getIntent().getSerializableExtra(REQUEST), false),
                    "main").commit();
        }
    }

    /**
     * Puts the first screen back by popping every screen above it.
     */
    public void onFragmentReturn() {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void trackViewMetrics(String viewName) {
        MetricBuilder.create("view", viewName).track();
    }
}
