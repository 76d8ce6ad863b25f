/*
 * The sync states carried by JobStatusEvent; only completion is defined.
 */
package me.welretor.events;

public enum ApiSyncStatus {
    SYNC_COMPLETE
}
