/*
 * Robolectric tests of LoginActivity's login, registration, verification and password reset
 * dialogs against the backend, each using its own phone number. A test signs in through the helper
 * to create the account, then clears the stored userInfo so LoginActivity shows its dialogs
 * instead of going straight home. Forms are filled with fill, which takes view ids and texts in
 * pairs and ends with the id to click. Outcomes are read from the latest toast, from the stored
 * userInfo and from the activity that is started.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pro.elvilor.stayinandroid.Activities.HomeActivity;
import pro.elvilor.stayinandroid.Activities.LoginActivity;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Utils.User;

public class LoginJobsTest extends ScreenTest {

    /**
     * Builds LoginActivity through the full setup lifecycle.
     */
    private static LoginActivity start() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * The logged-in user as stored in preferences, or null when nobody is stored.
     */
    private static LoginResponse stored() {
        return SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
    }

    /**
     * Waits until the latest toast shows exactly this text.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Opens the login dialog and submits the number and password.
     */
    private static void logIn(LoginActivity activity, String number, String password) {
        activity.findViewById(R.id.button_email).performClick();
        fill(R.id.numberEditText, number, R.id.loginPasswordEditText, password, R.id.nextTextView);
    }

    /**
     * A successful login first stores the user, then starts HomeActivity.
     */
    private static void opensHome(LoginActivity activity) {
        waitFor(() -> stored() != null);
        next(activity, HomeActivity.class);
    }

    @Test
    public void logsInWithTheSriLankaCodeAndOpensHome() throws Exception {
        String uid = signIn("+9477100001").getUid();
        // Clears the stored user so the activity does not skip its login screen.
        SharedPreferencesManager.getInstance().putValue("userInfo", null);
        LoginActivity activity = start();
        activity.findViewById(R.id.button_email).performClick();
        CountryCodePicker ccp = ShadowDialog.getLatestDialog().findViewById(R.id.ccp2);
        // The picker defaults to +94, so the number is typed without its country code.
        assertEquals("+94", ccp.getSelectedCountryCodeWithPlus());
        // "77100001" plus the +94 code gives the number signed in above.
        fill(R.id.numberEditText, "77100001", R.id.loginPasswordEditText, "secret1", R.id.nextTextView);
        opensHome(activity);
        assertEquals(uid, stored().getUid());
    }

    @Test
    public void loginRefusesAnEmptyOrWrongPassword() throws Exception {
        signIn("+9477100002");
        SharedPreferencesManager.getInstance().putValue("userInfo", null);
        LoginActivity activity = start();
        // An empty password is refused before any request; a wrong one is refused by the server.
        logIn(activity, "77100002", "");
        toast("Please enter an Email and a password to proceed");
        logIn(activity, "77100002", "wrong");
        toast("Wrong phone number or password");
        // Neither attempt stored a user or opened another screen.
        assertNull(stored());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void registersVerifiesAndThenLogsIn() {
        LoginActivity activity = start();
        activity.findViewById(R.id.button_register).performClick();
        Dialog register = ShadowDialog.getLatestDialog();
        // The terms box is ticked before submitting, or registration is refused.
        register.findViewById(R.id.terms_check).performClick();
        fill(R.id.registerNumberEditText, "77100003", R.id.registerPasswordEditText, "pass1",
                R.id.registerFirstNameEditText, "Nimal", R.id.registerLastNameEditText, "Silva",
                R.id.registerEmailEditText, "nimal@example.com", R.id.registerNextTextView);
        // The verification dialog replaces the register dialog once the server has sent a code.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verificationEditText) != null);
        // Enters the last code sent to this number.
        fill(R.id.verificationEditText, lastCode("+9477100003"), R.id.verifyTextView);
        toast("Successfully Registered, Please login to continue!");
        // After a successful registration the login dialog is already showing, so the login button
        // is not clicked again.
        fill(R.id.numberEditText, "77100003", R.id.loginPasswordEditText, "pass1", R.id.nextTextView);
        opensHome(activity);
        assertEquals("Nimal", stored().getFirstname());
    }

    @Test
    public void registrationNeedsTheTermsAndTheRightCode() {
        LoginActivity activity = start();
        activity.findViewById(R.id.button_register).performClick();
        Object[] form = {R.id.registerNumberEditText, "77100004", R.id.registerPasswordEditText, "pass1",
                R.id.registerFirstNameEditText, "Nimal", R.id.registerLastNameEditText, "Silva", R.id.registerNextTextView};
        // The same form is submitted twice, first without the terms and then with them.
        Dialog register = fill(form);
        toast("You need to accept our terms of use & privacy policy to register.");
        register.findViewById(R.id.terms_check).performClick();
        fill(form);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.verificationEditText) != null);
        // A wrong code leaves the account unusable, as the failed login below shows.
        fill(R.id.verificationEditText, "0000", R.id.verifyTextView);
        toast("Wrong verification code");
        logIn(activity, "77100004", "pass1");
        toast("Wrong phone number or password");
    }

    @Test
    public void resetPasswordLetsOnlyTheNewOneLogIn() throws Exception {
        signIn("+9477100005");
        SharedPreferencesManager.getInstance().putValue("userInfo", null);
        LoginActivity activity = start();
        activity.findViewById(R.id.forgot_password).performClick();
        // The number is typed with a leading 0, still for the account registered as +9477100005.
        fill(R.id.forgotPasswordPhoneText, "077100005", R.id.nextTextView);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.codeVerifyText) != null);
        // The code sent for the reset and the new password go in one form.
        fill(R.id.codeVerifyText, lastCode("+9477100005"), R.id.codeVerifyPasswordEditText, "fresh2", R.id.nextTextView);
        toast("Password changed to the new password.");
        // After the reset the old password fails and only the new one logs in.
        logIn(activity, "77100005", "secret1");
        toast("Wrong phone number or password");
        logIn(activity, "77100005", "fresh2");
        opensHome(activity);
    }

    @Test
    public void storedLoginGoesStraightHomeAndLogOutReturnsToLogin() throws Exception {
        signIn("+9477100006");
        LoginActivity activity = start();
        // With a stored user, LoginActivity goes straight to HomeActivity.
        HomeActivity homeActivity = next(activity, HomeActivity.class);
        User.logOutPrefs(homeActivity);
        assertNull(stored());
        Intent login = shadowOf(homeActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Both flags must be set; masking with them ignores any other flags on the intent.
        int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(task, login.getFlags() & task);
        // The login screen built from that intent still shows its country code picker.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        again.findViewById(R.id.button_email).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ccp2));
    }
}
