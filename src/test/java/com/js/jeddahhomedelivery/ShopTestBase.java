/*
 * Base for the Robolectric tests. It starts the shared in-process backend once per JVM, resets the
 * app's singletons before each test, gives each test a new customer, and offers helpers to type,
 * click, navigate and wait. Replies arrive on other threads, so the waiting helpers alternate
 * between idling the paused main looper and sleeping until a condition holds. A test that needs a
 * fixed reply calls replyToEverything, which points the app at a one-off server that stopServer
 * shuts down afterwards.
 */
package com.js.jeddahhomedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.js.jeddahhomedelivery.activity.ActivityHome;
import com.js.jeddahhomedelivery.activity.ActivityLogin;
import com.js.jeddahhomedelivery.service.RetrofitClient;
import com.js.jeddahhomedelivery.service.RetrofitInterface;
import com.js.jeddahhomedelivery.utils.MySharedPreference;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import backend.ShopBackend;
import okhttp3.OkHttpClient;

/** Runs the app under Robolectric against the backend stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class ShopTestBase {

    /**
     * Static, so one backend serves every test in the run. Its registered accounts persist from
     * test to test, which is why each test gets new credentials.
     */
    protected static ShopBackend backend;
    /** What the backend logged, such as the reset codes it would have emailed. */
    protected static final List<String> backendLog = new CopyOnWriteArrayList<>();
    private static int users;

    protected String mobile;
    protected String email;

    private HttpServer server;
    /** The one-off server answers once this is open. */
    protected CountDownLatch held = new CountDownLatch(0);

    @Before
    public void startApp() throws Exception {
        // The backend and its log handler are created only on the first test, so the handler is
        // attached once.
        if (backend == null) {
            backend = new ShopBackend(0);
            ShopBackend.LOG.addHandler(new Handler() {
                @Override public void publish(LogRecord record) { backendLog.add(record.getMessage()); }
                @Override public void flush() { }
                @Override public void close() { }
            });
        }
        // Reset on every test because replyToEverything and some failure tests overwrite this
        // property.
        System.setProperty("backend.url", backend.url());
        // As on a phone, so that Retrofit answers on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        // A new process each test: the app's singletons keep the first context they are given.
        forget(RetrofitClient.class.getDeclaredField("retrofit"));
        forget(MySharedPreference.class.getDeclaredField("mySharedPreference"));
        Robolectric.setupContentProvider(PicassoProvider.class);
        users++;
        mobile = "05000000" + users;
        email = "user" + users + "@example.com";
    }

    /** Points the app at a one-off server that gives every call the same reply. */
    protected void replyToEverything(int status, String json) throws Exception {
        // Port 0 picks any free loopback port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                // Blocks the server thread until held opens. The default latch has a count of 0,
                // so replies go out at once.
                held.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            // The content length is the byte count of the UTF-8 body, not the character count.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("backend.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        // Only tests that called replyToEverything have a server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    private static void forget(Field singleton) throws IllegalAccessException {
        // The fields are private static, so access is forced and null is passed as the target
        // object.
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    protected RetrofitInterface api() {
        // Uses the app's own client, so direct API calls go to the same URL as the screens.
        return RetrofitClient.getClient(RuntimeEnvironment.getApplication()).create(RetrofitInterface.class);
    }

    /** Registers this test's customer with the backend, password "secret". */
    protected void register() throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("name", "Sara");
        form.put("mobile", mobile);
        form.put("password", "secret");
        form.put("email", email);
        form.put("city", "Jeddah");
        // The 200 check means a duplicate registration fails the test at once.
        assertEquals(200, api().register(form).execute().code());
    }

    /** The status of a login with this test's mobile and the given password. */
    protected int logInCode(String password) throws Exception {
        Map<String, Object> form = new HashMap<>();
        form.put("mobile", mobile);
        form.put("password", password);
        // Returns the code without asserting it, so callers can also check refusals such as 401.
        return api().login(form).execute().code();
    }

    /** Registers, logs in through the login screen and opens home. */
    protected ActivityHome logIn() throws Exception {
        register();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_password, "secret");
        click(login, R.id.btn_login);
        // Home is built from the intent that login started, so it receives whatever extras login
        // put there.
        return Robolectric.buildActivity(ActivityHome.class, startedBy(login, ActivityHome.class)).setup().get();
    }

    /** Fills the register form with this test's customer. */
    protected void fillRegisterForm(Activity register) {
        type(register, R.id.et_name, "Sara");
        type(register, R.id.et_phone_number, mobile);
        type(register, R.id.et_password, "secret");
        type(register, R.id.et_confirm_password, "secret");
        type(register, R.id.et_email, email);
        type(register, R.id.et_location, "Jeddah");
    }

    /** Runs the main looper until the condition holds, while the backend answers on its threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // There are 500 rounds, each with 10 ms of looper time and a 10 ms sleep, so the wait
        // lasts at least five seconds of wall time before failing.
        for (int i = 0; i < 500; i++) {
            // idleFor advances the paused looper's clock and runs everything posted or falling due
            // within those 10 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /** Waits until the app has no call in flight, then runs what their replies posted. */
    protected static void waitForTheCalls() {
        OkHttpClient client = (OkHttpClient) RetrofitClient.getClient(RuntimeEnvironment.getApplication()).callFactory();
        // The factory is cast to OkHttpClient so its dispatcher's running-call count can be read.
        // When that count reaches zero, idle() runs the callbacks the replies posted.
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that a later one replaced does
        // not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity that the given one started, waiting for it. */
    protected static Intent startedBy(Activity activity, Class<? extends Activity> expected) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns. The assignment inside the lambda
        // keeps it for the class check and the return, and repeated calls take successive starts.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick returns true only when a listener ran, so a view with no handler fails
        // here. The idle then runs whatever the click posted.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MySharedPreference prefs() {
        return MySharedPreference.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Taps a bottom-navigation item. */
    protected static void tab(ActivityHome home, int item) {
        // Selecting by id fires the same listener as a tap.
        home.<BottomNavigationView>findViewById(R.id.nav_view).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void go(ActivityHome home, int destination, Bundle args) {
        Navigation.findNavController(home, R.id.nav_host_fragment).navigate(destination, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Bundle shop(String id) {
        Bundle args = new Bundle();
        args.putString("category", "Groceries");
        args.putString("shop_id", id);
        args.putString("shop", "Al Noor Market");
        return args;
    }

    protected static Fragment screen(ActivityHome home) {
        // The current destination is the primary navigation fragment of the nav host's child
        // manager.
        return home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Waits for the list to show the given number of rows, then returns row i's view. */
    protected static View row(View screen, int count, int i) {
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        // Waits for both the adapter count and the laid-out child count to match, so the requested
        // row exists and is bound.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list.getChildAt(i);
    }

    protected static String error(Activity activity, int id) {
        CharSequence error = ((TextView) activity.findViewById(id)).getError();
        // Returns null when the field shows no error.
        return error == null ? null : error.toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
