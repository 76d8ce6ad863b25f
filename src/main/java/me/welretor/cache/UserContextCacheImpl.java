/*
 * A process-wide singleton holding two id sets. setUserContext replaces both sets whole after each
 * sync, and setBookmarked changes only the bookmarks. Every method is synchronized on the
 * instance, so no reader sees a replace half done.
 */
package me.welretor.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user's bookmarked and waitlisted item ids, as the last sync left them.
 */
public class UserContextCacheImpl {

    private static final UserContextCacheImpl INSTANCE = new UserContextCacheImpl();

    private final Set<String> mBookmarks = new HashSet<>();
    private final Set<String> mWaitlist = new HashSet<>();

    public static UserContextCacheImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Each set is cleared before it is filled, so ids missing from the new lists drop out and
     * repeated ids collapse to one.
     */
    public synchronized void setUserContext(Collection<String> bookmarks, Collection<String> waitlist) {
        mBookmarks.clear();
        mBookmarks.addAll(bookmarks);
        mWaitlist.clear();
        mWaitlist.addAll(waitlist);
    }

    public synchronized boolean isWaitlisted(String itemId) {
        return mWaitlist.contains(itemId);
    }

    public synchronized boolean isBookmarked(String itemId) {
        return mBookmarks.contains(itemId);
    }

    /**
     * Adding an id that is already present, or removing one that is absent, leaves the set
     * unchanged.
     */
    public synchronized void setBookmarked(String itemId, boolean bookmarked) {
        if (bookmarked) {
            mBookmarks.add(itemId);
        } else {
            mBookmarks.remove(itemId);
        }
    }
}
