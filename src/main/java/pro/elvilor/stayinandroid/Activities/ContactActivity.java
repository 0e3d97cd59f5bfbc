/*
 * Shows a business's service locations on a Google Map and lets the user open a contact sheet for
 * one and phone it. onCreate reads the stored login and waits for the map; once onMapReady runs,
 * it requests the business info for post id 37. The response is kept in mDataset, and each
 * location becomes a marker, with markerList holding markers in the same order as the locations. A
 * marker tap finds that index and opens a bottom dialog whose call button either dials at once or
 * first asks for CALL_PHONE. markerPosition remembers the location so onRequestPermissionsResult
 * can place the call once the permission is granted.
 */
package pro.elvilor.stayinandroid.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetBusinessResponse;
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

public class ContactActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener {
    private GoogleMap mGoogleMap;
    private TextView mCenterTitle;
    private TextView mCenterPhoneNumber;
    private TextView mCenterAddress;
    private ImageView mCenterImage;
    private ImageView mCenterCallButton;
    /**
     * Null until the first successful fetch; the dialog and the permission callback index its
     * location list with positions taken from markerList.
     */
    GetBusinessResponse mDataset;
    /**
     * Entry i is the marker built from location i, which is how onMarkerClick maps a tapped marker
     * back to its data; it stays null when no locations arrive.
     */
    List<Marker> markerList;
    private NewDoapAPI mDoapApi;
    /**
     * Matched in onRequestPermissionsResult to tell this request apart from other permission
     * results the activity may get.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 212;
    /**
     * Holds this activity for use inside anonymous listeners and callbacks, where this would refer
     * to the inner object.
     */
    private Activity mActivityContext;
    int markerPosition = 0; //Used to keep track of which marker launched the dialog

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        mActivityContext = this;

        FloatingActionButton fabBack = findViewById(R.id.fab_back_contact);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // A missing "userInfo" entry leaves hash and uid null, and they are then sent as null
        // values.
        LoginResponse logObj = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        String hash = null;
        String uid = null;

        if (logObj != null) {
            hash = logObj.getHash();
            uid = logObj.getUid();

            Log.e("Contact Activity", "uid - " + uid);
        }

        // The map fragment comes from the layout; getMapAsync hands over the map later in
        // onMapReady.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.contactMap);

        // Initial camera target only; addMarkers moves the camera to the first location once data
        // arrives.
        LatLng latLng = new LatLng(0, 0);

        /**
         * Need final data so we can send it in anonymous call
         */
        final String finalToken = hash;
        final String finalUid = uid;

        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // The camera jumps to the target at zoom 15, then animates a zoom over 2000 ms;
                // addMarkers later re-centres at zoom 12.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                mGoogleMap.setOnMarkerClickListener(ContactActivity.this);

