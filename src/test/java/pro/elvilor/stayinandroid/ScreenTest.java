package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

/** Starts the backend stand-in on a free port and points the app at it through "api.url". */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected static BackendServer server;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @BeforeClass
    public static void startBackend() {
        server = new BackendServer(0, new PrintStream(console, true)).start();
        System.setProperty("api.url", server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    /** Lets the calls a screen still has in flight answer within its own test, not in the next one. */
    @After
    public void letCallsInFlightAnswer() {
        callsAnswered();
    }

    /**
     * Waits until no call is in flight and the main looper has run their callbacks. OkHttp names a
     * thread after the URL while it runs a call.
     */
    protected static void callsAnswered() {
        int[] quietChecks = {0};
        waitFor(() -> {
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            quietChecks[0] = busy ? 0 : quietChecks[0] + 1;
            return quietChecks[0] == 5;
        });
    }

    /** Runs the main looper until the condition holds, while Retrofit's calls go over the network. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A form as a logged-in screen sends it: uid and hash, then the given key, value pairs. */
    protected static Map<String, String> form(LoginResponse login, String... pairs) {
        Map<String, String> form = new HashMap<>();
        form.put("uid", login.getUid());
        form.put("hash", login.getHash());
        for (int i = 0; i < pairs.length; i += 2) form.put(pairs[i], pairs[i + 1]);
        return form;
    }

    /** Types into the latest dialog's fields (id, text pairs) and taps the view with the last id. */
    protected static Dialog fill(Object... idsAndTexts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i + 1 < idsAndTexts.length; i += 2) {
            ((TextView) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        dialog.findViewById((Integer) idsAndTexts[idsAndTexts.length - 1]).performClick();
        return dialog;
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that the activity started, set up as the system would. */
    protected static <T extends Activity> T next(Activity activity, Class<T> type) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The last code the stand-in "sent by SMS" to that phone. */
    protected static String lastCode(String phone) {
        Matcher m = Pattern.compile("SMS to " + Pattern.quote(phone) + ": code (\\d+)").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /** Registers a user through the app's API and stores its login under "userInfo", as LoginActivity does. */
    protected static LoginResponse signIn(String phone) throws IOException {
        NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
        Map<String, String> form = new HashMap<>();
        form.put("phone", phone);
        form.put("password", "secret1");
        form.put("firstname", "Ann");
        form.put("lastname", "Perera");
        form.put("email", "ann@example.com");
        form.put("country", "Sri Lanka");
        api.register(form).execute();
        form.put("business", "37");
        form.put("code", lastCode(phone));
        api.registerVerify(form).execute();
        form.put("device", "2");
        LoginResponse login = api.login(form).execute().body();
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesManager.getInstance().putValue("userInfo", login);
        return login;
    }
}
