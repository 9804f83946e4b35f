/*
 * Tests of the profile screen inside home: it shows the stored profile, validates edits and saves
 * them back under user_profile, and copes with no stored profile. They also cover the
 * change-password screen, which checks the confirmation and then the old password before returning
 * to the profile.
 */
package com.js.jeddahhomedelivery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.js.jeddahhomedelivery.activity.ActivityHome;
import com.js.jeddahhomedelivery.fragment.ChangePasswordFragment;
import com.js.jeddahhomedelivery.fragment.MyProfileFragment;

import org.junit.Test;

public class ProfileTest extends ShopTestBase {

    /**
     * Logs in, switches to the profile tab and asserts that the profile screen is what opened.
     */
    private ActivityHome openProfile() throws Exception {
        ActivityHome home = logIn();
        tab(home, R.id.myProfileFragment);
        assertTrue(screen(home) instanceof MyProfileFragment);
        return home;
    }

    @Test
    public void profileShowsTheStoredProfileAndSavesTheChanges() throws Exception {
        ActivityHome home = openProfile();
        View form = screen(home).getView();
        // These values come from the profile stored at login, which matches what register() sent.
        assertEquals("Sara", text(form, R.id.et_name));
        assertEquals(mobile, text(form, R.id.et_phone_number));
        assertEquals("Jeddah", text(form, R.id.et_location));

        // A single space counts as an empty name.
        type(home, R.id.et_name, " ");
        click(home, R.id.btn_update);
        assertEquals(home.getString(R.string.err_name_empty), error(home, R.id.et_name));

        type(home, R.id.et_name, "Sara Ali");
        type(home, R.id.et_location, "Makkah");
        click(home, R.id.btn_update);
        waitForToast("Profile updated");
        JsonObject stored = JsonParser.parseString(prefs().getModel("user_profile")).getAsJsonObject();
        assertEquals("Sara Ali", stored.get("name").getAsString());
        assertEquals("Makkah", stored.get("city").getAsString());
        // The email was not edited, so saving keeps its stored value alongside the changed fields.
        assertEquals(email, stored.get("email").getAsString());
    }

    @Test
    public void aProfileSavedWithNoneStoredIsStored() throws Exception {
        ActivityHome home = logIn();
        // Replaces the stored profile before the tab opens, so the form starts without one and all
        // four fields are typed by hand.
        prefs().saveString("user_profile", "");
        tab(home, R.id.myProfileFragment);
        type(home, R.id.et_name, "Sara");
        type(home, R.id.et_phone_number, mobile);
        type(home, R.id.et_email, email);
        type(home, R.id.et_location, "Jeddah");
        click(home, R.id.btn_update);
        waitForToast("Profile updated");
        assertEquals("Sara", JsonParser.parseString(prefs().getModel("user_profile")).getAsJsonObject().get("name").getAsString());
    }

    @Test
    public void changePasswordChecksTheFieldsAndTheOldPasswordThenGoesBack() throws Exception {
        ActivityHome home = openProfile();
        click(home, R.id.tv_change_password);
        assertTrue(screen(home) instanceof ChangePasswordFragment);

        type(home, R.id.et_old_password, "secret");
        type(home, R.id.et_password, "fresh");
        // "frash" does not match "fresh", so the confirmation check fails locally.
        type(home, R.id.et_confirm_password, "frash");
        click(home, R.id.btn_confirm);
        assertEquals(home.getString(R.string.err_cpassword_match), error(home, R.id.et_confirm_password));

        // The confirmation now matches but the old password is wrong, so the server refuses and
        // the screen stays.
        type(home, R.id.et_old_password, "wrong");
        type(home, R.id.et_confirm_password, "fresh");
        click(home, R.id.btn_confirm);
        waitForToast("The old password is wrong");
        assertTrue(screen(home) instanceof ChangePasswordFragment);

        type(home, R.id.et_old_password, "secret");
        click(home, R.id.btn_confirm);
        waitForToast("Password changed");
        // On success the screen goes back to the profile.
        assertTrue(screen(home) instanceof MyProfileFragment);
        // The API confirms the change: the new password logs in and the old one gets 401.
        assertEquals(200, logInCode("fresh"));
        assertEquals(401, logInCode("secret"));
    }
}
