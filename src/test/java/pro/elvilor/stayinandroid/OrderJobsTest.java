/*
 * Robolectric tests for the screens that follow a booking: the My Orders list with its paging and
 * card labels, the driver's HomeFragment pages, shift cards, and OrderDetailsActivity with its
 * cancel, message, call and items actions. Orders are first placed on the server through
 * NewDoapAPI by placeOrder, which makes the same calls that checkout does. Screens are then built
 * with Robolectric, and rows are read by binding fresh view holders directly. The detail tests
 * take one path: placeOrder, then myOrders, then a tap on the card, and the intent that tap
 * records is used to build OrderDetailsActivity. Each test that signs in uses a phone number that
 * no other test in this class uses.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pro.elvilor.stayinandroid.Activities.ChatActivity;
import pro.elvilor.stayinandroid.Activities.HomeActivity;
import pro.elvilor.stayinandroid.Activities.MealsActivity;
import pro.elvilor.stayinandroid.Activities.MyOrderActivity;
import pro.elvilor.stayinandroid.Activities.OrderDetailsActivity;
import pro.elvilor.stayinandroid.Adapters.HomeRecyclerViewAdapter;
import pro.elvilor.stayinandroid.Adapters.MealsRecyclerAdapter;
import pro.elvilor.stayinandroid.Adapters.MyOrderAdapter;
import pro.elvilor.stayinandroid.Adapters.ShiftsAdapter;
import pro.elvilor.stayinandroid.Fragments.HomeFragment;
import pro.elvilor.stayinandroid.Models.NewApiModels.DriverShiftsResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.Order;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

/**
 * Inherits signIn, form, waitFor and text from ScreenTest; none of them is defined in this class.
 */
public class OrderJobsTest extends ScreenTest {

    /** Places a stay at business 37 as checkout does: createOrder, productAdd per item, finalizeOrder. */
    private static String placeOrder(LoginResponse login, int... productAndQuantity) throws IOException {
        // A new service is built on every call, so placeOrder keeps no state between orders.
        NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
        // form must return a mutable map because later lines put into it. The same map is reused
        // for all three calls, so each request carries the login fields plus every key added
        // before it. For example, finalizeOrder still receives the quantity of the last product.
        Map<String, String> form = form(login, "business", "37");
        // The postid returned by createOrder becomes the cart id. A null body would throw here and
        // fail the test before any product is added.
        String cartID = String.valueOf(api.createOrder(form).execute().body().getPostid());
        form.put("orderid", cartID);
        // The varargs are read in pairs of product and quantity. For (3702, 2, 3711, 1), product
        // 3702 is added with quantity 2 and then 3711 with quantity 1. An odd count throws at i +
        // 1.
        for (int i = 0; i < productAndQuantity.length; i += 2) {
            form.put("postid", String.valueOf(productAndQuantity[i]));
            form.put("quantity", String.valueOf(productAndQuantity[i + 1]));
            api.productAdd(form).execute();
        }
        // Replaces the last product id held under postid with the cart id, because finalizeOrder
        // is addressed by the cart.
        form.put("postid", cartID);
        form.put("location", "0");
        form.put("latitude", "6.9271");
        form.put("longitude", "79.8612");
        form.put("address", "7");
        form.put("street", "Flower Road");
        form.put("city", "Colombo");
        // Noon on 10 March to noon on 12 March is two nights. My Orders shows this as "nights: 2"
        // and "Sun 10Mar2030".
        form.put("schedule", "2030-03-10 12:00:00");
        form.put("scheduleEnd", "2030-03-12 12:00:00");
        form.put("deliveryType", "2");
        form.put("orderType", "2");
        // Only the finalize step is checked; the productAdd responses above are not read.
        assertEquals(200, api.finalizeOrder(form).execute().body().getResponseCode());
        return cartID;
    }

