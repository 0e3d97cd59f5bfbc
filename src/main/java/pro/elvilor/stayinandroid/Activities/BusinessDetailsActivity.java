/*
 * Shows one business passed in as JSON, loads its menu from the server and lets the user build an
 * order from it. onCreate reads the stored login, fills the header views and fetches the menu,
 * which bindData turns into cards for the sectioned list. Taps on a card go through onItemClicked:
 * while cartID is 0, addOrder creates an order and then calls addItemToCart; after that, items go
 * straight to addItemToCart. goToCart sends the order id and the menu list to CartActivity, and
 * onActivityResult copies the cart's changes back into the same list. menuItemModelList is shared
 * by the list, the filter, the click handlers and the cart round trip.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaychang.srv.SimpleRecyclerView;
import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.smarteist.autoimageslider.SliderView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.elvilor.stayinandroid.Adapters.SliderImageAdapter;
import pro.elvilor.stayinandroid.Models.CategoryCell;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.AddOrderResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.CategoryResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.MenuItemClickListener;
import pro.elvilor.stayinandroid.Models.MenuItemModel;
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
 * One business from "businessString": its gallery, its name and its menu, from which items go to
 * the cart.
 */
public class BusinessDetailsActivity extends BaseActivity implements MenuItemClickListener {

    /**
     * The business the screen was opened with; menu, order and cart requests go to it.
     */
    private int BUSINESS_ID;
    /**
     * Session hash from the stored login, sent as "hash" in every request; it stays null when no
     * login is stored.
     */
    private String token;
    /**
     * User id from the stored login, sent as "uid" in every request; null when no login is stored.
     */
    private String uid;
    /**
     * Retrofit service built in onCreate before the first request is made.
     */
    private NewDoapAPI mDoapApi;
    /**
     * Sectioned list of menu cards; its adapter is refreshed after every change to
     * menuItemModelList.
     */
    SimpleRecyclerView simpleRecyclerView;

