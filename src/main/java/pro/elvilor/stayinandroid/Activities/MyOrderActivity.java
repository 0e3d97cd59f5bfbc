/*
 * Shows the signed-in user's order history one page at a time and opens the details of a tapped
 * order. onCreate reads the hash and uid, registers a load-more listener on the
 * SimpleRecyclerView, and requests page 1 through getOrderHistory. Each later request is made from
 * the listener after pageCount has been advanced. Page 1 builds the adapter from orderModelList
 * through initItems; later pages are appended to that list and reported to the adapter as an
 * inserted range. An empty page sets isLoadMore to false, which stops further loads. Tapping an
 * order passes it as Gson JSON to OrderDetailsActivity.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.elvilor.stayinandroid.Adapters.MyOrderAdapter;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrdersResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.Order;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.OrderHistoryClickListener;
import pro.elvilor.stayinandroid.Utils.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOrderActivity extends BaseActivity implements OrderHistoryClickListener {

    SimpleRecyclerView mRecyclerViewOrder;
    Boolean isAdvancedOrders;
    OrderHistoryClickListener orderHistoryClickListener;
    NewDoapAPI mDoapApi;
    Toolbar mToolbar;
    /**
     * Holds every page loaded so far; it is cleared only when page 1 is fetched again.
     */
    private List<Order> orderModelList = new ArrayList<>();
    boolean isRefresh = true;
    /**
     * The next page to request. It starts at 1; a further page that fails is asked for again.
     */
    int pageCount = 1;
    /**
     * Read by shouldLoadMore. This class only ever sets it to false, so once an empty page
     * arrives, scrolling stops asking for more.
     */
    boolean isLoadMore = true;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        orderHistoryClickListener = this;
        SharedPreferencesManager.init(this, true);
        FloatingActionButton fabBack = findViewById(R.id.my_order_fab_back);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyOrderActivity.this.finish();
                MyOrderActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        mRecyclerViewOrder = findViewById(R.id.orderRecyclerView);
        String token = null;
        String uid = null;
        LoginResponse loginResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (loginResponse != null){
            token = loginResponse.getHash();
            uid = loginResponse.getUid();
        }
        // Sets how close to the end of the list scrolling must get before the library calls
        // onLoadMore.
        mRecyclerViewOrder.setAutoLoadMoreThreshold(3);
        // Effectively final copies are taken because the anonymous listener captures them.
        String finalToken = token;
        String finalUid = uid;
        mRecyclerViewOrder.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                return isLoadMore;
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request is made; a failed request steps it back.
                pageCount++;
                getOrderHistory(finalToken, finalUid);
            }
        });
        // The first request goes out with pageCount still 1, so its response takes the initItems
        // path.
        getOrderHistory(token,uid);
    }

    private void getOrderHistory(String token, String uid) {
            // Each page request gets its own dialog, which that request's callback dismisses.
            final ProgressDialog pd = new ProgressDialog(MyOrderActivity.this);
            pd.setMessage("Please wait...");
            pd.show();
            Map<String, String> params = new HashMap<>();
            params.put("uid", uid);
            params.put("hash", token);
            params.put("merchant", String.valueOf(1));
            // The page number is sent as text, for example "2" for the first load-more.
            params.put("page", String.valueOf(pageCount));
            Call<GetOrdersResponse> call = mDoapApi.getOrders(params);
            call.enqueue(new Callback<GetOrdersResponse>() {
                @Override
                public void onResponse(Call<GetOrdersResponse> call, Response<GetOrdersResponse> response) {
                    try {
                        if (response.code() == 200) {
                            if (response.body().getResponseCode() == 200) {
                                // Page 1 sets the adapter; a later page is added to it where the
                                // list stands.
                                mRecyclerViewOrder.removeAllCells();
                                // Refetching page 1 drops the earlier pages so that orders are not
                                // listed twice.
                                if (pageCount == 1){
                                    orderModelList.clear();
                                }
                                orderModelList.addAll(response.body().getOrders());
                                // An empty page means there are no more orders, so later scrolls
                                // stop requesting pages.
                                if (response.body().getOrders().size() == 0){
                                    isLoadMore = false;
                                }
                                if (pageCount == 1) {
                                    initItems(orderModelList);
                                } else {
                                    // Worked example: the list held 10 orders and page 2 brings 10
                                    // more, so its size is 20. The insert starts at 20 - 10 = 10
                                    // and covers 10 items.
                                    mRecyclerViewOrder.getAdapter().notifyItemRangeInserted(orderModelList.size() - response.body().getOrders().size(), response.body().getOrders().size());
                                }
                            } else {
                                // Example: if the request for page 3 gets an error code, pageCount
                                // goes back to 2, so the next onLoadMore asks for page 3 again.
                                // Page 1 is never stepped below 1.
                                if (pageCount > 1) pageCount--;
                                Toaster.centerToaster(MyOrderActivity.this, response.body().getResponseMessage());
                            }
                        } else {
                            if (pageCount > 1) pageCount--;
                            Toaster.centerToaster(MyOrderActivity.this, "Something went wrong while getting order history, Please try again later!");
                        }
                        pd.dismiss();
                    } catch (Exception e) {
                        pd.dismiss();
                        Log.e("VehicleUpdate Exception", "Message " + e.getLocalizedMessage());
                        Toaster.centerToaster(MyOrderActivity.this, "Server error while getting order history, please try again later");
                    }
                }

                @Override
                public void onFailure(Call<GetOrdersResponse> call, Throwable t) {
                    // Steps back the page in the same way as the error branches do.
                    if (pageCount > 1) pageCount--;
                    Toaster.centerToaster(MyOrderActivity.this, "Request failed while getting order history, please check your internet connection and try again later");
                    Log.e("VehicleUpdate Failed", "RequestFailed with throwable " + t);
                    pd.dismiss();
                }
            });
    }

    private void initItems(List<Order> orders) {
        // The activity, stored as orderHistoryClickListener, is the adapter's click target, so
        // taps arrive at onOrderClicked.
        MyOrderAdapter myOrderAdapter = new MyOrderAdapter(orders, this, orderHistoryClickListener);
        mRecyclerViewOrder.setAdapter(myOrderAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewOrder.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onOrderClicked(Order order) {
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        // Tells OrderDetailsActivity that the order was opened from this history screen.
        intent.putExtra("isMyOrder",true);
        Gson gson = new Gson();
        // The Order is carried as a JSON string because it travels in a String extra.
        String orderString = gson.toJson(order);
        intent.putExtra("orderString",orderString);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
