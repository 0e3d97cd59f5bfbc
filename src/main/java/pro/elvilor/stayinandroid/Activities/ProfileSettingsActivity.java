/*
 * Profile settings screen: it reads the saved login record from shared preferences and shows the
 * name, phone, invite code (held as username), photo and location-sharing switch. It then
 * refreshes the invite code and switch from the server. Each edit goes through its own
 * asynchronous Retrofit call, all sending the same uid and hash pair taken from the saved record.
 * Picking a photo runs permission check, then picker, then onImageReceived, then uploadImage, then
 * updateImageInfo, which writes the new image URL back into the saved record. Every server
 * callback runs on the activity, updates views directly, and shows a toast when the HTTP or body
 * response code is not 200.
 */
package pro.elvilor.stayinandroid.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.ClientSettingsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetCustomerResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.UploadNewProfileImageResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.ImageCompression;
import pro.elvilor.stayinandroid.Utils.ImagePicker.PickerBuilder;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as both picker listener, so pickImage hands this instance to
 * PickerBuilder and results arrive through onImageReceived or onPermissionRefused.
 */
public class ProfileSettingsActivity extends AppCompatActivity implements PickerBuilder.onImageReceivedListener, PickerBuilder.onPermissionRefusedListener {

    /**
     * Copied from the saved login record in onCreate, and null when no record was saved; token is
     * sent as the "hash" value in every request.
     */
    private String token;
    private String uid;
    private String firstName;
    private String lastName;
    private String imageUrl;
    /**
     * Holds the invite code. The dialog sets it before the update request is sent, and
     * getUserProfile overwrites it with the server value, so it can differ from the text shown
     * when a request fails.
     */
    private String username;
    private String email;
    private String phoneNum;

    private NewDoapAPI doapApi;

    private Boolean isVerificationRequired;

    private String mBase64ProfileImage;
    private CircleImageView mProfileImageButton;

    /**
     * Kept so updateImageInfo can change the profile image and write the whole record back under
     * the same "userInfo" key.
     */
    private LoginResponse userModel;
    private TextView tvProfileName;
    private TextView tvProfilePhoneNum;


    Switch locationSharingSwitch;


    private TextView usernameText;
    ImageView editUsernameButton;

    private TextInputLayout verificationTextInputLayout;

    /**
     * Index of the last chosen dialog item (0 Camera, 1 Gallery), kept so
     * onRequestPermissionsResult can resume the right picker after the system prompt.
     */
    private int selectedPicker = 0;

    /**
     * Used as permission request codes; onRequestPermissionsResult accepts both but decides the
     * picker from selectedPicker, not from the code.
     */
    private static final int PICK_FROM_CAMERA = 2;
    private static final int PICK_FROM_GALLERY = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        // Must run before getInstance below reads "userInfo".
        SharedPreferencesManager.init(this, true);

