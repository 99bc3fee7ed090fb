/*
 * Robolectric tests of the Splash launch screen. With the server up, Splash requests
 * v3_webview_init, stores homeUrl, firstRunUrl and initData, and starts WebActivity with the
 * push_data extra passed on. Without a network it shows a toast and sends no request. With the
 * server down, or answering with text that is not JSON, it shows the error layout with an error
 * code, and the retry button asks again.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.syrorex.webapp.AppTestBase;
import com.syrorex.webapp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import appbuilder.ApiServer;

public class SplashTest extends AppTestBase {

    @Test
    public void launchAsksTheServerAndOpensTheFirstRunThenHomeUrl() throws Exception {
        // With firstRunUrl in the data file, the server's init answer carries it inside linkMeta,
        // and Splash stores it as the firstRunUrl preference.
        startServer(dataFile("homeUrl=https://webapp.example/home", "firstRunUrl=https://webapp.example/welcome"));
        Intent launch = new Intent(app(), Splash.class).putExtra("push_data", "{}");
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();

        Intent next = started(splash);
        assertTrue(server.requests.get(0).startsWith("/v2_2015_11_21/webview/v3_webview_init?app=YOUR_APP_ID&menu=M_pt_v3_pushOnly app-id=YOUR_APP_ID"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("https://webapp.example/home", prefs.getString("homeUrl", null));
        assertEquals("https://webapp.example/welcome", prefs.getString("firstRunUrl", null));
        assertTrue(prefs.getString("initData", "").contains("MAIN_HOME"));
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{}", next.getStringExtra("push_data"));
        // The same intent loads the first-run URL while IS_FIRST_RUN holds, and the home URL once
        // the flag is cleared below.
        assertEquals("https://webapp.example/welcome", loadedUrl(Robolectric.buildActivity(WebActivity.class, next).setup().get()));

        // The next start is no first run: the home URL
        com.syrorex.webapp.system.resource.SwingVariable.IS_FIRST_RUN = false;
        assertEquals("https://webapp.example/home", loadedUrl(Robolectric.buildActivity(WebActivity.class, next).setup().get()));
    }

    @Test
    public void launchWithoutNetworkShowsTheErrorAndStays() throws Exception {
        startServer("stubs/appbuilder.properties");
        // A null active network makes the screen see no connection, so the server never receives a
        // request.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // Waits 2.5 seconds of real time and then runs the main looper's due tasks, so whatever
        // the screen does after starting has happened before the checks.
        Thread.sleep(2500);
        shadowOf(splash.getMainLooper()).idle();
        assertEquals(app().getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void launchWithTheServerDownReplaysTheCacheAndRetries() throws Exception {
        // No server is started before this launch, so the request fails. The cached initData has
        // the same shape as the server's answer, and its linkUrl still becomes homeUrl.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("initData",
                "{\"main_home\":{\"menuFlag\":\"MAIN_HOME\",\"linkUrl\":\"https://webapp.example/cached\",\"linkMeta\":\"\"}}").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        View errorLayout = splash.findViewById(R.id.api_error_layout);
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) splash.findViewById(R.id.error_code)).getText().length() > 0);
        assertEquals("https://webapp.example/cached", PreferenceManager.getDefaultSharedPreferences(app()).getString("homeUrl", null));

        // Starting the server only now lets the retry's request succeed, after which the screen
        // moves on to WebActivity.
        startServer("stubs/appbuilder.properties");
        splash.findViewById(R.id.error_retry_btn).performClick();
        assertEquals(WebActivity.class.getName(), started(splash).getComponent().getClassName());
    }

    @Test
    public void anAnswerThatIsNotJsonShowsTheErrorAndStays() throws Exception {
        // The init answer is plain text, so parsing fails and the error code names the
        // JSONException.
        server = new ApiServer("stubs/appbuilder.properties", 443) {
            @Override
            protected String init() {
                return "Service unavailable";
            }
        };
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        View errorLayout = splash.findViewById(R.id.api_error_layout);
        waitFor(() -> errorLayout.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) splash.findViewById(R.id.error_code)).getText().toString().contains("JSONException"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
