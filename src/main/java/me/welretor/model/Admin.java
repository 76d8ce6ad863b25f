/*
 * Holds the event's time zone string, which Gson fills from the server's reply.
 */
package me.welretor.model;

/**
 * The event's configuration.
 */
public class Admin {

    private String timeZone;

    public String getTimeZone() {
        return timeZone;
    }
}