    /** Starts My Orders as the drawer does and waits for its first page. */
    private static RecyclerView myOrders(int rows) {
        // setup() runs create, start and resume, so the activity has already made its first page
        // request.
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView rv = activity.findViewById(R.id.orderRecyclerView);
        // Both checks must hold, so callers must pass the exact size of the first page. With
        // twelve orders placed this is 10, not 12.
        waitFor(() -> rv.getAdapter() instanceof MyOrderAdapter && rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    private static MyOrderAdapter.ViewHolder card(RecyclerView rv, int position) {
        MyOrderAdapter adapter = (MyOrderAdapter) rv.getAdapter();
        // A holder created and bound outside layout can be read for any position, whether or not
        // it is on screen.
        MyOrderAdapter.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Signs in, places an order of two Deluxe Rooms and a Breakfast, and opens it from My Orders. */
    private static OrderDetailsActivity openDetails(String phone) throws IOException {
        // Two of 3702 and one of 3711 make the "3 items" and "LKR 33500.0" that the details screen
        // is expected to show.
        placeOrder(signIn(phone), 3702, 2, 3711, 1);
        RecyclerView rv = myOrders(1);
        card(rv, 0).mConstraintLayout.performClick();
        // Pops the intent recorded by the card click, so it cannot be read a second time.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isMyOrder", false));
        // Building the activity from the recorded intent passes along every extra the card put on
        // it.
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void myOrdersShowsEachOrderAndLoadsTheNextPageOnScrollUntilAPageIsEmpty() throws IOException {
        LoginResponse login = signIn("+94770000701");
        // Twelve orders fill the first page with 10 rows and leave 2 for the second page.
        for (int i = 0; i < 12; i++) {
            placeOrder(login, 3701, 1);
        }
        RecyclerView rv = myOrders(10);
        MyOrderAdapter.ViewHolder first = card(rv, 0);
        assertEquals("Lotus Bay Hotel @ 7, Flower Road, Colombo", first.mMyOrderDescriptionTextView.getText().toString());
        assertEquals("Sun 10Mar2030", first.mMyOrderDateTextView.getText().toString());
        assertEquals("LKR 12000.0", first.mMyOrderAmountTextView.getText().toString());
        assertEquals("nights: 2", first.mMyOrderQtyTextView.getText().toString());
        assertEquals("Pending", first.mMyOrderStatusTextView.getText().toString());

        // Position 9 is the last row of the first page; reaching it is what requests page 2.
        rv.scrollToPosition(9);
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        // The next page joins the list where it stands.
        shadowOf(Looper.getMainLooper()).idle();
        // A last visible position of 9 or more shows the list kept its place rather than jumping
        // back to the top.
        assertTrue(((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() >= 9);
        // Page 3 is empty: the list stays and paging stops, so a further scroll asks for nothing.
        Dialog page2 = ShadowDialog.getLatestDialog();
        rv.scrollToPosition(11);
        // A new dialog that is no longer showing means the request for page 3 has been answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != page2 && !ShadowDialog.getLatestDialog().isShowing());
        Dialog page3 = ShadowDialog.getLatestDialog();
        assertEquals(12, rv.getAdapter().getItemCount());
        rv.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Seeing the same dialog instance proves the second scroll started no request.
        assertSame(page3, ShadowDialog.getLatestDialog());
    }

    @Test
    public void statusLabelsFollowStatusAndType() {
        // Each case holds a status, a type and the expected label. Type 2 follows the booking
        // labels, and type 1 follows the delivery labels, for example status 3 gives "Pick up"
        // with type 1 and "Accepted" with type 2. A null type with status 1 gives an empty label.
        Object[][] cases = {
                {0, 1, "Processing"}, {1, 2, "Processing"}, {2, 2, "Pending"}, {3, 1, "Pick up"}, {3, 2, "Accepted"},
                {4, 1, "Picked up"}, {4, 2, "Accepted"}, {5, 1, "On delivery"}, {5, 2, "Checked In"},
                {6, 1, "Delivered"}, {6, 2, "Checked Out"}, {7, 2, "Cancelled"}, {10, null, "Cancelled"},
                {11, 2, "Refunded"}, {12, 2, "Not proceeded"}, {13, 2, "Invalid"}, {1, null, ""}};
        List<Order> orders = new ArrayList<>();
        for (Object[] c : cases) {
            // Concatenating null writes the JSON literal null, so Gson leaves type unset for those
            // cases.
            orders.add(new Gson().fromJson("{\"id\":1,\"status\":" + c[0] + ",\"type\":" + c[1]
                    + ",\"schedule\":\"2030-03-10 12:00:00\",\"business\":{\"name\":\"B\"}}", Order.class));
        }
        MyOrderAdapter adapter = new MyOrderAdapter(orders, RuntimeEnvironment.getApplication(), null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // A fresh holder for each case means no label can carry over from an earlier bind.
        for (int i = 0; i < cases.length; i++) {
            MyOrderAdapter.ViewHolder holder = adapter.createViewHolder(parent, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals("status " + cases[i][0] + " type " + cases[i][1], cases[i][2], holder.mMyOrderStatusTextView.getText().toString());
        }
    }

    @Test
    public void aCardBoundAgainShowsOnlyTheOrderNowBoundToIt() {
        List<Order> orders = new ArrayList<>();
        // The three orders differ only in address, street, schedule and end. This exercises each
        // fallback of the description, date and nights fields.
        for (String order : new String[]{
                "\"status\":7,\"type\":2,\"address\":\"7\",\"street\":\"Flower Road\",\"schedule\":\"2030-03-10 12:00:00\",\"end\":\"2030-03-12 10:00:00\"",
                "\"status\":2,\"type\":2,\"street\":\"Galle Road\"", "\"status\":1,\"schedule\":\"10/03/2030\""}) {
            orders.add(new Gson().fromJson("{\"id\":1,\"city\":\"Colombo\",\"business\":{\"name\":\"B\"}," + order + "}", Order.class));
        }
        MyOrderAdapter adapter = new MyOrderAdapter(orders, RuntimeEnvironment.getApplication(), null);
        // A single holder is rebound for every order, so any field a bind fails to reset would
        // still show the previous order's value.
        MyOrderAdapter.ViewHolder holder = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        // Two nights ending at 10:00, a street with no address or schedule, a date in another format.
        String[] shown = {"B @ 7, Flower Road, Colombo | Sun 10Mar2030 | nights: 2 | Cancelled", "B @ Galle Road, Colombo |  | night: 1 | Pending",
                "location not available |  | night: 1 | "};
        // The second order has no schedule, so its date is empty and it reads the singular "night:
        // 1". The third has neither address nor street, so it reads "location not available", and
        // its unreadable date leaves the date empty.
        for (int i = 0; i < orders.size(); i++) {
            adapter.bindViewHolder(holder, i);
            assertEquals(shown[i], holder.mMyOrderDescriptionTextView.getText() + " | " + holder.mMyOrderDateTextView.getText() + " | "
                    + holder.mMyOrderQtyTextView.getText() + " | " + holder.mMyOrderStatusTextView.getText());
        }
        // The last bind had status 1 with no type, so the badge must fall back to the default
        // drawable and not keep the colour from the cancelled card.
        assertEquals(R.drawable.status_default_drawable, shadowOf(holder.mMyOrderStatusTextView.getBackground()).getCreatedFromResId());
    }

    /**
     * The only row of a driver's page, shown in a host activity as its pager would: page 0 loads the
     * on-delivery orders itself, and page 1 the pick-up orders when its tab is clicked.
     */
    private static HomeRecyclerViewAdapter.ViewHolder driverRow(FragmentActivity host, int pageNumber) {
        // The title is the page number plus one, so page 0 is titled "Page # 1".
        HomeFragment page = HomeFragment.newInstance(pageNumber, "Page # " + (pageNumber + 1));
        // commitNow attaches the fragment synchronously, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // Only page 1 loads on a tab click; page 0 loads by itself once it is attached.
        if (pageNumber == 1) {
            page.onPageClicked(false);
        }
        RecyclerView list = page.getView().findViewById(R.id.homeRecyclerView);
        // Exactly one row is expected on each page, because one order is placed at each of the two
        // statuses.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        HomeRecyclerViewAdapter adapter = (HomeRecyclerViewAdapter) list.getAdapter();
        HomeRecyclerViewAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        return row;
    }

    @Test
    public void theDriversPagesListTheOrdersToPickUpAndOnDeliveryAndATapOpensOne() throws IOException {
        LoginResponse login = signIn("+94770000707");
        NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
        String[] ids = {placeOrder(login, 3701, 1), placeOrder(login, 3701, 1)};
        // The first order is moved to status 5 and the second to status 3. Page 0 is expected to
        // list the first, and page 1 the second.
        api.orderStatusUpdate(form(login, "postid", ids[0], "status", "5")).execute();
        api.orderStatusUpdate(form(login, "postid", ids[1], "status", "3")).execute();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        HomeRecyclerViewAdapter.ViewHolder row = driverRow(host, 0);
        assertEquals("Ann Perera | 7, Flower Road, Colombo | On delivery", text(row.itemView, R.id.text_client_name) + " | "
                + text(row.itemView, R.id.vehicle_type) + " | " + text(row.itemView, R.id.text_pickup));
        row.itemView.findViewById(R.id.constraint_layout_pickup).performClick();
        // The tap records an OrderDetailsActivity intent, which is read back from the host.
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("isOnDelivery", false));
        // The order travels as Gson JSON under orderString; decoding it and comparing ids shows
        // the tapped row is the first order.
        assertEquals(ids[0], String.valueOf(new Gson().fromJson(details.getStringExtra("orderString"), Order.class).getId()));

        // Calling driverRow again adds a second page to the same host, for page 1.
        assertEquals("Pick up", text(driverRow(host, 1).itemView, R.id.text_pickup));
    }

    @Test
    public void aShiftWithoutAReadableStartIsListedWithNoDate() {
        // The first shift has a parseable start, the second has none, and the third uses another
        // date format.
        List<DriverShiftsResponse.Shift> shifts = new Gson().fromJson("[{\"started\":\"2030-03-10 08:00:00\",\"orders\":3,\"duration\":\"8 hours\"},"
                + "{\"orders\":1},{\"started\":\"10/03/2030\",\"orders\":2}]", new TypeToken<List<DriverShiftsResponse.Shift>>() { }.getType());
        ShiftsAdapter adapter = new ShiftsAdapter(shifts, RuntimeEnvironment.getApplication());
        // Only the first start parses, giving "Sun March 10, 2030". The other two must show an
        // empty date rather than fail.
        String[] dates = {"Sun March 10, 2030", "", ""};
        for (int i = 0; i < shifts.size(); i++) {
            ShiftsAdapter.ViewHolder card = adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
            adapter.bindViewHolder(card, i);
            assertEquals(dates[i], card.mShifDateTextView.getText().toString());
        }
    }

    @Test
    public void orderDetailsShowBusinessItemsTotalAndTheMarker() throws IOException {
        OrderDetailsActivity activity = openDetails("+94770000702");
        assertEquals("Lotus Bay Hotel", text(activity, R.id.orderDetailName));
        assertEquals("3 items", text(activity, R.id.orderDetailMeals));
        assertEquals("LKR 33500.0", text(activity, R.id.orderDetailCardAmount));
        assertEquals("Pending", text(activity, R.id.orderDetailCardStatus));
        // A one-element array lets the lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // A zoom of 15 shows the screen has moved the camera onto the order, and not merely that
        // the map is ready.
        waitFor(() -> map[0] != null && map[0].getCameraPosition().zoom == 15);
        // The camera target must match the latitude and longitude that placeOrder sent to
        // finalizeOrder.
        assertEquals(6.9271, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(79.8612, map[0].getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void cancelClosesItsDialogGoesHomeAndMyOrdersShowsItCancelled() throws IOException {
        OrderDetailsActivity activity = openDetails("+94770000703");
        // The cancel button only opens a confirmation; the positive button clicked next starts the
        // cancellation.
        activity.findViewById(R.id.fab_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The wait dialog of the cancel request appears first, and its dismissal marks the
        // server's answer.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog wait = ShadowDialog.getLatestDialog();
        waitFor(() -> !wait.isShowing());
        assertEquals("Booking canceled", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A new My Orders screen reloads from the server, so "Cancelled" comes from the stored
        // order and not from local state.
        assertEquals("Cancelled", card(myOrders(1), 0).mMyOrderStatusTextView.getText().toString());
    }

    @Test
    public void messageButtonOpensTheChatWithTheBusiness() throws IOException {
        OrderDetailsActivity activity = openDetails("+94770000704");
        activity.findViewById(R.id.sendMessageButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // Business 37 is the one placeOrder books at.
        assertEquals("37", chat.getStringExtra("businessID"));
        assertEquals("Lotus Bay Hotel", chat.getStringExtra("businessName"));
    }

    @Test
    public void callButtonAsksForThePhonePermissionThenCallsTheBusiness() throws IOException {
        OrderDetailsActivity activity = openDetails("+94770000705");
        activity.findViewById(R.id.callButton).performClick();
        // The first tap only requests CALL_PHONE; no call intent is started yet.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as a started activity, and reading it here clears it
        // so that the next read returns the call intent.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Calls the result callback directly, as the system would after the user grants the
        // permission.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+94112345670", call.getDataString());
    }

    @Test
    public void itemsButtonOpensMealsListingTheOrdersItems() throws IOException {
        OrderDetailsActivity activity = openDetails("+94770000706");
        // A tap on contactEmailFrameLayout is expected to open MealsActivity.
        activity.findViewById(R.id.contactEmailFrameLayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MealsActivity.class.getName(), intent.getComponent().getClassName());
        MealsActivity meals = Robolectric.buildActivity(MealsActivity.class, intent).setup().get();
        RecyclerView rv = meals.findViewById(R.id.orderDetailsActivityRecyclerView);
        // There are two rows, one per product and not one per unit, because the order holds two of
        // 3702 and one of 3711.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 2);
        MealsRecyclerAdapter adapter = (MealsRecyclerAdapter) rv.getAdapter();
        MealsRecyclerAdapter.ViewHolder holder = adapter.createViewHolder(rv, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Deluxe Room", holder.mCardTitleTextView.getText().toString());
        assertEquals("qty: 2", holder.mCardQtyTextView.getText().toString());
        // The row for two Deluxe Rooms shows the line total of LKR 32000.0.
        assertEquals("LKR 32000.0", holder.mCardAmountTextView.getText().toString());
        // Closed before the items arrive, the screen takes its wait dialog along.
        Robolectric.buildActivity(MealsActivity.class, intent).create().destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