                // The fetch starts only after the map is ready, so mGoogleMap is set by the time
                // addMarkers runs in the response.
                String postid = String.valueOf(37);
                getContactInfo(finalToken, finalUid, postid);
            }
        });
    }

    @SuppressLint({"RestrictedApi", "NewApi"})
    private void launchContactDialog(final int position) {
        final Dialog contactDialog = new Dialog(new ContextThemeWrapper(this, R.style.DialogSlideAnim));
        contactDialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        contactDialog.getWindow().setGravity(Gravity.BOTTOM);
        contactDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        contactDialog.setContentView(R.layout.contact_info_dialog);

        if (contactDialog.isShowing()) {
            contactDialog.dismiss();
        }

        // Set after setContentView so the dialog spans the full width, while its height follows
        // its content.
        contactDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //Save which marker opened this dialog so the call can use it after the permission result
        markerPosition = position;

        // Set up the fields
        mCenterTitle = contactDialog.findViewById(R.id.contactBusinessTitleText);
        mCenterAddress = contactDialog.findViewById(R.id.contactLocationAddress);
        mCenterImage = contactDialog.findViewById(R.id.contactIconImage);
        mCenterCallButton = contactDialog.findViewById(R.id.contactCallButton);
        mCenterPhoneNumber = contactDialog.findViewById(R.id.contactNumber);

        mCenterTitle.setText(mDataset.getLocations().get(position).getName());
        // Joins the parts as "address, street, city, state zip", with no comma before the zip.
        mCenterAddress.setText(mDataset.getLocations().get(position).getAddress() + ", " + mDataset.getLocations().get(position).getStreet() + ", " + mDataset.getLocations().get(position).getCity() + ", " + mDataset.getLocations().get(position).getState() + " " + mDataset.getLocations().get(position).getZip());

        Glide.with(ContactActivity.this)
                .load(mDataset.getLocations().get(position).getPic())
                .apply(new RequestOptions().error(R.drawable.default_avatar))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCenterImage);

        mCenterPhoneNumber.setText(mDataset.getLocations().get(position).getPhone());

        mCenterCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each tap; without the permission, the tap only shows the system
                // prompt, and the call is placed later from onRequestPermissionsResult.
                if (ActivityCompat.checkSelfPermission(mActivityContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mActivityContext, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
                } else {
                    // Uses the position captured by this dialog rather than markerPosition.
                    if (mDataset.getLocations().get(position).getPhone() != null) {
                        callNumber(mDataset.getLocations().get(position).getPhone());
                    }
                }
            }
        });

        contactDialog.show();
    }

    private void callNumber(String phone) {
        // ACTION_CALL dials without a confirmation screen, which is why CALL_PHONE is requested; a
        // SecurityException is only logged.
        Intent phoneCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        try {
            startActivity(phoneCall);
        } catch (SecurityException e) {
            Log.e("Security Exception", " " + e);
        }
    }

    private void addMarkers(List<GetBusinessResponse.Location> locationList) {
        // With an empty list, only a toast is shown; no markers are added and the camera stays
        // put.
        if (locationList.size() > 0) {
            markerList = new ArrayList<>();

            for (int i=0; i < locationList.size(); i++) {
                LatLng latLng = new LatLng(locationList.get(i).getLatitude(), locationList.get(i).getLongitude());
                MarkerOptions markerOptions = new MarkerOptions()
                        .position(latLng).flat(false);
                // addMarker returns the Marker, which is stored at the same index as its location.
                markerList.add(mGoogleMap.addMarker(markerOptions));
            }

            // Centres on the first location at zoom 12, replacing the zoom 15 set in onMapReady.
            LatLng latLng = new LatLng(locationList.get(0).getLatitude(), locationList.get(0).getLongitude());
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
        } else {
            Toaster.centerToaster(ContactActivity.this, "No Locations available!");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
            // grantResults can be empty when the request is interrupted, hence the length check;
            // the call uses the location saved by the last opened dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toaster.centerToaster(mActivityContext, "Call permission granted, contacting driver");
                if (mDataset.getLocations().get(markerPosition).getPhone() != null) {
                    callNumber(mDataset.getLocations().get(markerPosition).getPhone());
                }
            } else {
                Toaster.centerToaster(mActivityContext, "Call permission not granted, Cannot contact driver");
            }
        }
    }

    private void getContactInfo(final String token, final String uid, final String businessId) {
        // Shown for the whole request; onFailure dismisses it as well.
        final ProgressDialog pd = new ProgressDialog(ContactActivity.this);
        pd.setMessage("Getting service locations...");
        pd.show();

        Map<String, String> postMap = new HashMap<>();
        postMap.put("uid", uid);
        postMap.put("hash", token);
        postMap.put("postid", businessId);

        Call<GetBusinessResponse> call = mDoapApi.getBusinessInfo(postMap);
        call.enqueue(new Callback<GetBusinessResponse>() {
            @Override
            public void onResponse(Call<GetBusinessResponse> call, Response<GetBusinessResponse> response) {
                try {
                    if (response.code() == 200) {
                        // Response code 10 means the session expired: stored login data is cleared
                        // through User.logOutPrefs, but the activity stays open.
                        if (response.body().getResponseCode() == 200) {
                            mDataset = response.body();
                            addMarkers(mDataset.getLocations());
                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Log.e("Contact Activity", "response code 10 - " + response.body().getResponseMessage());
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        // For non-2xx codes Retrofit leaves body() null, so the logged JSON is
                        // "null" in that case.
                        String output = new Gson().toJson(response.body());
                        Log.e("Contact Activity", "response " + response.code() + " " + output);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while getting locations, please try again");
                    }
                    // The progress dialog is dismissed on every path, the catch below included.
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("Contact Activity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while getting locations, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetBusinessResponse> call, Throwable t) {
                Toaster.centerToaster(mActivityContext, "Request failed while getting locations, please check your internet connection and try again later");
                Log.e("Contact Activity", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        for (int i = 0; i < markerList.size(); i++) {
            if (markerList.get(i).equals(marker)) {
                launchContactDialog(i);
            }
        }
        return false;
    }
}
