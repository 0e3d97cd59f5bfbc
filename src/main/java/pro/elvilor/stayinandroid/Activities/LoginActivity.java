/*
 * Runs the sign-in screen. A stored login sends the user straight to HomeActivity; otherwise
 * buttons open bottom-sheet dialogs for phone-and-password login, registration and password reset.
 * Each dialog builds a phone string from a country code picker plus the typed number and hands it
 * to a request method. That method posts a string map through the Retrofit service and shows a
 * progress dialog until the callback runs. Successes chain onward: register leads to a code dialog
 * and then to login, and a reset-code request leads to a dialog taking the code and a new
 * password. A successful login is stored under "userInfo", then the Firebase token is registered
 * before HomeActivity opens, or HomeActivity opens directly when no token exists.
 */
package pro.elvilor.stayinandroid.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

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
 * Keeps dialogs, pickers and flags in fields so that the anonymous click listeners and Retrofit
 * callbacks, which run after the launching method has returned, can read and update them.
 */
public class LoginActivity extends BaseActivity {

    private final String url = "http://app.example";
    /**
     * Replaced on every launchLoginDialog call; showEmailPasswordDialog and the cancel listener
     * read it when they run, so they act on the most recently built login dialog.
     */
    private Dialog loginDialog;
    /**
     * Set only in the else-branch of onCreate and passed to Toaster and User by listeners and
     * callbacks; when a stored login skips that branch no button gets a listener, so no dialog
     * that would read it is ever opened.
     */
    private Activity mActivityContext;
    FloatingActionButton businessLoginButton;
    /**
     * ccp belongs to the register dialog, ccp2 to the login dialog and ccp3 to the forgot-password
     * dialog; each is replaced whenever its dialog is rebuilt.
     */
    CountryCodePicker ccp, ccp2, ccp3;
    /**
     * Sent as the country for register, verify and reset requests; the only assignments give it
     * this same value, so the country pickers never change it.
     */
    private String countryString = "Sri Lanka";

