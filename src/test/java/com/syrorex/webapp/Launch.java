/*
 * Robolectric only records the intent Splash starts, without opening that screen, so the run
 * builds WebActivity from the recorded intent itself.
 */
package com.syrorex.webapp;

import android.content.Intent;

import com.syrorex.webapp.activity.Splash;
import com.syrorex.webapp.activity.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start, not a test (surefire's default names leave it out): runs the app from its launcher,
 * Splash, under Robolectric against the stand-in API server, and prints each screen reached and
 * the URL the web view loaded. README: mvn test -Dtest=Launch
 */
public class Launch extends AppTestBase {

    @Test
    public void run() throws Exception {
        startServer("stubs/appbuilder.properties");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        System.out.println("Screen: Splash");
        // Waits up to 15 s, so a Splash that starts its next screen only after its server requests
        // still gets through.
        Intent next = started(splash);
        System.out.println("Asked the API server: " + server.requests);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, next).setup().get();
        System.out.println("Screen: " + web.getClass().getSimpleName() + ", web view loaded " + loadedUrl(web));
    }
}
