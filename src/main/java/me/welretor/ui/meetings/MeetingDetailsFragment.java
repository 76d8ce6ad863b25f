/*
 * Shows one meeting: both participants' avatars, the other member's name, title and company, the
 * message, the location and a formatted time slot, plus confirm and decline actions. The Meeting
 * arrives serialized in the arguments from createInstance. onViewCreated fills what it can from it
 * and, only when the requestee profile is absent, starts a CursorLoader whose onLoadFinished fills
 * the profile views and both participant fields. Confirm and decline change no data here; they
 * post RequestMeetingEvent codes on the default EventBus for MeetingListFragment to act on.
 * getMeetingStatus is a static helper that turns a status code into display text.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.UserTable;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment to display a single meeting entry.
 */
public class MeetingDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Argument key under which createInstance stores the serialized Meeting; onViewCreated reads
	 * it back with getSerializable.
	 */
	public static final String REQUEST = "REQUEST";
	/**
	 * Argument key for the flag that enables setupMeetingActionButtons; when the key is absent the
	 * flag reads as false.
	 */
	public static final String IS_CALLED_FROM_MEETING_LIST = "isCalledFromMeetingList";
	/**
	 * Invite status codes compared with Meeting.getInviteStatusID here and with member statuses in
	 * MeetingListFragment, which drops DECLINED meetings.
	 */
	public static final int PENDING = 0;
	public static final int ACCEPTED = 1;
	public static final int DECLINED = 2;

	@InjectView(R.id.current_user)
	CircularPersonView mCurrentUser;
	@InjectView(R.id.meeting_person)
	CircularPersonView mMeetingPerson;
	@InjectView(R.id.name)
	TextView mName;
	@InjectView(R.id.title)
	TextView mTitle;
	@InjectView(R.id.company)
	TextView mCompany;
	@InjectView(R.id.message)
	TextView mMessage;
	@InjectView(R.id.location)
	TextView mLocation;
	@InjectView(R.id.meeting_time)
	TextView mMeetingTime;
	@InjectView(R.id.confirm_meeting_time)
	TextView mConfirmMeetingTime;

	@InjectView(R.id.meeting_decline)
	TextView mDeclineMeeting;

	@InjectView(R.id.meeting_cancel)
	TextView mCancelMeeting;

	@InjectView(R.id.meeting_button)
	View mMeetingButton;
	@InjectView(R.id.meeting_button_title)
	TextView mMeetingButtonTitle;

	/**
	 * Meeting being shown; it is changed in place when requestor and requestee are replaced, and
	 * this same instance is posted with the confirm and decline events.
	 */
	private Meeting mRequest;
	/**
	 * Logged-in user's id, set in onViewCreated; the loader methods compare it with the requestee
	 * id to tell which side the other member is on.
	 */
	private String mCurrentUserId;
	/**
	 * True only when the two-argument createInstance was called with true; it gates
	 * setupMeetingActionButtons.
	 */
	private boolean isCalledFromMeetingList;

	/**
	 * Leaves the list flag unset, so the action button keeps the visibility it has in the layout.
	 */
	public static MeetingDetailsFragment createInstance(Meeting request) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(REQUEST, request);
		MeetingDetailsFragment fragment = new MeetingDetailsFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	public static MeetingDetailsFragment createInstance(Meeting request, boolean isCalledFromMeetingList) {
		Bundle arguments = new Bundle();
		arguments.putSerializable(REQUEST, request);
		arguments.putBoolean(IS_CALLED_FROM_MEETING_LIST, isCalledFromMeetingList);
		MeetingDetailsFragment fragment = new MeetingDetailsFragment();
		fragment.setArguments(arguments);

		return fragment;
	}

	/**
	 * PENDING gives the own-pending text only when meetingUserID is non-blank and equals the
	 * logged-in id. For example, id "A" with status 0 and logged-in user "A" gives
	 * your_pending_meeting_status. Any other pending case, and any unknown code, gives the
	 * other-pending text.
	 */
	public static String getMeetingStatus(Context context, String meetingUserID, int inviteStatus) {
		String status;

		String userId = StateManager.getUserId(context);

		switch (inviteStatus) {
			case PENDING:
				if (StringUtils.isNotBlank(meetingUserID) && userId.equals(meetingUserID)) {
					status = context.getString(R.string.your_pending_meeting_status);
				} else {
					status = context.getString(R.string.other_pending_meeting_status);
				}
				break;
			case ACCEPTED:
				status = context.getString(R.string.confirmed_meeting_status);
				break;
			case MeetingDetailsFragment.DECLINED:
				status = context.getString(R.string.declined_meeting_status);
				break;
			default:
				status = context.getString(R.string.other_pending_meeting_status);
		}

		return status;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader loader = null;
		if (null != mRequest || !StringUtils.isBlank(mRequest.getMeetingRequesteeID())) {
			// The other member is whichever side is not the current user: if the current user is
			// the requestee the requester is loaded, otherwise the requestee.
			String otherFriendId = mCurrentUserId
					.equals(mRequest.getMeetingRequesteeID()) ? mRequest
							.getMeetingRequesterID() : mRequest
									.getMeetingRequesteeID();
			// Queries the user table for that single id with the user-details projection; it uses
			// no selection or sort order.
			loader = new CursorLoader(getActivity(),
					UserTable.buildGetByUserId(otherFriendId),
					UtilCursor.IUserDetailsQuery.PROJECTION, null,
					null, null);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Only the first row is used; a null or empty cursor leaves the views as onViewCreated set
		// them.
		if (null != data && data.moveToFirst()) {
			User otherMeetingMember = User.createUserFromCursor(data);
			User currentUser = StateManager.getUser(getActivity());
			// Name, title and company are filled only here, and always describe the other member.
			setOtherMeetingMemberInfo(otherMeetingMember);
			// Both avatar slots and the requestor/requestee fields on mRequest are filled from the
			// loaded profile plus the stored current user: the other member's slot shows the loaded
			// profile and the current user's slot the stored user.
			if (mCurrentUserId.equals(mRequest.getMeetingRequesteeID())) {
				mMeetingPerson.setUserData(otherMeetingMember, 1, null);
				mCurrentUser.setUserData(currentUser, 1, null);
				mRequest.setMeetingRequestor(otherMeetingMember);
				mRequest.setMeetingRequestee(currentUser);
			} else {
				mRequest.setMeetingRequestor(currentUser);
				mRequest.setMeetingRequestee(otherMeetingMember);
				mMeetingPerson.setUserData(otherMeetingMember, 1, null);
				mCurrentUser.setUserData(currentUser, 1, null);
			}
		}
	}

	/**
	 * onLoadFinished copies the cursor into User objects and views straight away, so there is
	 * nothing to release on reset.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Do nothing
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment is not offered menu items, and onOptionsItemSelected would
		// never see the home item.
		this.setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean alreadyHandled;

		switch (item.getItemId()) {
		// Up returns to the previous fragment on the back stack rather than finishing the
		// activity.
		case android.R.id.home:
			alreadyHandled = true;
			this.getActivity().getSupportFragmentManager().popBackStack();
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
		return inflater.inflate(R.layout.meeting_details, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		setFlockActionBarTitle(R.string.meeting_details_title);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// Reads what createInstance wrote; the flag defaults to false when the one-argument
			// factory was used.
			mRequest = (Meeting) arguments.getSerializable(REQUEST);
			isCalledFromMeetingList = arguments.getBoolean(IS_CALLED_FROM_MEETING_LIST);
		}

		// Without a meeting nothing can be shown, so the host activity is closed; views are not
		// injected on this path and no later code here touches them.
		if (mRequest == null) {
			Toast.makeText(getContext(), getString(R.string.meeting_missing_error),
					Toast.LENGTH_SHORT)
			.show();
			this.getActivity().finish();
		} else {
			// Views are bound only after the meeting check and before any of them is used below.
			ButterKnife.inject(this, view);
			mCurrentUserId = StateManager.getUserId(getActivity());

			mCancelMeeting.setTextColor(UIUtils.getPrimaryColor(view.getContext()));
			mDeclineMeeting.setTextColor(UIUtils.getPrimaryColor(view.getContext()));

			// The cast requires the button's layout background to be a GradientDrawable; it is
			// filled with the primary colour and given a 2-pixel stroke in the same colour.
			GradientDrawable borderDrawable = (GradientDrawable) mMeetingButton.getBackground();
			borderDrawable.setColor(UIUtils.getPrimaryColor(view.getContext()));
			borderDrawable.setStroke(2, UIUtils.getPrimaryColor(view.getContext()));

			mMeetingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm posts event type 6 with this meeting; MeetingListFragment removes it
					// from its pending adapter and returns to the list.
					EventBus.getDefault().post(
							new RequestMeetingEvent<>(mRequest,
									6));
				}
			});
			// Declining posts event type 7, which MeetingListFragment answers with the decline screen.
			mDeclineMeeting.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new RequestMeetingEvent<>(mRequest, 7));
				}
			});
			// The first avatars come from the meeting itself; the requestee may still be null
			// here, and in that case the loader started below fills both slots.
			mMeetingPerson.setUserData(mRequest.getMeetingRequestee(), 1, null);
			// When the current user sent the request, the stored profile replaces the requestor,
			// so the current-user slot shows local data.
			if (mCurrentUserId.equals(mRequest.getMeetingRequesterID())) {
				mRequest.setMeetingRequestor(StateManager.getUser(WelreTorApplication.getInstance().getApplicationContext()));
			}
			mCurrentUser.setUserData(mRequest.getMeetingRequestor(), 1,
					null);
			mMessage.setText(mRequest.getReason());
			mLocation.setText(mRequest.getLocation());

			// All times are formatted in the event's configured time zone rather than the
			// device's.
			Admin eventConfig = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
			String eventTimeZone = eventConfig.getTimeZone();
			String timeSlot = null;
			if (mRequest.getTime() != null) {
				// startTime begins at the meeting time and is turned into the slot end when a
				// duration in minutes is given.
				Calendar startTime = Calendar.getInstance();
				startTime.setTime(mRequest.getTime());

				// A positive minute count wins: a start of 14:00 with 30 minutes gives a 14:00 to
				// 14:30 slot. Otherwise an explicit end time is used. With neither, timeSlot stays
				// null and both time views keep their layout text.
				if (mRequest.getMinutes() > 0) {
					startTime.add(Calendar.MINUTE, mRequest.getMinutes());
					timeSlot = view.getContext().getString(
							R.string.short_date_format,
							DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT,
									mRequest.getDay(), eventTimeZone),
									DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(),
											eventTimeZone),
											DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT,
													startTime.getTime(), eventTimeZone));
				} else if (mRequest.getEndTime() != null) {
					timeSlot = view.getContext().getString(
							R.string.short_date_format,
							DateUtils.getDateString(DateUtils.DATE_FORMAT.SHORT_DATE_MONTH_DAY_FORMAT,
									mRequest.getDay(), eventTimeZone), DateUtils.getDateString(
											DateUtils.DATE_FORMAT.TIME_FORMAT, mRequest.getTime(),
											eventTimeZone), DateUtils.getDateString(
													DateUtils.DATE_FORMAT.TIME_FORMAT,
													mRequest.getEndTime(), eventTimeZone));
				}

				// The summary view and the confirmation view always get the same text.
				if (StringUtils.isNotBlank(timeSlot)) {
					mMeetingTime.setText(timeSlot);
					mConfirmMeetingTime.setText(timeSlot);
				}
			}

			// The loader (id 0) runs only when the requestee profile is missing; otherwise the
			// avatars set above stand and the name, title and company views stay unfilled.
			if (mRequest.getMeetingRequestee() == null) {
				this.getLoaderManager().initLoader(0, null, this);
			}
			setupMeetingActionButtons();
		}
	}

	/**
	 * Set up meeting action buttons
	 */
	private void setupMeetingActionButtons() {
		// Nothing changes unless the fragment was opened from the meeting list.
		if (isCalledFromMeetingList) {
			// Only the requestee of a pending meeting may confirm it, so the button is shown for
			// them and hidden for the requester; in both cases a confirm-prompt view is tracked.
			if (mRequest.getInviteStatusID() == PENDING) {
				String userId = StateManager.getUserId(getActivity());
				if (userId.equals(mRequest.getMeetingRequesteeID())) {
					mMeetingButtonTitle
					.setText(getActivity().getString(R.string.confirm_meeting));
					mMeetingButton.setVisibility(View.VISIBLE);
				} else {
					mMeetingButton.setVisibility(View.GONE);
				}
				trackMeetingDetailsView(mRequest.getMeetingID(), "meetingConfirmPrompt");
			} else if (mRequest.getInviteStatusID() == ACCEPTED) {
				// An accepted meeting needs no action, so the title changes and the button is
				// hidden; declined and other statuses leave the buttons as they are.
				setFlockActionBarTitle(getActivity().getString(R.string.confirmed_meeting));
				mMeetingButton.setVisibility(View.GONE);
				trackMeetingDetailsView(mRequest.getMeetingID(), "meetingConfirmed");
			}
		}
	}

	private void trackMeetingDetailsView(String meetingID, String trackView) {
		// Records a "view" metric named by trackView, with the meeting id as metadata.
		MetricBuilder.create("view", trackView).addMetadata("MeetingId", meetingID).track();
	}

	private void setOtherMeetingMemberInfo(User otherMeetingMember) {
		mName.setText(otherMeetingMember.getName());
		// The title row is hidden when the title is empty so it takes no space; the company text
		// is set even when it is empty.
		if (!StringUtils.isEmpty(otherMeetingMember.getTitle())) {
			mTitle.setVisibility(View.VISIBLE);
			mTitle.setText(otherMeetingMember.getTitle());
		} else {
			mTitle.setVisibility(View.GONE);
		}
		mCompany.setText(otherMeetingMember.getCompany());
	}
}