    /**
     * 0 means no order yet, also after the cart was emptied. addOrder sets it to the server's
     * order id.
     */
    private int cartID = 0;
    /**
     * One CategoryCell per loaded product, all added to the list at once in bindData.
     */
    List<CategoryCell> cells = new ArrayList<>();
    /**
     * menuItemModelList is what the list shows. tempMenuItemModelList keeps the full set for
     * filter.
     */
    private List<MenuItemModel> menuItemModelList = new ArrayList<>();
    private List<MenuItemModel> tempMenuItemModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_details);

        // The preferences store must be initialised before getInstance is called on the next line.
        SharedPreferencesManager.init(this, true);
        // The login saved under "userInfo" is read back as a LoginResponse and gives the token and
        // uid.
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (userInfo != null) {
            token = userInfo.getHash();
            uid = userInfo.getUid();
        }

        // The "businessString" extra must hold a BusinessModel in JSON; Gson returns null for a
        // missing extra, and the next line needs the object.
        BusinessModel business = new Gson().fromJson(getIntent().getStringExtra("businessString"), BusinessModel.class);
        BUSINESS_ID = business.getId();
        TextView nameText = findViewById(R.id.business_details_name);
        nameText.setText(business.getName());
        SliderView sliderView = findViewById(R.id.business_details_slider);
        // The slider pages through the business gallery together with its cover image.
        sliderView.setSliderAdapter(new SliderImageAdapter(business.getGallery(), business.getCover(), this));

        FloatingActionButton backFab = findViewById(R.id.business_details_fab_back);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // A fade replaces the default closing animation.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        FloatingActionButton cartFab = findViewById(R.id.business_details_fab_cart);
        cartFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToCart();
            }
        });

        // The service must exist before getMenuItems runs, since that method enqueues its call at
        // once.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        simpleRecyclerView = findViewById(R.id.business_details_menu);
        // The section header provider is set before the cells arrive, so headers appear as soon as
        // bindData adds them.
        addRecyclerHeaders();
        // token and uid may still be null here if no login was stored; they are put into the
        // request as they are.
        getMenuItems(token, uid);
    }

    private void goToCart() {
        // 0 means no order has been created yet, so there is nothing to open.
        if (cartID == 0) {
            Toaster.centerToaster(this,"Cart is empty, Please add items before proceeding!");
            return;
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(menuItemModelList);
        Intent intent = new Intent(this, CartActivity.class);
        intent.putExtra("orderID", cartID);
        // The cart gets the whole menu list as JSON along with the order id.
        intent.putExtra("menuItemString", jsonString);
        // Request code 55 is the one onActivityResult checks for.
        startActivityForResult(intent, 55);
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    /**
     * The cart hands back its line count and the menu list with the quantities, prices and in-cart
     * flags it changed. An emptied cart leaves no order, so the next item starts a new one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 55 && resultCode == RESULT_OK) {
            // The cart returns the menu list in the same JSON form it was sent in.
            List<MenuItemModel> cartMenu = new Gson().fromJson(data.getStringExtra("menuItemString"), new TypeToken<List<MenuItemModel>>() {
            }.getType());
            // Copies by index, so the cart's list must keep the order of menuItemModelList and be
            // no longer than it.
            for (int i = 0; i < cartMenu.size(); i++) {
                menuItemModelList.get(i).setTotalQty(cartMenu.get(i).getTotalQty());
                menuItemModelList.get(i).setTotalPrice(cartMenu.get(i).getTotalPrice());
                menuItemModelList.get(i).setAddedToCart(cartMenu.get(i).isAddedToCart());
            }
            // A missing "cartAmount" extra also reads as 0 and clears the order id.
            if (data.getIntExtra("cartAmount", 0) == 0) {
                cartID = 0;
            }
            // The whole list is redrawn, because any number of items may have changed in the cart.
            simpleRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void addRecyclerHeaders() {
        SimpleSectionHeaderProvider simpleSectionHeaderProvider = new SimpleSectionHeaderProvider<MenuItemModel>() {
            @NonNull
            @Override
            public View getSectionHeaderView(@NonNull MenuItemModel menuItemModel, int position) {
                // Inflated with no parent, because the header view is handed to the library rather
                // than attached here.
                View view = LayoutInflater.from(BusinessDetailsActivity.this).inflate(R.layout.menu_header_layout, null, false);
                TextView menuHeaderText = view.findViewById(R.id.menuHeaderText);
                // The header shows the category title of the item at the start of the section.
                menuHeaderText.setText(menuItemModel.getProduct().getCategory().getCategoryTitle());

                return view;
            }

            @Override
            public boolean isSameSection(@NonNull MenuItemModel menuItemModel, @NonNull MenuItemModel nextMenuItemModel) {
                // Headers follow category id changes between neighbouring items. Items must be
                // grouped by category, or the same header repeats.
                return menuItemModel.getProduct().getCategory().getId() == nextMenuItemModel.getProduct().getCategory().getId();
            }

            @Override
            public boolean isSticky() {
                // Sticky headers stay pinned at the top while their section scrolls underneath.
                return true;
            }
        };

        simpleRecyclerView.setSectionHeader(simpleSectionHeaderProvider);

    }

    /**
     * tempMenuItemModelList is the unfiltered source and is never changed here. Matching is a
     * case-insensitive substring test on the product name, and empty text restores every item.
     */
    public void filter(String text) {
        // The shown list is rebuilt from scratch on each call, so filters never stack.
        menuItemModelList.clear();
        if (text.isEmpty()) {
            menuItemModelList.addAll(tempMenuItemModelList);

        } else {
            // For example, "Piz" becomes "piz" and matches a product named "Pizza Margherita".
            text = text.toLowerCase();
            for (MenuItemModel menuItemModel : tempMenuItemModelList) {
                if (menuItemModel.getProduct().getName().toLowerCase().contains(text)) {
                    menuItemModelList.add(menuItemModel);
                }
            }
        }
        // After filtering, list positions refer to the filtered list, and onItemClicked indexes
        // that same list.
        simpleRecyclerView.getAdapter().notifyDataSetChanged();


    }

    private void getMenuItems(String hash, final String uid) {
        // The dialog stays up until a response or a failure arrives.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while we get the menu...");
        progressDialog.show();
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("hash", hash);
        // The business id goes out as "postid" for the menu request.
        hashMap.put("postid", String.valueOf(BUSINESS_ID));


        Call<CategoryResponse> call = mDoapApi.getMenuItems(hashMap);
        call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                try {
                    // Success needs HTTP 200 and also a responseCode of 200 inside the body.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            List<CategoryResponse.Product> productList = new ArrayList<>();
                            // Products from every category are flattened into one list, in
                            // category order.
                            for (int k = 0; k < response.body().getCategories().size(); k++) {
                                // For example, two categories with 3 and 2 products give one list
                                // of 5, with the first category's items first.
                                productList.addAll(response.body().getCategories().get(k).getProducts());
                            }
                            bindData(productList);
                        } else if(response.body().getResponseCode() == 10) {

                            // responseCode 10 means the session is no longer valid: the stored
                            // login is cleared and the user is told to sign in again.
                            User.logOutPrefs(BusinessDetailsActivity.this);
                            Toaster.centerToaster(BusinessDetailsActivity.this,"Session Expired! Please login again.");

                        }else {
                            Toaster.centerToaster(BusinessDetailsActivity.this,response.body().getResponseMessage());
                        }
                    } else {
                        // The body is logged as JSON together with the HTTP code.
                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                        Toaster.centerToaster(BusinessDetailsActivity.this,"Something went wrong while getting menu, please try again");

                    }
                    // The dialog is dismissed here, after the response has been handled.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    // Any exception thrown while reading the response, such as a missing body,
                    // ends here and shows the server-error toast.
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(BusinessDetailsActivity.this,"Server error while getting menu, please try again later");
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                Toaster.centerToaster(BusinessDetailsActivity.this,"Request failed while getting menu, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                // On failure the dialog is also dismissed, after the toast and the log.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * orderID is sent as orderid, productID as postid, and BUSINESS_ID as the business. On
     * success the tick image is shown, and updateValues gets the item's current added flag.
     */
    private void addItemToCart(String hash, String uid, String orderID, String productID, String quantitiy, int position, final ImageView addedToCartImage) {
        // The dialog stays up until the add request returns.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Adding item to the cart...");
        progressDialog.show();
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("hash", hash);
        hashMap.put("business", String.valueOf(BUSINESS_ID));
        hashMap.put("postid", productID);
        // orderID is the value addOrder stored in cartID.
        hashMap.put("orderid", orderID);
        // quantity is the card's current totalQty, passed in as text.
        hashMap.put("quantity", quantitiy);

        Call<GeneralSuccessResponse> call = mDoapApi.productAdd(hashMap);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // The tick on the tapped card appears only once the server has
                            // accepted the item.
                            addedToCartImage.setVisibility(View.VISIBLE);
                            // The added flag is also stored on the model, so the tick comes back
                            // when the card is bound again.
                            updateValues(menuItemModelList.get(position).isAddedToCart(), position);
                        } else if(response.body().getResponseCode() == 10) {

                            User.logOutPrefs(BusinessDetailsActivity.this);
                            Toaster.centerToaster(BusinessDetailsActivity.this,"Session Expired! Please login again.");

                        }else {

                            Toaster.centerToaster(BusinessDetailsActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                        Toaster.centerToaster(BusinessDetailsActivity.this,"Something went wrong while adding item to the cart, please try again");

                    }
                    // The dialog is dismissed once the response has been handled.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(BusinessDetailsActivity.this,"Server error while adding item to the cart, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(BusinessDetailsActivity.this,"Request failed while adding item to the cart, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * This creates an order first and then chains into addItemToCart. position must still index
     * menuItemModelList when the response arrives.
     */
    private void addOrder(final String hash, final String uid, final int position, final ImageView addedToCartImage) {
        // This dialog covers only the order request; addItemToCart shows its own while adding the
        // item.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait while we create your order...");
        progressDialog.show();
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("hash", hash);
        // Only the user and the business are sent; no product goes with the order request.
        hashMap.put("business", String.valueOf(BUSINESS_ID));

        Call<AddOrderResponse> call = mDoapApi.createOrder(hashMap);
        call.enqueue(new Callback<AddOrderResponse>() {
            @Override
            public void onResponse(Call<AddOrderResponse> call, Response<AddOrderResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {

                            // The new order id is kept as cartID, and then the chosen item is
                            // added to that order. goToCart treats a non-zero cartID as "an order
                            // exists".
                            cartID = response.body().getPostid();
                            // For example, with cartID set to 42 and a card raised to quantity 3,
                            // the request sends orderid "42" and quantity "3".
                            addItemToCart(hash, uid, String.valueOf(cartID), String.valueOf(menuItemModelList.get(position).getProduct().getId()), String.valueOf(menuItemModelList.get(position).getTotalQty()), position, addedToCartImage);
                        } else if(response.body().getResponseCode() == 10) {

                            // With code 10, cartID stays unchanged and the item is not added.
                            User.logOutPrefs(BusinessDetailsActivity.this);
                            Toaster.centerToaster(BusinessDetailsActivity.this,"Session Expired! Please login again.");


                        }else {
                            // Other codes are logged with the server's message, and the same
                            // message is shown to the user.
                            Log.e("ADDORDER","Response code "+ response.body().getResponseCode() + " msg -"+response.body().getResponseMessage() );
                            Toaster.centerToaster(BusinessDetailsActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                        Toaster.centerToaster(BusinessDetailsActivity.this,"Something went wrong while creating order, please try again");

                    }
                    // The dialog is dismissed here, although addItemToCart may still have its own
                    // dialog on screen.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(BusinessDetailsActivity.this,"Server error while creating order, please try again later");

                }
            }

            @Override
            public void onFailure(Call<AddOrderResponse> call, Throwable t) {
                Toaster.centerToaster(BusinessDetailsActivity.this,"Request failed while creating order, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * One card per product, at quantity 1 and the product's price.
     */
    private void bindData(List<CategoryResponse.Product> productList) {
        for (CategoryResponse.Product product : productList) {
            // For example, a product priced 4.5 starts with quantity 1, total 4.5 and the in-cart
            // flag off.
            MenuItemModel menuItemModel = new MenuItemModel(product, product.getPrice(), 1, false);
            this.menuItemModelList.add(menuItemModel);
            cells.add(new CategoryCell(menuItemModel, this));
        }
        // The full copy for filter holds the same model objects, so quantity and cart changes show
        // in both lists.
        tempMenuItemModelList.addAll(this.menuItemModelList);
        // All cells are handed to the list in one call, after the loop has finished.
        simpleRecyclerView.addCells(cells);
    }

    /**
     * Keeps the tick when the card is bound again.
     */
    private void updateValues(boolean isAdded, int pos) {
        // The flag is set to true whatever isAdded holds.
        menuItemModelList.get(pos).setAddedToCart(true);
    }

    @Override
    public void onItemClicked(int position, ImageView cartImage) {
        // The first item creates the order; later ones are added to it.
        if (cartID == 0) {
            addOrder(token, uid, position, cartImage);
        } else {
            // This request is the same as the one addOrder sends after the order has been created,
            // reusing the existing order id.
            addItemToCart(token, uid, String.valueOf(cartID), String.valueOf(menuItemModelList.get(position).getProduct().getId()), String.valueOf(menuItemModelList.get(position).getTotalQty()), position, cartImage);
        }
    }

    @Override
    public void onPlusMinusItem(TextView qtyTxt, TextView priceTxt, Boolean plus, int position) {
    }

    /**
     * The quantity never goes below 1. The card is bound again, so CategoryCell prices it for the
     * stay with its deal.
     */
    @Override
    public void onPlusMinusItemV2(TextView qtyTxt, TextView priceTxt, TextView dealTxt, Boolean plus, int position) {
        MenuItemModel menuItemModel = menuItemModelList.get(position);
        // For example, quantity 1 with minus stays 1, and quantity 2 with plus becomes 3.
        menuItemModel.setTotalQty(plus ? menuItemModel.getTotalQty() + 1 : Math.max(1, menuItemModel.getTotalQty() - 1));
        // The total is recalculated from the unit price: at 4.5 each, quantity 3 gives 13.5.
        menuItemModel.setTotalPrice(menuItemModel.getProduct().getPrice() * menuItemModel.getTotalQty());
        // Only the changed card is redrawn, at its position in the shown list.
        simpleRecyclerView.getAdapter().notifyItemChanged(position);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by ViewPump, so views inflated by this activity pass through
        // its inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
