package model;

/** A kuchi of the subscriptions list (the add-flag screens only pass it through their listener). */
public class FeedItem {
}
