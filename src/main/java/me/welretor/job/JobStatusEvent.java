package me.welretor.job;

import me.welretor.events.ApiSyncStatus;

/**
 * Posted on EventBus when the sync changes its status.
 */
public class JobStatusEvent {

    public final ApiSyncStatus mApiSyncStatus;

    public JobStatusEvent(ApiSyncStatus apiSyncStatus) {
        mApiSyncStatus = apiSyncStatus;
    }
}
