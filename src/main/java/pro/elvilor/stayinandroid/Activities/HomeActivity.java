/*
 * Runs the home screen: it reads the stored login (or a guest's skip flag), fetches the merchant's
 * categories and a paged list of businesses from the backend, and shows the businesses as cells in
 * an endless-scrolling list. The search text, the chosen category, pageCount and loginSkipped are
 * fields that every getBusiness call reads, so each trigger (search key, category dialog, resume,
 * load-more) sets them before calling it. The search key, category dialog and resume start again
 * at page 1, while load-more moves up one page. Check-in and check-out dates live on the App
 * object so other screens can change them, and they are shown as dd/MM/yyyy and redrawn in
 * onResume when they differ from what was last shown. A side drawer routes to other screens, a
 * favorite toggle posts to the backend, and helpers handle the location permission, location
 * updates, map camera and place search.
 */
package pro.elvilor.stayinandroid.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import pro.elvilor.stayinandroid.Adapters.DrawerItemCustomAdapter;
import pro.elvilor.stayinandroid.Models.BusinessCell;
import pro.elvilor.stayinandroid.Models.BusinessItemClickListener;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetMerchantResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.MerchantBusinessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.MerchantCategories;
import pro.elvilor.stayinandroid.Models.NavigationDrawerModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.HomePageClickListener;
import pro.elvilor.stayinandroid.Utils.LocationUtils.LocationUpdatesBroadcastReceiver;
import pro.elvilor.stayinandroid.Utils.LocationUtils.Utils;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements drawer list clicks, drawer callbacks (all left empty), preference changes (listened
 * to only between onStart and onStop), place selection callbacks (which only log) and clicks on
 * business cells, whose listener is this activity.
 */
