/*
 * Shows one tab page of orders fetched from the server, either pick-up or on-delivery, chosen by
 * the page number passed through newInstance. onCreate reads that page number and the stored
 * login's hash token, builds the API client and the row click listener, and for any page other
 * than 1 starts the on-delivery request at once. onPageClicked later reloads whichever list is
 * asked for. Both request methods show a progress dialog and enqueue a Retrofit call; on a 200
 * response with a success flag, they replace the RecyclerView adapter with a new one over the
 * returned orders. Tapping a row serialises the order to JSON with Gson and opens
 * OrderDetailsActivity.
 */
package pro.elvilor.stayinandroid.Fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

import pro.elvilor.stayinandroid.Activities.OrderDetailsActivity;
import pro.elvilor.stayinandroid.Adapters.HomePagerAdapter;
import pro.elvilor.stayinandroid.Adapters.HomeRecyclerViewAdapter;
import pro.elvilor.stayinandroid.Models.ApiModels.OrderResponse;
import pro.elvilor.stayinandroid.Models.OrderInfoModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.HomePageClickListener;
import pro.elvilor.stayinandroid.Utils.OrderClickListener;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements HomePageClickListener {

    private int page;
    private String title;
    Context mActivityContext;
    HomePagerAdapter homePagerAdapter;
    RecyclerView mHomeRecyclerView;
    HomeRecyclerViewAdapter mHomeRecyclerViewAdapter;
    List<OrderInfoModel> orderInfoModels;
    OrderClickListener orderClickListener;
    TextView tvHomeTitleTextView;
    String firstName;
    String url;
    String id;
    String uid;
    String userToken;
    Time mTime;
    boolean isOnDelivery;
    NewDoapAPI mDoapApi;

    /**
     * The page and title are stored under "someInt" and "someTitle", the same keys onCreate reads
     * back, so the two must stay in step.
     */
    public static HomeFragment newInstance(int page, String title) {
        HomeFragment fragmentFirst = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    // Store instance variables based on arguments passed
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityContext = getActivity();
        mTime = new Time("Asia/Colombo");

        //Get arguments of the current tab page
        page = getArguments().getInt("someInt", 0);
        title = getArguments().getString("someTitle");

        //Initialize and get the user info
        SharedPreferencesManager.init(getContext(), true); //Reference to preferences
        LoginResponse userModel = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        // If no "userInfo" entry is stored, userToken and firstName stay null, and the requests
        // below are made with that null token.
        if (userModel != null) {
            userToken = userModel.getHash();
            firstName = userModel.getFirstname();
        }

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        // A tapped row opens its order; the rows hold the OrderResponse.Order objects fetched below.
        orderClickListener = (order, onDelivery) -> goToOrderDetails((OrderResponse.Order) order, onDelivery);

        //Page 1 is the pick-up page; any other page loads on-delivery orders
        if (page == 1) {
            // No request is started here for the pick-up page; its list loads only when
            // onPageClicked(false) is called.
            isOnDelivery = false;
        }
        else {
            // Started from onCreate, before onCreateView has assigned mHomeRecyclerView; the
            // response callback relies on the view existing by the time it runs.
            requestOnDelivery(userToken);
            isOnDelivery = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        //Initialize the other view components
        mHomeRecyclerView = view.findViewById(R.id.homeRecyclerView);

        return view;
    }

    private void requestPickupOrders(String userToken) {
        // The dialog is shown before the call is enqueued; each callback path below dismisses it.
        final ProgressDialog pd = new ProgressDialog(mActivityContext);
        pd.setMessage("Please wait while we get pick-up orders...");
        pd.show();

        //Calling the gets orders API
        Call<OrderResponse> call = mDoapApi.getPickUpOrders(userToken);

        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(@NonNull Call<OrderResponse> call, @NonNull Response<OrderResponse> response) {
                try {
                    // Two checks in order: the HTTP status must be 200, then the body's success
                    // flag must be true. Any other status gives the generic message, and a false
                    // flag gives the credentials message.
                    if (response.code() == 200) {
                        if (response.body().getSuccess()) {
                            List<OrderResponse.Order> orders = response.body().getPayload().getOrders();
                            // An empty list still goes on to build a new adapter, so rows from an
                            // earlier load are replaced by an empty list.
                            if (orders.size() <= 0) {
                                Toaster.centerToaster(mActivityContext, "No Pick-up orders available!");
                            }
                            // The copy into a list of PendingOrdersResponse.Order compiles only
                            // because OrderResponse.Order is a subtype of it. The click listener
                            // casts rows back to OrderResponse.Order. The false flag marks these
                            // rows as pick-up orders.
                            mHomeRecyclerViewAdapter = new HomeRecyclerViewAdapter(new ArrayList<PendingOrdersResponse.Order>(orders), mActivityContext, false, orderClickListener);
                            mHomeRecyclerView.setAdapter(mHomeRecyclerViewAdapter);
                        }
                        else {
                            Toaster.centerToaster(mActivityContext, "Invalid credentials, please try again");
                        }
                    } else {
                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving pick-up orders, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    String message = e.getLocalizedMessage();
                    Log.e("Exception Caught", "Message " + message);
                    Toaster.centerToaster(mActivityContext, "Server error while retrieving pick-up orders, please try again later");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable throwable) {
                // Called when no HTTP response was obtained or it could not be converted, so there
                // is no status to check.
                Toaster.centerToaster(mActivityContext, "Request failed while retrieving pick-up orders, please check your internet connection and try again later");
                Log.e("RequestOrderException", "RequestFailed with throwable " + throwable);
                pd.dismiss();
            }
        });
    }

    private void requestOnDelivery(final String userToken) {
        final ProgressDialog pd = new ProgressDialog(mActivityContext);
        pd.setMessage("Please wait while we get on-delivery orders...");
        pd.show();

        //Calling the gets orders API
        Call<OrderResponse> call = mDoapApi.getDeliveryOrders(userToken);

        call.enqueue(new Callback<OrderResponse>() {
            @Override
            public void onResponse(@NonNull Call<OrderResponse> call, @NonNull Response<OrderResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getSuccess()) {
                            List<OrderResponse.Order> orders = response.body().getPayload().getOrders();
                            if (orders.size() <= 0) {
                                Toaster.centerToaster(mActivityContext, "No orders available for delivery!");
                            }
                            // Same handling as the pick-up request, but the adapter is built with
                            // true, so rows are treated as on-delivery orders.
                            mHomeRecyclerViewAdapter = new HomeRecyclerViewAdapter(new ArrayList<PendingOrdersResponse.Order>(orders), mActivityContext, true, orderClickListener);
                            mHomeRecyclerView.setAdapter(mHomeRecyclerViewAdapter);
                        }
                        else {
                            Toaster.centerToaster(mActivityContext, "Invalid credentials, please try again");
                        }
                    } else {
                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving on-delivery orders, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    String message = e.getLocalizedMessage();
                    Log.e("Exception Caught", "Message " + message);
                    Toaster.centerToaster(mActivityContext, "Server error while retrieving on-delivery orders, please try again later");
                    pd.dismiss();
                }
            }

            @Override
            public void onFailure(Call<OrderResponse> call, Throwable throwable) {
                Toaster.centerToaster(mActivityContext, "Request failed while retrieving on-delivery orders, please check your internet connection and try again later");
                Log.e("RequestOrderException", "RequestFailed with throwable " + throwable);
                pd.dismiss();
            }
        });
    }
    
    /**
     * The order is passed as a JSON string under "orderString", together with the "isOnDelivery"
     * flag, rather than as a Parcelable.
     */
    public void goToOrderDetails(OrderResponse.Order order, boolean isOnDelivery) {
        /*
            Handles going to order details on click, based on whether it is a pickup or on-delivery order
         */
        Intent intent = new Intent(getContext(), OrderDetailsActivity.class);
        intent.putExtra("isOnDelivery", isOnDelivery);
        String orderString = new Gson().toJson(order);
        intent.putExtra("orderString", orderString);
        startActivity(intent);
        // Swaps the default activity transition for a fade; it must run right after startActivity
        // and needs the fragment to still be attached to its activity.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPageClicked(boolean isOnDelivery) {
        if (isOnDelivery){
            requestOnDelivery(userToken);
        }
        else {
            requestPickupOrders(userToken);
        }
    }
}
