/*
 * Hosts the meeting screens in one container. onCreate turns on the up button, builds a
 * MeetingListHandler for the current user and calls getAllMeetings on it. It then adds the list
 * fragment only on a fresh start. Other screens swap in through addFragment and are left through
 * onFragmentReturn. Fragments reach the shared handler through getMeetingListHandler.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.User;

public class MeetingActivity extends BaseFragmentActivity {

	/**
	 * Set only by addFirstFragment, so it stays null when the activity is rebuilt from saved
	 * state.
	 */
	private MeetingListFragment meetingListFragment;

	private MeetingListHandler meetingListHandler;

	public static Intent createMeetingActivityIntent(Context context) {
		Intent intent = new Intent(context, MeetingActivity.class);
		return intent;
	}

	/**
	 * Replaces whatever the container holds and reuses the tag "main" of the list fragment.
	 */
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.root_container, fragment, "main").commit();
	}

	/**
	 * Puts back the list instance that addFirstFragment created or the saved state restored, by
	 * popping the screens above it. This only works after onCreate has run.
	 */
	public void onFragmentReturn() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}
	
	public MeetingListHandler getMeetingListHandler() {
		return meetingListHandler;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		WelreTorApplication.getInstance();
		User currentUser  = WelreTorApplication.getUser(this) ;
		// A new handler is built and getAllMeetings is called on every onCreate, including after
		// recreation.
		this.meetingListHandler =  new MeetingListHandler(currentUser);
	    meetingListHandler.getAllMeetings();	
		// A recreated activity gets its list back from the saved state.
		if (savedInstanceState == null) {
			addFirstFragment();
		}
	}

	/**
	 * The view metric is recorded only here, so a recreated activity does not count a second view.
	 */
	protected void addFirstFragment() {
		trackMeetingListViewMetric();
		meetingListFragment = MeetingListFragment.createInstance();
		getSupportFragmentManager().beginTransaction().add(R.id.root_container, meetingListFragment, "main").commit();
	}
	
	private void trackMeetingListViewMetric() {
		MetricBuilder.create("view", "meetingViewAll").track();
	}
}
