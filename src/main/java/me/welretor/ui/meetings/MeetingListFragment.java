/*
 * Shows the logged-in user's meetings sorted by start date, leaving out those whose first member
 * declined, and acts on the meeting events posted by the detail and decline screens. List data
 * comes from a MeetingListHandler owned by MeetingActivity: a cached non-empty response is shown
 * at once, otherwise a one-shot callback fills the list when the handler reports. The fragment
 * stays registered on the default EventBus from onCreate to onDestroy. It therefore still receives
 * events while a detail or decline fragment is on top, and uses them to open screens, drop
 * meetings from the pending adapter and refresh.
 */
package me.welretor.ui.meetings;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.welretor.R;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingListResponse;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.DividerItemDecoration;

/**
 * Lists the user's scheduled meetings, leaving out declined ones.
 */
public class MeetingListFragment extends BaseFragment {

	@InjectView(R.id.scheduledMeetings)
	RecyclerView scheduledMeetingsList;
	@InjectView(R.id.pendingInvites)
	RecyclerView pendingInvites;

	private ProgressBar mLoadingView;
	private TextView mEmptyView;

	private ScheduledMeetingsAdapter scheduledMeetingsAdapter;
	/**
	 * Adapter for pendingInvites; events 6 and 8 remove a meeting from it.
	 */
	private PendingInviteAdapter adapter;
	/**
	 * Taken from the host activity, which must be a MeetingActivity because onViewCreated and
	 * onEvent cast to it.
	 */
	private MeetingListHandler meetingListHandler;

	public static MeetingListFragment createInstance() {
		MeetingListFragment fragment = new MeetingListFragment();
		return fragment;
	}

	/**
	 * EventBus calls this for each posted RequestMeetingEvent. Code 5 opens details, 9 opens
	 * details with the list flag so confirm can be offered, and 7 opens the decline screen. Codes
	 * 6 (confirmed) and 8 (decline finished) remove the meeting and return to this list. Other
	 * codes are ignored.
	 */
	public void onEvent(RequestMeetingEvent<Meeting> event) {
		switch (event.getEventType()) {
		case 5:
			nextFragment(MeetingDetailsFragment.createInstance(event.getData()), true);
			break;
		case 6:
			adapter.removeMeeting(event.getData());
			((MeetingActivity) getActivity()).onFragmentReturn();
			break;
		case 7:
			nextFragment(MeetingDeclineFragment.createInstance(event.getData()), true);
			break;
		case 8:
			adapter.removeMeeting(event.getData());
			// The list that comes back shows the meetings as the server has them after the decline.
			meetingListHandler.getAllMeetings();
			((MeetingActivity) getActivity()).onFragmentReturn();
			break;
		case 9:
			nextFragment(MeetingDetailsFragment.createInstance(event.getData(), true), true);
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// The check keeps this instance from being registered twice; registering here rather than
		// in onResume keeps events flowing while other fragments cover this one.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}

		// The handler may still hold a callback added by setupAdapterDataFromCallBack if no result
		// came; clearing it stops calls into a destroyed fragment.
		if (meetingListHandler != null) {
			meetingListHandler.clearCallback();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean alreadyHandled;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up leaves the meetings screen entirely and finishes the activity with
			// RESULT_CANCELED.
			this.getActivity().setResult(Activity.RESULT_CANCELED);
			this.getActivity().finish();
			alreadyHandled = true;
			break;

		default:
			alreadyHandled = super.onOptionsItemSelected(item);
		}
		return alreadyHandled;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.meetings_main, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		setFlockActionBarTitle(R.string.meetings_title);
		ButterKnife.inject(this, view);
		mLoadingView = (ProgressBar) view.findViewById(R.id.base_list_progress);
		// The spinner stays until makeListVisible runs; if the activity returns no handler, it is
		// never hidden.
		mLoadingView.setVisibility(View.VISIBLE);
		mEmptyView = (TextView) view.findViewById(R.id.empty_view);

		scheduledMeetingsList.setLayoutManager(new LinearLayoutManager(scheduledMeetingsList.getContext(), LinearLayoutManager.VERTICAL, false));
		scheduledMeetingsList.addItemDecoration(new DividerItemDecoration(scheduledMeetingsList.getContext()
				.getResources()
				.getDrawable(R.drawable.grey_horizontal_line)
				, false, false));
		scheduledMeetingsAdapter = new ScheduledMeetingsAdapter();
		scheduledMeetingsList.setAdapter(scheduledMeetingsAdapter);
		adapter = new PendingInviteAdapter();
		pendingInvites.setAdapter(adapter);

		meetingListHandler = ((MeetingActivity) getActivity()).getMeetingListHandler();
		if (meetingListHandler != null) {
			List<MeetingListResponse> meetingListResponse = meetingListHandler
					.getMeetingListResponse();
			// An empty cached list is treated like no data, and the fragment waits for the
			// handler's next result instead.
			if ((meetingListResponse != null) && !meetingListResponse.isEmpty()) {
				makeListVisible();
				setupListAdapter(meetingListResponse);
			} else {
				setupAdapterDataFromCallBack();
			}
		}
	}

	/**
	 * Set up meeting adapters
	 */
	private void setupAdapterDataFromCallBack() {
		meetingListHandler
		.addCallback(new MeetingListHandler.MeetingListCallback() {
			@Override
			public void onResult(List<MeetingListResponse> meetingListResponse) {
				// Each callback removes itself after its first result or error, so it fires once.
				makeListVisible();
				setupListAdapter(meetingListResponse);
				meetingListHandler.removeCallback(this);
			}

			@Override
			public void onError(VolleyError error) {
				// On error only the spinner is hidden; the adapter receives no data and the empty
				// view is not shown.
				makeListVisible();
				meetingListHandler.removeCallback(this);
			}
		});
	}

	/**
	 * Check if meeting list is empty
	 *
	 * @param meetingListResponse
	 */
	private void checkEmpty(List<MeetingListResponse> meetingListResponse) {
		// Only ever shows the empty view; nothing here hides it again when later data arrives.
		if ((meetingListResponse == null) || meetingListResponse.isEmpty()) {
			mEmptyView.setVisibility(View.VISIBLE);
			scheduledMeetingsList.setVisibility(View.GONE);
		}
	}

	private void makeListVisible() {
		mLoadingView.setVisibility(View.GONE);
		scheduledMeetingsList.setVisibility(View.VISIBLE);
	}

	/**
	 * Set up scheduled meetings list
	 *
	 * @param meetingListResponse
	 */
	private void setupListAdapter(List<MeetingListResponse> meetingListResponse) {
		List<MeetingListResponse> filteredMeetingList = new ArrayList<>();
		// A meeting is kept unless its first member's status is DECLINED; for example, statuses 0,
		// 1 and 2 keep the first two.
		for (MeetingListResponse meeting : meetingListResponse) {
			int inviteStatusIDForLoggedInUser = meeting.getMembers().get(0)
					.getInviteStatusID();  // Assumes the first member is the logged-in user
			if (inviteStatusIDForLoggedInUser != MeetingDetailsFragment.DECLINED) {
				filteredMeetingList.add(meeting);
			}
		}
		// Sorting happens after filtering, so the adapter receives only the kept meetings, in
		// start-date order.
		Collections.sort(filteredMeetingList, new MeetingListResponse.MeetingStartDateComparator());
        scheduledMeetingsAdapter.setAllMeetings(filteredMeetingList);
		// Empty when every meeting was declined, too.
		checkEmpty(filteredMeetingList);
	}
}
