// The app's Application for the komi-side tests: it first drops the static managers that an earlier test's app left behind.
package com.pelrenia.citykomi;

import com.pelrenia.citykomi.appcontroller.ApplicationController;

public class KomiTestApplication extends ApplicationController {

    @Override
    public void onCreate() {
        // Clearing runs before super.onCreate, so the app's own start-up finds no database helper
        // or broadcast manager left by an earlier test's app.
        KomiSetup.dropSingletons();
        super.onCreate();
    }
}
