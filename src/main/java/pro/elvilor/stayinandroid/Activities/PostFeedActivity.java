/*
 * Lets a signed-in user write a text post, optionally attach a photo from the camera or gallery,
 * and send both to the server. onCreate loads the stored login into fields, builds the API service
 * and wires the buttons. Tapping the image area asks for a source, checks the matching permission
 * and starts the picker. The picker calls back onImageReceived, which stores a base64 copy of the
 * photo and changes fileType. The save button then calls uploadContent, which reads those shared
 * fields, so a photo is only sent if it arrived before save was tapped.
 */
package pro.elvilor.stayinandroid.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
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
 * Implements both picker listener interfaces so pickImage can pass this activity to PickerBuilder
 * as the receiver of the image and of permission refusals.
 */
public class PostFeedActivity extends AppCompatActivity implements PickerBuilder.onImageReceivedListener,PickerBuilder.onPermissionRefusedListener {


    final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult treats both the same
     * way and relies on selectedPicker instead.
     */
    private static final int PICK_FROM_GALLERY = 0x001;
    private static final int PICK_FROM_CAMERA = 0x002;

    private FloatingActionButton backButton, saveButton;

    private EditText mContent;

    private FrameLayout mAddProductImageLayout;
    private ImageView mAddProductImage;

    /**
     * Filled from the stored login in onCreate; if no login is stored they stay null and
     * uploadContent sends them unchanged.
     */
    private String uid;
    private String token;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String userNumber;
    private Activity mActivityContext;

    private boolean isUpdateProduct;

    private NewDoapAPI mDoapApi;


    /**
     * Sent to the server as the "postid" field of every post.
     */
    private int BUSINESS_ID = 37;
    private int MERCHENT_ID =1;
    private String APIKEY="YOUR_API_KEY";
    /**
     * Starts empty and is replaced by onImageReceived with the encoded photo; uploadContent always
     * sends its current value as "file".
     */
    private String mBase64CustomerImage="";

