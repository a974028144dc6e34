/*
 * A search result that can be selected for subscription unless it is disabled because it is
 * already subscribed. Selection starts off.
 */
package model;

/** A kuchi found by a search: selected to be subscribed, or disabled when already subscribed. */
public class SubscriptionItem {
    public final long id;
    public final String name;
    public final String groupName;
    /** Where the kuchi is, or null when the service gave no position. */
    public final Double lat, lng;
    private boolean subscribed;
    private final boolean disabled;

    public SubscriptionItem(long id, String name, String groupName, Double lat, Double lng, boolean disabled) {
        this.id = id;
        this.name = name;
        this.groupName = groupName;
        this.lat = lat;
        this.lng = lng;
        this.disabled = disabled;
    }

    public long getId() {
        return id;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    /** Selects or deselects the item; a disabled item stays unselected. */
    public void setSubscribed(boolean subscribed) {
        // A disabled item always stores false: setSubscribed(true) on it leaves isSubscribed
        // false.
        this.subscribed = subscribed && !disabled;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
