package model;

/** A message as the feed and a kuchi's details list it: the message (post) with its kuchi. */
public class Subscription extends Profile {
}