public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        DrawerLayout.DrawerListener, SharedPreferences.OnSharedPreferenceChangeListener , PlaceSelectionListener, BusinessItemClickListener {

    private static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Sent as the "merchant" field of favorite requests; MERCHENT_ID below is sent as "postid" in
     * both the category and the business requests.
     */
    private int BUSINESS_ID = 37;
    private int MERCHENT_ID = 1;
    /**
     * Sent as the "key" form field, and only by getCategories.
     */
    private String APIKEY = "YOUR_API_KEY";

    /**
     * Code used in requesting runtime permissions.
     */
    private static final int REQUEST_PERMISSIONS_REQUEST_CODE = 34;
    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     */
    private static final long UPDATE_INTERVAL = 2000;

    /**
     * The fastest rate for active location updates. Updates will never be more frequent
     * than this value.
     */
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL;

    /**
     * The max time before batched results are delivered by location services. Results may be
     * delivered sooner than this interval.
     */
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL * 2;
    // Empty rather than null for a guest, as in FavoritesActivity: Retrofit refuses a null form field.
    private String token = "";
    /**
     * Sent as "uid" in every request. onResume reloads the list only when this is not the empty
     * guest value.
     */
    private String uid = "";
    /**
     * These four profile fields come from the stored login and are used only to fill the drawer
     * footer in initDrawer, so they must be read before initDrawer runs.
     */
    private String firstName;
    private String lastName;
    private String imageUrl;
    private String userNumber;

    private EditText mLocationSearchEditText;

    private NewDoapAPI mDoapApi;
    private DrawerLayout mDrawerLayout;

    /**
     * Provides access to the Fused Location Provider API.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Marker showing the user's position on the map.
     */
    Marker userMarker = null;
    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    private int cartFabAmount = 0;
    private TextView fabBadgeTextView;

    /**
     * Rebuilt from the whole of businessItemList after each successful load; getBusiness clears it
     * first because bindBusinessData only appends.
     */
    List<BusinessCell> businessCells = new ArrayList<>();


    private GoogleMap mGoogleMap;

    /**
     * Holds every business loaded since the last page-1 response: page 1 replaces it and later
     * pages are appended to it.
     */
    private List<BusinessModel> businessItemList = new ArrayList<>();
    private List<BusinessModel> tempBusinessItemList = new ArrayList<>();

    /**
     * Dates in "yyyy-MM-dd HH:mm:ss" form, copied from the App object. The temp copies hold the
     * values last drawn on screen, so onResume can tell whether another screen changed them.
     */
    String checkInDate;
    String checkOutDate;
    String tempCheckInDate;
    String tempCheckOutDate;
    TextView checkInTextView;
    TextView checkOutTextView;

    /**
     * 1 when a guest skipped login. It is read only when no login is stored, is sent as the
     * "loginSkipped" flag, and blocks the feed, favorites and the favorite toggle.
     */
    int loginSkipped = 0;

    /**
     * An empty string asks for all categories; otherwise it holds a category title picked in
     * showCategorySelect.
     */
    String categorySearch = "";

    private String mLatitude = "";
    private String mLongitude = "";


    SimpleRecyclerView simpleRecyclerView;

    /**
     * True until the first onResume, which always follows the page-1 request that onCreate already
     * sent.
     */
    boolean isFirstTime = true;
    boolean isRefresh = true;
    /**
     * A 1-based page number, sent as "page". Load-more raises it and failed requests lower it
     * again.
     */
    int pageCount = 1;
    /**
     * Returned by shouldLoadMore. It is cleared when a page comes back empty and set again by each
     * reset to page 1.
     */
    boolean isLoadMore = true;

    private HomePageClickListener homePageClickListener;
    FloatingActionButton categoryFab;
    FloatingActionButton shiftFab;
    FloatingActionButton resTimFab;
    FloatingActionButton currentLocationFab;
    FloatingActionButton cartFab;

    /**
     * Wires the views, loads the login state, sends the first category and business requests, and
     * sets up the default dates. Both requests are asynchronous, so their results can arrive after
     * onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        mLocationSearchEditText = findViewById(R.id.edit_text_search);
        // Must run before any getInstance call below, since both the login and skip-flag reads go
        // through it.
        SharedPreferencesManager.init(this, true);
        // With no stored userInfo, token and uid stay empty, the profile fields stay null and a
        // guest's skipLogin is read instead.
        LoginResponse userInfo = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if(userInfo != null)
        {
            token = userInfo.getHash();
            uid = userInfo.getUid();
            firstName = userInfo.getFirstname();
            imageUrl = userInfo.getProfileimg();
            lastName = userInfo.getLastname();
            userNumber = userInfo.getPhone();
        } else {
            loginSkipped = SharedPreferencesManager.getInstance().getValue("skipLogin", Integer.class);
        }
        // Pressing the keyboard's search action restarts at page 1 with the current text and
        // re-enables load-more. The category stays as it is.
        mLocationSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    pageCount = 1;
                    isLoadMore = true;
                    getBusiness(token, uid, mLocationSearchEditText.getText().toString());
                    hideKeyboard();
                    handled = true;
                }
                return handled;
            }
        });

        // Asks for fine location at launch. When it is granted this way,
        // onRequestPermissionsResult does nothing more unless initLocationRequests has set
        // isShiftChanged.
        if (!checkPermissions()) {
            requestPermissions();
        }

        // The service must exist before getCategories and getBusiness below. The search listener
        // above is already set but can only fire later, on user input.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        // Runs after the login fields are read, because the drawer footer shows them.
        initDrawer();

        FloatingActionButton menuFab = findViewById(R.id.fab_menu);
        menuFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        resTimFab = findViewById(R.id.fab_changedate);

        resTimFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, ReservationDateActivity.class);
                // Request code 55 is also used for business details. onActivityResult ignores it,
                // so new dates are picked up from the App object in onResume instead.
                startActivityForResult(intent, 55);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        simpleRecyclerView = findViewById(R.id.homeMenuRecyclerView);
        simpleRecyclerView.setAutoLoadMoreThreshold(3);
        simpleRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                return isLoadMore;
            }

            @Override
            public void onLoadMore() {
                // The page number goes up before the request, so getBusiness sends the next page.
                // A failed request steps it back.
                // Loading starts once the list is within the threshold of 3 cells from its end.
                pageCount = pageCount + 1;
                getBusiness(token, uid, mLocationSearchEditText.getText().toString());
            }
        });

        // Fills merchant on success, which is what enables the category dialog.
        getCategories(token, uid);
        getBusiness(token, uid, mLocationSearchEditText.getText().toString());

        checkInTextView = findViewById(R.id.checkInDateText);
        checkOutTextView = findViewById(R.id.checkOutDateText);

        // An empty check-in on the App object means no dates have been chosen yet in this process.
        checkInDate = ((App)this.getApplication()).getCheckInDate();
        checkOutDate = ((App)this.getApplication()).getCheckOutDate();
        if (checkInDate.equals("")) {
            String NEW_FORMAT = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(NEW_FORMAT);
            // Formats the current moment and parses it back so a Calendar can add one day. The
            // round trip drops milliseconds, so check-out matches check-in to the second, e.g.
            // 21:30:05 one day gives 21:30:05 the next. Calendar.DATE rolls over month and year
            // ends.
            checkInDate = sdf.format(new Date());

            Date checkInDateObj = null;
            Calendar c = Calendar.getInstance();
            try {
                // If parsing failed, the Calendar still holds the current time, so check-out would
                // still be about one day ahead.
                checkInDateObj = sdf.parse(checkInDate);
                c.setTime(checkInDateObj);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
            c.add(Calendar.DATE, 1);
            checkOutDate = sdf.format(c.getTime());
            ((App)this.getApplication()).setCheckInDate(checkInDate);
            ((App)this.getApplication()).setCheckOutDate(checkOutDate);
        }
        // Seeding the temp copies with the values just shown makes the first onResume see no
        // change.
        tempCheckInDate = checkInDate;
        tempCheckOutDate = checkOutDate;
        //get date from checkindate string
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only the day part is shown. The time is dropped, so day 5 of month 3 shows as 05/03
        // followed by the four-digit year.
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        Date checkIn = null;
        Date checkOut = null;
        try {
            checkIn = originalFormat.parse(checkInDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        try {
            checkOut = originalFormat.parse(checkOutDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String formattedCheckIn = targetFormat.format(checkIn);
        String formattedCheckOut = targetFormat.format(checkOut);
        checkInTextView.setText(formattedCheckIn);
        checkOutTextView.setText(formattedCheckOut);

        // Clears the search field's focus at launch so the keyboard does not stay open over the
        // list.
        hideKeyboard();
        mLocationSearchEditText.clearFocus();


        categoryFab = findViewById(R.id.fab_change_cat);
        categoryFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCategorySelect();
            }
        });
    }
    GetMerchantResponse merchant;
    /**
     * Builds a dialog list with "All" at index 0 followed by each category's plural title. Nothing
     * happens while merchant is null or has no categories.
     */
    private void showCategorySelect()
    {
        // merchant stays null until the categories request has succeeded
        if(merchant != null && merchant.getCategories().size() > 0)
        {
            int i = 0;
            List<String> categories = new ArrayList<String>();
            categories.add("All");
            // i advances in step with c, so dialog entry c+1 is category c.
            for(int c = 0; c < merchant.getCategories().size(); c++)
            {
                categories.add(merchant.getCategories().get(i).getTitlePlural()) ;
                i += 1;
            }
            String[] categoryTitles = categories.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
            builder.setTitle("Select a Category");
            builder.setItems(categoryTitles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialoginnter, int which) {
                    if(which == 0)
                    {
                        categorySearch = "";
                    }
                    else
                    {
                        // Dialog index maps to category which-1, e.g. which 2 selects the second
                        // category. The singular getTitle value, not the plural label, goes into
                        // the request.
                        categorySearch = merchant.getCategories().get(which -1).getTitle();
                    }


                    // A new category starts a fresh list: back to page 1 with load-more
                    // re-enabled.
                    isRefresh = true;
                    pageCount = 1;
                    isLoadMore = true;
                    getBusiness(token, uid, mLocationSearchEditText.getText().toString());
                }
            });
            builder.show();
        }
    }

    /**
     * Wraps each loaded model in a BusinessCell that reports clicks to this activity, then adds
     * them all to the recycler at once. It relies on getBusiness having emptied both businessCells
     * and the recycler, or cells would repeat.
     */
    private void bindBusinessData() {
        for (BusinessModel businessModel : businessItemList) {
            BusinessCell businessCell = new BusinessCell(businessModel, this);
            businessCells.add(businessCell);
        }

        simpleRecyclerView.addCells(businessCells);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so preference changes are handled only while the
        // screen is visible.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        mLocationSearchEditText.clearFocus();
        hideKeyboard();
    }

    /**
     * Re-reads the shared dates and redraws them only when either one differs from what is on
     * screen and a check-in is set. It then, after the first resume, reloads page 1 for a
     * signed-in user.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkInDate = ((App)this.getApplication()).getCheckInDate();
        checkOutDate = ((App)this.getApplication()).getCheckOutDate();
        if ((!tempCheckInDate.equals(checkInDate) || !tempCheckOutDate.equals(checkOutDate)) && checkInDate != "") {
            // Stored before formatting, so the same change is not redrawn on the next resume.
            tempCheckInDate = checkInDate;
            tempCheckOutDate = checkOutDate;
            //get date from checkindate string
            DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date checkIn = null;
            Date checkOut = null;
            try {
                checkIn = originalFormat.parse(checkInDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                checkOut = originalFormat.parse(checkOutDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedCheckIn = targetFormat.format(checkIn);
            String formattedCheckOut = targetFormat.format(checkOut);
            checkInTextView.setText(formattedCheckIn);
            checkOutTextView.setText(formattedCheckOut);
        }
        updateButtonsState(Utils.getRequestingLocationUpdates(this));
        mLocationSearchEditText.clearFocus();
        hideKeyboard();
        // onCreate has asked for page 1 already, so only later resumes reload it.
        if(uid != "" && !isFirstTime)
        {
            pageCount = 1;
            isLoadMore = true;
            getBusiness(token, uid, mLocationSearchEditText.getText().toString());
        }
        isFirstTime = false;
    }

    /**
     * Unregisters before super.onStop, mirroring the registration in onStart.
     */
    @Override
    protected void onStop() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onStop();
    }


    /**
     * Sets up the location request with high accuracy and a fast update interval.
     */
    private void createLocationRequest() {
        // Built with the no-argument constructor and then set field by field from the constants
        // above.
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(UPDATE_INTERVAL);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);

        // High accuracy with a 2000 ms interval and a 4000 ms max wait means up to two fixes can
        // be batched into one delivery.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Sets the maximum time when batched location updates are delivered. Updates may be
        // delivered sooner than this interval.
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * Builds the client and request before the permission check, so both exist whenever
     * requestLocationUpdates runs. Setting isShiftChanged lets a later permission grant go on to
     * request updates.
     */
    private void initLocationRequests() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationRequest();
        isShiftChanged = true;
        if (!checkPermissions()) {
            requestPermissions();
        } else {
            requestLocationUpdates();
        }
    }


    /**
     * Returns the {@link PendingIntent} used to request location updates, which is delivered to
     * {@link LocationUpdatesBroadcastReceiver}. An existing PendingIntent is updated with the
     * extras of the new Intent.
     */
    private PendingIntent getPendingIntent() {
        // The same action, component and request code 0 on every call make each call refer to one
        // and the same PendingIntent. That is what lets removeLocationUpdates build a new one and
        // still match the registered request.
        Intent intent = new Intent(this, LocationUpdatesBroadcastReceiver.class);
        intent.setAction(LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES);
        return PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Return the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        // Only fine location is checked; coarse location alone counts as not granted.
        int permissionState = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        boolean shouldProvideRationale =
                ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);

        // Provide an additional rationale to the user. This would happen if the user denied the
        // request previously, but didn't tick the "Don't show this again" checkbox.
        if (shouldProvideRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            // An indefinite Snackbar stays until the user taps OK. The request then uses the same
            // code 34, so its result reaches onRequestPermissionsResult.
            Snackbar.make(
                    findViewById(R.id.main_content),
                    R.string.permission_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Request permission
                            ActivityCompat.requestPermissions(HomeActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    REQUEST_PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .show();
        } else {
            Log.i(TAG, "Requesting permission");
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request
            // previously and ticked the 'Don't ask again' checkbox.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSIONS_REQUEST_CODE);
        }
    }

    /**
     * Must differ from 55, the code used for the date and details screens, or those results would
     * be read as place results.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Handles only place-search results. On success the place name fills the search field and the
     * map moves there at zoom 13. Errors are only logged, and a cancel is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                mLocationSearchEditText.setText(place.getName());
                moveCameraToPlace(place.getLatLng());

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, status.getStatusMessage());

            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result means the dialog was interrupted, so the request is made again. A grant
        // requests updates only if initLocationRequests started the flow. A denial offers a
        // shortcut to the app's settings page.
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == REQUEST_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length <= 0) {
                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.
                requestPermissions();
                Log.i(TAG, "User interaction was cancelled.");
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted.
                if (isShiftChanged) {
                    requestLocationUpdates();
                }
            } else {
                // Permission denied.
                // Notify the user via a SnackBar that they have rejected a core permission for the
                // app and offer a shortcut to the app settings screen.
                Snackbar.make(
                        findViewById(R.id.main_content),
                        R.string.permission_denied_explanation,
                        Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.settings, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Build intent that displays the App settings screen.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds the package: URI for this app, which the details-settings
                                // action needs to open the right app page.
                                Uri uri = Uri.fromParts("package",
                                        "pro.elvilor.stayinandroid", null);
                                intent.setData(uri);
                                // The settings screen is started as a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .show();
            }
        }
    }

    public void requestLocationUpdates() {
    }

    private void updateButtonsState(boolean requestingLocationUpdates) {
    }

    /**
     * Reacts to two preference keys: a new location result is shown as a toast, and a change in
     * the requested flag refreshes the buttons. Any other key is ignored.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("location-update-result")) {
            Toaster.centerToaster(this, Utils.getLocationUpdatesResult(this));
        } else if (key.equals("location-updates-requested")) {
            updateButtonsState(Utils.getRequestingLocationUpdates(this));
        }


    }

    /**
     * Zoom 13 gives a wider, area-level view for a searched place, while moveCamera uses 16 for
     * the user's own position.
     */
    private void moveCameraToPlace(LatLng latLng) {
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latLng.latitude, latLng.longitude), 13f));
    }

    private void moveCamera(LatLng latLng) {
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                new LatLng(latLng.latitude, latLng.longitude), 16f));
        // Adds the marker once and only moves it afterwards, so the map never shows more than one
        // user marker.
        if (userMarker == null) {
            userMarker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).flat(false));
        } else {
            userMarker.setPosition(latLng);
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    public void removeLocationUpdates() {
        // Needs mFusedLocationClient, which only initLocationRequests creates.
        Log.i(TAG, "Removing location updates");
        mFusedLocationClient.removeLocationUpdates(getPendingIntent());
    }
    /**
     * Builds one drawer row per string in the navigation array, adds a settings header and fills
     * the profile footer. Because the header is added as list position 0, the array items sit at
     * positions 1 and up, which the switch in onItemClick depends on.
     */
    private void initDrawer() {
        String[] navigationDrawerItems = getResources().getStringArray(R.array.navigation_drawer_items_array);
        ListView drawerList = findViewById(R.id.drawer_home);

        NavigationDrawerModel[] navigationDrawerModels = new NavigationDrawerModel[navigationDrawerItems.length];
        for (int i = 0; i < navigationDrawerItems.length; i++) {
            NavigationDrawerModel navigationDrawerModel = new NavigationDrawerModel(navigationDrawerItems[i]);
            navigationDrawerModels[i] = navigationDrawerModel;
        }

        DrawerItemCustomAdapter drawerItemCustomAdapter = new DrawerItemCustomAdapter(this, R.layout.drawer_item, navigationDrawerModels);

        drawerList.setAdapter(drawerItemCustomAdapter);
        mDrawerLayout = findViewById(R.id.drawer_layout);

        //Header Settings onclick
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent, so the XML layout params are not applied; the height is set by
        // hand below from nav_header_height.
        View listHeaderView = inflater.inflate(R.layout.nav_header_main, null, false);

        float height = getResources().getDimension(R.dimen.nav_header_height);

        ImageView settingsImageView = listHeaderView.findViewById(R.id.image_settings_header);
        settingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSettings();
            }
        });

        // The footer views are looked up in the activity layout, not in the header just inflated.
        CircleImageView profileImageView = findViewById(R.id.footerProfileImage);
        TextView profileNameText = findViewById(R.id.footerProfileName);
        TextView profileNumberText = findViewById(R.id.footerProfileNumber);



        profileNameText.setText(firstName +" "+lastName);
        profileNumberText.setText(userNumber);
        // Glide loads the picture only for a non-null, non-empty URL; otherwise the view keeps its
        // layout default.
        if(imageUrl != null)
        {
            if (imageUrl.length() != 0) {
                Glide.with(this).load(imageUrl).into(profileImageView);
            }
        }
        listHeaderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));


        // Adding the header shifts every item's click position by one.
        drawerList.addHeaderView(listHeaderView);
        drawerList.setOnItemClickListener(this);
        mDrawerLayout.addDrawerListener(this);
    }

    /**
     * The four drawer callbacks are required by DrawerListener and do nothing.
     */
    @Override
    public void onDrawerSlide(View view, float v) {

    }

    @Override
    public void onDrawerOpened(View view) {

    }

    @Override
    public void onDrawerClosed(View view) {

    }

    @Override
    public void onDrawerStateChanged(int i) {

    }

    /**
     * Tints the shift button with the accent colour when a shift starts and black otherwise.
     */
    private void setShift(boolean shiftStart) {

            if (shiftStart) {

                shiftFab.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.colorAccent)));
            } else
                shiftFab.setBackgroundTintList(ColorStateList.valueOf(this.getResources().getColor(R.color.text_color_black)));


    }
    boolean isShiftChanged;

    /**
     * Posts the login fields, merchant id and key. A body code of 200 stores the whole response in
     * merchant. Code 10 is passed over silently here, while getBusiness logs out on it. Any other
     * code shows the server's message, and a non-200 HTTP status shows a generic toast. Exceptions
     * inside the handler are caught and shown as a server error.
     */
    private void getCategories(String hash, String uid) {
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("hash", hash);
        hashMap.put("postid", String.valueOf(MERCHENT_ID));
        hashMap.put("key", APIKEY);

        Call<GetMerchantResponse> call = mDoapApi.getMerchant(hashMap);
        call.enqueue(new Callback<GetMerchantResponse>() {
            @Override
            public void onResponse(Call<GetMerchantResponse> call, Response<GetMerchantResponse> response) {
                try {

                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {

                            merchant = response.body();

                        } else if(response.body().getResponseCode() != 10){
                            Toaster.centerToaster(HomeActivity.this,response.body().getResponseMessage());
                        }
                    } else {
                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                        Toaster.centerToaster(HomeActivity.this,"Something went wrong while getting categories, please try again");

                    }
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(HomeActivity.this,"Server error while getting categories, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetMerchantResponse> call, Throwable t) {
                Toaster.centerToaster(HomeActivity.this,"Request failed while getting categories, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
            }
        });
    }

    /**
     * Shows a progress dialog for each call and dismisses it on every path of the callback. It
     * sends zero coordinates, paging on, the current page and category, and the guest flag. Page 1
     * replaces the list, later pages append, and the cells are always rebuilt from the full list.
     */
    private void getBusiness(String hash, String uid, String search) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("uid", uid);
        hashMap.put("hash", hash);
        hashMap.put("postid", String.valueOf(MERCHENT_ID));
        hashMap.put("longitude", "0");
        hashMap.put("latitude", "0");
        hashMap.put("search", search);
        hashMap.put("category", categorySearch);

        hashMap.put("isPage", "1");
        hashMap.put("page", String.valueOf(pageCount));

        // Exactly 1 is sent as "1"; any other value is sent as "0".
        if(loginSkipped == 1){

            hashMap.put("loginSkipped","1");
        }else
            hashMap.put("loginSkipped","0");
        Log.e("Search",search);

        Call<MerchantBusinessResponse> call = mDoapApi.getMerchantBusinesses(hashMap);
        call.enqueue(new Callback<MerchantBusinessResponse>() {
            @Override
            public void onResponse(Call<MerchantBusinessResponse> call, Response<MerchantBusinessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // Both are emptied because bindBusinessData re-adds every loaded
                            // business, not just the new page.
                            businessCells.clear();
                            simpleRecyclerView.removeAllCells();
                            if(pageCount == 1)
                            {
                                businessItemList.clear();
                            }

                            businessItemList.addAll(response.body().getBusinesses());

                            // An empty page turns off load-more; the unchanged list is still
                            // rebound.
                            if(response.body().getBusinesses().size() == 0)
                            {
                                isLoadMore = false;
                            }

                            bindBusinessData();
                        } else if(response.body().getResponseCode() == 10) {

                            // Code 10 clears the stored login and tells the user the session
                            // expired.
                            User.logOutPrefs(HomeActivity.this);
                            Toaster.centerToaster(HomeActivity.this,"Session Expired! Please login again.");

                        }else {
                            // Stepping the page back makes the next load-more ask for the same
                            // page again, e.g. a failed page 3 leaves pageCount at 2, and the next
                            // scroll asks for 3 again.
                            if (pageCount > 1) pageCount--;
                            Toaster.centerToaster(HomeActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        if (pageCount > 1) pageCount--;
                        String errorRequestBody = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                        Toaster.centerToaster(HomeActivity.this,"Something went wrong while getting menu, please try again");

                    }
                    // The catch below dismisses as well, so an exception thrown while handling the
                    // response still closes the dialog.
                    progressDialog.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                    Toaster.centerToaster(HomeActivity.this,"Server error while getting menu, please try again later");
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<MerchantBusinessResponse> call, Throwable t) {
                if (pageCount > 1) pageCount--;
                Toaster.centerToaster(HomeActivity.this,"Request failed while getting menu, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Position 0 is the drawer header and positions above 6 fall to default, so neither does
     * anything. Positions 1 to 6 match the item order in the navigation array.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("this is drawerPosition", "Position " + position);
        switch (position) {
            case 1:
                goToFeed();
                break;
            case 2:
                goToFavorites();
                break;
            case 3:
                goToMyOrderItems();
                break;
            case 4:
                goToPayments();
                break;
            case 5:
                goToMessages();
                break;
            case 6:
                tempLogOut();
                break;

            default:
                break;
        }
    }

    /**
     * Calls User.logOutPrefs, the same call getBusiness makes when the server returns code 10.
     */
    private void tempLogOut() {
        User.logOutPrefs(this);

    }


    /**
     * Reached from the settings icon in the drawer header.
     */
    private void goToSettings() {

        Intent intent = new Intent(this, ProfileSettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToTasks() {
        Intent intent = new Intent(this, DriverTasksActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    private void goToContacts() {
        Intent intent = new Intent(this, ContactActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToVehicleInfo() {
        Intent intent = new Intent(this, DriverVehicleActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    private void goToMyOrderItems() {
        Intent intent = new Intent(this, MyOrderActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    private void goToShifts() {
        Intent intent = new Intent(this, ShiftsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToMessages() {
        Intent intent = new Intent(this, MessagesActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void goToPayments() {
        Intent intent = new Intent(this, PaymentsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only loginSkipped 0 opens favorites; any other value gets the sign-up toast.
     */
    private void goToFavorites() {

        if(loginSkipped == 0)
        {
            Intent intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
            Toaster.centerToaster(HomeActivity.this, "You need to sign up to access this feature.");
        }
    }

    /**
     * Gated the same way as favorites: guests get the sign-up toast instead of the feed.
     */
    private void goToFeed() {

        if(loginSkipped == 0)
        {
            Intent intent = new Intent(this, FeedActvity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else{
            Toaster.centerToaster(HomeActivity.this, "You need to sign up to access this feature.");
        }
    }


    private void goToHome() {


        mDrawerLayout.closeDrawer(GravityCompat.END);


    }


    @Override
    public void onPlaceSelected(Place place) {
        Log.e("PLACES", "place is " + place.getAddress());


    }

    @Override
    public void onError(Status status) {
        Log.e("PLACES", "Error with status " + status.getStatusMessage());
    }

    /**
     * Serializes the whole model to JSON under "businessString", so the details screen receives
     * every field without another request.
     */
    @Override
    public void onBusinessItemClicked(int position, BusinessModel businessModel) {
        Log.e("ITEMCLICKED", "Success " + position);

        Gson gson = new Gson();
        String merchStr = gson.toJson(businessModel);

        Intent intent = new Intent(this, BusinessDetailsActivity.class);
        intent.putExtra("businessString", merchStr);
        startActivityForResult(intent,55);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Guests get no response at all. Otherwise the icon and the model's isFavorite flip at once
     * between 0 and 1, before the request is sent, e.g. 0 becomes 1 with a filled heart. The same
     * favoriteAdd endpoint is called for both directions.
     */
    @Override
    public void onBusinessFavoriteClicked(int position, ImageView imageView, BusinessModel businessModel) {

             if(loginSkipped == 1)
             {

             }else
             {
                 if(businessModel.getIsFavorite() == 0)
                 {
                     imageView.setImageResource(R.drawable.heart_icon_filled);
                     businessModel.setIsFavorite(1);

                 }else {
                     imageView.setImageResource(R.drawable.heart_white);
                     businessModel.setIsFavorite(0);

                 }
                 final ProgressDialog progressDialog = new ProgressDialog(this);
                 final HashMap<String, String> hashMap = new HashMap<>();
                 hashMap.put("uid", uid);
                 hashMap.put("hash", token);
                 hashMap.put("business", String.valueOf(businessModel.getId()));
                 hashMap.put("merchant", String.valueOf(BUSINESS_ID));

                 Call<GeneralSuccessResponse> call = mDoapApi.favoriteAdd(hashMap);
                 call.enqueue(new Callback<GeneralSuccessResponse>() {
                     @Override
                     public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                         try {
                             // Any HTTP 200 counts as success; the body's own response code is not
                             // checked.
                             if (response.code() == 200) {

                             } else {
                                 String errorRequestBody = new Gson().toJson(response.body());
                                 Log.e("TestTag", "response " + response.code() + " " + errorRequestBody);
                                 Toaster.centerToaster(HomeActivity.this,"Something went wrong while creating order, please try again");

                             }
                         } catch (Exception e) {
                             Log.e("Menu Exception", "Message " + e.getLocalizedMessage());

                             Toaster.centerToaster(HomeActivity.this,"Server error while creating order, please try again later");

                         }
                     }

                     @Override
                     public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                         Toaster.centerToaster(HomeActivity.this,"Request failed while creating order, please check your internet connection and try again later");
                         Log.e("Menu Failed", "RequestFailed with throwable " + t);
                     }
                 });
             }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated by this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Works only when some view has focus; otherwise there is no window token to close the
     * keyboard against, and nothing happens.
     */
    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private void initPlacesAutoComplete() {
        try {

            // Initializes Places only once per process, since later calls would repeat the setup.
            if(!Places.isInitialized()){
                Places.initialize(getApplicationContext(), "YOUR_PLACES_API_KEY");
            }
            // These three fields limit what the returned Place carries; onActivityResult uses the
            // name and the coordinates.
            List<com.google.android.libraries.places.api.model.Place.Field> fields = Arrays.asList(com.google.android.libraries.places.api.model.Place.Field.ID, com.google.android.libraries.places.api.model.Place.Field.NAME,com.google.android.libraries.places.api.model.Place.Field.LAT_LNG);

            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(this);
            // Uses request code 1, so the result is handled by the place branch of
            // onActivityResult.
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (Exception e) {
            Log.i(TAG, "GooglePlayServicesRepairableException " + e.getLocalizedMessage());
        }
    }
}
