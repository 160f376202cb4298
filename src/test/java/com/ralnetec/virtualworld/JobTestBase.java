package com.ralnetec.virtualworld;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.UserSigned;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the backend replacement once per test JVM, accounts made through the app's own
 * connect classes, and the main looper idled while the app's worker threads wait for answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    static {
        if (System.getProperty("virtualworld.server") == null) {
            System.setProperty("virtualworld.server", "http://127.0.0.1:" + Backend.start(0).port() + "/");
        }
    }

    /** A device with its storage card in. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh account name that the rules of sign-up accept. */
    protected static String newName() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 9);
    }

    /** Signs a new account up on the backend; returns its account name (password "secret1"). */
    protected static String signUp(String gender) throws Exception {
        String account = newName();
        JSONObject answer = User.signUp(context(), account, "secret1", "Name " + account, "", "", "10.0", "20.0",
                account + "@mail.test", gender, "1", "2", "1990", "EN", "Street 1");
        if (answer == null || !"1".equals(answer.getString(KEY.tagQueryResult))) fail("sign-up refused: " + answer);
        return account;
    }

    /** Stores the account as the welcome screen does after a sign-in; returns the user id. */
    protected static String signIn(String account) throws Exception {
        JSONObject answer = User.signIn(account, "secret1", "10.0", "20.0", "gcm-" + account);
        JSONObject user = answer.getJSONObject(KEY.user);
        UserSigned.vSaveUserInfo(context(), user.getString(KEY.userId), account, "secret1",
                user.getString(KEY.userName), user.getString(KEY.userCover), user.getString(KEY.userAvatar),
                user.getString(KEY.userGCMId), user.getString(KEY.userEmail), user.getString(KEY.userGender),
                user.getString(KEY.userBirthdayDate), user.getString(KEY.userBirthdayMonth),
                user.getString(KEY.userBirthdayYear), user.getString(KEY.userLanguage), user.getString(KEY.userAddress));
        UserSigned.vSaveUserLatLon(context(), "10.0", "20.0");
        return user.getString(KEY.userId);
    }

    protected static <T extends Activity> T start(Class<T> activity) {
        T started = Robolectric.buildActivity(activity).setup().get();
        idle();
        return started;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what the main looper holds, and what falls due within the given time. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while worker threads talk to the backend. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** A request to one API held on the app's worker thread, as a slow network would hold it. */
    protected static final class Held {
        final CountDownLatch arrived = new CountDownLatch(1), released = new CountDownLatch(1);
        volatile Thread worker;

        /** Waits, the main looper running, until the app has sent the request. */
        void arrived() throws Exception {
            waitUntil("request sent", () -> arrived.getCount() == 0);
        }

        /** Lets the request go on, then waits until the app's worker thread has handed its answer over. */
        void release() throws Exception {
            released.countDown();
            worker.join(10000);
        }
    }

    /** A proxy on a port that nothing listens on: a request through it finds no server. */
    static Proxy nowhere() {
        try (ServerSocket closed = new ServerSocket(0)) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed.getLocalPort()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next request to api waits until the returned hold is released; with fail it then finds no server. */
    protected static Held holdNext(final String api, final boolean fail) {
        final Held held = new Held();
        final ProxySelector before = ProxySelector.getDefault();
        final AtomicBoolean taken = new AtomicBoolean();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!uri.toString().equals(api) || !taken.compareAndSet(false, true)) return before.select(uri);
                ProxySelector.setDefault(before);
                held.worker = Thread.currentThread();
                held.arrived.countDown();
                try {
                    held.released.await(30, TimeUnit.SECONDS); // a test that failed first holds nothing for long
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return fail ? Collections.singletonList(nowhere()) : before.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        return held;
    }

    /** The next request to api finds no server (the app gets no answer); later ones get through. */
    protected static void failNext(String api) {
        holdNext(api, true).released.countDown();
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }
}
