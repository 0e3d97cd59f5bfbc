/*
 * Lists the signed-in user's payment methods and lets a tap make one of them active. onCreate
 * reads the stored login, sets up the list and calls getPayments. That method fills the list with
 * a new PaymentsAdapter, which reports taps back through onCardClicked. onCardClicked sends
 * setActivePayment and, when it succeeds, calls getPayments again so the list shows the server's
 * new state. Both requests treat responseCode 10 as an expired session.
 */
package pro.elvilor.stayinandroid.Activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;

import pro.elvilor.stayinandroid.Adapters.PaymentsAdapter;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.CardClickListener;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's payment methods with the active one ticked. A tap makes that method the active one.
 */
public class PaymentsActivity extends BaseActivity implements CardClickListener {

    /**
     * Retrofit service, created in onCreate before the first getPayments.
     */
    private NewDoapAPI mDoapApi;
    private RecyclerView mPaymentsRecyclerView;
    /**
     * Session hash and user id from the stored login; both stay null when no login is stored.
     */
    private String token;
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payments);

        // The preferences store must be initialised before getInstance is called.
        SharedPreferencesManager.init(this, true);
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (userInfo != null) {
            token = userInfo.getHash();
            uid = userInfo.getUid();
        }

        FloatingActionButton backFab = findViewById(R.id.payments_fab_back);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mPaymentsRecyclerView = findViewById(R.id.paymentsRecyclerView);
        // A vertical layout manager is set before any adapter arrives from the server.
        mPaymentsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        // The first load runs as soon as the screen is created; no progress dialog is shown.
        getPayments(token, uid);
    }

    /**
     * Each call builds a new adapter, so a reload replaces the whole list.
     */
    private void getPayments(String hash, String uid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", hash);

        Call<GetPaymentsResponse> call = mDoapApi.getPayments(params);
        call.enqueue(new Callback<GetPaymentsResponse>() {
            @Override
            public void onResponse(Call<GetPaymentsResponse> call, Response<GetPaymentsResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // The activity is passed as the click listener, so taps on a card
                            // reach onCardClicked.
                            mPaymentsRecyclerView.setAdapter(new PaymentsAdapter(response.body().getPayments(), PaymentsActivity.this));
                        } else if (response.body().getResponseCode() == 10) {
                            // responseCode 10 means the session has expired: the stored login is
                            // cleared.
                            User.logOutPrefs(PaymentsActivity.this);
                            Toaster.centerToaster(PaymentsActivity.this, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(PaymentsActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        // Non-200 HTTP codes are logged with the body as JSON, and a general error
                        // toast follows.
                        Log.e("PaymentsActivity", "response " + response.code() + " " + new Gson().toJson(response.body()));
                        Toaster.centerToaster(PaymentsActivity.this, "Something went wrong while getting payment methods, please try again");
                    }
                } catch (Exception e) {
                    // A missing body or any other exception while handling the response ends here.
                    Log.e("PaymentsActivity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(PaymentsActivity.this, "Server error while getting payment methods, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetPaymentsResponse> call, Throwable t) {
                Toaster.centerToaster(PaymentsActivity.this, "Request failed while getting payment methods, please check your internet connection and try again later");
                Log.e("PaymentsActivity", "RequestFailed with throwable " + t);
            }
        });
    }

    /**
     * The list is fetched again after the change, so the tick moves to the chosen method.
     */
    @Override
    public void onCardClicked(GetPaymentsResponse.Payment payment) {
        // The same stored hash and uid used for the list are sent with the change.
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", token);
        // The chosen method's id goes out as "postid".
        params.put("postid", String.valueOf(payment.getId()));

        Call<GeneralSuccessResponse> call = mDoapApi.setActivePayment(params);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // Success triggers a full reload instead of changing the list in
                            // place.
                            getPayments(token, uid);
                        } else if (response.body().getResponseCode() == 10) {
                            // An expired session clears the stored login; the list stays as it
                            // was.
                            User.logOutPrefs(PaymentsActivity.this);
                            Toaster.centerToaster(PaymentsActivity.this, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(PaymentsActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        Log.e("PaymentsActivity", "response " + response.code() + " " + new Gson().toJson(response.body()));
                        Toaster.centerToaster(PaymentsActivity.this, "Something went wrong while changing the payment method, please try again");
                    }
                } catch (Exception e) {
                    Log.e("PaymentsActivity", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(PaymentsActivity.this, "Server error while changing the payment method, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                // On a network failure, the active method shown in the list stays as it was.
                Toaster.centerToaster(PaymentsActivity.this, "Request failed while changing the payment method, please check your internet connection and try again later");
                Log.e("PaymentsActivity", "RequestFailed with throwable " + t);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ViewPump, so inflated views pass through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