        final FloatingActionButton goBackButton = findViewById(R.id.profile_fab_back);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        userModel = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);

        if (userModel != null) {
            token = userModel.getHash();
            firstName = userModel.getFirstname();
            lastName = userModel.getLastname();
            imageUrl = userModel.getProfileimg();
            email = userModel.getEmail();
            uid = userModel.getUid();
            phoneNum = userModel.getPhone();
            // Only the username needs the nested client object; the other fields come straight
            // from the top-level record.
            username = userModel.getClient().getUsername();
        }

        // The result is set before any user action, so the caller receives RESULT_OK with
        // isSettingsBack=true however the screen is closed.
        Intent intent_res = new Intent();
        intent_res.putExtra("isSettingsBack", true);
        setResult(RESULT_OK, intent_res);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        isVerificationRequired = false;

        tvProfileName = findViewById(R.id.profile_name);
        tvProfilePhoneNum = findViewById(R.id.profile_number);
        usernameText = findViewById(R.id.profile_username_text);
        editUsernameButton = findViewById(R.id.profile_username_edit);
        locationSharingSwitch = findViewById(R.id.locationsharing_switch);

        // With no saved record both names are null and the label reads "null null".
        tvProfileName.setText(firstName + " " + lastName);
        tvProfilePhoneNum.setText(phoneNum);
        // An empty username leaves the layout's default text; a null one is set as-is.
        if (!"".equals(username)){
            usernameText.setText(username);
        }

        // Built before the listeners and the two fetch calls below, all of which enqueue requests
        // on this service.
        doapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        //camera button click
        final FloatingActionButton cameraButton = findViewById(R.id.profile_fab_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CharSequence[] items = {"Camera", "Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSettingsActivity.this);
                builder.setTitle("Pick image source");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Stored before the permission request, because the result comes back
                        // later through onRequestPermissionsResult.
                        selectedPicker = item;
                        try {
                            // "Camera" passes 1 to PickerBuilder and "Gallery"
                            // passes 0. onRequestPermissionsResult repeats this mapping, so change
                            // both places together.
                            if (selectedPicker == 0) {
                                if (ActivityCompat.checkSelfPermission(ProfileSettingsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    // Nothing is picked here; on grant, onRequestPermissionsResult
                                    // starts the picker.
                                    ActivityCompat.requestPermissions(ProfileSettingsActivity.this, new String[]{Manifest.permission.CAMERA}, PICK_FROM_CAMERA);
                                } else {
                                    pickImage(1);
                                }
                            } else {

                                if (ActivityCompat.checkSelfPermission(ProfileSettingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(ProfileSettingsActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
                                } else {
                                    pickImage(0);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.show();

            }
        });

        Log.e("IMAGE URL", "THIS IS IMAGE URL" + imageUrl);
        mProfileImageButton = findViewById(R.id.profile_image);

        // Null or empty URLs keep the layout's placeholder image.
        if (imageUrl != null && imageUrl.length() != 0) {
            Glide.with(ProfileSettingsActivity.this).load(imageUrl).into(mProfileImageButton);
        }

        editUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchUsernameDialog();
            }
        });

        // This fires on user taps and also on setChecked calls from getSettingsProfile, so loading
        // a server value that differs from the current state sends it straight back through
        // updateSettingsProfile.
        locationSharingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean onSwitch) {
                updateSettingsProfile(token, uid);
            }
        });

        FloatingActionButton fab_password = findViewById(R.id.fab_password);
        fab_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent passwordChange = new Intent(ProfileSettingsActivity.this, PasswordChangeActivity.class);
                startActivity(passwordChange);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // Both requests run in parallel and can finish in either order; each updates only its own
        // views.
        getUserProfile(token, uid);
        getSettingsProfile(token, uid);

    }

    /**
     * Receives the picked image, shows it locally right away, then uploads it; the server URL
     * replaces the preview later in updateImageInfo.
     */
    public void onImageReceived(Uri imageUri) {
        ImageCompression imageCompression = new ImageCompression(this);
        String compressedImagePath = imageCompression.compressImage(imageUri.getPath());

        File imageFile = new File(compressedImagePath);

        Log.e("SETTINGSACTIVITY", "IMAGE URL - " + compressedImagePath);

        // Setting a resource first clears the view's stored URI, so setImageURI reloads even when
        // the compressed file has the same path as the previous pick.
        mProfileImageButton.setImageResource(R.drawable.default_avatar);
        mProfileImageButton.setImageURI(Uri.parse(compressedImagePath));

        // The compressed file is decoded and re-encoded as JPEG at quality 100, so the uploaded
        // bytes are this re-encoding rather than the file itself.
        Bitmap bm = BitmapFactory.decodeFile(compressedImagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); // bm is the bitmap object
        byte[] b = baos.toByteArray();
        // Base64.DEFAULT breaks the output into lines with newline characters; the server receives
        // that text unchanged in the "pic" field.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        uploadImage(encodedImage, token, uid);

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PICK_FROM_GALLERY || requestCode == PICK_FROM_CAMERA) {
            // A denied request or an empty grant array leaves the dialog closed with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // selectedPicker 0 (Camera) maps to picker choice 1, and 1 (Gallery) maps to 0,
                // the same mapping as the dialog click.
                if (selectedPicker == 0) {
                    pickImage(1);
                } else {
                    pickImage(0);
                }
            }
        }

    }

    @Override
    public void onPermissionRefused() {
        //Show toast
        Toaster.centerToaster(ProfileSettingsActivity.this, "Please accept permission to update profile picture!");

    }

    /**
     * choice is passed straight to PickerBuilder: 1 for the camera and 0 for the gallery, as the
     * callers use it.
     */
    private void pickImage(int choice) {
        // The fixed name with timestamps off gives each pick the same file name inside the
        // DoapImages folder.
        new PickerBuilder(ProfileSettingsActivity.this, choice)
                .setOnImageReceivedListener(this)
                .setImageName("doapProfilePic")
                .setImageFolderName("DoapImages")
                .withTimeStamp(false)
                .setOnPermissionRefusedListener(this)
                .start();
    }

    private void launchUsernameDialog() {
        final Dialog dialog = new Dialog(ProfileSettingsActivity.this);
        dialog.setContentView(R.layout.set_username_dialog);
        TextView updateButton = dialog.findViewById(R.id.updateUserNameTextView);
        TextView cancelButton = dialog.findViewById(R.id.cancelUsernameTextView);
        final EditText usernameEditText = dialog.findViewById(R.id.userNameEditText);
        // Prefills the current code so the user edits it rather than retyping it.
        if (username != null){
            usernameEditText.setText(username);
        }
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty entry updates the field and sends the request; an empty one
                // shows the toast, and both branches then close the dialog through the dismiss
                // below.
                if (usernameEditText.getText().toString().length() != 0) {
                    username = usernameEditText.getText().toString();
                    updateUsername(token, uid);
                    dialog.dismiss();
                } else {
                    Toaster.centerToaster(ProfileSettingsActivity.this, "Please enter an invite code to update");
                }

                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sends the value now held in username as "code" with the uid and hash. The label changes only
     * when the HTTP and body codes are both 200, and the progress dialog is closed on every path.
     */
    private void updateUsername(String token, String uid) {
        final ProgressDialog progressDialog = new ProgressDialog(ProfileSettingsActivity.this);
        progressDialog.setMessage("Please wait while we update your invite code...");
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("hash", token);
        data.put("code", username);

        Call<GeneralSuccessResponse> call = doapApi.clientInviteCodeUpdate(data);

        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                // Both the HTTP status and the body's responseCode must be 200; a 200 response
                // with another body code shows the server's own message.
                if (response.code() == 200) {
                    if (response.body().getResponseCode() == 200) {
                        if (!"".equals(username)){
                            usernameText.setText(username);
                        }
                    } else {
                        Toaster.centerToaster(ProfileSettingsActivity.this, response.body().getResponseMessage());
                    }

                } else {
                    Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");

                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Posts uid, hash and the Base64 image as "pic". A full success passes the server's image URL
     * to updateImageInfo, and the progress dialog closes on every outcome.
     */
    private void uploadImage(String encodedImage, String token, String uid) {
        final ProgressDialog progressDialog = new ProgressDialog(ProfileSettingsActivity.this);
        progressDialog.setMessage("Please wait while we upload your profile image...");
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("hash", token);
        data.put("pic", encodedImage);

        Call<UploadNewProfileImageResponse> call = doapApi.clientImageUpdate(data);

        call.enqueue(new Callback<UploadNewProfileImageResponse>() {
            @Override
            public void onResponse(Call<UploadNewProfileImageResponse> call, Response<UploadNewProfileImageResponse> response) {
                if (response.code() == 200) {
                    // This is the only place the saved record is changed after the screen opens.
                    if (response.body().getResponseCode() == 200) {
                        //Success
                        updateImageInfo(response.body().getPic());
                    } else {
                        Toaster.centerToaster(ProfileSettingsActivity.this, response.body().getResponseMessage());
                    }

                } else {
                    Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");

                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<UploadNewProfileImageResponse> call, Throwable t) {
                Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the customer record and replaces the username field and label with the server value.
     * It shows no progress dialog and ignores failures, so the locally saved value stays on screen
     * when the call fails.
     */
    public void getUserProfile(String hash, String uid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("hash", hash);
        // The same business value 37 is sent by all three settings-related calls.
        data.put("business", String.valueOf(37));

        Call<GetCustomerResponse> call = doapApi.getCustomer(data);
        call.enqueue(new Callback<GetCustomerResponse>() {
            @Override
            public void onResponse(Call<GetCustomerResponse> call, Response<GetCustomerResponse> response) {

                if (response.code() == 200) {
                    if (response.body().getResponseCode() == 200) {
                        username = response.body().getUsername();
                        if (!"".equals(username)){
                            usernameText.setText(username);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<GetCustomerResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Loads the location-sharing flag: 1 checks the switch and any other value unchecks it.
     * Example: server returns 1 while the switch starts unchecked, setChecked(true) fires the
     * listener, and updateSettingsProfile sends isLocation=1 back. If the server returns 0 and the
     * switch is already off, nothing is sent.
     */
    public void getSettingsProfile(String hash, String uid) {
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("hash", hash);
        data.put("business", String.valueOf(37));

        Call<ClientSettingsResponse> call = doapApi.getCustomerSettings(data);
        call.enqueue(new Callback<ClientSettingsResponse>() {
            @Override
            public void onResponse(Call<ClientSettingsResponse> call, Response<ClientSettingsResponse> response) {

                if (response.code() == 200) {
                    if (response.body().getResponseCode() == 200) {
                        // A failed call or non-200 code leaves the switch in its layout default.
                        if (response.body().getIsLocationShare() == 1){
                            locationSharingSwitch.setChecked(true);
                        } else {
                            locationSharingSwitch.setChecked(false);
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ClientSettingsResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the switch at send time and posts it as isLocation "1" or "0". A full success shows
     * nothing, and the progress dialog blocks the screen until the reply or failure arrives.
     */
    public void updateSettingsProfile(String hash, String uid) {
        final ProgressDialog progressDialog = new ProgressDialog(ProfileSettingsActivity.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        HashMap<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("hash", hash);
        data.put("business", String.valueOf(37));

        if (locationSharingSwitch.isChecked()) {
            data.put("isLocation", "1");
        } else {
            data.put("isLocation", "0");
        }

        Call<GeneralSuccessResponse> call = doapApi.updateCustomerSettings(data);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {

                if (response.code() == 200) {
                    if (response.body().getResponseCode() != 200) {
                        Toaster.centerToaster(ProfileSettingsActivity.this, response.body().getResponseMessage());
                    }
                } else {
                    Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(ProfileSettingsActivity.this, "Something went wrong while updating image, please try again later");
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Stores the server's image URL in the record, reloads the view from that URL in place of the
     * local preview, and saves the record so later reads of "userInfo" carry the new image.
     */
    private void updateImageInfo(String profileImage) {

        userModel.setProfileimg(profileImage);

        Glide.with(ProfileSettingsActivity.this).load(profileImage).into(mProfileImageButton);

        SharedPreferencesManager.getInstance().putValue("userInfo", userModel);
    }

}
