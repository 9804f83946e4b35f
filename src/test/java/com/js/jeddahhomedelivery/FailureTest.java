/*
 * Robolectric tests of how the app behaves when calls fail or replies are unusual: no network, a
 * closed port, an error reply without a message, replies that arrive after the screens are
 * destroyed, and a 422 reply listing a reason per field. The failure tests end by waiting for the
 * progress dialog to close, which checks that each of those failure paths dismisses it. The last
 * two tests drive the sub-category adapter and the snackbar helper directly, with the language
 * activity serving only as a context.
 */
package com.js.jeddahhomedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.js.jeddahhomedelivery.activity.ActivityHome;
import com.js.jeddahhomedelivery.activity.ActivityLanguage;
import com.js.jeddahhomedelivery.activity.ActivityLogin;
import com.js.jeddahhomedelivery.activity.ActivityRegister;
import com.js.jeddahhomedelivery.adapters.ShopSubCatergoryAdapter;
import com.js.jeddahhomedelivery.model.ShopSubCategoryModel;
import com.js.jeddahhomedelivery.service.CommonServerActions;
import com.js.jeddahhomedelivery.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

public class FailureTest extends ShopTestBase {

    /**
     * Submits the login form with a number that is never registered. Which reply comes back
     * depends on the server the test has pointed the app at.
     */
    private static ActivityLogin tryToLogIn() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        type(login, R.id.et_phone_number, "0500000000");
        type(login, R.id.et_password, "secret");
        click(login, R.id.btn_login);
        return login;
    }

    private static void waitForTheProgressToClose() {
        // The latest dialog is the login progress dialog; waiting for it to hide shows that the
        // failure path closed it.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineShowsNoConnectionAndClosesTheProgress() {
        // Any activity gives access to the connectivity service. Clearing its active network makes
        // NetworkUtil.isOnline return false, because it needs a non-null, connected NetworkInfo.
        ConnectivityManager connectivity = (ConnectivityManager) Robolectric.setupActivity(ActivityLanguage.class)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tryToLogIn();
        waitForToast("No internet Connection");
        waitForTheProgressToClose();
    }

    @Test
    public void anUnreachableServerShowsTheGeneralMessageAndATimeoutItsOwn() throws Exception {
        // Binding to port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the app's connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("backend.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        ActivityLogin login = tryToLogIn();
        waitForToast("Something went wrong please try again later");
        waitForTheProgressToClose();

        // A timeout is passed straight to the failure handler instead of waiting for a stalled
        // server. The handler copes with the null call on this path.
        new CommonServerActions(login).onRequestFailedRetrofit(null, new SocketTimeoutException());
        assertEquals("Connection is too slow", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anErrorReplyWithoutAMessageShowsNothingAndClosesTheProgress() throws Exception {
        // A 500 reply whose object has no message key leaves nothing to toast.
        replyToEverything(500, "{}");
        ActivityLogin login = tryToLogIn();
        waitForTheProgressToClose();
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void repliesThatComeAfterTheScreensAreGoneShowNothing() throws Exception {
        // The latch holds back the one-off server's replies until every screen below has been
        // destroyed.
        held = new CountDownLatch(1);
        replyToEverything(500, "{\"message\":\"Try later\"}");
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class).setup();
        ActivityHome home = controller.get();
        // Each screen opened here starts its own request, so several calls are in flight when the
        // activity is destroyed.
        tab(home, R.id.navigation_orders);
        go(home, R.id.shopCategoryFragment, shop("1"));
        go(home, R.id.shopSubCategoryFragment, shop("1"));
        // The activity is destroyed before the latch opens, so every reply arrives for a screen
        // that no longer exists.
        controller.pause().stop().destroy();
        held.countDown();
        // Runs the callbacks that the late replies posted. No toast afterwards shows that they
        // ignored the gone screens.
        waitForTheCalls();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void registerPutsEachReasonOnItsFieldAndToastsAnUnknownOne() throws Exception {
        // Builds a reply of the form {"reason":[{"param":"name","msg":"bad name"},...]}. Captcha
        // has no field on the form, so its message is expected as a toast.
        StringBuilder reasons = new StringBuilder("{\"reason\":[");
        for (String param : new String[]{"name", "mobile", "password", "email", "city", "captcha"}) {
            reasons.append("{\"param\":\"").append(param).append("\",\"msg\":\"bad ").append(param).append("\"},");
        }
        // deleteCharAt drops the trailing comma left by the loop before the array is closed.
        replyToEverything(422, reasons.deleteCharAt(reasons.length() - 1) + "]}");
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        fillRegisterForm(register);
        click(register, R.id.btn_register);
        waitForToast("bad captcha");
        // The two arrays pair up by index: mobile lands on et_phone_number and city on
        // et_location.
        int[] fields = {R.id.et_name, R.id.et_phone_number, R.id.et_password, R.id.et_email, R.id.et_location};
        String[] params = {"name", "mobile", "password", "email", "city"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals("bad " + params[i], error(register, fields[i]));
        }
    }

    @Test
    public void subCategoryRowsShowTitlesAndReportTaps() {
        Activity activity = Robolectric.setupActivity(ActivityLanguage.class);
        // The second row has an empty title, to check that a blank row still binds and takes taps.
        ArrayList<ShopSubCategoryModel> rows = new Gson().fromJson("[{\"title\":\"Fruit\"},{\"title\":\"\"}]",
                new TypeToken<ArrayList<ShopSubCategoryModel>>() { }.getType());
        // A one-element array lets the lambda record the tapped position; -1 means no tap yet.
        int[] tapped = {-1};
        ShopSubCatergoryAdapter adapter = new ShopSubCatergoryAdapter(rows, activity, (view, position) -> tapped[0] = position);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The RecyclerView creates no rows until it is measured and laid out, so a fixed 720 by
        // 1280 size is forced here.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int position = 0; position < 2; position++) {
            TextView title = list.getChildAt(position).findViewById(R.id.item_button);
            assertEquals(position == 0 ? "Fruit" : "", title.getText().toString());
            title.performClick();
            assertEquals(position, tapped[0]);
        }
    }

    @Test
    public void theSnackbarShowsItsText() {
        Activity activity = Robolectric.setupActivity(ActivityLanguage.class);
        View content = activity.findViewById(android.R.id.content);
        CommonUtils.creteSnakebar(activity, content, "Saved");
        // The snackbar is shown through the main looper, so the looper must be idled before its
        // text view exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView shown = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Saved", shown.getText().toString());
    }
}