    /**
     * Starts as "9" and becomes "2" once onImageReceived stores a photo; uploadContent sends
     * whichever value is current.
     */
    private String fileType ="9";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedadd);

        // Must run before getInstance on the next lines, or the stored login cannot be read.
        SharedPreferencesManager.init(this, true);

        mActivityContext = this;
        // Reads the object saved under the key "userInfo" and converts it to a LoginResponse.
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (userInfo != null) {
            token = userInfo.getHash();
            uid = userInfo.getUid();
            firstName = userInfo.getFirstname() ;
            imageUrl = userInfo.getProfileimg() ;
            lastName =userInfo.getLastname();
            userNumber = userInfo.getPhone();
        }

        // Created once here and reused by every call to uploadContent.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);


        backButton = findViewById(R.id.fab_back);
        saveButton = findViewById(R.id.fab_save);
        mContent = findViewById(R.id.feed_content);
        mAddProductImageLayout = findViewById(R.id.add_feed_camera_layout);
        mAddProductImage = findViewById(R.id.add_feed_image);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAddProductImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped index is 0 for Camera and 1 for Gallery; the picker types passed to
                // pickImage use the opposite numbers.
                final CharSequence[] items = { "Camera", "Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(PostFeedActivity.this);
                builder.setTitle("Pick image source");

                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Stored before any permission request, so onRequestPermissionsResult can
                        // still tell which source was chosen.
                        selectedPicker = item;

                        try {
                            if(selectedPicker == 0){
                                // Without camera permission the request is sent, and the picker
                                // opens later from onRequestPermissionsResult if the user grants
                                // it.
                                if (ActivityCompat.checkSelfPermission(PostFeedActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(PostFeedActivity.this, new String[]{Manifest.permission.CAMERA}, PICK_FROM_CAMERA);
                                } else {
                                    // picker type 1 opens the camera
                                    pickImage(1);
                                }
                            }else{
                                // The gallery route checks storage permission rather than camera
                                // permission.
                                if (ActivityCompat.checkSelfPermission(PostFeedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                    ActivityCompat.requestPermissions(PostFeedActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PICK_FROM_GALLERY);
                                } else {
                                    // picker type 0 opens the gallery
                                    pickImage(0);
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                builder.show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting is blocked when the text is empty, even if a photo is attached.
                if(mContent.getText().length()==0){
                    Toaster.centerToaster(mActivityContext, getString(R.string.need_content_to_post));
                }else{
                    uploadContent(token , uid);
                }

            }
        });

    }

    /**
     * Shows a progress dialog, builds the form fields and sends them asynchronously; the callback
     * closes the dialog whatever the outcome.
     */
    private void uploadContent(String token , String uid){
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.please_wait));
        pd.show();
        HashMap<String, String> addFeedItem = new HashMap<>();
        addFeedItem.put("uid", uid);
        addFeedItem.put("hash",token);
        addFeedItem.put("postid",String.valueOf(BUSINESS_ID));
        addFeedItem.put("content",mContent.getText().toString());
        // The post type is fixed for every post sent from this screen.
        addFeedItem.put("postType","4");
        addFeedItem.put("fileType",fileType);

        addFeedItem.put("file",mBase64CustomerImage);


        Call<GeneralSuccessResponse> call = mDoapApi.addFeedItem(addFeedItem);

        // Retrofit runs the request off the main thread and delivers these callbacks on the
        // Android main thread, so the dialogs and toasts below can touch the UI.
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    // Checks two levels: the HTTP status, then the code inside the body. HTTP 200
                    // with body code 200 shows the success dialog, body code 10 shows nothing, any
                    // other body code toasts the server message, and a non-200 status toasts a
                    // generic error.
                    if (response.code()==200){

                        if(response.body().getResponseCode()==200){

                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
                            builder.setMessage(getString(R.string.feed_posted));
                            builder.setCancelable(true);
                            builder.setNegativeButton(
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            // The activity closes only after the user acknowledges
                                            // the success dialog.
                                            finish();
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();
                        }else if(response.body().getResponseCode()==10){
                            // response code 10 is ignored silently
                        }else{
                            Log.e("ADDORDER", "Response code "+response.body().getResponseCode() +" msg -" +response.body().getResponseMessage());
                            Toaster.centerToaster(mActivityContext,response.body().getResponseMessage());
                        }
                    }else{

                        String serializedResponse = new Gson().toJson(response.body());
                        Log.e("TestTag", "response "+response.code() +" " +serializedResponse);
                        Toaster.centerToaster(mActivityContext,"Something went wrong while posting to feed, please try again");
                    }
                    // Reached after every branch that does not throw, so the progress dialog is
                    // closed for success, code 10 and error replies alike.
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Menu Exception", "Message "+e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while posting to feed, please try again later");
                }

            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable throwable) {
                Toaster.centerToaster(mActivityContext, "Request failed while posting to feed, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable "+throwable);
                pd.dismiss();
            }
        });

    }

    /**
     * Shared between the source dialog and onRequestPermissionsResult; it keeps 0, the Camera
     * index, until the user picks a source.
     */
    private int selectedPicker = 0;

    @Override
    public void onImageReceived(Uri imageUri) {
        String compressedImagePath = new ImageCompression(this).compressImage(imageUri.getPath());
        File file = new File(compressedImagePath);

        Log.e("SETTINGSACTIVITY", "IMAGE URL - " + compressedImagePath);
        // Sets the default avatar first, then loads the compressed file from its path.
        mAddProductImage.setImageResource(R.drawable.default_avatar);
        mAddProductImage.setImageURI(Uri.parse(compressedImagePath));

        Bitmap bm = BitmapFactory.decodeFile(compressedImagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
        byte[] byteArrayImage = baos.toByteArray();

        // Base64.DEFAULT breaks the output into lines, so the stored string contains line breaks.
        mBase64CustomerImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
        fileType="2";

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PICK_FROM_GALLERY:
            case PICK_FROM_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(selectedPicker == 0){
                        pickImage(1);
                    }else{
                        pickImage(0);
                    }
                }

                break;
            }
        }
    }



    @Override
    public void onPermissionRefused() {
        Toaster.centerToaster(this, "Please accept permission to update product image!");
    }


    /**
     * Registers this activity as both the image listener and the permission-refused listener, sets
     * the image name and folder, and starts the picker for the given type.
     */
    private void pickImage(int intentType) {
        new PickerBuilder(this, intentType)
                .setOnImageReceivedListener(this)
                .setImageName("appProductPic")
                .setImageFolderName("appImages")
                .withTimeStamp(false)
                .setOnPermissionRefusedListener(this)
                .start();
    }

}
