package me.welretor.events;

/**
 * Posted on EventBus by the meeting screens; the event type says what happened to the data.
 */
public class RequestMeetingEvent<T> {

    private final T mData;
    private final int mEventType;

    public RequestMeetingEvent(T data, int eventType) {
        mData = data;
        mEventType = eventType;
    }

    public T getData() {
        return mData;
    }

    public int getEventType() {
        return mEventType;
    }
}
