/*
 * Robolectric tests for the booking path: the business menu, the cart, payment methods, and
 * checkout in PurchaseActivity with its map, saved locations and device position. Each path ends
 * by reading the placed order back through NewDoapAPI. App holds the stay dates that card prices
 * and cart dates are computed from, and the field user holds the signed-in login that every form()
 * call needs. For both reasons a test must call signInForStay or signIn before anything else.
 * Carts are created on the server by order() and opened by id. slide drives the slide-to-act
 * listener until a toast appears or another screen starts. LateMap and HostGeocoder are
 * Robolectric shadows that only the tests naming them in @Config turn on.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.ncorti.slidetoact.SlideToActView;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import pro.elvilor.stayinandroid.Activities.BusinessDetailsActivity;
import pro.elvilor.stayinandroid.Activities.CartActivity;
import pro.elvilor.stayinandroid.Activities.HomeActivity;
import pro.elvilor.stayinandroid.Activities.LoginActivity;
import pro.elvilor.stayinandroid.Activities.MyOrderActivity;
import pro.elvilor.stayinandroid.Activities.PaymentsActivity;
import pro.elvilor.stayinandroid.Activities.PurchaseActivity;
import pro.elvilor.stayinandroid.Adapters.LocationArrayAdapter;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.LocationModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.Order;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.InstantAutoCompleteTextView;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

/**
 * Inherits signIn, form, waitFor, start, callsAnswered, fill, next and text from ScreenTest.
 */
public class OrderingJobsTest extends ScreenTest {

    // Three nights, set in App as ReservationDateActivity does.
    private static final String IN = "2030-03-01 14:00:00", OUT = "2030-03-04 14:00:00";
    /**
     * The cast requires the test application to be App, which holds the stay dates.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();
    private final NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
    /**
     * Stays null until signInForStay or signIn runs, and form() passes it on as it is.
     */
    private LoginResponse user;

    /**
     * The dates are set before signing in, so every screen opened afterwards prices a stay of
     * three nights.
     */
    private void signInForStay(String phone) throws Exception {
        app.setCheckInDate(IN);
        app.setCheckOutDate(OUT);
        user = signIn(phone);
    }

    private Map<String, String> form(String... pairs) {
        return form(user, pairs);
    }

    /**
     * The cart is created and its products are added, but it is not finalized, so it stays an open
     * cart. Products come in pairs of id and quantity; order(37) with no pairs gives an empty
     * cart.
     */
    private int order(int business, int... products) throws Exception {
        int id = api.createOrder(form("business", "" + business)).execute().body().getPostid();
        for (int i = 0; i < products.length; i += 2) {
            api.productAdd(form("business", "" + business, "orderid", "" + id, "postid", "" + products[i], "quantity", "" + products[i + 1])).execute();
        }
        return id;
    }

    private List<GetOrderResponse.Item> items(int order) throws Exception {
        // Reads the order back from the server, so assertions check what was saved rather than
        // what a screen shows.
        return api.getSingleOrder(form("postid", "" + order)).execute().body().getItems();
    }

    private static View view(RecyclerView list, int position, int id) {
        // An exact 1080 by 5000 measure and layout make the list create holders for its rows. A
        // position that is not laid out returns a null holder and throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) view(list, position, id)).getText().toString();
    }

    private static String shown(Activity activity, int... ids) {
        StringBuilder shown = new StringBuilder();
        // Texts are joined with " | ", so three views read "a | b | c".
        for (int id : ids) shown.append(shown.length() > 0 ? " | " : "").append(((TextView) activity.findViewById(id)).getText());
        return shown.toString();
    }

    /** Opens the business as a card tap on Home does. */
    private BusinessDetailsActivity details(int business) throws Exception {
        // If no business has the given id, model stays null and the intent carries the JSON string
        // null.
        BusinessModel model = null;
        for (BusinessModel b : api.getMerchantBusinesses(form("postid", "1")).execute().body().getBusinesses()) {
            if (b.getId() == business) model = b;
        }
        BusinessDetailsActivity activity = start(BusinessDetailsActivity.class, new Intent(app, BusinessDetailsActivity.class).putExtra("businessString", new Gson().toJson(model)));
        // Waits until the menu has at least one row, because the first test's assertions read rows
        // by position.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.business_details_menu)).getAdapter().getItemCount() > 0);
        return activity;
    }

