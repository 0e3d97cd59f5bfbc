/*
 * Robolectric tests that drive HomeActivity, the home screen's business list, against the backend
 * reached through the app's own service client. Each test signs in with its own phone number so no
 * two tests share an account. start() then builds the activity and waits for the five first-page
 * businesses, and names() and card() read the list by binding cells directly. The tests cover
 * paging, search, category filtering, the stay dates, the favourite heart, the side drawer, guest
 * limits and the location request. Network answers land asynchronously, so every check on a
 * reloaded list polls through waitFor instead of asserting at once.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import pro.elvilor.stayinandroid.Activities.FavoritesActivity;
import pro.elvilor.stayinandroid.Activities.FeedActvity;
import pro.elvilor.stayinandroid.Activities.HomeActivity;
import pro.elvilor.stayinandroid.Activities.LoginActivity;
import pro.elvilor.stayinandroid.Activities.MessagesActivity;
import pro.elvilor.stayinandroid.Activities.MyOrderActivity;
import pro.elvilor.stayinandroid.Activities.PaymentsActivity;
import pro.elvilor.stayinandroid.Activities.ProfileSettingsActivity;
import pro.elvilor.stayinandroid.Activities.ReservationDateActivity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

public class HomeJobsTest extends ScreenTest {

    /**
     * First page as start() leaves it: five cards in server order, which is why start() waits for
     * exactly five items.
     */
    private static final String[] PAGE_1 = {"Lotus Bay Hotel", "Kandy Hills Villa", "Galle Fort Resort", "Ella Rock Hotel", "Negombo Beach Villa"};

    @Test
    public void scrollingNearTheEndAppendsTheNextPageAndAnEmptyPageStopsLoading() throws IOException {
        ActivityController<HomeActivity> home = home("+94771000001");
        RecyclerView list = home.get().findViewById(R.id.homeMenuRecyclerView);
        assertArrayEquals(PAGE_1, names(list));
        // Page 1 is asked once; a second answer landing after page 2 would repeat it in the list.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A huge offset reaches the end whatever the card height is; the next page adds three
        // businesses, so the count goes from 5 to 8.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        assertArrayEquals(new String[]{"Lotus Bay Hotel", "Kandy Hills Villa", "Galle Fort Resort", "Ella Rock Hotel",
                "Negombo Beach Villa", "Bentota River Resort", "Tea Country Hotel", "Trinco Bay Resort"}, names(list));
        // Page 3 is empty: after it, scrolling to the end again asks for nothing more.
        list.scrollBy(0, -100000);
        // Scrolling back up first makes this a fresh scroll to the end, which asks for page 3;
        // that request's dialog is kept to compare against later.
        list.scrollBy(0, 100000);
        Dialog page3 = ShadowDialog.getLatestDialog();
        // Once page 3's dialog has closed, its empty answer has been handled.
        waitFor(() -> !page3.isShowing());
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        // The latest dialog is still page 3's, so the last scroll opened no new request, and the
        // count stays at 8.
        assertSame(page3, ShadowDialog.getLatestDialog());
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void theKeyboardsSearchActionReloadsPageOneWithTheMatches() throws IOException {
        HomeActivity home = home("+94771000002").get();
        RecyclerView list = home.findViewById(R.id.homeMenuRecyclerView);
        EditText search = home.findViewById(R.id.edit_text_search);
        search.setText("kandy");
        // Fires the keyboard's search action directly; no soft keyboard exists under Robolectric.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only one business matches "kandy", so a count of 1 means page 1 was replaced, not
        // appended to.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertArrayEquals(new String[]{"Kandy Hills Villa"}, names(list));
    }

    @Test
    public void aCategoryFiltersTheListAndAllClearsTheFilterAndRestartsPaging() throws IOException {
        HomeActivity home = home("+94771000003").get();
        RecyclerView list = home.findViewById(R.id.homeMenuRecyclerView);
        home.findViewById(R.id.fab_change_cat).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog offers "All" first, then the categories; item 2 picks Villas.
        assertArrayEquals(new CharSequence[]{"All", "Hotels", "Villas", "Resorts"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(2);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertArrayEquals(new String[]{"Kandy Hills Villa", "Negombo Beach Villa"}, names(list));
        // Both villas fit on screen, so the list has already asked for (empty) page 2 and stopped.
        Dialog villasPage2 = ShadowDialog.getLatestDialog();
        // Page 2 of the villa filter must settle before the filter changes, or its answer could
        // land in the unfiltered list.
        waitFor(() -> !villasPage2.isShowing());

        home.findViewById(R.id.fab_change_cat).performClick();
        // Item 0 is "All": the list reloads the same first page and paging starts over, so a
        // scroll still reaches 8.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertArrayEquals(PAGE_1, names(list));
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
    }

    @Test
    public void staysDefaultToTodayAndTomorrowAndFollowThePickedDates() throws Exception {
        ActivityController<HomeActivity> controller = home("+94771000004");
        HomeActivity home = controller.get();
        // label is the on-screen format; stored is the format App keeps the dates in.
        SimpleDateFormat label = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar day = Calendar.getInstance();
        assertEquals(label.format(day.getTime()), text(home, R.id.checkInDateText));
        // day now holds tomorrow, the default check-out.
        day.add(Calendar.DATE, 1);
        assertEquals(label.format(day.getTime()), text(home, R.id.checkOutDateText));
        // The default range is in App too, for the screens that read it there.
        App app = (App) home.getApplication();
        // Parsing App's string and reformatting it compares by day only, so the time of day in the
        // stored value does not matter.
        assertEquals(text(home, R.id.checkInDateText), label.format(stored.parse(app.getCheckInDate())));
        assertEquals(text(home, R.id.checkOutDateText), label.format(stored.parse(app.getCheckOutDate())));

        home.findViewById(R.id.fab_changedate).performClick();
        ReservationDateActivity dates = next(home, ReservationDateActivity.class);
        DatePicker checkIn = dates.findViewById(R.id.reservation_checkin_picker);
        DatePicker checkOut = dates.findViewById(R.id.reservation_checkout_picker);
        // The check-out picker opens on the current check-out, tomorrow; only the day of month is
        // compared.
        assertEquals(day.get(Calendar.DAY_OF_MONTH), checkOut.getDayOfMonth());
        // Check-in moves to today + 3 while check-out stays at today + 1, so saving must be
        // refused and the screen must stay open.
        day.add(Calendar.DATE, 2);
        checkIn.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.reservation_save_button).performClick();
        assertEquals("Check-out must be after check-in", ShadowToast.getTextOfLatestToast());
        assertFalse(dates.isFinishing());
        String newIn = label.format(day.getTime());
        // Check-out becomes today + 7, four days after the new check-in, so this save succeeds and
        // writes both dates to App.
        day.add(Calendar.DATE, 4);
        checkOut.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dates.findViewById(R.id.reservation_save_button).performClick();
        assertTrue(dates.isFinishing());
        assertEquals(newIn, label.format(stored.parse(app.getCheckInDate())));
        assertEquals(label.format(day.getTime()), label.format(stored.parse(app.getCheckOutDate())));

        // Home shows the new dates after a pause and resume, as when it comes back into view from
        // the date screen.
        controller.pause().resume();
        assertEquals(newIn, text(home, R.id.checkInDateText));
        assertEquals(label.format(day.getTime()), text(home, R.id.checkOutDateText));
    }

    @Test
    public void theHeartFlipsAtOnceAndTogglesTheBusinessAmongTheFavourites() throws IOException {
        // The sign-in response is kept to query the user's favourites from the server.
        LoginResponse user = signIn("+94771000005");
        HomeActivity home = start().get();
        RecyclerView list = home.findViewById(R.id.homeMenuRecyclerView);
        // The heart on the second card, whose business id is 38.
        ImageView heart = card(list, 1).findViewById(R.id.favoriteIcon);
        heart.performClick();
        // The icon turns filled at once, before the server answers; getCreatedFromResId names the
        // drawable resource it was loaded from.
        assertEquals(R.drawable.heart_icon_filled, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> favourites(user).equals(Arrays.asList(38)));
        // A freshly built FavoritesActivity loads the list from the server, so one item shows the
        // favourite was stored there.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView favoriteList = favorites.findViewById(R.id.favoriteRecyclerView);
        waitFor(() -> favoriteList.getAdapter().getItemCount() == 1);

        // A second click removes the favourite and turns the icon white again.
        heart.performClick();
        assertEquals(R.drawable.heart_white, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor(() -> favourites(user).isEmpty());
    }

    @Test
    public void theDrawerOpensItsScreensShowsTheUserAndLogsOut() throws IOException {
        HomeActivity home = home("+94771000006").get();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.fab_menu).performClick();
        // Lets the drawer's opening animation run for a second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the settle step a drawn frame would run; Robolectric draws none
        waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Ann Perera", text(home, R.id.footerProfileName));
        assertEquals("+94771000006", text(home, R.id.footerProfileNumber));

        ListView entries = home.findViewById(R.id.drawer_home);
        // Row 0 is the header; its settings image opens the profile settings screen.
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.image_settings_header).performClick();
        assertEquals(ProfileSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        Class<?>[] screens = {FeedActvity.class, FavoritesActivity.class, MyOrderActivity.class, PaymentsActivity.class, MessagesActivity.class, LoginActivity.class};
        String[] labels = {"Feed", "Favorites", "My Orders", "Payments", "Messages", "Log out"};
        // Rows 1 to 6 match labels and screens at index p - 1; the last one, "Log out", clears the
        // stored user, which is checked after the loop.
        for (int p = 1; p <= 6; p++) {
            View row = entries.getAdapter().getView(p, null, entries);
            assertEquals(labels[p - 1], ((TextView) row.findViewById(R.id.textViewName)).getText().toString());
            entries.performItemClick(row, p, p);
            assertEquals(screens[p - 1].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        assertNull(SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class));
    }

    @Test
    public void aGuestWhoSkippedLoginSeesTheBusinessesButNotTheFeedOrFavourites() {
        // A fresh preference store with skipLogin set makes this a guest; no sign-in is done.
        SharedPreferencesManager.init(RuntimeEnvironment.getApplication(), true);
        SharedPreferencesManager.getInstance().putValue("skipLogin", 1);
        HomeActivity home = start().get();
        ListView entries = home.findViewById(R.id.drawer_home);
        // Drops the activities started during setup, so the null checks below see only what the
        // clicks start.
        shadowOf(home).clearNextStartedActivities();
        // Rows 1 and 2 are Feed and Favorites; each shows the sign-up toast and starts nothing.
        for (int p = 1; p <= 2; p++) {
            entries.performItemClick(entries.getAdapter().getView(p, null, entries), p, p);
            assertEquals("You need to sign up to access this feature.", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    @Test
    public void locationIsAskedOnStartAndARefusalShowsTheSettingsSnackbar() throws IOException {
        HomeActivity home = home("+94771000007").get();
        // The location permission is requested during setup, with no user action.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers a refusal straight to the activity, with the same request code it passes on.
        home.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        // The snackbar is added to the decor view asynchronously, so the test waits for its action
        // button.
        waitFor(() -> home.getWindow().getDecorView().findViewById(R.id.snackbar_action) != null);
        TextView action = home.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals("Settings", action.getText().toString());
        action.performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at this app's own package.
        assertEquals("package:pro.elvilor.stayinandroid", settings.getDataString());
    }

    /** Signs in and opens Home as LoginActivity does; page 1 has arrived on return. */
    private static ActivityController<HomeActivity> home(String phone) throws IOException {
        signIn(phone);
        return start();
    }

    /**
     * Builds the activity through setup and waits until page 1's five businesses are in the
     * adapter.
     */
    private static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.homeMenuRecyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return controller;
    }

    /** The card the list's own cell binds for that position. */
    @SuppressWarnings("unchecked")
    private static View card(RecyclerView list, int position) {
        // Makes a detached holder and binds it, so any position can be read even when it is off
        // screen or not laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Reads each card's business name in adapter order, one bound card per position.
     */
    private static String[] names(RecyclerView list) {
        String[] names = new String[list.getAdapter().getItemCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((TextView) card(list, i).findViewById(R.id.businessCardName)).getText().toString();
        }
        return names;
    }

    /**
     * Asks the server for the user's favourite businesses and returns their ids.
     */
    private static List<Integer> favourites(LoginResponse user) {
        List<Integer> ids = new ArrayList<>();
        try {
            for (BusinessModel b : NewServiceGenerator.createService(NewDoapAPI.class).getFavoriteBusinesses(form(user, "postid", "1")).execute().body().getBusinesses()) {
                // The id goes through its string form so it can be compared with Integer lists.
                ids.add(Integer.valueOf(String.valueOf(b.getId())));
            }
        } catch (IOException e) {
            // Turns a network failure into a test failure, so callers need not declare
            // IOException.
            throw new AssertionError(e);
        }
        return ids;
    }
}
