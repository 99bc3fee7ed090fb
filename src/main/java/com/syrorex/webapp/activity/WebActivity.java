/*
 * Hosts the web view and chooses what it loads, both when created and whenever intentFor brings
 * the existing instance back with a new URL. Settings2 reaches it through the static
 * isSettingChanged flag and the "handle_intent" local broadcast, and SwingSingleton is handed a
 * reference to it at creation.
 */
package com.syrorex.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.syrorex.lib.ui.control.webview.SwingWebView;
import com.syrorex.lib.ui.control.webview.SwingWebViewControl;
import com.syrorex.utils.SwingUtils;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The web screen. The JavaScript bridge calls its actions off the UI thread, so each action that
 * touches the view or starts a screen runs on the UI thread.
 */
public class WebActivity extends AppCompatActivity {
    /**
     * Raised by Settings2 when notifications are turned on: the next resume reloads the settings.
     */
    public static boolean isSettingChanged = false;

    /**
     * Assigned in onCreate and null before that, so neither loadUrlOf nor any action may run
     * earlier.
     */
    private SwingWebViewControl swingWebViewControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        SwingSingleton.getInstance().setWebActivity(this);
        SwingVariable.resetDataByUserData(this);
        // Must come before loadUrlOf, which reaches the view through this field.
        swingWebViewControl = new SwingWebViewControl(this, findViewById(R.id.main_webview));
        loadUrlOf(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return this intent instead of the one the
        // activity was created with.
        setIntent(intent);
        loadUrlOf(intent);
        // Settings2 closes on this, so the page shows.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("handle_intent"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the reload so one change is applied once, not again on every later
        // resume.
        if (isSettingChanged) {
            isSettingChanged = false;
            SwingVariable.resetDataByUserData(this);
        }
    }

    /**
     * Loads the "url" extra; else the link of a "push_data" notification; else the first-run URL
     * on a first run; else the home URL.
     */
    private void loadUrlOf(Intent intent) {
        String url = intent.getStringExtra("url");
        String pushData = intent.getStringExtra("push_data");
        if (url == null && pushData != null) {
            try {
                url = (String) SwingUtils.convertOnsToModel(new JSONObject(pushData)).get("linkUrl");
            } catch (JSONException ex) {
                // Malformed push_data is only logged; url stays null and the first-run or home URL
                // is used instead.
                ex.printStackTrace();
            }
        }
        if (url == null && SwingVariable.IS_FIRST_RUN) {
            // If no firstRunUrl was stored this stays null and the home URL follows.
            url = PreferenceManager.getDefaultSharedPreferences(this).getString("firstRunUrl", null);
        }
        if (url == null) {
            url = getHomeUrl();
        }
        getSwingWebViewControl().getMainWebView().loadUrl(url);
    }

    private String getHomeUrl() {
        // A stored "homeUrl" preference overrides the built-in WEBVIEW_LOAD_SRC.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC);
    }

    /**
     * Opens the URL in the web screen already open, through its onNewIntent.
     */
    public static Intent intentFor(Context context, String url) {
        Intent openWebActivity = new Intent(context, WebActivity.class);
        openWebActivity.putExtra("url", url);
        // CLEAR_TOP finishes screens stacked above an existing WebActivity, such as Bookmarks or
        // NotificationList, and SINGLE_TOP then hands this intent to its onNewIntent instead of
        // creating a second instance. With no WebActivity in the task, a new one starts and
        // onCreate reads the same url extra.
        openWebActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return openWebActivity;
    }

    public SwingWebViewControl getSwingWebViewControl() {
        return swingWebViewControl;
    }

    public void goHome() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getSwingWebViewControl().getMainWebView().loadUrl(getHomeUrl());
            }
        });
    }

    public void goBack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwingWebView webView = getSwingWebViewControl().getMainWebView();
                // At either end of history the check fails and the call does nothing; goForward
                // below works the same way.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
    }

    public void goForward() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SwingWebView webView = getSwingWebViewControl().getMainWebView();
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
    }

    public void goToSetting() {
        startOnUiThread(new Intent(this, Settings2.class));
    }

    public void goToNotificationList() {
        startOnUiThread(new Intent(this, NotificationList.class));
    }

    public void goToBookmarkList() {
        startOnUiThread(new Intent(this, Bookmarks.class));
    }

    /**
     * The intent is captured final, so startActivity runs on the main thread whichever thread
     * asked.
     */
    private void startOnUiThread(final Intent intent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

    /**
     * Saves the page shown, once per URL, and says so.
     */
    public void doBookmark() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title and URL are read here on the UI thread, where WebView must be used; a page
                // with no title is saved under its URL by Bookmarks.add.
                SwingWebView webView = getSwingWebViewControl().getMainWebView();
                boolean added = Bookmarks.add(WebActivity.this, webView.getTitle(), webView.getUrl());
                // A URL already saved is not stored again, and the toast says it already exists.
                Toast.makeText(WebActivity.this, added ? R.string.bookmark_saved : R.string.bookmark_exists, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void doShare() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doShareWithUrl(getSwingWebViewControl().getMainWebView().getUrl());
            }
        });
    }

    /**
     * Needs no UI thread itself: it only builds the send intent and leaves the start to
     * startOnUiThread, so it can be called directly with any URL.
     */
    public void doShareWithUrl(String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        startOnUiThread(Intent.createChooser(send, getString(R.string.share)));
    }

    public void showMenu() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The popup is anchored to the web view and built fresh on every call.
                PopupMenu menu = new PopupMenu(WebActivity.this, getSwingWebViewControl().getMainWebView());
                menu.inflate(R.menu.web_menu);
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each branch calls a public action that posts to the UI thread again;
                        // already on it, runOnUiThread runs the action at once. Returning true
                        // marks every click handled, even for an id with no branch.
                        int id = item.getItemId();
                        if (id == R.id.menu_home) {
                            goHome();
                        } else if (id == R.id.menu_back) {
                            goBack();
                        } else if (id == R.id.menu_forward) {
                            goForward();
                        } else if (id == R.id.menu_bookmark) {
                            doBookmark();
                        } else if (id == R.id.menu_bookmarks) {
                            goToBookmarkList();
                        } else if (id == R.id.menu_share) {
                            doShare();
                        } else if (id == R.id.menu_notifications) {
                            goToNotificationList();
                        } else if (id == R.id.menu_settings) {
                            goToSetting();
                        }
                        return true;
                    }
                });
                menu.show();
            }
        });
    }
}
