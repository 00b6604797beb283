/*
 * Shared test helpers around one ConferenceServer on a loopback port for the whole JVM. server()
 * starts it and points both Retrofit bases at it through system properties, so it must run before
 * the app first builds its services. signIn makes the account the other helpers act on through
 * UserInfo. waitFor lets background Rx work finish while it runs the main looper, and the dialog,
 * activity and list helpers drive Robolectric views as a user would.
 */
package com.brivanix.android;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivanix.android.beans.BlnUserBean;
import com.brivanix.android.beans.SmsSendBody;
import com.brivanix.android.beans.SmsVerifyBody;
import com.brivanix.android.beans.WxUserBean;
import com.brivanix.android.model.BlnAgent;
import com.brivanix.android.model.UserInfo;
import com.brivanix.android.model.httpagent.BlnService;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stub.ConferenceServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: the stand-ins of stubs/ on a free loopback port, with both services pointed at
 * them, and a wait that runs the main looper while the app's requests go on in the background.
 */
public final class Stubs {

    /**
     * Static, so every test in the JVM shares one server and the state it keeps, such as accounts
     * and verified phones.
     */
    private static ConferenceServer server;
    private static int users;

    public static ConferenceServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port and getPort gives the one chosen; for
            // example, port 53012 gives a base ending in :53012/, and the WeChat base is that base
            // plus sns/.
            server = ConferenceServer.start(0, new File("stubs/data"));
            String base = "http://127.0.0.1:" + server.getPort() + "/";
            System.setProperty("bln.base.url", base);
            System.setProperty("wx.base.url", base + "sns/");
        }
        return server;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10-second deadline. The condition is tested first, so a condition that already holds
        // returns with no idling.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks posted to the main looper, then sleeps 20 ms so that background
            // threads can go on.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A new conference account, made as WXEntryActivity makes it, and stored as signed in. */
    public static BlnUserBean signIn() throws Exception {
        return signIn(System.getProperty("bln.base.url") + "images/avatar.png");
    }

    /** The same, with this WeChat photo: "" for a user who has none. */
    public static BlnUserBean signIn(String photo) throws Exception {
        // Each call raises the counter, so openid and unionid test-1, test-2 and onward are new,
        // and the server makes a new account.
        users++;
        // Gson parses this lenient, single-quoted JSON. The photo goes in unescaped, so it must
        // contain no quote.
        WxUserBean wxUser = new Gson().fromJson("{openid:'test-" + users + "',unionid:'test-" + users
                + "',nickname:'用户" + users + "',headimgurl:'" + photo + "'}", WxUserBean.class);
        // Blocks the test thread until the server answers, then stores the account as the
        // signed-in one.
        BlnUserBean user = service().getUserInfo(wxUser).toBlocking().first();
        UserInfo.putUserInfo(user);
        return user;
    }

    /** Verifies the signed-in account's phone with the code the SMS gateway sent. */
    public static String verifyPhone(String phone) throws Exception {
        service().sendSmsCode(new SmsSendBody(phone, UserInfo.getAccountId())).toBlocking().first();
        String message = service().verifySmsCode(new SmsVerifyBody(phone, server().smsCode(phone),
                UserInfo.getAccountId())).toBlocking().first().getMessage();
        // Set locally whatever the message says; callers check the returned message when the
        // outcome matters.
        UserInfo.putPhoneChecked(true);
        return message;
    }

    public static String smsCodeOf(String phone) {
        // Reads the field directly, so server() must have been called first; tests poll this until
        // it is not null.
        return server.smsCode(phone);
    }

    /** The door scanner checks the account's ticket in. */
    public static void scanTicket(int accountId) throws Exception {
        // Posts an empty body straight to the server with its own client, outside the app, and
        // requires HTTP 200.
        assertEquals(200, new OkHttpClient().newCall(new Request.Builder()
                .url(System.getProperty("bln.base.url") + "door/checkin?accountId=" + accountId)
                .post(RequestBody.create(null, new byte[0])).build()).execute().code());
    }

    /** Waits for a dialog with this message and presses its button of that text. */
    public static void answerDialog(String message, String button) throws InterruptedException {
        // Matches only the latest dialog, and only once it is showing and its message text equals
        // the one given.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(button, positive.getText().toString());
        // Idling after the click runs what the click posted.
        positive.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the activity that this one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Throws if nothing was started, and fails the assertion if another activity was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Binds a new row of the list to the item with a photo, then again, and reuses it for the one
     * without before either download ends: the row must show no avatar, even once both have ended.
     * Downloads wait in a list, to be finished in the order that this chooses; the caller resets
     * RxJavaHooks.
     */
    public static void assertReusedRowShowsNoEarlierAvatar(RecyclerView list, int itemViewType,
                                                           int withPhoto, int withoutPhoto) throws InterruptedException {
        List<Runnable> downloads = new ArrayList<>();
        // From here on, every task sent to Schedulers.io() is queued in this list instead of run,
        // until the test runs it by hand.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.from(downloads::add));
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, itemViewType);
        ImageView avatar = (ImageView) row.itemView.findViewById(R.id.headImg);
        adapter.onBindViewHolder(row, withPhoto);
        downloads.get(0).run();
        waitFor(() -> avatar.getDrawable() != null);

        // A reload binds the row again, then it is reused for the item without a photo.
        downloads.clear();
        // These two binds must queue two downloads, or get(1) below fails.
        adapter.onBindViewHolder(row, withPhoto);
        adapter.onBindViewHolder(row, withoutPhoto);
        assertNull(avatar.getDrawable());
        // The later task runs first and the task for the photo item runs second, so the stale
        // download finishes last.
        downloads.get(1).run();
        downloads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(avatar.getDrawable());
    }

    private static BlnService service() throws Exception {
        // Started first so that the bases point at the server before BlnAgent builds its service.
        server();
        return BlnAgent.getInstance().getBlnService();
    }
}