    ImageView termsButtons;
    private LinearLayout mStartingLinearLayout, mPhoneNumberLinearLayout;
    private TextView skipLogin;
    /**
     * Created only when no stored login exists; every request method calls it, and those methods
     * are reached only through dialogs opened from that same branch.
     */
    private NewDoapAPI mDoapApi;
    /**
     * Flipped by the terms icon in the register dialog; the register request is sent only while it
     * is true.
     */
    private boolean isTermsAccepted = false;
    /**
     * Holds the full reset phone number, picker code included, rebuilt on each Next press in the
     * forgot-password dialog.
     */
    String forgotPasswordPhoneString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Initialises the preferences library before getInstance is called on the next line;
        // saveUserInfo later writes through the same instance.
        SharedPreferencesManager.init(this, true);
        // A non-null LoginResponse, written by saveUserInfo after a successful login, means the
        // user is already signed in.
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);

        if(userInfo != null)
        {
            // The intent flags clear the task, so this screen leaves the back stack; the lines
            // after the if/else in onCreate still run before that happens.
            gotoMainActivity();
        }
        else {
            mActivityContext = LoginActivity.this;
            //Initializing the Dialogs with an onCLick listener
            Button btnLogin = findViewById(R.id.button_email);
            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchLoginDialog();
                }
            });
            Button btnRegister = findViewById(R.id.button_register);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchRegisterDialog();
                }
            });
            TextView forgotPassword = findViewById(R.id.forgot_password);
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchForgotPasswordDialog();
                }
            });
            // The only place the service is created; see the field note on mDoapApi.
            mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        }
        // Runs in both branches; LinkMovementMethod makes links inside the terms text respond to
        // taps.
        TextView termsTextView = findViewById(R.id.termsLinkTextView);
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        countryString = "Sri Lanka";
        Log.e("Login", countryString);
    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    private void launchLoginDialog() {
        // Builds a bottom-anchored dialog with a transparent window background and slide
        // animations; the register, forgot-password and reset-verify dialogs repeat the same
        // window setup.
        loginDialog = new Dialog( new ContextThemeWrapper(this, R.style.DialogSlideAnim));
        loginDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        loginDialog.getWindow().setGravity(Gravity.BOTTOM);
        loginDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loginDialog.setContentView(R.layout.login_dialog);
        // Stretches the dialog window to the full screen width while letting its height follow the
        // content.
        loginDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mPhoneNumberLinearLayout = loginDialog.findViewById(R.id.phoneNumberLinearLayout);
        // Cancel Button of Dialog
        final TextView cancelBtn = loginDialog.findViewById(R.id.cancelTextView);
        cancelBtn.setClickable(true);
        // Cancel only closes the dialog; nothing typed is kept, since the next launch inflates a
        // fresh layout.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                loginDialog.dismiss();
            }
        });

        ccp2 = loginDialog.findViewById(R.id.ccp2);
        // Preselects the picker by country name code, so the login number gets that country's
        // dialling prefix unless the user chooses another.
        ccp2.setCountryForNameCode("lk");

        // showing the Dialog
        loginDialog.show();

        // Must come after setContentView and the loginDialog assignment, because it looks up the
        // phone, password and Next views inside loginDialog.
        showEmailPasswordDialog();
    }

    /**
     * Wires the Next button of the current login dialog; it reads the loginDialog and ccp2 fields,
     * so launchLoginDialog must have assigned both first.
     */
    private void showEmailPasswordDialog()
    {
        //Phone number and password fields in the login dialog
        final TextInputEditText phoneEditText = loginDialog.findViewById(R.id.numberEditText);
        // Puts the cursor in the phone field so typing can start at once.
        phoneEditText.requestFocus();
        final TextInputEditText passwordEditText = loginDialog.findViewById(R.id.loginPasswordEditText);
        final TextView btnNext = loginDialog.findViewById(R.id.nextTextView);
        btnNext.setClickable(true);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The picker code is read at click time and joined to the typed text with nothing
                // removed. With a code of +94 and typed "0712345678" the request carries
                // "+940712345678", whereas the forgot-password flow drops one leading zero.
                String phone = ccp2.getSelectedCountryCodeWithPlus()+phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Checks the edit text's own length rather than phone, because phone always starts
                // with the picker code and so is never empty.
                if(phoneEditText.length() > 0 && password.length() > 0) {
                    // The try covers only building and enqueuing the request; server replies and
                    // network errors are handled later in requestLogin's callback.
                    try {
                        requestLogin(phone,password);
                    }
                    catch(Exception e)
                    {
                        Toaster.centerToaster(mActivityContext, "Please check your Email address and try again.");
                        e.printStackTrace();
                    }
                }
                else {
                    Toaster.centerToaster(mActivityContext, "Please enter an Email and a password to proceed");
                }
            }
        });
    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    private void launchRegisterDialog() {
        // Kept in a local, not a field; its listeners capture it directly.
        final Dialog registerDialog = new Dialog( new ContextThemeWrapper(this, R.style.DialogSlideAnim));
        registerDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        registerDialog.getWindow().setGravity(Gravity.BOTTOM);
        registerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        registerDialog.setContentView(R.layout.register_dialog);
        registerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //Personal Details fields
        final TextInputEditText phoneEditText = registerDialog.findViewById(R.id.registerNumberEditText); //Phone Number
        // Focus starts on the phone field, the first of the required inputs.
        phoneEditText.requestFocus();
        final TextInputEditText passwordEditText = registerDialog.findViewById(R.id.registerPasswordEditText); //Password
        final TextInputEditText firstnameEditText = registerDialog.findViewById(R.id.registerFirstNameEditText); //first name
        final TextInputEditText lastnameEditText = registerDialog.findViewById(R.id.registerLastNameEditText); //last name
        final TextInputEditText emailEditText = registerDialog.findViewById(R.id.registerEmailEditText);
        final TextInputEditText countryEditText = registerDialog.findViewById(R.id.registerCountryEditText);
        //Proceeding the Dialog
        final TextView btnNext = registerDialog.findViewById(R.id.registerNextTextView);
        btnNext.setClickable(true);
        TextView termsTextView = registerDialog.findViewById(R.id.termsLinkTextView2);
        // Lets links in the dialog's terms text be followed, like the one set up in onCreate.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        ccp = registerDialog.findViewById(R.id.ccp);
        // Preselects this picker by dialling code, while the login and forgot-password pickers use
        // a name code.
        ccp.setCountryForPhoneCode(94);

        termsButtons = registerDialog.findViewById(R.id.terms_check);
        termsButtons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips isTermsAccepted and swaps the icon to the checked or unchecked
                // drawable to match.
                if(!isTermsAccepted)
                {
                    isTermsAccepted = true;
                    termsButtons.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_button_checked_blue_24dp));
                }
                else
                {
                    isTermsAccepted = false;
                    termsButtons.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_button_unchecked_black_24dp));
                }
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The typed number is appended to the picker code as entered, with no leading zero
                // removed.
                String phone = ccp.getSelectedCountryCodeWithPlus()+phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String firstname = firstnameEditText.getText().toString();
                String lastname = lastnameEditText.getText().toString();
                String email = emailEditText.getText().toString();
                String country = countryString;
                // Email is not among the required fields, and country comes from countryString,
                // which is never empty, so that part of the check always passes.
                if(phoneEditText.length() > 0 && password.length() > 0 && firstname.length() > 0 && lastname.length() > 0 && country.length() > 0) {
                    try {
                        // The terms flag is checked only after the fields, so empty fields show
                        // their toast even when the terms are accepted.
                        if(isTermsAccepted) {
                            requestRegister(phone, password, firstname, lastname, email, country);
                            // The dialog closes as soon as the request is enqueued, before any
                            // reply; on success the callback opens the verification dialog with
                            // the same six values.
                            registerDialog.dismiss();
                        }
                        else
                        {
                            Toaster.centerToaster(mActivityContext, "You need to accept our terms of use & privacy policy to register.");
                        }
                    } catch (Exception e)
                    {
                        Toaster.centerToaster(mActivityContext, "Invalid Email please check your Email address and try again.");
                        e.printStackTrace();
                    }
                }
                else {
                    Toaster.centerToaster(mActivityContext, "Please enter all relevant information to proceed!");
                }
            }
        });

        final TextView cancelBtn = registerDialog.findViewById(R.id.registerCancelTextView);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Closing here discards the typed details; reopening inflates an empty layout.
                registerDialog.dismiss();
            }
        });

        // showing the Dialog
        registerDialog.show();

    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    private void launchForgotPasswordDialog() {
        // Local dialog built with the same slide theme and window setup as the login dialog.
        final Dialog forgotDialog = new Dialog( new ContextThemeWrapper(this, R.style.DialogSlideAnim));

        forgotDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        forgotDialog.getWindow().setGravity(Gravity.BOTTOM);
        forgotDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        forgotDialog.setContentView(R.layout.forgot_dialog);
        forgotDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //Personal Details fields
        final TextInputEditText phoneEditText = forgotDialog.findViewById(R.id.forgotPasswordPhoneText); //Phone Number
        // Focus goes to the phone field, the dialog's only input.
        phoneEditText.requestFocus();
        final TextView btnNext = forgotDialog.findViewById(R.id.nextTextView);
        btnNext.setClickable(true);
        ccp3 = forgotDialog.findViewById(R.id.ccp3);
        // Preselects by name code, as the login picker does.
        ccp3.setCountryForNameCode("lk");
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String tempPhone = phoneEditText.getText().toString();
                if(tempPhone.length() > 0) {
                    // Only one leading zero is dropped before the picker's code is prepended: a
                    // typed "0712345678" is sent as that code followed by "712345678", while
                    // "00712" keeps one zero.
                    if(("" + tempPhone.charAt(0)).equals("0"))
                        tempPhone = tempPhone.substring(1);
                }
                // Set even when the stripped number is empty, in which case the request below is
                // skipped. For example, a typed "0" becomes "" after the strip, and the
                // empty-input toast is shown instead.
                forgotPasswordPhoneString = ccp3.getSelectedCountryCodeWithPlus()+tempPhone;
                String country = countryString;
                // Checked after the strip, so a lone "0" counts as empty.
                if(tempPhone.length() > 0) {
                    try {
                        requestResetCode(forgotPasswordPhoneString, country);
                        // Closed right after enqueueing; on success the callback opens the reset
                        // verification dialog.
                        forgotDialog.dismiss();
                    } catch (Exception e)
                    {
                        Toaster.centerToaster(mActivityContext, "Invalid Phone. please check your Phone number and try again.");
                        e.printStackTrace();
                    }
                }
                else {
                    Toaster.centerToaster(mActivityContext, "Please enter all relevant information to proceed!");
                }
            }
        });

        final TextView cancelBtn = forgotDialog.findViewById(R.id.cancelTextView);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                forgotDialog.dismiss();
            }
        });

        // showing the Dialog
        forgotDialog.show();

    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    private void launchVerifyDialog(String phone, String password, String firstname, String lastname, String email, String country) {
        // Uses the activity itself as context, without the slide theme and bottom placement the
        // other dialogs get.
        final Dialog verifyDialog = new Dialog(this);
        // Parameters are copied into final locals so the Verify listener can capture them;
        // requestVerify resends all six along with the code.
        final String phoneNumber = phone;
        final String passwordString = password;
        final String firstnameString = firstname;
        final String lastnameString = lastname;
        final String emailString = email;
        // This local shadows the countryString field inside this method and its listener.
        final String countryString = country;
        // Window features must be requested before setContentView, which is why this call comes
        // first.
        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open; it closes only through
        // Verify with a code or through Cancel.
        verifyDialog.setCancelable(false);
        verifyDialog.setContentView(R.layout.verification_dialog);
        //Verification Code Fields in the Dialog
        final TextInputEditText verifyEditText = verifyDialog.findViewById(R.id.verificationEditText);
        verifyEditText.requestFocus();
        final TextView btnVerify = verifyDialog.findViewById(R.id.verifyTextView);
        btnVerify.setClickable(true);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String code = verifyEditText.getText().toString();
                if(code.length() > 0) {
                    requestVerify(phoneNumber, passwordString, firstnameString, lastnameString, emailString, countryString, code);

                    // Closes once the request is enqueued; if verification then fails, only a
                    // toast remains and the user must register again to get this dialog back.
                    verifyDialog.dismiss();
                }
                else {
                    Toaster.centerToaster(mActivityContext, "Please enter all relevant information to proceed!");
                }
            }
        });

        final TextView cancelBtn = verifyDialog.findViewById(R.id.verifyCancelTextView);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                verifyDialog.dismiss();
            }
        });

        // showing the Dialog
        verifyDialog.show();

    }

    /**
     * Asks the server for a reset code for the given phone. Only an HTTP 200 whose body code is
     * also 200 opens launchForgotPasswordVerifyDialog, with the same phone and country. Every path
     * through both callbacks dismisses the progress dialog.
     */
    private void requestResetCode(final String phoneNumber, final String country)
    {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage(getString(R.string.please_wait));
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("country", country);
        // The fixed business value 37 is sent as a string, the same value that login, verify and
        // password reset send.
        map.put("business", String.valueOf(37));

        Call<GeneralSuccessResponse> request = mDoapApi.resetPasswordCodeRequest(map);

        // enqueue returns at once; the callback runs when the reply or failure arrives, after this
        // method and the dialog dismissal that follows its caller.
        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    // Two levels must both say 200: the HTTP status and the body's own response
                    // code. A null body here throws, which the catch below turns into the
                    // server-error toast.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            launchForgotPasswordVerifyDialog(phoneNumber, country);
                        }
                        else if (response.body().getResponseCode() == 10)
                        {
                            // Body code 10 clears stored login through User.logOutPrefs before the
                            // session toast.
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        }
                        else
                        {
                            // Any other body code shows the server's message text unchanged.
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        // The body is serialised with Gson only for the log line below.
                        String json = gson.toJson(response.body());
                        Log.e("Login Activity", "response " + Integer.toString(response.code()) + " " +
                                json);
                        Toaster.centerToaster(mActivityContext,
                                "Something went wrong while registering, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    // Dismissed here as well, so an exception in the branches above still closes
                    // the progress dialog.
                    pd.dismiss();
                    Log.e("Login Activity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext,
                            "Server error while registering, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while registering, please " +
                        "check your internet connection and try again later");
                Log.e("Login Activity","RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Sends the phone, country, reset code and new password in one map. On success it only shows a
     * toast, leaving the user on this screen to sign in with the new password.
     */
    private void requestPasswordReset(final String phoneNumber, final String code, final String password, final String country)
    {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage(getString(R.string.please_wait));
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("country", country);
        map.put("password", password);
        map.put("code", code);
        map.put("business", String.valueOf(37));

        Call<GeneralSuccessResponse> request = mDoapApi.resetPasswordRequest(map);

        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    // Same two-level check as the reset-code request: HTTP 200, then body code
                    // 200.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            Toaster.centerToaster(mActivityContext, "Password changed to the new password.");
                        }
                        else if (response.body().getResponseCode() == 10)
                        {
                            // As in the other requests, body code 10 clears stored login before
                            // the session toast.
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        }
                        else
                        {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        Log.e("Login Activity", "response " + Integer.toString(response.code()) + " " +
                                json);
                        Toaster.centerToaster(mActivityContext,
                                "Something went wrong while registering, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Login Activity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext,
                            "Server error while registering, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while registering, please " +
                        "check your internet connection and try again later");
                Log.e("Login Activity","RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Collects the reset code and new password for the phone and country that just received a
     * code, and passes all four to requestPasswordReset.
     */
    private void launchForgotPasswordVerifyDialog(String phone, String country) {
        final Dialog verifyDialog = new Dialog( new ContextThemeWrapper(this, R.style.DialogSlideAnim));
        final String phoneNumber = phone;
        // Shadows the countryString field, so the listener below sends the country passed in.
        final String countryString = country;
        // Must precede setContentView, since window features cannot be requested after content is
        // added.
        verifyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the only ways out are Next with both fields filled, or Cancel.
        verifyDialog.setCancelable(false);
        verifyDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        verifyDialog.getWindow().setGravity(Gravity.BOTTOM);
        verifyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        verifyDialog.setContentView(R.layout.forgotverify_dialog);
        verifyDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //Verification Code Fields in the Dialog
        final TextInputEditText verifyEditText = verifyDialog.findViewById(R.id.codeVerifyText);
        verifyEditText.requestFocus();
        final TextInputEditText passwordEditText = verifyDialog.findViewById(R.id.codeVerifyPasswordEditText);
        final TextView btnVerify = verifyDialog.findViewById(R.id.nextTextView);
        btnVerify.setClickable(true);
        btnVerify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                String code = verifyEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                // Both fields must be non-empty; the password is sent as typed, with no
                // confirmation field or length rule.
                if(code.length() > 0 && password.length() > 0) {
                    requestPasswordReset(phoneNumber, code, password, countryString);

                    // Closes once the request is enqueued, so a rejected code means requesting a
                    // new one through the forgot-password dialog.
                    verifyDialog.dismiss();
                }
                else {
                    Toaster.centerToaster(mActivityContext, "Please enter all relevant information to proceed!");
                }
            }
        });

        final TextView cancelBtn = verifyDialog.findViewById(R.id.cancelTextView);
        cancelBtn.setClickable(true);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                verifyDialog.dismiss();
            }
        });

        // showing the Dialog
        verifyDialog.show();

    }

    /**
     * Starts registration with the six details. A reply with HTTP 200 and body code 200 opens
     * launchVerifyDialog with the same values, so they can be sent again together with the code.
     * Unlike the other request methods, it puts no business value in the map.
     */
    private void requestRegister(final String phoneNumber, final String password, final String firstname, final String lastname, final String email, final String country) {

        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait...");
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("password", password);
        map.put("firstname", firstname);
        map.put("lastname", lastname);
        map.put("email", email);
        map.put("country", country);

        Call<GeneralSuccessResponse> request = mDoapApi.register(map);

        // The callback closes over the final parameters, which is what lets the success branch
        // reopen verification with them.
        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            launchVerifyDialog(phoneNumber, password, firstname, lastname, email, country);
                        }
                        else if (response.body().getResponseCode() == 10)
                        {
                            // Body code 10 clears stored login, as in the other requests.
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        }
                        else
                        {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        Log.e("Login Activity", "response " + Integer.toString(response.code()) + " " +
                                json);
                        Toaster.centerToaster(mActivityContext,
                                "Something went wrong while registering, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Login Activity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext,
                            "Server error while registering, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while registering, please " +
                        "check your internet connection and try again later");
                Log.e("Login Activity","RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Completes registration by sending every stored detail plus the entered code and the business
     * value in one map. On success it opens a fresh login dialog and shows a success toast,
     * leaving the user to sign in.
     */
    private void requestVerify(final String phoneNumber, final String password, final String firstname, final String lastname, final String email, final String country, final String code) {

        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("verifying phone number...");
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phoneNumber);
        map.put("password", password);
        map.put("firstname", firstname);
        map.put("lastname", lastname);
        map.put("email", email);
        map.put("country", country);
        map.put("business", String.valueOf(37));
        map.put("code", code);

        Call<GeneralSuccessResponse> request = mDoapApi.registerVerify(map);

        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // Builds a new login dialog, which reassigns the loginDialog and ccp2
                            // fields to it.
                            launchLoginDialog();
                            Toaster.centerToaster(mActivityContext, "Successfully Registered, Please login to continue!");
                        }
                        else if (response.body().getResponseCode() == 10)
                        {
                            // Body code 10 is handled as in the other requests: stored login is
                            // cleared first.
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        }
                        else
                        {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        String json = gson.toJson(response.body());
                        Log.e("Login Activity", "response " + Integer.toString(response.code()) + " " +
                                json);
                        Toaster.centerToaster(mActivityContext,
                                "Something went wrong while verifying, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Login Activity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext,
                            "Server error while verifying, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while verifying, please " +
                        "check your internet connection and try again later");
                Log.e("Login Activity","RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Logs in with the full phone string and password, plus the fixed device value "2" and
     * business 37. Only a body code of 200 continues, into saveUserInfo. Code 10 here shows its
     * toast without the logout the other requests perform.
     */
    private void requestLogin(String phone, String password) {

        // mActivityContext is this activity, so the progress dialog attaches to it.
        final ProgressDialog pd = new ProgressDialog(mActivityContext);
        pd.setMessage("Please wait while we log you in...");
        pd.show();

        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("device", "2");
        params.put("business", Integer.toString(37));

        Call<LoginResponse> request = mDoapApi.login(params);

        request.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                try {
                    // HTTP 200 is checked first; a missing body then throws inside the try and
                    // lands in the catch.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {

                            // Called before pd.dismiss below, so the device-registration request
                            // starts while this progress dialog is still up; that request shows
                            // its own progress dialog.
                            saveUserInfo(response.body());


                        } else if (response.body().getResponseCode() == 10) {
                            Toaster.centerToaster(mActivityContext, "Session has expired, please login again!");
                        }
                        else
                        {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        Toaster.centerToaster(mActivityContext, "Something went wrong while logging in, please try again later!");
                    }

                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Exception Caught", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while Logging in, please try again later");
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while retrieving order status, please " +
                        "check your internet connection and try again later");
                Log.e("StatusActivity","RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Stores the whole login response under "userInfo", the key onCreate checks, so later launches
     * skip this screen. It then reads the Firebase instance token, which is null until one has
     * been generated; in that case HomeActivity opens without device registration.
     */
    private void saveUserInfo(LoginResponse loginResponse) {
        SharedPreferencesManager.getInstance().putValue("userInfo", loginResponse);
        final String token = FirebaseInstanceId.getInstance().getToken();

        if (token != null) {
            // The hash and uid from the login response go with the token so the server can tie the
            // device to this account.
            sendRegistrationToServer(token, loginResponse.getHash(), loginResponse.getUid());
        } else {
            // Start home activity
            gotoMainActivity();
        }
    }

    /**
     * Registers the device token with the server using the login's uid and hash plus device "2".
     * HomeActivity opens only when the body code is 200. Any other outcome shows a toast and stays
     * here, though userInfo is already saved, so the next launch of this activity goes straight to
     * HomeActivity.
     */
    private void sendRegistrationToServer(String token, String hash, String uid) {
        final ProgressDialog pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Please wait while we initialize notification details...");
        pd.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("hash", hash);
        map.put("device", "2");
        map.put("token", token);
        Log.e("RequestOrder", "UID - " + uid);


        Call<GeneralSuccessResponse> request = mDoapApi.clientDeviceAdd(map);
        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(@NonNull Call<GeneralSuccessResponse> call, @NonNull Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        // Unlike the other requests, no code-10 branch exists here; every non-200
                        // body code just shows the server's message.
                        if (response.body().getResponseCode() == 200) {
                            Log.e("FirebaseIDRegistration", "Successfully updated token");
                            gotoMainActivity();
                        } else {
                            Toaster.centerToaster(LoginActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        Toaster.centerToaster(LoginActivity.this,"Something went wrong while updating notification details, please try again");

                    }

                    // Reached after gotoMainActivity on success too, so the dialog is dismissed
                    // whichever branch ran.
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Exception Caught", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(LoginActivity.this,"Server error while updating notification details, please try again later");
                }
            }

            @Override
            public void onFailure(@NonNull Call<GeneralSuccessResponse> call, @NonNull Throwable t) {
                Toaster.centerToaster(LoginActivity.this, "Request failed while updating notification details, please " +
                        "check your internet connection and try again later");
                Log.e("FirebaseIDRegistration","RequestFailed with throwable " + t.getMessage() + " - " + t.toString() + " - "
                       );
                pd.dismiss();
            }
        });

    }

    /**
     * FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK finishes every activity in the task,
     * this one included, so pressing back in HomeActivity does not return here. The fade pair
     * replaces the default transition.
     */
    private void gotoMainActivity() {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that inflating this activity's views passes
        // through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
