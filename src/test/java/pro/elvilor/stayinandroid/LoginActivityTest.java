/*
 * Smoke test that LoginActivity starts with its register button visible and a forgot-password
 * control, and that the email button opens the phone-number login dialog.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pro.elvilor.stayinandroid.Activities.LoginActivity;

public class LoginActivityTest extends ScreenTest {

    @Test
    public void startsWithItsControlsAndOpensTheLoginDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_register).getVisibility());
        assertNotNull(activity.findViewById(R.id.forgot_password));
        activity.findViewById(R.id.button_email).performClick();
        // The latest dialog is the one the click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.numberEditText));
    }
}
