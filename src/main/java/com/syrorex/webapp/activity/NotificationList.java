/*
 * Shows a paged list of past notifications fetched from the server. onCreate wires a RecyclerView
 * over Arraydatalist and asks for page 1. Whenever the last row is fully visible and more pages
 * may exist, loadMoreItems advances mCount and asks for the next page. CreateNotificationCall
 * sends a Volley GET with app headers and hands the body to parsejson, which appends rows and sets
 * isFinishedLoad when a page comes back short. isLoading and isFinishedLoad together keep scroll
 * events from firing duplicate or needless requests.
 */
package com.syrorex.webapp.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.syrorex.webapp.R;
import com.syrorex.webapp.adapter.NotificationAdapter;
import com.syrorex.webapp.datamember.DataMembers_Page_Menu;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;
import com.syrorex.webapp.toolbar.NotificationRecyclerDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList extends AppCompatActivity {
    /**
     * Backing list shared with the adapter; rows are only appended, so the list order is page
     * order.
     */
    private List<DataMembers_Page_Menu> Arraydatalist;
    private RecyclerView.Adapter notification_adapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView recyclerView;
    /**
     * Holds the link of the item being parsed; it is set and read only inside parsejson's loop.
     */
    String seeMore;
    public static String tContent;
    static String[] temp = new String[20];

    private final String Notification_API_Link = SwingVariable.getSwingAPIServerHttpUrl("/webview/notification-list");
    /**
     * Sent to the server as pageSize and also used by parsejson as the threshold that detects the
     * last page.
     */
    int mPageSize = 10;
    /**
     * 1-based number of the most recently requested page; loadMoreItems pre-increments it and the
     * error listener rolls it back.
     */
    int mCount = 1;
    /**
     * Set once a page returns fewer than mPageSize rows and never reset, so scrolling stops asking
     * for pages.
     */
    private boolean isFinishedLoad = false;
    /**
     * Set while a page request is pending, so scroll events ask for no other page until it answers.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dark status bar icons on Android 6+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR );
        }
        setContentView(R.layout.activity_notification_list);

        Toolbar tb = findViewById(R.id.app_toolbar);
        setSupportActionBar(tb);

        //Hide Toolbar
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) tb.getLayoutParams();
        // SCROLL with ENTER_ALWAYS makes the toolbar slide away as the list scrolls up and return
        // on any downward scroll.
        params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        tb.setLayoutParams(params);

        Arraydatalist = new ArrayList<>();
        recyclerView = findViewById(R.id.notification_recyclerview);
        recyclerView.setHasFixedSize(true);

        notification_adapter = new NotificationAdapter(this, Arraydatalist);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(notification_adapter);

        NotificationRecyclerDecoration spaceDecoration = new NotificationRecyclerDecoration(150);
        recyclerView.addItemDecoration(spaceDecoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires on every scroll event while the last item is fully visible, so the same
                // condition can hold across several events. isLoading keeps those to one request.
                if (linearLayoutManager.findLastCompletelyVisibleItemPosition() == Arraydatalist.size() - 1 && !isFinishedLoad && !isLoading) {
                    loadMoreItems();
                }
            }
        });


        // The first page is requested here; every later page comes only from the scroll listener.
        CreateNotificationCall(getCallUrl(String.valueOf(mCount), String.valueOf(mPageSize)));
    }

    /**
     * Builds a URL such as the list path plus ?app=...&pageNo=2&pageSize=10. It appends &user_id
     * only when a user model with a non-null database id exists.
     */
    private String getCallUrl(String pageNo, String pageSize) {
        String callUrl = Notification_API_Link + "?app=" + "YOUR_APP_ID" + "&pageNo=" + pageNo + "&pageSize=" + pageSize;
        if( SwingSingleton.getInstance().getUserInfoModel() != null && SwingSingleton.getInstance().getUserInfoModel().getUserDbId() != null){
            callUrl = callUrl + "&user_id=" + SwingSingleton.getInstance().getUserInfoModel().getUserDbId();
        }

        return callUrl;
    }

    protected void CreateNotificationCall(String Url) {
        // Set before the request is queued so the scroll listener cannot send a second one while
        // this one is in flight; both callbacks clear it.
        isLoading = true;
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, Url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Ret:", response);
                        isLoading = false;
                        parsejson(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The failed page is asked again on the next scroll.
                mCount--;
                isLoading = false;
                Toast.makeText(getApplicationContext(), getString(R.string.api_error), Toast.LENGTH_SHORT).show();
            }
        })  {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("app-id", "YOUR_APP_ID");
                params.put("uuid", SwingVariable.ANDROID_ID);
                params.put("package_name", SwingVariable.ANDROID_PACKAGE_NAME);

                return params;
            }
        };

        // A new queue is built for each call; the finished listener below tears it down after its
        // single request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Uses a 20 s timeout and one retry with backoff multiplier 1. The retry waits 40 s, so an
        // error can take about 60 s to reach the toast.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                requestQueue.getCache().clear();
                // The queue served its one request, so its threads stop.
                requestQueue.stop();
            }
        }); //empties cache after each finished request
    }

    public void loadMoreItems() {
        // Pre-increment: with page 1 loaded, this asks for pageNo=2.
        CreateNotificationCall(getCallUrl(String.valueOf(++mCount), String.valueOf(mPageSize)));
    }

    /**
     * Expects {data:[...]}, where each item has messageTitle, messageContent, regiDatetime as
     * epoch milliseconds in a string, and messageMeta as a JSON string. A JSONException on a
     * required field stops the page at that item. Rows already added stay, and later items are
     * dropped. An empty body is ignored.
     */
    private void parsejson(String response) {
        if (!response.isEmpty()) {
            JSONObject json;
            try {
                json = new JSONObject(response);
                final JSONArray notificationArray = json.getJSONArray("data");

                // Example with mPageSize 10: a page of 7 rows marks the end. A page of exactly 10
                // leaves loading open, so one more request returns the empty page that ends it.
                if( notificationArray.length() < mPageSize){
                    isFinishedLoad = true;
                }

                for( int i=0; i < notificationArray.length() ;++i){
                    final JSONObject notificationJson = (JSONObject)notificationArray.get(i);

                    DataMembers_Page_Menu dataMembers = new DataMembers_Page_Menu();
                           dataMembers.postTitle = notificationJson.getString("messageTitle");
                           dataMembers.postdescription = notificationJson.getString("messageContent");

                    Date date = new Date(Long.parseLong(notificationJson.getString("regiDatetime")));

                    // hh is the 12-hour clock with no AM/PM marker, in the device's default time
                    // zone, so 14:05 shows as 02:05.
                    SimpleDateFormat formatter = new SimpleDateFormat("MM/dd hh:mm");
                    String dateStr = formatter.format(date);

                        dataMembers.date = dateStr;

                    String messageMeta = notificationJson.getString("messageMeta");
                    JSONObject messageMetaJson = new JSONObject(messageMeta);
                    // The optional image and link have their own try, so a failure there still
                    // lets the row be added.
                    try{

                            if(messageMetaJson.has("imageUrl")) {
                                dataMembers.imgurl = messageMetaJson.getString("imageUrl");
                            } else {
                                dataMembers.imgurl = null;
                            }

                            // The link is read from the notification item itself, while the image
                            // comes from messageMeta.
                            if(notificationJson.has("linkUrl")) {
                                seeMore = notificationJson.getString("linkUrl");
                            } else {
                                seeMore = null;
                            }

                        dataMembers.posturl = seeMore;

                        } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Arraydatalist.add(dataMembers);
                    // Runs once for each appended row, and each call rebinds the whole list.
                    notification_adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes a View so that its signature fits a layout onClick attribute.
     */
    public void finishact(View view) {
        finish();
    }
}
