/*
 * Shows the user's favourite businesses and lets them open one or toggle its favourite flag.
 * onCreate loads the stored login info, or the skip-login flag when none is stored, and builds the
 * API service. It then calls getBusiness, whose success path refills businessItemList and
 * businessCells. bindBusinessData then turns each BusinessModel into a BusinessCell2 in the
 * SimpleRecyclerView. The cells report taps through BusinessItemClickListener: an item tap opens
 * BusinessDetailsActivity with the item as JSON, and a heart tap flips the flag locally and sends
 * favoriteAdd. Both requests share the token, uid and loginSkipped values set in onCreate.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.jaychang.srv.SimpleRecyclerView;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.elvilor.stayinandroid.Models.BusinessCell2;
import pro.elvilor.stayinandroid.Models.BusinessItemClickListener;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.MerchantBusinessResponse;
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

public class FavoritesActivity extends BaseActivity implements BusinessItemClickListener {

    private static final String TAG = "FavoritesActivity";
    // Google API for location services.
    private FusedLocationProviderClient mFusedLocationClient;
    private DrawerLayout mDrawerLayout;
    private EditText mLocationSearchEditText;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * The desired interval for location updates.
     */
    private static final long UPDATE_INTERVAL = 2000;
    /**
     * The fastest interval equals UPDATE_INTERVAL, 2000 ms. MAX_WAIT_TIME is 2 × 2000 = 4000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL;

    /**
     * The max time before batched results are delivered by location services.
     */
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL * 2;

    SimpleRecyclerView simpleRecyclerView;
    FloatingActionButton backFab;
    /**
     * Sent as the "merchant" parameter of the favourite toggle request, while MERCHENT_ID below is
     * sent as "postid" in the list request.
     */
    private int BUSINESS_ID = 37; //MerchentID
    private int MERCHENT_ID = 1; //MerchentID
    private String API_KEY = "YOUR_API_KEY";
    /**
     * token and uid start as empty strings, so a user with no stored login info sends empty "uid"
     * and "hash" values.
     */
    private String token = "", uid = "", firstName, imageUrl, lastName, userNumber;
    List<BusinessCell2> businessCells = new ArrayList<BusinessCell2>();
    boolean isShiftChanged;
    /**
     * 1 means login was skipped. That value blocks favourite toggling and is sent as
     * "loginSkipped" in the list request.
     */
    int loginSkipped = 0;
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * Holds the models from the last successful list response, and businessCells holds the cells
     * built from them.
     */
    private List<BusinessModel> businessItemList = new ArrayList<BusinessModel>();

    private NewDoapAPI mDoapApi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        SharedPreferencesManager.init(this, true);
        LoginResponse user = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (user != null) {
            token = user.getHash();
            uid = user.getUid();
            firstName = user.getFirstname();
            imageUrl = user.getProfileimg();
            lastName = user.getLastname();
            userNumber = user.getPhone();
        } else {
            // Read only when no login info is stored, so a logged-in user keeps the default 0.
            loginSkipped = SharedPreferencesManager.getInstance().getValue("skipLogin", Integer.class);
        }

        backFab = findViewById(R.id.favorite_fab_back);
        // Binding Click Event
        backFab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        simpleRecyclerView = findViewById(R.id.favoriteRecyclerView);
        getBusiness(token,uid);
    }


    /**
     * Appends one cell per model to businessCells and adds the whole list to the view. Callers
     * must clear businessCells and the view first, or rows repeat, as the success branch of
     * getBusiness does.
     */
    private void bindBusinessData(){

        for (BusinessModel itemModel : businessItemList) {
            BusinessCell2 businessCell = new BusinessCell2(itemModel, this);
            businessCells.add(businessCell);
        }
        simpleRecyclerView.addCells(businessCells);
    }


    /**
     * Shows a progress dialog and posts the user credentials, MERCHENT_ID, zero coordinates and
     * empty search and category values. The response is checked at two levels: the HTTP status,
     * then the responseCode inside the body. Every path through onResponse and onFailure dismisses
     * the dialog.
     */
    private void getBusiness(String hash, String uid) {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", hash);
        params.put("postid", String.valueOf(MERCHENT_ID));
        params.put("longitude", "0");
        params.put("latitude", "0");
        params.put("search", "");
        params.put("category", "");
        params.put("key", API_KEY);
        // For example, loginSkipped 1 sends "1", and 0 or any other value sends "0".
        if (loginSkipped == 1) {
            params.put("loginSkipped", "1");
        } else {
            params.put("loginSkipped", "0");
        }
        // enqueue runs the call asynchronously, and Retrofit on Android delivers the callbacks on
        // the main thread, so they can update views.
        Call<MerchantBusinessResponse> call = mDoapApi.getFavoriteBusinesses(params);
        call.enqueue(new Callback<MerchantBusinessResponse>() {
            @Override
            public void onResponse(Call<MerchantBusinessResponse> call, final Response<MerchantBusinessResponse> response) {
                //This block may generate exception
                try {

                    if (response.code() == 200) {

                        // A body responseCode of 200 means success and 10 means the session
                        // expired; any other code shows the server's message.
                        if (response.body().getResponseCode() == 200) {
                            // Both lists and the view are cleared before refilling, so a reload
                            // replaces the rows instead of appending to them.
                            businessCells.clear();
                            businessItemList.clear();
                            businessItemList.addAll(response.body().getBusinesses());
                            simpleRecyclerView.removeAllCells();
                            for (int i = 0; i < response.body().getBusinesses().size(); i++) {
                                Log.e("Response", response.body().getBusinesses().get(i).getName());
                            }
                            bindBusinessData();

                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(FavoritesActivity.this);
                            Toaster.centerToaster(FavoritesActivity.this, "Session Expired! Please login again.");

                        } else {
                            Toaster.centerToaster(FavoritesActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        // For a non-200 status, the status code and the serialised body are logged
                        // before a generic toast.
                        String responseString = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + responseString);
                        Toaster.centerToaster(FavoritesActivity.this, "Something went wrong while getting menu, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(FavoritesActivity.this, "Server error while getting menu, please try again later");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MerchantBusinessResponse> call, Throwable t) {
                Toaster.centerToaster(FavoritesActivity.this, "Request failed while getting menu, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });

    }

    @Override
    public void onBusinessItemClicked(int position, BusinessModel item) {
        Log.e("ITEMCLICKED", "Success " + position);
        Gson gson = new Gson();
        String businessString = gson.toJson(item);

        Intent intent = new Intent(FavoritesActivity.this, BusinessDetailsActivity.class);
        intent.putExtra("businessString", businessString);
        startActivityForResult(intent, 55);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    @Override
    public void onBusinessFavoriteClicked(int position, ImageView imageView, BusinessModel item) {

        // A user who skipped login gets no change: the icon and flag stay as they are and no
        // request is sent.
        if (loginSkipped == 1) {
            return;
        }

        // The flag and icon flip before the request is sent. A flag of 0 becomes 1 with a purple
        // heart, and any other value becomes 0 with a black heart.
        if (item.getIsFavorite() == 0) {
            imageView.setImageResource(R.drawable.heart_purple);
            item.setIsFavorite(1);
        } else {
            imageView.setImageResource(R.drawable.heart_black);
            item.setIsFavorite(0);
        }
        final ProgressDialog pd = new ProgressDialog(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", token);
        // Sends the tapped item's id as "business" and the constant 37 as "merchant".
        params.put("business", String.valueOf(item.getId()));
        params.put("merchant", String.valueOf(BUSINESS_ID));
        // The same favoriteAdd call is made whichever way the flag flipped, since no parameter
        // carries the new state.
        Call<GeneralSuccessResponse> call = mDoapApi.favoriteAdd(params);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, final Response<GeneralSuccessResponse> response) {
                //This block may generate exception
                try {
                    // A non-200 status only logs and toasts; the icon and flag set above keep
                    // their new values.
                    if (response.code() == 200) {

                    } else {
                        String responseString = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + responseString);
                        Toaster.centerToaster(FavoritesActivity.this, "Something went wrong while creating order, please try again");
                    }
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(FavoritesActivity.this, "Server error while creating order, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(FavoritesActivity.this, "Request failed while creating order, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);

            }
        });

    }
}
