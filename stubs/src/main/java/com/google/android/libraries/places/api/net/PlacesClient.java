package com.google.android.libraries.places.api.net;

/** Stand-in for the Places SDK client (see Places): the app only creates it. */
public class PlacesClient {
}
