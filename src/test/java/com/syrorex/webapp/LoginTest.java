/*
 * Checks both ways of logging in: through the JavaScript bridge, where the notification list
 * request must carry the user id only while logged in, and through the settings screen's login
 * button, which must hide once LoginActivity finishes.
 */
package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorex.webapp.activity.LoginActivity;
import com.syrorex.webapp.activity.NotificationList;
import com.syrorex.webapp.activity.Settings2;
import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.model.UserInfoModel;
import com.syrorex.webapp.system.resource.SwingSingleton;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends AppTestBase {

    private String listRequestWithItems(int items) throws Exception {
        // Counts earlier requests so the one returned is the first made after this list opens:
        // with 2 recorded before, it returns requests.get(2).
        int requests = server.requests.size();
        RecyclerView list = Robolectric.buildActivity(NotificationList.class).setup().get().findViewById(R.id.notification_recyclerview);
        // The list fills asynchronously, so this waits for the expected count, 3 while logged in
        // and 2 after logout with this data file.
        waitFor(() -> list.getAdapter().getItemCount() == items);
        return server.requests.get(requests);
    }

    @Test
    public void theBridgeLogsInAndOutAndTheNotificationListFollows() throws Exception {
        startServer("stubs/appbuilder.properties");
        WebActivity activity = startWeb("https://webapp.example/");
        bridge(activity).doLogin("42", "Kim");
        UserInfoModel user = SwingSingleton.getInstance().getUserInfoModel();
        // Both ids are "42" because the login stores the one id under both keys.
        assertEquals("42 42", user.getUserId() + " " + user.getUserDbId());
        // The trailing space keeps an id such as "420" from matching.
        assertTrue(listRequestWithItems(3).contains("&user_id=42 "));

        bridge(activity).doLogout("42");
        user = SwingSingleton.getInstance().getUserInfoModel();
        assertEquals(SwingVariable.GUEST_ID, user.getUserId());
        assertNull(user.getUserDbId());
        assertFalse(listRequestWithItems(2).contains("user_id"));
    }

    @Test
    public void theSettingsLoginButtonLogsInAndHides() throws Exception {
        ActivityController<Settings2> settings = Robolectric.buildActivity(Settings2.class).setup();
        settings.get().findViewById(R.id.settings_login_button).performClick();
        Intent intent = started(settings.get());
        // Pausing mirrors LoginActivity covering the settings screen, so the resume below is a
        // return to it.
        settings.pause();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText("7");
        ((EditText) login.findViewById(R.id.login_name)).setText("Lee");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(login.isFinishing());
        assertEquals("7", SwingSingleton.getInstance().getUserInfoModel().getUserId());

        settings.resume();
        // Lets any work queued during resume run before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, settings.get().findViewById(R.id.settings_login_button).getVisibility());
    }
}
