/*
 * Shows one order as an editable cart, lets the user change line quantities or remove lines, and
 * then either opens checkout or returns to the menu. onCreate reads the login hash and uid from
 * shared preferences and the menu list and order id from the intent. It then starts two
 * asynchronous requests: one for the order and one for the payment methods. A successful order
 * load goes on to request the business settings. The item list from the order is shared by the
 * adapter, the totals, quantity edits and removals, and the menu list from the caller is kept in
 * step with cart changes and returned as JSON when the screen closes.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.ncorti.slidetoact.SlideToActView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pro.elvilor.stayinandroid.Adapters.CartRecyclerAdapter;
import pro.elvilor.stayinandroid.Models.CartItemClickListener;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetBusinessSettingsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.Models.MenuItemModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartActivity extends AppCompatActivity implements CartItemClickListener {

    private int BUSINESS_ID = 37;
    private int MERCHENT_ID = 1;
    /**
     * Sent as the key parameter of the business settings request.
     */
    private String APIKEY = "YOUR_API_KEY";


    private String TAG = "CartActivity";

    private NewDoapAPI mDoapApi;

    private Activity mActivityContext;

    /**
     * Starts empty in onCreate and is replaced by the server's item list once the order loads;
     * quantity edits change its items in place and removals take items out of it.
     */
    private List<GetOrderResponse.Item> mCartItemsTempList;
    /**
     * Replaced by the list decoded from the intent's JSON extra; entries are matched by product id
     * when cart lines change, and the whole list is serialised back to the caller in goBack.
     */
    private List<MenuItemModel> menuItemModelList = new ArrayList<>();

    private TextView mPaymentTypeText;
    private TextView mTotalCostText;
    private TextView mCheckInTime;
    private TextView mCheckOutTime;
    private TextView mTotalQTYText;

    /**
     * Whole order response; its business id feeds the settings request and every quantity update,
     * so both depend on the order having loaded.
     */
    private GetOrderResponse mCardOrder;
    /**
     * Starts as an empty response object so the slider listener can read its flags before the
     * settings request returns; a successful settings response replaces it.
     */
    GetBusinessSettingsResponse businessSet = new GetBusinessSettingsResponse();

    private FrameLayout mPayByCashLayout;
    private RecyclerView mCartRecyclerView;
    private CartRecyclerAdapter mCartRecyclerAdapter;
    private SlideToActView mContinueSlider;

    private String token;
    private String uid;
    String checkInDate = "";
    String checkOutDate = "";
    /**
     * Length of stay in whole days, computed once in onCreate and shown in the quantity field.
     */
    int numDays = 0;
    private int cartID;
    /**
     * 1 when the last enabled payment method seen in updateViewForPayment is cash, otherwise 0;
     * stays 0 until payments load.
     */
    int isCash = 0;
    /**
     * Set from the edited item's add-on id just before each quantity update and sent as the addon
     * parameter.
     */
    String addOnID = "";
    /**
     * Starts as the saved last4Digits preference, is overwritten with the active payment label in
     * updateViewForPayment, and is what onResume shows first.
     */
    private String paymentType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        mActivityContext = this;
        mCartItemsTempList = new ArrayList<>();
        mPaymentTypeText = findViewById(R.id.text_paycash_name);
        mTotalCostText = findViewById(R.id.text_cost_amount);
        mTotalQTYText = findViewById(R.id.text_quantity_amount);
        mPayByCashLayout = findViewById(R.id.pay_by_cash_layout);
        mCartRecyclerView = findViewById(R.id.cartRecyclerView);
        mCheckInTime = findViewById(R.id.text_checkin_amount);
        mCheckOutTime = findViewById(R.id.text_checkout_amount);

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        FloatingActionButton fabBack = findViewById(R.id.cart_fab_back);

        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        mContinueSlider = findViewById(R.id.slide_to_continue_cart);

        // The preferences manager has to be initialised before getInstance is used on the next
        // lines.
        SharedPreferencesManager.init(CartActivity.this, true);
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);

        // Without stored user info, token and uid stay null and are passed as null into every
        // request below.
        if (userInfo != null) {
            token = userInfo.getHash();
            uid = userInfo.getUid();
        }

        paymentType = SharedPreferencesManager.getInstance().getValue("last4Digits", String.class);

        Intent intent = getIntent();

        if (intent != null) {
            Gson gson = new Gson();
            String menuItemString = intent.getStringExtra("menuItemString");

            // A TypeToken carries the generic List<MenuItemModel> type, which a plain class
            // literal cannot express because of erasure.
            Type listType = new TypeToken<List<MenuItemModel>>() {
            }.getType();
            menuItemModelList = gson.fromJson(menuItemString, listType);

            // Defaults to 0 when the extra is absent; this id loads the order and is sent with
            // every quantity update.
            cartID = intent.getIntExtra("orderID", 0);
        }

        mContinueSlider.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {

            @Override
            public void onSlideComplete(SlideToActView slideToActView) {
                // The cash flag is checked before the card flag. A cash-only business needs the
                // selected method to be cash, and a card-only business rejects cash. If neither
                // flag equals 1, nothing happens and the slider stays completed until onResume
                // resets it.
                if (businessSet.getIsCash() == 1) {
                    if (isCash == 0 && businessSet.getIsCreditCard() != 1) {
                        Toaster.centerToaster(mActivityContext, getString(R.string.only_cash));
                        mContinueSlider.resetSlider();
                    } else {
                        goToCheckout();
                    }
                } else if (businessSet.getIsCreditCard() == 1) {
                    if (isCash == 1) {
                        Toaster.centerToaster(mActivityContext, getString(R.string.please_add_debit));
                        mContinueSlider.resetSlider();
                    } else {
                        goToCheckout();
                    }
                }
            }
        });

        // Tapping the payment row opens the payments screen; when the user returns, onResume
        // requests the payment methods again.
        mPayByCashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPayments();
            }
        });

        // Asynchronous, so the date handling below runs before the cart has arrived.
        getCartItems(token, uid, cartID);

        checkInDate = ((App) CartActivity.this.getApplication()).getCheckInDate();
        checkOutDate = ((App) CartActivity.this.getApplication()).getCheckOutDate();

        // Check-in and check-out are stored on the App instance in this pattern; a string that
        // fails to parse is logged and leaves its date null.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date checkIn = null;
        try {
            checkIn = format.parse(checkInDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date checkOut = null;
        try {
            checkOut = format.parse(checkOutDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Rounded to whole days, so a partial day counts: check-in at 12:00 and check-out two days
        // later at 11:00 is 47 hours, which gives 2. A missing or unreadable date gives 0.
        long diff = checkIn == null || checkOut == null ? 0 : checkOut.getTime() - checkIn.getTime();
        numDays = (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));

        // Display format, for example 2024-03-01 12:00:00 is shown as 01/03/2024.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        mCheckInTime.setText(checkIn == null ? "" : dateFormat.format(checkIn));
        mCheckOutTime.setText(checkOut == null ? "" : dateFormat.format(checkOut));
        // Left blank until updateTotalValues fills it with the cart total.
        mTotalCostText.setText("");
        mTotalQTYText.setText(numDays + "");
        // The payment request runs alongside the cart request; onResume, which follows onCreate,
        // sends it again.
        getPaymentInfo(token, uid);

    }

    /**
     * Passes the cart id as a string, the total from the last updateTotalValues call and the
     * currency of the first cart line, so it expects the order to have loaded with at least one
     * item.
     */
    private void goToCheckout() {
        Intent intent = new Intent(CartActivity.this, PurchaseActivity.class);
        intent.putExtra("cartID", String.valueOf(cartID));
        intent.putExtra("total", totalCost.doubleValue());
        intent.putExtra("currency", mCartItemsTempList.get(0).getCurrency());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToPayments() {
        startActivity(new Intent(CartActivity.this, PaymentsActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Gives the caller the number of cart lines and the updated menu list as JSON with RESULT_OK.
     * The back button uses it, and so does deleteProduct when the last line is removed.
     */
    private void goBack() {

        Gson gson = new Gson();
        String listString = gson.toJson(menuItemModelList);

        Intent intent = new Intent();
        intent.putExtra("cartAmount", mCartItemsTempList.size());
        intent.putExtra("menuItemString", listString);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * This activity is passed in both trailing arguments and implements CartItemClickListener, the
     * interface that declares onItemClicked and onPlusMinusItem.
     */
    private void initRecyclerViewData(List<GetOrderResponse.Item> itemsList) {
        mCartRecyclerAdapter = new CartRecyclerAdapter(itemsList, this, this);
        mCartRecyclerView.setHasFixedSize(true);
        mCartRecyclerView.setAdapter(mCartRecyclerAdapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mCartRecyclerView.setLayoutManager(layoutManager);

        mCartRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Sum of line costs from the last updateTotalValues call; null before the first call.
     */
    Double totalCost;
    long totalQuantity;

    /**
     * Each line's cost is already the line total, so costs are summed without multiplying by
     * quantity: lines costing 10.0 and 7.5 show as the first line's currency followed by 17.5. It
     * reads item 0, so callers pass a non-empty list; deleteProduct calls goBack instead once the
     * list is empty.
     */
    private void updateTotalValues(List<GetOrderResponse.Item> itemsList) {
        totalCost = 0.0;
        totalQuantity = 0;

        for (int i = 0; i < itemsList.size(); i++) {
            totalQuantity += itemsList.get(i).getQuantity();
            totalCost += itemsList.get(i).getCost();
        }

        mTotalCostText.setText(itemsList.get(0).getCurrency() + " " + totalCost);

    }

    /**
     * Sends the new quantity of one product in this order through productAdd, with the business id
     * of the loaded order and the current addOnID. onPlusMinusItem has already changed the item
     * locally, so on success the totals and the menu entry are refreshed from that local state.
     */
    private void addItemToCart(final String hash, final String uid, final String orderId, final String productID, final String qty, final int position) {
        final ProgressDialog pd = new ProgressDialog(this);

        pd.setMessage("updating item...");
        pd.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", hash);
        params.put("business", String.valueOf(mCardOrder.getBusiness().getId()));
        params.put("postid", productID);
        params.put("orderid", orderId);
        params.put("quantity", qty);
        params.put("addon", addOnID);

        Call<GeneralSuccessResponse> request;
        request = mDoapApi.productAdd(params);

        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {

                try {

                    // The HTTP status is checked first and then the body's own code: 200 is
                    // success, 10 means the session expired and clears the login preferences, and
                    // any other code shows the server's message.
                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {
                            updateTotalValues(mCartItemsTempList);
                            // The menu entry gets the line total, not the unit price. Quantity and
                            // product id are parsed back from the strings passed in.
                            updateMenuListItem(mCartItemsTempList.get(position).getCost(), Integer.valueOf(qty), Integer.valueOf(productID));
                        } else if (response.body().getResponseCode() == 10) {

                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {

                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);

                        Toaster.centerToaster(mActivityContext, "Something went wrong while updating item, please try again");
                    }

                    pd.dismiss();

                } catch (Exception e) {

                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(mActivityContext, "Server error while updating item, please try again later");
                }


            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {

                Toaster.centerToaster(mActivityContext, "Request failed while updating item, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);

                pd.dismiss();
            }
        });
    }

    /**
     * Loads the order by id, sent as postid. On success it stores the items and the order, fills
     * the list, computes totals and only then requests business settings, which need the order's
     * business id.
     */
    private void getCartItems(String hash, String uid, int orderId) {

        final ProgressDialog pd = new ProgressDialog(this);

        pd.setMessage("Please wait while we retrieve the cart...");
        pd.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", hash);
        params.put("postid", String.valueOf(orderId));

        Call<GetOrderResponse> request;
        request = mDoapApi.getSingleOrder(params);

        request.enqueue(new Callback<GetOrderResponse>() {
            @Override
            public void onResponse(Call<GetOrderResponse> call, Response<GetOrderResponse> response) {

                try {

                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {

                            // The list reference is kept, so later removals and quantity edits
                            // work on the same objects the adapter was given.
                            mCartItemsTempList = response.body().getItems();
                            mCardOrder = response.body();
                            initRecyclerViewData(mCartItemsTempList);
                            updateTotalValues(mCartItemsTempList);
                            getBusinessSettings(hash, uid);
                        } else if (response.body().getResponseCode() == 10) {

                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {

                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e(TAG, "response " + response.code() + " " + errorRequestBody);

                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving cart, please try again");
                    }

                    pd.dismiss();

                } catch (Exception e) {

                    // The dialog is closed here as well, so a body that fails to parse does not
                    // leave the spinner showing.
                    pd.dismiss();
                    Log.e(TAG, "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(mActivityContext, "Server error while retrieving cart, please try again later");
                }


            }

            @Override
            public void onFailure(Call<GetOrderResponse> call, Throwable t) {

                Toaster.centerToaster(mActivityContext, "Request failed while retrieving cart, please check your internet connection and try again later");
                Log.e(TAG, "RequestFailed with throwable " + t);

                pd.dismiss();
            }
        });
    }

    /**
     * Runs with no progress dialog and only after the order has loaded, because it reads the
     * business id from mCardOrder. Until it succeeds, businessSet keeps its default flags.
     */
    private void getBusinessSettings(String hash, String uid) {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", hash);
        params.put("postid", String.valueOf(mCardOrder.getBusiness().getId()));
        params.put("key", APIKEY);

        Call<GetBusinessSettingsResponse> request;
        request = mDoapApi.getBusinessSettings(params);

        request.enqueue(new Callback<GetBusinessSettingsResponse>() {
            @Override
            public void onResponse(Call<GetBusinessSettingsResponse> call, Response<GetBusinessSettingsResponse> response) {

                try {

                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {
                            businessSet = response.body();

                        } else if (response.body().getResponseCode() == 10) {

                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {

                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e(TAG, "response " + response.code() + " " + errorRequestBody);

                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving business settings, please try again");
                    }

                } catch (Exception e) {

                    Log.e(TAG, "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(mActivityContext, "Server error while retrieving business settings, please try again later");
                }


            }

            @Override
            public void onFailure(Call<GetBusinessSettingsResponse> call, Throwable t) {

                Toaster.centerToaster(mActivityContext, "Request failed while retrieving business settings, please check your internet connection and try again later");
                Log.e(TAG, "RequestFailed with throwable " + t);

            }
        });
    }

    /**
     * Resets every menu entry with this product id to quantity 1, total price equal to the
     * product's unit price, and not in the cart. If no entry matches, nothing changes.
     */
    private void removeFromMenuList(int productId) {
        for (int i = 0; i < menuItemModelList.size(); i++) {
            if (menuItemModelList.get(i).getProduct().getId() == productId) {
                menuItemModelList.get(i).setTotalQty(1);
                menuItemModelList.get(i).setTotalPrice(menuItemModelList.get(i).getProduct().getPrice());
                menuItemModelList.get(i).setAddedToCart(false);
            }
        }
    }

    /**
     * Writes the quantity and line total onto every menu entry with this product id, so the menu
     * screen reflects the cart after goBack.
     */
    private void updateMenuListItem(double price, int quant, int productId) {
        for (int i = 0; i < menuItemModelList.size(); i++) {
            if (menuItemModelList.get(i).getProduct().getId() == productId) {
                menuItemModelList.get(i).setTotalQty(quant);
                menuItemModelList.get(i).setTotalPrice(price);
            }
        }
    }

    /**
     * Deletes a cart line by the line's own id, not its product id. On success it resets the
     * matching menu entry, removes the item from the shared list and notifies the adapter at the
     * given position. It then recomputes totals, or closes the screen through goBack when no lines
     * remain.
     */
    private void deleteProduct(String hash, String uid, int itemId, final GetOrderResponse.Item orderedItem, final int position) {
        final ProgressDialog pd = new ProgressDialog(this);

        pd.setMessage("Please wait while we remove item from cart...");
        pd.show();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", hash);
        params.put("postid", String.valueOf(itemId));

        Call<GeneralSuccessResponse> request;
        request = mDoapApi.deleteProduct(params);

        request.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {

                // Dismissed before the body is read, so the dialog closes even if handling the
                // body throws.
                pd.dismiss();

                try {

                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {
                            removeFromMenuList(orderedItem.getProduct().getId());
                            // Removal is by object rather than index; the position is used only to
                            // tell the adapter which row disappeared.
                            mCartItemsTempList.remove(orderedItem);
                            mCartRecyclerAdapter.notifyItemRemoved(position);
                            if (mCartItemsTempList.size() != 0) {
                                updateTotalValues(mCartItemsTempList);
                            } else {
                                goBack();
                            }

                        } else if (response.body().getResponseCode() == 10) {

                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {

                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e(TAG, "response " + response.code() + " " + errorRequestBody);

                        Toaster.centerToaster(mActivityContext, "Something went wrong while removing item from cart, please try again");
                    }

                } catch (Exception e) {

                    Log.e(TAG, "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(mActivityContext, "Server error while removing item from cart, please try again later");
                }


            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {

                Toaster.centerToaster(mActivityContext, "Request failed while removing item from cart, please check your internet connection and try again later");
                Log.e(TAG, "RequestFailed with throwable " + t);

                pd.dismiss();
            }
        });
    }

    /**
     * Latest payment methods from the server; updateViewForPayment reads it.
     */
    List<GetPaymentsResponse.Payment> paymentsModels;

    /**
     * Fetches the user's payment methods; a successful response updates the payment label, isCash
     * and paymentType.
     */
    private void getPaymentInfo(String hash, String uid) {
        final ProgressDialog pd = new ProgressDialog(this);

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", hash);

        Call<GetPaymentsResponse> getPayments = mDoapApi.getPayments(params);

        getPayments.enqueue(new Callback<GetPaymentsResponse>() {
            @Override
            public void onResponse(Call<GetPaymentsResponse> call, Response<GetPaymentsResponse> response) {

                try {

                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {

                            paymentsModels = response.body().getPayments();
                            updateViewForPayment();

                        } else if (response.body().getResponseCode() == 10){

                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext,"Session Expired! Please login again.");
                        } else {

                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {

                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag","response " + response.code() + " " + errorRequestBody);

                        Toaster.centerToaster(mActivityContext,"Something went wrong while getting payment methods, please try again");
                    }

                } catch (Exception e) {

                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(mActivityContext,"Server error while getting payment methods, please try again later");
                }


            }

            @Override
            public void onFailure(Call<GetPaymentsResponse> call, Throwable t) {

                Toaster.centerToaster(mActivityContext,"Request failed while getting payment methods, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);


            }
        });



    }

    /**
     * Each enabled method overwrites the label and isCash, so the last enabled one in the list
     * wins. For example, a list with an enabled card followed by enabled cash ends as "Pay by
     * Cash" with isCash 1. With no enabled method, the label and isCash keep their earlier values.
     */
    private void updateViewForPayment() {

        for (GetPaymentsResponse.Payment payment : paymentsModels) {

            if (payment.getIsOn() == 1) {

                if (payment.getIsCash() == 1) {

                    mPaymentTypeText.setText("Pay by Cash");
                    isCash = 1;
                } else {
                    isCash = 0;
                    // Label reads "Pay by", then the card type, then "end", then the last four
                    // digits.
                    mPaymentTypeText.setText("Pay by " + payment.getCardType() + " end " + payment.getLast4());


                }

                // Stored so onResume can show this label straight away on the next return to the
                // screen.
                paymentType = mPaymentTypeText.getText().toString();
            }

        }
    }

    /**
     * Resets the slider, so a completed slide that did not lead to checkout can be tried again. It
     * refreshes the payment methods and shows the stored label at once; since the request is
     * asynchronous, that label stays until updateViewForPayment replaces it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mContinueSlider != null) {
            mContinueSlider.resetSlider();
        }

        getPaymentInfo(token, uid);

        if (paymentType == null) {
            Log.e(TAG, " type = null ");

            // With no saved label yet, cash is shown as the default.
            mPaymentTypeText.setText("Pay by Cash");
        } else {
            Log.e(TAG, " type = " + paymentType);
            mPaymentTypeText.setText(paymentType);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes view inflation for this activity go through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onItemClicked(GetOrderResponse.Item cartItem, int position) {
        // A click on a cart line deletes that line, using its line id and its adapter position.
        deleteProduct(token, uid, cartItem.getId(), cartItem, position);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * The unit price is derived from the current line cost and quantity. For example, cost 30.0
     * with quantity 3 gives 10.0: plus makes it 4 and 40.0, minus makes it 2 and 20.0, and minus
     * from 1 stays at 1 with cost 10.0.
     */
    @Override
    public void onPlusMinusItem(TextView qtyView, TextView costView, Boolean isPlus, final GetOrderResponse.Item orderedItem, int position) {


        int oldQty = orderedItem.getQuantity();
        double oldCost = orderedItem.getCost();
        double unitPrice = oldCost / oldQty;

        int newQty;
        double newCost;


        if (isPlus) {
            newQty = oldQty + 1;
            newCost = unitPrice * newQty;
        } else {
            newQty = oldQty - 1;

            // Minus never goes below one line item; removing a line is done through onItemClicked
            // instead.
            if (newQty < 1) {
                newQty = 1;
            }

            newCost = unitPrice * newQty;



            // A cost of zero only comes from a zero unit price, in which case the product's price
            // cut to a whole number is used, so 12.5 becomes 12.0.
            if (newCost == 0) {
                newCost = orderedItem.getProduct().getPrice().intValue();
            }
        }

        // The item is changed before the request, so addItemToCart reads the new quantity from it
        // and its success handler recomputes totals from the updated list.
        orderedItem.setCost(newCost);
        orderedItem.setQuantity(newQty);

        if (newQty != 0) {
            // Set right before the call because addItemToCart reads the field rather than taking
            // it as a parameter.
            addOnID = orderedItem.getAddonID() + "";
            addItemToCart(token, uid, String.valueOf(cartID), String.valueOf(orderedItem.getProduct().getId()), orderedItem.getQuantity().toString(), position);
        }

        // The row's views are updated at once, without waiting for the server to answer.
        costView.setText(orderedItem.getCurrency() + " " + newCost);
        qtyView.setText(newQty + "");
    }
}
