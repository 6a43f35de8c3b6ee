/*
 * Stand-in for LitePal's LitePalApplication (the library is not served by the registry):
 * keeps the application context that the database helpers open their database with.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

    private static Context sContext;

    public LitePalApplication() {
        sContext = this;
    }

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Null before setup here; LitePal throws instead.
     */
    public static Context getContext() {
        return sContext;
    }
}
