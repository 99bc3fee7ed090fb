/*
 * Startup screen that records the device id and package name in SwingVariable, waits about two
 * seconds on a background thread, then opens WebActivity either at once or after fetching init
 * data from the server. When IS_WEBVIEW_ONLY and IS_PERMANENT are both set, the home and first-run
 * URLs come from SwingVariable values. Otherwise requestForHomeUrl fetches JSON and stores it in
 * SwingSingleton and under the default preference key initData, and loadInitData turns its
 * main_home entry into the homeUrl and firstRunUrl preferences. On a failed request an error panel
 * with a retry button is shown and the cached initData is read instead. The one-time firstrun flag
 * lives in a preference store named after the package, apart from the default store that holds the
 * URLs.
 */
package com.syrorex.webapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syrorex.webapp.DetectConnection;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends AppCompatActivity {
    /**
     * Base endpoint only; requestForHomeUrl appends the app and menu query parameters before
     * sending it.
     */
    private String initRequestUrl = SwingVariable.getSwingAPIServerHttpUrl("/webview/v3_webview_init");
    private Button error_retry_button;
    private LinearLayout api_error_layout;
    private TextView error_code_textview;
    /**
     * Opened in onCreate; isFirstRun reads and clears its firstrun flag, so it must be set before
     * any isFirstRun call.
     */
    private SharedPreferences prefs = null;

    /**
     * Set only after the retry listener is registered; the listener reads it on click, by which
     * point onCreate has assigned it.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide notification bar
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Kept in static fields because the request headers in requestForHomeUrl send them as uuid
        // and package_name.
        SwingVariable.ANDROID_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        SwingVariable.ANDROID_PACKAGE_NAME = getPackageName();

        // Uses the package name stored just above, so it must come after that assignment.
        prefs = getSharedPreferences(SwingVariable.ANDROID_PACKAGE_NAME, MODE_PRIVATE);

        setContentView(R.layout.activity_splash);

        error_retry_button = findViewById(R.id.error_retry_btn);
        api_error_layout = findViewById(R.id.api_error_layout);
        error_code_textview = findViewById(R.id.error_code);
        error_retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result shows the internet_error toast and sends nothing; any other result
                // sends the init request again.
                if(DetectConnection.checkInternetConnection(mContext)){
                    Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
                } else {
                    requestForHomeUrl(initRequestUrl);
                }
            }
        });

        mContext = getApplicationContext();
        // Same rule at startup: on a true result only the toast appears and the splash stays, with
        // the retry button as the way on.
        if(DetectConnection.checkInternetConnection(mContext)){
            Toast.makeText(getApplicationContext(),getString(R.string.internet_error),Toast.LENGTH_SHORT).show();
        } else {
            Thread splashThread = new Thread() {

                int wait = 0;

                @Override
                public void run() {
                    try {
                        super.run();
                        // Twenty sleeps of 100 ms give about 2000 ms; an interrupt ends the wait
                        // early and the finally block still does the routing.
                        while (wait < 2000) {
                            sleep(100);
                            wait += 100;
                        }
                    } catch (Exception e) {
                    } finally {
                        /**
                         * If mobile or web is only and has permanent url
                         */
                        if (SwingVariable.IS_WEBVIEW_ONLY && SwingVariable.IS_PERMANENT) {
                            // isFirstRun clears the flag on its first call, so only the first
                            // launch stores firstRunUrl; later launches refresh homeUrl alone.
                            if (isFirstRun()) {
                                SwingVariable.IS_FIRST_RUN = true;
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", SwingVariable.WEBVIEW_FIRST_RUN_SRC).apply();
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", SwingVariable.WEBVIEW_LOAD_SRC).apply();
                            }
                            Intent openWebActivity = new Intent(Splash.this, WebActivity.class);
                            // The url extra is added only when INIT_LOAD_URL is set; push_data is
                            // forwarded from the launching intent and is null if it had none.
                            if(SwingVariable.INIT_LOAD_URL != null) {
                                openWebActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }
                            openWebActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            startActivity(openWebActivity);

                            // Closes the splash so it does not remain behind WebActivity.
                            finish();
                        } else {
                            requestForHomeUrl(initRequestUrl);
                            System.out.println("load request Url");
                        }
                    }
                }
            };
            splashThread.start();
        }
    }

    private void readInitDataFromLocal() {
        try {
            // With no cached data the default "" reaches JSONObject, which rejects it; the
            // exception is caught and nothing is loaded.
            String initDataJsonString = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("initData","");
            JSONObject initDataJson = new JSONObject(initDataJsonString);
            SwingSingleton.getInstance().setInitData(initDataJson);
            loadInitData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadInitData() {
        try {
            // A missing main_home, menuFlag, linkUrl or linkMeta key throws JSONException, caught
            // below, leaving the preferences as they were.
            JSONObject menuObj = (JSONObject) SwingSingleton.getInstance().getInitData().get("main_home");
            String menuFlag = menuObj.getString("menuFlag");
            String linkUrl = menuObj.getString("linkUrl");
            String firstRunUrl = null;
            String linkMeta = menuObj.getString("linkMeta");
            try {
                // linkMeta is itself a JSON string; if it does not parse or lacks
                // webviewUrlFirstRun, the error is swallowed and firstRunUrl stays null.
                JSONObject metaLinkJsonObj = new JSONObject(linkMeta);
                if (metaLinkJsonObj.has("webviewSpecificUrlYn") && "Y".equals(metaLinkJsonObj.getString("webviewSpecificUrlYn"))) {
                    firstRunUrl = metaLinkJsonObj.getString("webviewUrlFirstRun");
                }
            } catch (Exception ex) {}

            if ("MAIN_HOME".equals(menuFlag)) {
                // isFirstRun runs before the null check, so the flag is consumed on the first
                // launch even without a first-run URL; with webviewSpecificUrlYn set to N, that
                // launch stores only homeUrl and no later launch stores firstRunUrl.
                if (isFirstRun() && firstRunUrl != null) {
                    SwingVariable.IS_FIRST_RUN = true;
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("firstRunUrl", firstRunUrl).apply();
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
                } else {
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("homeUrl", linkUrl).apply();
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Check the App is FirstRun or not
     * @return is returned true, is it FirstRun
     */
    private boolean isFirstRun() {
        // An absent key counts as true; commit writes synchronously, so the cleared flag is saved
        // before true is returned.
        if (prefs.getBoolean("firstrun", true)) {
            prefs.edit().putBoolean("firstrun", false).commit();
            return true;
        } else {
            return false;
        }
    }


    private void requestForHomeUrl(String api_link) {

        // Adds the app id and the menu type taken from PT_TYPE as query parameters.
        String initAppUrl = api_link + "?app=YOUR_APP_ID&menu=" + SwingVariable.PT_TYPE;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, initAppUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                        try {
                            JSONObject responseJsonObj = new JSONObject(response);
                            // The raw text is cached under initData so readInitDataFromLocal can
                            // use it when a later request fails; loadInitData then reads the
                            // in-memory copy set here.
                            SwingSingleton.getInstance().setInitData(responseJsonObj);
                            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("initData",response).apply();
                            loadInitData();

                            Intent openWebActivity = new Intent(Splash.this, WebActivity.class);
                            if(SwingVariable.INIT_LOAD_URL != null) {
                                openWebActivity.putExtra("url", SwingVariable.INIT_LOAD_URL);
                            }
                            openWebActivity.putExtra("push_data", getIntent().getStringExtra("push_data"));
                            startActivity(openWebActivity);

                            finish();

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                            // An answer that is not JSON shows the error panel, as a failed request does.
                            api_error_layout.setVisibility(View.VISIBLE);
                            error_code_textview.setText(ex.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The panel stays visible for a retry; the cached data only refreshes homeUrl and
                // firstRunUrl and does not open WebActivity.
                api_error_layout.setVisibility(View.VISIBLE);
                error_code_textview.setText(error.toString());
                readInitDataFromLocal();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Identifies the app and device to the server with the id and package name
                // gathered in onCreate.
                params.put("app-id", "YOUR_APP_ID");
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);
                return params;
            }
        };

        // Each call builds its own queue; the listener below stops it once this single request is
        // done.
        RequestQueue requestQueue = Volley.newRequestQueue(this);


        // 2000 ms first timeout and 3 retries, so at most four attempts, each retry's timeout
        // scaled by the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                // Each request has its own queue, so its threads stop once it is done.
                requestQueue.stop();
            }
        });
    }
}
