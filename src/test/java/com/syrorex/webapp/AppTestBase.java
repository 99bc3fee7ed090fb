/*
 * Base for the Robolectric tests: before each test it restores the app's static flags and
 * singleton user, and after it stops any ApiServer the test started. In between it offers helpers
 * that drive the main looper, read what the shadowed WebView loaded or evaluated, and reach the
 * JavaScript bridge object directly.
 */
package com.syrorex.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.javascript.SwingJavaScriptModule;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appbuilder.ApiServer;

/**
 * Resets the app's static state, which outlives a test, and runs the stand-in API server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;

    /**
     * A check that waitFor repeats; an exception it throws ends the wait.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    @Before
    public void resetApp() {
        // Defaults every test assumes: not a first run, notifications on, no pending settings
        // reload or rebuild, no user and no device token.
        SwingVariable.IS_FIRST_RUN = false;
        SwingVariable.IS_NOTIFICATION_SETTING = true;
        WebActivity.isSettingChanged = false;
        Settings2.applychanges = false;
        SwingSingleton.getInstance().setUserInfoModel(null);
        SwingSingleton.getInstance().setDeviceToken(null);
    }

    @After
    public void stopServer() {
        // Tests that never call startServer leave this null.
        if (server != null) {
            server.stop();
        }
    }

    protected ApiServer startServer(String dataFile) throws Exception {
        // Kept in the field so stopServer ends it even when the test fails.
        return server = new ApiServer(dataFile, 443);
    }

    /** A data file for the stand-in, with these lines. */
    protected static String dataFile(String... lines) throws IOException {
        File data = File.createTempFile("appbuilder", ".properties");
        // Deleted when the JVM exits; the returned path is what startServer takes.
        data.deleteOnExit();
        Files.write(data.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
        return data.getPath();
    }

    /** Runs the main looper until the condition holds, for 15 s at most. */
    protected static void waitFor(Condition condition) throws Exception {
        // The condition is checked before anything runs, so one that already holds returns at
        // once; otherwise each round idles the main looper, where posted UI work and Volley
        // responses are delivered, then sleeps 20 ms.
        for (long end = System.currentTimeMillis() + 15000; !condition.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static String loadedUrl(WebActivity activity) {
        WebView webView = activity.getSwingWebViewControl().getMainWebView();
        // Robolectric's WebView loads nothing; its shadow only records the last loadUrl argument.
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static WebActivity startWeb(String url) {
        // setup() runs create, start and resume, so onCreate has already chosen and loaded the url
        // extra.
        return Robolectric.buildActivity(WebActivity.class, new Intent(app(), WebActivity.class).putExtra("url", url)).setup().get();
    }

    protected static SwingJavaScriptModule bridge(WebActivity activity) {
        // Calling this object's methods directly does what page JavaScript would do through the
        // bridge.
        return (SwingJavaScriptModule) shadowOf(activity.getSwingWebViewControl().getMainWebView())
                .getJavascriptInterface(SwingWebViewControl.JAVASCRIPT_INTERFACE_NAME);
    }

    /** The callback that the bridge last evaluated in the page. */
    protected static String callback(WebActivity activity) {
        // Idles first so work queued on the main looper, such as a runOnUiThread from the bridge,
        // has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity.getSwingWebViewControl().getMainWebView()).getLastEvaluatedJavascript();
    }

    /** The next screen that the activity starts, waiting for it. */
    protected static Intent started(Activity activity) throws Exception {
        // peek leaves the intent in place while waiting, and get then removes it, so each call
        // returns the next start.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
