/*
 * Shows the items of one order in a list. onCreate reads the stored "userInfo" login for the hash
 * and uid and takes the "cartID" extra from the launching intent. It then calls getMeals, which
 * shows a progress dialog and enqueues a getSingleOrder request with those three values. A body
 * code of 200 sends the items to initMeals, which builds a MealsRecyclerAdapter; code 10 logs the
 * user out, and any other outcome shows a toast. The dialog and the call are kept in fields so
 * that onDestroy can dismiss and cancel them.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.elvilor.stayinandroid.Adapters.MealsRecyclerAdapter;
import pro.elvilor.stayinandroid.Models.HomeOrderModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MealsActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate so the anonymous callbacks can use it for the dialog, the toasts and
     * the logout.
     */
    private Activity mActivityContext;
    private NewDoapAPI mDoapApi;
    private int page;
    private Context mContext;
    private MealsRecyclerAdapter mMealsRecyclerAdapter;
    private RecyclerView mOrderedItemsRecyclerView;
    private ArrayList<HomeOrderModel> mOrderedItems;
    private String TAG = "MealsActivity";
    private String uid;
    private String title;
    private String userToken;
    /**
     * Replaced each time getMeals runs, and dismissed both by the callbacks and by onDestroy.
     */
    private ProgressDialog pd;
    /**
     * Held in a field so that onDestroy can cancel a request that is still in flight.
     */
    private Call<GetOrderResponse> mMealsCall;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views this
        // activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_meals);
        FloatingActionButton fabBack = findViewById(R.id.driver_tasks_fab_back);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so the screen fades out instead of using the default
                // exit animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // Must run before the getInstance call below, which reads the stored login.
        SharedPreferencesManager.init(this, true);
        mActivityContext = this;
        LoginResponse loginResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);

        // With no stored login, userToken and uid stay null and are sent that way.
        if (loginResponse != null) {
            userToken = loginResponse.getHash();
            uid = loginResponse.getUid();
        }

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        mOrderedItemsRecyclerView = findViewById(R.id.orderDetailsActivityRecyclerView);
        mOrderedItems = new ArrayList<HomeOrderModel>();
        // Stays null if the intent has no "cartID" extra; it is sent as the "postid" field.
        String cartId = null;
        Intent intent = getIntent();
        if (intent != null) {
            cartId = intent.getStringExtra("cartID");
        }
        // Runs on every onCreate, so a re-created activity, for example after rotation, fetches
        // the items again.
        getMeals(userToken, uid, cartId);
        Log.e("OnCreate", "MealsActivity");

    }

    /**
     * The "hash" value is read from the userToken field set in onCreate. Every path through both
     * callbacks dismisses the progress dialog, and so does onDestroy, which cancels the call.
     */
    private void getMeals(String token, String uid, String orderId) {
        pd = new ProgressDialog(mActivityContext);
        pd.setMessage("Please wait...");
        pd.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", userToken);
        params.put("postid", orderId);
        // The call is stored before it is enqueued, so onDestroy always has the current request to
        // cancel.
        mMealsCall = mDoapApi.getSingleOrder(params);
        mMealsCall.enqueue(new Callback<GetOrderResponse>() {
            @Override
            public void onResponse(Call<GetOrderResponse> call, Response<GetOrderResponse> response) {
                try {
                    // There are two levels of status: the HTTP code first, then the responseCode
                    // inside the body.
                    if (response.code() == 200) {
                        // If the body is null, the NullPointerException is caught below and shown
                        // as a server error.
                        if (response.body().getResponseCode() == 200) {
                            List<GetOrderResponse.Item> orderItems = response.body().getItems();
                            initMeals(orderItems);
                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        String errorJson = gson.toJson(response.body());
                        Log.e(TAG, "response " + response.code() + " " + errorJson);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving cart, please try again");
                    }
                    // Reached after every branch of the try, so the dialog closes whatever the
                    // server answered.
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e(TAG, "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while retrieving cart, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetOrderResponse> call, Throwable t) {
                // A cancel made from onDestroy also arrives here; the toast is skipped then, but
                // the dialog is still dismissed.
                if (!call.isCanceled()) {
                    Toaster.centerToaster(mActivityContext, "Request failed while retrieving cart, please check your internet connection and try again later");
                }
                Log.e(TAG, "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A screen closed or turned while the items load takes its dialog and call along.
        pd.dismiss();
        mMealsCall.cancel();
        super.onDestroy();
    }

    /**
     * A new adapter is built for each response, replacing whatever the RecyclerView showed before.
     */
    private void initMeals(List<GetOrderResponse.Item> orderItems) {
        mMealsRecyclerAdapter = new MealsRecyclerAdapter(orderItems, this);
        mOrderedItemsRecyclerView.setHasFixedSize(true);
        mOrderedItemsRecyclerView.setAdapter(mMealsRecyclerAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mOrderedItemsRecyclerView.setLayoutManager(linearLayoutManager);
    }
}