    private CartActivity cart(int order) {
        // The cart is opened by order id, with an empty menu list as JSON "[]".
        return cart(new Intent(app, CartActivity.class).putExtra("orderID", order).putExtra("menuItemString", "[]"));
    }

    /** The cart, once its rows are there. */
    private static CartActivity cart(Intent intent) {
        CartActivity activity = start(CartActivity.class, intent);
        // Waits only for the adapter; callers that depend on a dialog closing use settle.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.cartRecyclerView)).getAdapter() != null);
        return activity;
    }

    /**
     * Completes the slider until the screen answers: the toast it shows, or null when it went on.
     * It slides again only once the calls of the last slide have answered.
     */
    private static String slide(Activity activity, int id) {
        SlideToActView slider = activity.findViewById(id);
        // Clearing the toasts first stops an earlier toast from ending the wait straight away.
        ShadowToast.reset();
        waitFor(() -> {
            // Calls the listener directly on every poll, so the slide is repeated only after the
            // previous slide's calls have answered.
            slider.getOnSlideCompleteListener().onSlideComplete(slider);
            callsAnswered();
            return ShadowToast.getLatestToast() != null || shadowOf(activity).peekNextStartedActivity() != null;
        });
        // Returns null when the screen started another activity without any toast.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps an entry of the checkout's location drop-down. */
    private static void tap(InstantAutoCompleteTextView search, int position) {
        // getView with a null convertView inflates a fresh row, and clicking its layout runs the
        // adapter's click handler for that position.
        search.getAdapter().getView(position, null, new FrameLayout(search.getContext())).findViewById(R.id.locationLinearLayout).performClick();
    }

    private static void settle() {
        // Expects at least one dialog to exist; with none, getLatestDialog returns null and this
        // throws.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuShowsTheBusinessAndPutsTappedItemsInTheCart() throws Exception {
        signInForStay("+94770000601");
        BusinessDetailsActivity activity = details(37);
        assertEquals("Lotus Bay Hotel", shown(activity, R.id.business_details_name));
        // The slider holds three images for business 37.
        assertEquals(3, ((SliderView) activity.findViewById(R.id.business_details_slider)).getAdapter().getCount());
        RecyclerView menu = activity.findViewById(R.id.business_details_menu);
        assertEquals(5, menu.getAdapter().getItemCount());
        // A quantity of one over three nights is priced at 36000.
        assertEquals("LKR 36000.0", text(menu, 0, R.id.menuCardPrice));
        activity.findViewById(R.id.business_details_fab_cart).performClick();
        assertEquals("Cart is empty, Please add items before proceeding!", ShadowToast.getTextOfLatestToast());

        // Raising the quantity to 2 doubles the card price, from 36000 to 72000.
        view(menu, 0, R.id.addMenuQtyImageButton).performClick();
        assertEquals("2", text(menu, 0, R.id.menuOrderQuantityTextView));
        assertEquals("LKR 72000.0", text(menu, 0, R.id.menuCardPrice));
        // Tapping the card adds it to the cart, and the tick becomes visible once the server has
        // answered.
        view(menu, 0, R.id.menuCardConstraintLayout).performClick();
        waitFor(() -> view(menu, 0, R.id.added_to_cart_image).getVisibility() == View.VISIBLE);
        view(menu, 3, R.id.menuCardConstraintLayout).performClick();
        waitFor(() -> view(menu, 3, R.id.added_to_cart_image).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.business_details_fab_cart).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CartActivity.class.getName(), started.getComponent().getClassName());
        // The cart is identified by the orderID extra, and its items are read straight from the
        // server.
        List<GetOrderResponse.Item> items = items(started.getIntExtra("orderID", 0));
        assertEquals(2, items.size());
        assertEquals(2, (int) items.get(0).getQuantity());
        // The second item is the product of menu row 3, which was tapped second.
        assertEquals(3711, (int) items.get(1).getProduct().getId());

        // The cart's changes come back to the cards.
        CartActivity cart = cart(started);
        RecyclerView rows = cart.findViewById(R.id.cartRecyclerView);
        // Raises row 0 to three units and then removes the other item, before the results are
        // passed back.
        view(rows, 0, R.id.addMenuQtyImageButton).performClick();
        settle();
        view(rows, 1, R.id.remove_item_cart).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        cart.findViewById(R.id.cart_fab_back).performClick();
        // Passes the cart's result code and intent to the menu, which is how the menu is expected
        // to learn about the changes.
        shadowOf(activity).receiveResult(started, shadowOf(cart).getResultCode(), shadowOf(cart).getResultIntent());
        // Three units at 36000 each give 108000.
        assertEquals("3 | LKR 108000.0", text(menu, 0, R.id.menuOrderQuantityTextView) + " | " + text(menu, 0, R.id.menuCardPrice));
        // The item removed in the cart loses its tick on the menu.
        assertEquals(View.GONE, view(menu, 3, R.id.added_to_cart_image).getVisibility());

        // An emptied cart closes itself and leaves no order behind.
        activity.findViewById(R.id.business_details_fab_cart).performClick();
        Intent again = shadowOf(activity).getNextStartedActivity();
        CartActivity emptied = cart(again);
        // Removing the only row empties the cart.
        view(emptied.findViewById(R.id.cartRecyclerView), 0, R.id.remove_item_cart).performClick();
        // An empty cart is expected to finish itself without any further tap.
        waitFor(emptied::isFinishing);
        shadowOf(activity).receiveResult(again, shadowOf(emptied).getResultCode(), shadowOf(emptied).getResultIntent());
        assertEquals(View.GONE, view(menu, 0, R.id.added_to_cart_image).getVisibility());
        activity.findViewById(R.id.business_details_fab_cart).performClick();
        // With no order left, the cart button again refuses to open.
        assertEquals("Cart is empty, Please add items before proceeding!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cardsPriceTheStayWithTheDealsAndKeepAQuantityOfOneAtLeast() throws Exception {
        signInForStay("+94770000602");
        RecyclerView menu = details(37).findViewById(R.id.business_details_menu);
        // Type 1 takes 20 % off 20000 a day; type 2 is 25000 a day instead of 30000.
        assertEquals("LKR 48000.0", text(menu, 1, R.id.menuCardPrice));
        // The deal field shows the undiscounted figure: 3 times 20000 is 60000, against 3 times
        // 16000, which is 48000.
        assertEquals("LKR 60000.0", text(menu, 1, R.id.menuCardDealPrice));
        // 3 times 25000 is 75000, shown against 3 times 30000, which is 90000.
        assertEquals("LKR 75000.0", text(menu, 2, R.id.menuCardPrice));
        assertEquals("LKR 90000.0", text(menu, 2, R.id.menuCardDealPrice));
        view(menu, 1, R.id.addMenuQtyImageButton).performClick();
        // Two units of the discounted type: 2 times 48000 is 96000.
        assertEquals("LKR 96000.0", text(menu, 1, R.id.menuCardPrice));
        // Minus at quantity 1 is ignored, so the price stays at one unit.
        view(menu, 0, R.id.minusMenuQtyImageButton).performClick();
        assertEquals("1", text(menu, 0, R.id.menuOrderQuantityTextView));
        assertEquals("LKR 36000.0", text(menu, 0, R.id.menuCardPrice));

        // Checking out at 20:00 on the check-in day counts as zero nights. The card then asks the
        // user to call, and its quantity controls are hidden.
        app.setCheckOutDate("2030-03-01 20:00:00");
        RecyclerView shortStay = details(37).findViewById(R.id.business_details_menu);
        assertEquals("Call to inquire price", text(shortStay, 0, R.id.menuCardPrice));
        assertEquals(View.GONE, view(shortStay, 0, R.id.qtyLinearLayout).getVisibility());

        // Two nights that end at 12:00, before the 14:00 check-in hour, and then a stay with no dates.
        app.setCheckOutDate("2030-03-03 12:00:00");
        // Check-out at 12:00 on the 3rd, before the 14:00 hour, gives two nights: 2 times 12000 is
        // 24000.
        int order = order(37, 3701, 1);
        assertEquals("LKR 24000.0", text(details(37).findViewById(R.id.business_details_menu), 0, R.id.menuCardPrice));
        assertEquals("01/03/2030 | 03/03/2030 | 2", shown(cart(order), R.id.text_checkin_amount, R.id.text_checkout_amount, R.id.text_quantity_amount));
        // With check-in blank, the card cannot price the stay. The cart shows no check-in date and
        // 0 nights, but still shows the check-out date.
        app.setCheckInDate("");
        assertEquals("Call to inquire price", text(details(37).findViewById(R.id.business_details_menu), 0, R.id.menuCardPrice));
        CartActivity undated = cart(order);
        assertEquals("", shown(undated, R.id.text_checkin_amount));
        assertEquals("03/03/2030 | 0", shown(undated, R.id.text_checkout_amount, R.id.text_quantity_amount));
    }

    @Test
    public void cartChangesAndRemovesItemsAndKeepsTheTotal() throws Exception {
        signInForStay("+94770000603");
        // The cart holds one unit of 3701 and two of 3711.
        int order = order(37, 3701, 1, 3711, 2);
        CartActivity activity = cart(order);
        RecyclerView rows = activity.findViewById(R.id.cartRecyclerView);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("01/03/2030 | 04/03/2030 | 3 | LKR 15000.0 | Pay by Cash", shown(activity,
                R.id.text_checkin_amount, R.id.text_checkout_amount, R.id.text_quantity_amount, R.id.text_cost_amount, R.id.text_paycash_name));

        // Minus at one unit leaves the quantity at 1, and plus then raises it to 2. settle waits
        // for each change's wait dialog to close.
        view(rows, 0, R.id.minusMenuQtyImageButton).performClick();
        settle();
        assertEquals("1", text(rows, 0, R.id.menuOrderQuantityTextView));
        view(rows, 0, R.id.addMenuQtyImageButton).performClick();
        settle();
        assertEquals("2", text(rows, 0, R.id.menuOrderQuantityTextView));
        assertEquals("LKR 24000.0", text(rows, 0, R.id.menuCardPrice));
        // The second unit adds 12000 both to the row, which becomes 24000, and to the total, which
        // goes from 15000 to 27000.
        assertEquals("LKR 27000.0", shown(activity, R.id.text_cost_amount));
        assertEquals(2, (int) items(order).get(0).getQuantity());

        view(rows, 1, R.id.remove_item_cart).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 1);
        // After 3711 is removed, the total equals the remaining row, so those items had made up
        // 3000 of it.
        assertEquals("LKR 24000.0", shown(activity, R.id.text_cost_amount));
        assertEquals(1, items(order).size());
        // The pay-by-cash row opens the payment methods screen.
        activity.findViewById(R.id.pay_by_cash_layout).performClick();
        assertEquals(PaymentsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A cart with no items left still lets go of its wait dialog.
        cart(order(37));
        settle();
    }

    @Test
    public void cartGoesOnOnlyWhenTheBusinessTakesTheActiveMethod() throws Exception {
        signInForStay("+94770000604");
        // Business 39 answers with the please_add_debit message, while business 37 lets the cart
        // go on.
        assertEquals(app.getString(R.string.please_add_debit), slide(cart(order(39, 3901, 1)), R.id.slide_to_continue_cart));
        CartActivity both = cart(order(37, 3701, 2));
        assertNull(slide(both, R.id.slide_to_continue_cart));
        Intent next = shadowOf(both).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
        // The total handed to checkout is the cart's sum for two units of 3701.
        assertEquals(24000.0, next.getDoubleExtra("total", 0), 0);
    }

    @Test
    public void checkoutBooksTheStayAtASavedLocationWithANote() throws Exception {
        signInForStay("+94770000605");
        int order = order(37, 3702, 1);
        // Checkout receives the cart id as a string, the total as a double and the currency code.
        Intent intent = new Intent(app, PurchaseActivity.class).putExtra("cartID", "" + order).putExtra("total", 16000.0).putExtra("currency", "LKR");
        // With no saved location yet the list holds the two fixed entries.
        InstantAutoCompleteTextView fresh = start(PurchaseActivity.class, intent).findViewById(R.id.purchase_search_edit);
        waitFor(() -> fresh.getAdapter() != null);
        // The two fixed entries come first in the list, so saved locations start at index 2.
        assertEquals(2, fresh.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The stand-in saves the address of an order finalized the map's way.
        api.finalizeOrder(form("postid", "" + order(37, 3701, 1), "location", "0", "latitude", "6.9", "longitude", "79.86",
                "address", "5", "street", "Flower Road", "city", "Colombo", "schedule", IN)).execute();
        // With GPS turned off, tapping the current location entry can only show the GPS message.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        PurchaseActivity activity = start(PurchaseActivity.class, intent);
        assertEquals("LKR 16000.0", shown(activity, R.id.text_cost_amount_purchase));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.purchaseMap)).getMapAsync(m -> map[0] = m);
        // Waits until the camera has left latitude 0, meaning the screen has positioned the map.
        waitFor(() -> map[0] != null && map[0].getCameraPosition().target.latitude != 0);
        // The camera centres near 6.9147, not on the saved latitude 6.9.
        assertEquals(6.9147, map[0].getCameraPosition().target.latitude, 1e-4);
        InstantAutoCompleteTextView search = activity.findViewById(R.id.purchase_search_edit);
        waitFor(() -> search.getAdapter() != null);
        // The saved entry's address joins the stored address, street and city with commas.
        assertEquals("5, Flower Road, Colombo", ((LocationModel) search.getAdapter().getItem(2)).getAddress());
        // With no stay dates the saved location is taken and the server asks for them.
        app.setCheckInDate("");
        // A separate screen for the undated case, so the first screen still keeps its note and
        // location.
        PurchaseActivity undated = start(PurchaseActivity.class, intent);
        InstantAutoCompleteTextView places = undated.findViewById(R.id.purchase_search_edit);
        waitFor(() -> places.getAdapter() != null);
        // Index 2 is the saved location from the finalized order.
        tap(places, 2);
        assertEquals("Please fill in schedule", slide(undated, R.id.slide_to_continue_checkout));
        // Restores the check-in date so that the booking below carries both dates.
        app.setCheckInDate(IN);

        activity.findViewById(R.id.customer_notes_layout_purchase).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.descriptionNotesEditText)).setText("Late arrival");
        // Confirms the note typed into the dialog.
        notes.findViewById(R.id.addNotesTextView).performClick();
        // With GPS off "Current location" asks for it; no view has focus as the entries are tapped.
        ShadowToast.reset();
        // Index 0 is the current location entry.
        tap(search, 0);
        assertEquals("Please turn on your GPS to proceed!", ShadowToast.getTextOfLatestToast());
        // Typed text leaves the saved location first in the list, and a tap still picks it.
        ((LocationArrayAdapter) search.getAdapter()).getFilter().filter("Flower");
        // Filtering on "Flower" leaves only the saved address, now at index 0.
        waitFor(() -> search.getAdapter().getCount() == 1);
        tap(search, 0);
        assertEquals("Booking completed", slide(activity, R.id.slide_to_continue_checkout));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Reads the merchant's first page of orders and expects this booking first.
        Order placed = api.getOrders(form("merchant", "1", "page", "1")).execute().body().getOrders().get(0);
        assertEquals(order, (int) placed.getId());
        assertEquals("Late arrival", placed.getNotes());
        // The expected schedule is IN read in the device's time zone and written in GMT. In a zone
        // five and a half hours ahead of GMT, 14:00 would become 08:30.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH), local = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.format(local.parse(IN)), placed.getSchedule());
        assertEquals(gmt.format(local.parse(OUT)), placed.getEnd());
        RecyclerView myOrders = start(MyOrderActivity.class, null).findViewById(R.id.orderRecyclerView);
        // There are two orders: the one finalized directly through the API and the booking made
        // here.
        waitFor(() -> myOrders.getAdapter().getItemCount() == 2);
    }

    @Test
    public void tappedPaymentMethodBecomesActiveAndTheCartFollows() throws Exception {
        signInForStay("+94770000606");
        RecyclerView list = start(PaymentsActivity.class, null).findViewById(R.id.paymentsRecyclerView);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Cash", text(list, 0, R.id.payments_ending_num));
        assertEquals(R.drawable.ic_radio_button_checked_blue_24dp, icon(list, 0));
        // Tapping a method replaces the adapter, so the wait is for a different instance.
        RecyclerView.Adapter<?> before = list.getAdapter();
        view(list, 1, R.id.payments_linearlayout_card).performClick();
        waitFor(() -> list.getAdapter() != before);
        assertEquals(R.drawable.ic_radio_button_unchecked_black_24dp, icon(list, 0));
        assertEquals(R.drawable.ic_radio_button_checked_blue_24dp, icon(list, 1));
        // The server now marks the second method as on.
        assertEquals(1, api.getPayments(form()).execute().body().getPayments().get(1).getIsOn());
        CartActivity cashOnly = cart(order(38, 3801, 1));
        // The cart's payment label follows the active method, here a card.
        waitFor(() -> shown(cashOnly, R.id.text_paycash_name).equals("Pay by Visa end 4242"));
        // Business 38 accepts only cash, so it refuses the card; business 37 goes on with it.
        assertEquals(app.getString(R.string.only_cash), slide(cashOnly, R.id.slide_to_continue_cart));
        assertNull(slide(cart(order(37, 3701, 1)), R.id.slide_to_continue_cart));
    }

    /** The host's map, ready only once the test lets it be. */
    @Implements(SupportMapFragment.class)
    public static class LateMap {
        /**
         * The fragment this shadow stands for, used to reach the real getMapAsync later.
         */
        @RealObject SupportMapFragment fragment;
        /**
         * Static so the test can reach it. It is null until the screen calls getMapAsync, and
         * running it passes the screen's callback to the real method.
         */
        static Runnable ready;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            // Holds the callback back instead of delivering it, so the map stays unready until the
            // test runs ready.
            ready = () -> reflector(MapFragment.class, fragment).getMapAsync(callback);
        }
    }

    @ForType(SupportMapFragment.class)
    interface MapFragment {
        @Direct
        void getMapAsync(OnMapReadyCallback callback);
    }

    @Test
    @Config(shadows = LateMap.class)
    public void checkoutShowsTheBusinessWhenTheCartAnswersBeforeTheMap() throws Exception {
        signInForStay("+94770000608");
        PurchaseActivity activity = start(PurchaseActivity.class, new Intent(app, PurchaseActivity.class).putExtra("cartID", "" + order(37, 3701, 1)));
        // Here the cart's answer arrives while the map is still unready.
        callsAnswered();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The business's address is shown and the wait dialog is closed without the map.
        assertEquals("12 Galle Road, Galle Road, Colombo, Sri Lanka", shown(activity, R.id.purchaseLocationInfoTextView));
        // Only now does the screen get its map. If getMapAsync was never called, ready is null and
        // this throws.
        LateMap.ready.run();
        GoogleMap[] map = new GoogleMap[1];
        // The test fetches the map through the real method so that its own callback is not held
        // back by the shadow.
        reflector(MapFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.purchaseMap)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        // Once the map is ready, the camera still centres on the business.
        assertEquals(6.9147, map[0].getCameraPosition().target.latitude, 1e-4);
    }

    /**
     * Returns the resource id that the row's check drawable was made from.
     */
    private static int icon(RecyclerView list, int position) {
        return shadowOf(((ImageView) view(list, position, R.id.payments_check)).getDrawable()).getCreatedFromResId();
    }

    /** The host's geocoder, which Robolectric's own shadow can't answer for a Geocoder that the app makes. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Set by the test before checkout runs. Every lookup returns a one-element list with this
         * address, whatever the coordinates and maxResults.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = HostGeocoder.class)
    public void aNewUserBooksAtTheDevicesPositionWhichTheNextCheckoutOffers() throws Exception {
        // The host's input: location is allowed, GPS is on with a fix, and the geocoder has an address for it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS fix that checkout is expected to book at.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(7.2936);
        fix.setLongitude(80.6413);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Address address = new Address(Locale.getDefault());
        address.setFeatureName("12");
        address.setThoroughfare("Temple Street");
        address.setLocality("Kandy");
        address.setAdminArea("Central");
        address.setCountryName("Sri Lanka");
        address.setPostalCode("20000");
        // Of these fields, the booking is expected to keep the feature name, thoroughfare and
        // locality.
        HostGeocoder.address = address;

        user = signIn("+94770000607");
        // Clearing the stored user info makes the sign-in screen go through a full login.
        SharedPreferencesManager.getInstance().putValue("userInfo", null);
        LoginActivity login = start(LoginActivity.class, null);
        login.findViewById(R.id.button_email).performClick();
        fill(R.id.numberEditText, "770000607", R.id.loginPasswordEditText, "secret1", R.id.nextTextView);
        HomeActivity home = next(login, HomeActivity.class);
        RecyclerView businesses = home.findViewById(R.id.homeMenuRecyclerView);
        // Home lists five businesses, and the first card is tapped.
        waitFor(() -> businesses.getAdapter().getItemCount() == 5);
        view(businesses, 0, R.id.businessCardConstraintLayout).performClick();
        BusinessDetailsActivity details = next(home, BusinessDetailsActivity.class);
        RecyclerView menu = details.findViewById(R.id.business_details_menu);
        waitFor(() -> menu.getAdapter().getItemCount() > 0);
        view(menu, 0, R.id.menuCardConstraintLayout).performClick();
        waitFor(() -> view(menu, 0, R.id.added_to_cart_image).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.business_details_fab_cart).performClick();
        CartActivity cart = next(details, CartActivity.class);
        waitFor(() -> ((RecyclerView) cart.findViewById(R.id.cartRecyclerView)).getAdapter() != null);
        // A null result means the cart went on to checkout without showing a toast.
        assertNull(slide(cart, R.id.slide_to_continue_cart));
        PurchaseActivity checkout = next(cart, PurchaseActivity.class);
        // The position builds the order as the screen opens; a note added after that goes with it.
        callsAnswered();
        checkout.findViewById(R.id.customer_notes_layout_purchase).performClick();
        fill(R.id.descriptionNotesEditText, "Two extra pillows please", R.id.addNotesTextView);
        assertEquals("Booking completed", slide(checkout, R.id.slide_to_continue_checkout));

        Order placed = api.getOrders(form("merchant", "1", "page", "1")).execute().body().getOrders().get(0);
        // The coordinates come from the GPS fix, and the address, street and city come from the
        // geocoder's feature name, thoroughfare and locality.
        assertEquals("7.2936, 80.6413, 12, Temple Street, Kandy", String.join(", ",
                placed.getLatitude(), placed.getLongitude(), placed.getAddress(), placed.getStreet(), placed.getCity()));
        assertEquals("Two extra pillows please", placed.getNotes());
        RecyclerView myOrders = start(MyOrderActivity.class, null).findViewById(R.id.orderRecyclerView);
        // Only the booking made here appears, because this user placed no other finalized order.
        waitFor(() -> myOrders.getAdapter().getItemCount() == 1);
        InstantAutoCompleteTextView search = start(PurchaseActivity.class, new Intent(app, PurchaseActivity.class)
                .putExtra("cartID", "" + order(37, 3701, 1))).findViewById(R.id.purchase_search_edit);
        waitFor(() -> search.getAdapter() != null);
        // The next checkout offers the booked position as a saved location at index 2, after the
        // two fixed entries.
        assertEquals("12, Temple Street, Kandy", ((LocationModel) search.getAdapter().getItem(2)).getAddress());
    }
}
