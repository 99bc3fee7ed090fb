/*
 * Robolectric tests of the NotificationList screen against an HTTPS ApiServer that answers from
 * data files. They cover the first page request and its headers, how a row shows its title, text,
 * date and image, paging once the last row is reached, a retry after a failed page, a page cut
 * short at a bad item, and tapping a row that has a link. Pages arrive on another thread, so open
 * waits until the adapter holds the expected count. item scrolls a row into view and idles the
 * main looper so that its view holder exists.
 */
package com.syrorex.webapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.syrorex.webapp.AppTestBase;
import com.syrorex.webapp.R;
import com.syrorex.webapp.system.resource.SwingVariable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import appbuilder.ApiServer;

public class NotificationListTest extends AppTestBase {

    private NotificationList list;
    private RecyclerView recyclerView;

    private void open(int expectedItems) throws Exception {
        list = Robolectric.buildActivity(NotificationList.class).setup().get();
        recyclerView = list.findViewById(R.id.notification_recyclerview);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == expectedItems);
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the scroll
     * and the looper idle must come first.
     */
    private View item(int position) {
        recyclerView.scrollToPosition(position);
        shadowOf(list.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** A data file for the stand-in with these notifications, time|user|title|content|messageMeta|link each. */
    private static String notificationData(String... notifications) throws IOException {
        // Rewrites the array in place into Properties lines named notification.0, notification.1
        // and so on. The number only keeps the names apart, because the server orders rows by the
        // time field.
        for (int i = 0; i < notifications.length; i++) {
            notifications[i] = "notification." + i + "=" + notifications[i];
        }
        return dataFile(notifications);
    }

    /** A data file with count notifications, "Title 0" the newest. */
    private static String numbered(int count) throws IOException {
        String[] notifications = new String[count];
        for (int i = 0; i < count; i++) {
            // Times count down from 1765000000000, so Title 0 has the largest time and comes
            // first. With count 12 and pageSize 10, page 1 holds Title 0 to Title 9 and page 2
            // holds Title 10 and Title 11.
            notifications[i] = (1765000000000L - i) + "|-|Title " + i + "|Text|{}|-";
        }
        return notificationData(notifications);
    }

    @Test
    public void opensPageOneWithTitleTextDateAndImage() throws Exception {
        startServer("stubs/appbuilder.properties");
        // As Splash sets them
        SwingVariable.ANDROID_ID = "device-1";
        SwingVariable.ANDROID_PACKAGE_NAME = "com.syrorex.webapp";
        open(2);
        // Each recorded request joins the URI with the app-id, uuid and package_name headers, so
        // this one check covers both the query and the headers.
        assertEquals("/v2_2015_11_21/webview/notification-list?app=YOUR_APP_ID&pageNo=1&pageSize=10"
                + " app-id=YOUR_APP_ID uuid=device-1 package_name=com.syrorex.webapp", server.requests.get(0));

        View newest = item(0);
        assertEquals("New menu", text(newest, R.id.notification_title));
        assertEquals("See what is new this week", text(newest, R.id.notification_text));
        // The expectation is built with the same pattern and the JVM's default time zone, so it
        // holds wherever the test runs.
        assertEquals(new SimpleDateFormat("MM/dd hh:mm").format(new Date(1765100000000L)), text(newest, R.id.notification_date));
        NetworkImageView image = newest.findViewById(R.id.notification_image);
        assertEquals("https://webapp.example/img/menu.png", ReflectionHelpers.getField(image, "mUrl"));
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, item(1).findViewById(R.id.notification_image).getVisibility());
    }

    @Test
    public void scrollingToTheLastItemLoadsTheNextPageOnceUntilAShortOne() throws Exception {
        // Page 2 is held back for a second on the server thread, so the second item(9) happens
        // while that page is still pending. The test then sees one request for page 2. Page 2
        // brings only 2 items, fewer than pageSize, so no request for page 3 follows.
        server = new ApiServer(numbered(12), 443) {
            @Override
            protected String notificationList(Map<String, String> query) {
                // Page 2 answers a second late, after the scrolls below
                if ("2".equals(query.get("pageNo"))) {
                    LockSupport.parkNanos(1000000000L);
                }
                return super.notificationList(query);
            }
        };
        open(10);
        item(9);
        // More scroll events reach the last item while page 2 is on its way
        item(0);
        item(9);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 12);
        assertTrue(server.requests.get(1).contains("pageNo=2&pageSize=10"));
        assertEquals("Title 11", text(item(11), R.id.notification_title));
        // The sleep and idle give any extra page request time to reach the server before the
        // request count is checked.
        Thread.sleep(300);
        shadowOf(list.getMainLooper()).idle();
        assertEquals(2, server.requests.size());
    }

    @Test
    public void aPageThatFailsShowsTheErrorAndIsAskedAgainOnTheNextScroll() throws Exception {
        server = new ApiServer(numbered(12), 443) {
            boolean failed;

            @Override
            protected String notificationList(Map<String, String> query) {
                // The first ask for page 2 is answered 404
                if ("2".equals(query.get("pageNo")) && !failed) {
                    failed = true;
                    return null;
                }
                return super.notificationList(query);
            }
        };
        open(10);
        item(9);
        // The failure shows as the api_error toast. Scrolling away and back to row 9 must ask for
        // page 2 again, so that request is index 2, after page 1 and the failed page 2.
        waitFor(() -> app().getString(R.string.api_error).equals(ShadowToast.getTextOfLatestToast()));
        item(0);
        item(9);
        waitFor(() -> recyclerView.getAdapter().getItemCount() == 12);
        assertTrue(server.requests.get(2).contains("pageNo=2&pageSize=10"));
    }

    @Test
    public void anItemWhoseMetaIsNotJsonDropsTheRestOfItsPage() throws Exception {
        // Rows sort newest first by time: 3, 2, 1. The second row's meta is not JSON, so only
        // Kept, which comes before it, reaches the list, and Dropped, which comes after it, is
        // lost along with it.
        startServer(notificationData("3|-|Kept|Text|{}|-", "2|-|Broken|Text|not json|-", "1|-|Dropped|Text|{}|-"));
        open(1);
        // open(1) returns as soon as one item is there. This pause lets any later item arrive
        // before the count is checked.
        Thread.sleep(300);
        shadowOf(list.getMainLooper()).idle();
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals("Kept", text(item(0), R.id.notification_title));
    }

    @Test
    public void tappingAnItemWithALinkLoadsItInTheWebScreen() throws Exception {
        startServer("stubs/appbuilder.properties");
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class).setup();
        open(2);
        item(0).performClick();
        Intent intent = started(list);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        web.newIntent(intent);
        assertEquals("https://webapp.example/menu", loadedUrl(web.get()));
    }

    @Test
    public void theBackControlCloses() throws Exception {
        startServer("stubs/appbuilder.properties");
        open(2);
        list.finishact(null);
        assertTrue(list.isFinishing());
    }
}
