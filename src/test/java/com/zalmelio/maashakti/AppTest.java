/*
 * Robolectric tests that boot the real application and check its wiring: SDK start-up and payment
 * environments, push notifications, token logging, connectivity listener dispatch, the AppUtils
 * helpers and the payment SDK's PPConfig. Results are read from Robolectric's shadows and captured
 * log instead of device services, and logged matches one tag against an exact message.
 */
package com.zalmelio.maashakti;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.payumoney.core.entity.c.a_2;
import com.payumoney.sdkui.ui.utils.PPConfig;
import com.zalmelio.maashakti.activities.MainActivity;
import com.zalmelio.maashakti.utils.AppUtils;
import com.zalmelio.maashakti.utils.PaymentEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartInitialisesTheSdkAndStartsInSandbox() {
        // The runner creates the application before the test, so its start-up log line and the
        // SANDBOX default already exist.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        assertTrue(logged("SdkStandIn", "initialised with key YOUR_SDK_API_KEY"));
        assertEquals(PaymentEnvironment.SANDBOX, app.getEnvironment());
        // The environment can be switched after start, and the getter returns the last value set.
        app.setEnvironment(PaymentEnvironment.PRODUCTION);
        assertEquals(PaymentEnvironment.PRODUCTION, app.getEnvironment());

        assertTrue(PaymentEnvironment.SANDBOX.isSandbox());
        assertFalse(PaymentEnvironment.PRODUCTION.isSandbox());
        assertEquals("http://donations.example/participate/success_mob.php", PaymentEnvironment.PRODUCTION.getSuccessUrl());
        assertEquals("https://www.payumoney.com/mobileapp/payumoney/failure.php", PaymentEnvironment.SANDBOX.getFailureUrl());
    }

    /**
     * Covers three messages: one without a notification part posts nothing; one with it posts a
     * titled, auto-cancelling notification that opens MainActivity; and one with a blank title
     * falls back to the app name and replaces the earlier notification.
     */
    @Test
    public void pushMessagePostsOneReplaceableNotificationThatOpensMainActivity() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        // The data map is empty and there is no notification part, so nothing is posted.
        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(), null));
        assertEquals(0, notifications.size());

        service.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("k", "v"),
                new RemoteMessage.Notification("Pass ready", "Collect it at gate 2")));
        Notification posted = notifications.getNotification(0);
        assertEquals("Pass ready", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Collect it at gate 2", posted.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel means a tap removes the notification as well as opening the screen.
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        service.onMessageReceived(new RemoteMessage("sender", Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification(" ", "Gates open at 7")));
        // The count stays 1, so the second notification reuses the first one's id and replaces it.
        assertEquals(1, notifications.size());
        assertEquals(service.getString(R.string.maa_shakti_garba),
                notifications.getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void tokenRefreshLogsTheInstanceToken() {
        // The service must log the same token FirebaseInstanceId returns, and that token must not
        // be empty.
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(token.length() > 0);
        assertTrue(logged("MyFirebaseIIDService", "Refreshed token: " + token));
    }

    @Test
    public void connectivityChangeReachesTheCurrentListener() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        final List<String> heard = new ArrayList<>();
        app.setConnectivityListener(connected -> heard.add("first " + connected));
        // Setting a second listener replaces the first, so only "second" entries are expected.
        app.setConnectivityListener(connected -> heard.add("second " + connected));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers broadcasts through the main looper, so idling it runs onReceive
        // before the network state changes again.
        shadowOf(getMainLooper()).idle();
        // A null active network is what ConnectivityReceiver reports as false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        assertEquals("[second true, second false]", heard.toString());
    }

    @Test
    public void helpersCheckEmailsMakeIdsAndShowErrors() {
        assertFalse(AppUtils.isValidEmail(null));
        assertFalse(AppUtils.isValidEmail(""));
        // An address without a domain part is rejected, as are null and empty input.
        assertFalse(AppUtils.isValidEmail("name@"));
        assertTrue(AppUtils.isValidEmail("name@mail.example"));
        // Exactly 40 characters, drawn only from lower-case letters and digits.
        assertTrue(AppUtils.randomAlphanumeric(40).matches("[0-9a-z]{40}"));

        // setup() takes the activity through create, start and resume, so the content frame is
        // attached and can host a snackbar.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        AppUtils.showErrorSnackbar(content, "Something went wrong");
        shadowOf(getMainLooper()).idle();
        // After the looper runs, the snackbar is the content frame's last child.
        View bar = content.getChildAt(content.getChildCount() - 1);
        assertTrue(bar instanceof Snackbar.SnackbarLayout);
        assertEquals("Something went wrong",
                ((TextView) bar.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals(activity.getResources().getColor(R.color.error),
                ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());

        // PPConfig is one shared instance, and by default wallet, saved cards and net banking are
        // all enabled.
        PPConfig config = PPConfig.getInstance();
        assertFalse(config.isDisableWallet() || config.isDisableSavedCards() || config.isDisableNetBanking());
        config.disableWallet(true);
        assertTrue(config.isDisableWallet());
        a_2 address = new a_2();
        config.setUserDetails("Asha", "Patel", address);
        // A second setUserDetails overwrites every value, nulls included, instead of merging with
        // the first.
        config.setUserDetails("Ravi", null, null);
        assertEquals("Ravi", config.getFirstName());
        assertNull(config.getLastName());
        assertNull(config.getAddress());
    }

    /**
     * Searches Robolectric's captured log for one tag and returns true on the first exact message
     * match.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
