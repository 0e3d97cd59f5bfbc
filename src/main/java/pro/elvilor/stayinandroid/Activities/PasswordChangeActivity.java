/*
 * Lets the signed-in user change their password. onCreate reads the stored login and binds the two
 * password fields, and the save button calls changePassword. That method sends the current and new
 * password with the session hash and uid. It finishes the screen on success, clears the stored
 * login when the session has expired, and otherwise shows a toast.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the password of the stored user: the current one and the new one go to changePassword.
 */
public class PasswordChangeActivity extends BaseActivity {

    /**
     * Taken from the login stored under "userInfo"; both stay null if none is stored.
     */
    private String token, uid;
    /**
     * The current password and the new one, read at the moment save is pressed.
     */
    private EditText mCurrentPassword, mNewPassword;
    private NewDoapAPI mDoapApi;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);

        // The preferences store must be initialised before getInstance is called.
        SharedPreferencesManager.init(this, true);
        LoginResponse user = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (user != null) {
            token = user.getHash();
            uid = user.getUid();
        }
        // The service is ready before any click can call changePassword.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        mCurrentPassword = findViewById(R.id.password_current);
        mNewPassword = findViewById(R.id.password_new);
        FloatingActionButton backFab = findViewById(R.id.password_fab_back);
        // Back closes the screen with a fade and sends nothing.
        backFab.setOnClickListener(view -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        // Each tap sends a new request; nothing blocks repeated taps apart from the dialog.
        findViewById(R.id.password_save_button).setOnClickListener(view -> changePassword(token, uid));
    }

    private void changePassword(String token, String uid) {
        // Shown until the response or the failure arrives.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait));
        pd.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", token);
        // The fields are sent as typed, empty values included; the server decides whether they are
        // accepted.
        params.put("password", mCurrentPassword.getText().toString());
        params.put("newpassword", mNewPassword.getText().toString());
        // The server receives the old password as "password" and the new one as "newpassword".
        Call<GeneralSuccessResponse> call = mDoapApi.changePassword(params);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                // Dismissed first, so every branch below runs with the dialog already closed.
                pd.dismiss();
                // Any HTTP code other than 200 gets the general error toast, and the body is not
                // read.
                if (response.code() != 200) {
                    Toaster.centerToaster(PasswordChangeActivity.this, "Something went wrong while changing the password, please try again");
                } else if (response.body().getResponseCode() == 200) {
                    Toaster.centerToaster(PasswordChangeActivity.this, "Password changed to the new password.");
                    // The screen closes only on success; on any error the fields keep their text
                    // for another try.
                    finish();
                } else if (response.body().getResponseCode() == 10) {
                    // responseCode 10 means the session has expired: the stored login is cleared.
                    User.logOutPrefs(PasswordChangeActivity.this);
                    Toaster.centerToaster(PasswordChangeActivity.this, "Session Expired! Please login again.");
                } else {
                    Toaster.centerToaster(PasswordChangeActivity.this, response.body().getResponseMessage());
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                // Dismissed before the toast, as in onResponse.
                pd.dismiss();
                Toaster.centerToaster(PasswordChangeActivity.this, "Request failed while changing the password, please check your internet connection and try again later");
                Log.e("Password Failed", "RequestFailed with throwable " + t);
            }
        });
    }
}
