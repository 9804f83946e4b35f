/*
 * Robolectric tests of the account screens, driven through their views against the local backend:
 * choosing a language, registering, logging in, and password recovery in three steps (email,
 * emailed code, new password). Each test uses the new mobile and email that ShopTestBase assigns
 * it, so a registration in one test never collides with another's. Server replies are awaited with
 * the waitFor helpers. Local form checks are asserted right after the click, because their errors
 * show at once.
 */
package com.js.jeddahhomedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.js.jeddahhomedelivery.activity.ActivityForgotPassCode;
import com.js.jeddahhomedelivery.activity.ActivityHome;
import com.js.jeddahhomedelivery.activity.ActivityLanguage;
import com.js.jeddahhomedelivery.activity.ActivityLogin;
import com.js.jeddahhomedelivery.activity.ActivityNewPassForgot;
import com.js.jeddahhomedelivery.activity.ActivityRegister;
import com.js.jeddahhomedelivery.activity.ForgotPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends ShopTestBase {

    @Test
    public void eitherLanguageButtonOpensLoginAsTheOnlyScreen() {
        // A new language activity is built for each button, because the first click finishes the
        // one it was made on.
        for (int button : new int[]{R.id.btn_english, R.id.btn_arabic}) {
            ActivityLanguage language = Robolectric.buildActivity(ActivityLanguage.class).setup().get();
            click(language, button);
            Intent intent = startedBy(language, ActivityLogin.class);
            // Together the two flags clear the back stack, so pressing back on login cannot return
            // to the language screen.
            int clear = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
            // Masking with the pair ignores any other flags the activity adds.
            assertEquals(clear, intent.getFlags() & clear);
            assertTrue(language.isFinishing());
        }
    }

    @Test
    public void registerStoresTheAccessKeyAndOpensLogin() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        fillRegisterForm(register);
        click(register, R.id.btn_register);
        startedBy(register, ActivityLogin.class);
        // Registering stores an access key but leaves is_login false; the session is marked only
        // by a later login.
        assertFalse(prefs().getString("access_key").isEmpty());
        assertFalse(prefs().getBoolean("is_login"));
        waitForToast("Registered successfully");
    }

    @Test
    public void registerShowsTheServersFieldErrorsOnTheirFields() throws Exception {
        // Signs this customer up through the API first, so the form submission that follows is a
        // duplicate.
        register();
        ActivityRegister again = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        fillRegisterForm(again);
        click(again, R.id.btn_register);
        // The reply is asynchronous, so the test waits until the email field gets its error before
        // reading the others.
        waitFor(() -> error(again, R.id.et_email) != null);
        assertEquals("This mobile number is already registered", error(again, R.id.et_phone_number));
        assertEquals("This email is already registered", error(again, R.id.et_email));
        // Only fields named in the server's reasons get an error, so the name field stays clear.
        assertNull(error(again, R.id.et_name));
    }

    @Test
    public void registerRulesCatchABadEmailAndADifferentConfirmation() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        fillRegisterForm(register);
        // Three local faults at once: "secrets" differs from "secret", the email has no @, and the
        // location is empty. All three errors show together, so validation does not stop at the
        // first failure.
        type(register, R.id.et_confirm_password, "secrets");
        type(register, R.id.et_email, "sara.example.com");
        type(register, R.id.et_location, "");
        click(register, R.id.btn_register);
        assertEquals(register.getString(R.string.err_password_match), error(register, R.id.et_confirm_password));
        assertEquals(register.getString(R.string.err_email_wrong), error(register, R.id.et_email));
        assertEquals(register.getString(R.string.err_location_empty), error(register, R.id.et_location));
        // With the form invalid, no screen is started.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void loginStoresTheSessionOpensHomeAndTheSessionSkipsLoginNextTime() throws Exception {
        logIn();
        assertTrue(prefs().getBoolean("is_login"));
        assertTrue(prefs().getModel("user_profile").contains(email));
        ActivityLogin next = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        startedBy(next, ActivityHome.class);
        assertTrue(next.isFinishing());
    }

    @Test
    public void loginRefusesBlankFieldsAndAWrongPassword() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // Spaces alone count as blank. The password field is left untouched and empty, so both
        // errors appear.
        type(login, R.id.et_phone_number, "   ");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.err_tel_empty), error(login, R.id.et_phone_number));
        assertEquals(login.getString(R.string.err_password_empty), error(login, R.id.et_password));
        // The blank-field errors show without any toast.
        assertNull(ShadowToast.getLatestToast());

        // The screen reads its fields at click time, so registering after it was built still lets
        // this login reach the backend.
        register();
        type(login, R.id.et_phone_number, mobile);
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("Wrong mobile number or password");
        assertFalse(prefs().getBoolean("is_login"));
    }

    @Test
    public void loginLinksOpenRegisterAndForgotPassword() {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        click(login, R.id.btn_register);
        startedBy(login, ActivityRegister.class);
        click(login, R.id.tv_forgot_password);
        startedBy(login, ForgotPassword.class);
    }

    @Test
    public void passwordRecoveryWithTheEmailedCodeSetsANewPassword() throws Exception {
        register();
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.et_email, email);
        click(forgot, R.id.btn_verify);
        Intent toCode = startedBy(forgot, ActivityForgotPassCode.class);
        assertEquals(email, toCode.getStringExtra("email_address"));
        // The backend's most recent log line ends with the four-character reset code, so the code
        // is cut from its tail.
        String sent = backendLog.get(backendLog.size() - 1);
        String code = sent.substring(sent.length() - 4);

        // The intent from the previous screen is passed on, so the code screen gets the
        // email_address extra it displays.
        ActivityForgotPassCode codeScreen = Robolectric.buildActivity(ActivityForgotPassCode.class, toCode).setup().get();
        assertTrue(text(codeScreen.findViewById(android.R.id.content), R.id.tv_email).contains(email));
        // Only three of the four characters: the screen refuses this with a toast.
        type(codeScreen, R.id.pinView, code.substring(0, 3));
        click(codeScreen, R.id.btn_confirm);
        assertEquals("Please enter valid code", ShadowToast.getTextOfLatestToast());
        type(codeScreen, R.id.pinView, code);
        click(codeScreen, R.id.btn_confirm);
        Intent toNew = startedBy(codeScreen, ActivityNewPassForgot.class);

        ActivityNewPassForgot newPass = Robolectric.buildActivity(ActivityNewPassForgot.class, toNew).setup().get();
        type(newPass, R.id.et_password, "fresh");
        type(newPass, R.id.et_confirm_password, "fresh");
        click(newPass, R.id.btn_confirm);
        startedBy(newPass, ActivityLogin.class);

        // The new password is checked through the API rather than the login screen.
        assertEquals(200, logInCode("fresh"));
    }

    @Test
    public void forgotPasswordRefusesABadEmailAndShowsTheServersMessage() {
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        // "nobody" fails the local email format check, so no request is made.
        type(forgot, R.id.et_email, "nobody");
        click(forgot, R.id.btn_verify);
        assertEquals(forgot.getString(R.string.err_email_valid), error(forgot, R.id.et_email));
        // A well-formed address reaches the server, which has no account for it and answers with
        // its own message.
        type(forgot, R.id.et_email, "nobody@example.com");
        click(forgot, R.id.btn_verify);
        waitForToast("No account has this email");
        // A failed lookup opens no code screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }
}
