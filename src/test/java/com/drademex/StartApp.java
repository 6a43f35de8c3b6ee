package com.drademex;

import org.junit.Test;

/**
 * The start command (see README): runs the app under Robolectric, its host here, with the
 * backend replacement serving.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        System.out.println("started " + RmApplication.getInstance().getClass().getName()
                + " " + RmApplication.getInstance().getVersionName());
    }
}
