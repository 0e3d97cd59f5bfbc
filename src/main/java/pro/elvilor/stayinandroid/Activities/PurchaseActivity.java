/*
 * Runs the checkout screen for one cart: it loads the cart named by the "cartID" extra from the
 * server, shows its cost and business address, centres the map on the business, and lets the user
 * pick where the order goes before sliding to submit it. At start two requests run side by side:
 * getLocations fills the location drop-down, and getCartItems stores the reply in mCardOrder. The
 * map callback, the cart reply and the last known device position can arrive in any order, so
 * onMapReady, updateOrderValues and requestLocationUpdates each check what the others have already
 * set. A choice from the drop-down or the device position fills finalizeCartParams through one of
 * the two initParams overloads, and the slider sends finalizeOrder only once that map exists.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.ncorti.slidetoact.SlideToActView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pro.elvilor.stayinandroid.Adapters.LocationArrayAdapter;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetLocationsResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetPaymentsResponse;
import pro.elvilor.stayinandroid.Models.LocationModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetOrderResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.PlacesAPIModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.GoogleApiHelper;
import pro.elvilor.stayinandroid.Utils.InstantAutoCompleteTextView;
import pro.elvilor.stayinandroid.Utils.LocationClickListener;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own listener for map camera-idle events, Places selection, Retrofit
 * PlacesAPIModel callbacks and taps in the location drop-down, which LocationArrayAdapter reports
 * through LocationClickListener.
 */
public class PurchaseActivity extends AppCompatActivity implements PlaceSelectionListener, GoogleMap.OnCameraIdleListener, Callback<PlacesAPIModel>, LocationClickListener {
    private String TAG = "PurchaseActivity";
    Activity mActivityContext;
    /**
     * All three request timings below equal this value, one second in milliseconds, and are
     * applied in createLocationRequest.
     */
    private static final long UPDATE_INTERVAL = 1000;
    private static final long FASTEST_UPDATE_INTERVAL = UPDATE_INTERVAL;
    private static final long MAX_WAIT_TIME = UPDATE_INTERVAL;
    private GoogleMap mGoogleMap;
    /**
     * Device coordinates kept as strings because they go straight into the request map; they are
     * set only in requestLocationUpdates and stay null until a last location arrives.
     */
    private String mLongitude;
    private String mLatitude;
    private String mAddress;
    private InstantAutoCompleteTextView searchAutoComplete;
    private TextView mTextViewLocation;
    private TextView mTextViewTotalAmount;
    /**
     * Set to true by moveCamera once the map has really moved; it stays false while mGoogleMap is
     * null.
     */
    private boolean isLocationSet;
    /**
     * True after a saved location is tapped; onCameraIdle sets it back to false when the new
     * camera target geocodes to an address.
     */
    private boolean isLocationSelected;
    private Location mLastLocation;
    private Button mSetLocationButton;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Becomes true once a non-null last location is received; until then onResume asks for the
     * position again.
     */
    boolean isLocationUpdated;
    LocationCallback mLocationCallback;
    /**
     * Request code for the Places picker, matched in onActivityResult.
     */
    final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    NewDoapAPI mDoapApi;
    /**
     * Login hash and user id read from stored preferences in onCreate; both are sent with every
     * server request and stay null if no login is stored.
     */
    String token;
    String uid;
    String cartID;
    String currency;
    /**
     * Total passed by the caller; it is only shown until the cart reply replaces the text.
     */
    double total;

    Double totalCost;
    LocationArrayAdapter mLocationAdapter;
    LocationManager locationManager;
    List<LocationModel> locationList = new ArrayList<>();
    List<GetPaymentsResponse.Payment> paymentsModels;
    /**
     * Stays null until an initParams overload builds it; the slider sends the order only when it
     * is non-null, and each build replaces the whole map.
     */
    HashMap<String, String> finalizeCartParams;
    private GoogleApiHelper googleApiHelper;
    /**
     * The cart reply from getCartItems; null until a response with body code 200 arrives.
     */
    private GetOrderResponse mCardOrder;

    SlideToActView slideCheckout;

    /**
     * Both are expected as "yyyy-MM-dd HH:mm:ss" in the device's zone; initParams converts them to
     * GMT.
     */
    String checkInDate = "";
    String checkOutDate = "";
    int numDays = 0;
    int isCash = 0;

    private FrameLayout mCustomerNoteFrameLayout;
    /**
     * Null until the notes dialog saves non-empty text; an empty save keeps the earlier note.
     */
    private String mCustomerNoteString;


    @Override
    protected void attachBaseContext(Context newBase) {
        // ViewPump's wrapper lets its interceptors see every view this activity inflates, so the
        // wrap must happen here, before setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);
        mActivityContext = this;
        // The map comes from a fragment in the layout and is only usable after getMapAsync calls
        // back below.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.purchaseMap);
        searchAutoComplete = findViewById(R.id.purchase_search_edit);
        mSetLocationButton = findViewById(R.id.purchaseSetLocationButton);
        slideCheckout = findViewById(R.id.slide_to_continue_checkout);
        mTextViewLocation = findViewById(R.id.purchaseLocationInfoTextView);
        mCustomerNoteFrameLayout = findViewById(R.id.customer_notes_layout_purchase);
        mTextViewTotalAmount = findViewById(R.id.text_cost_amount_purchase);
        slideCheckout.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideToActView view) {
                // Without built parameters the slide does nothing but spring back, so the user can
                // slide again after picking a location.
                if(finalizeCartParams != null) {
                    finalizeOrder();
                }else{
                    slideCheckout.resetSlider();
                }

            }
        });

        mCustomerNoteFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCustomerNotesDialog();
            }
        });

        // One Retrofit service instance serves the locations, cart and finalize requests.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        FloatingActionButton fab = findViewById(R.id.purchase_fab_back);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        // init must run before getInstance; getValue turns the stored "userInfo" entry into a
        // LoginResponse, or returns null when none is stored.
        SharedPreferencesManager.init(this,true);
        LoginResponse loginResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (loginResponse != null) {
            token = loginResponse.getHash();
            uid = loginResponse.getUid();
            Log.e("Purchase Acticity",  "token " + token);
            Log.e("Purchase Acticity",  "token " + uid);
        }
        Intent intent = getIntent();
        if (intent != null) {
            cartID = intent.getStringExtra("cartID");
            // A missing "total" extra reads as 0.
            total = intent.getDoubleExtra("total",0);
            currency = intent.getStringExtra("currency");
        }
        // Shows the values passed in the intent until getCartItems replaces them with the server's
        // currency and cost; with no extras this reads "null 0.0".
        mTextViewTotalAmount.setText(currency + " " + total);
        // Starts at once, without waiting for the map or the cart.
        getLocations(token, uid);
        searchAutoComplete.setThreshold(0);
        searchAutoComplete.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        searchAutoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The watcher only logs when the field becomes empty; the drop-down itself is driven by
        // the adapter.
        searchAutoComplete.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.toString().length() < 1) {
                    Log.e("TEXTCHANGED", "length -" + charSequence.toString().length() + " - " + charSequence.toString());
                }
            }
            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mGoogleMap = googleMap;
                // Animates to zoom level 15 over 2000 ms.
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                mGoogleMap.setOnCameraIdleListener(PurchaseActivity.this);
                // The cart may have answered first; the camera then goes to its business now.
                if (mCardOrder != null) {
                    moveCamera(Float.parseFloat(mCardOrder.getBusiness().getLatitude()), Float.parseFloat(mCardOrder.getBusiness().getLongitude()));
                }
                // The position lookup starts only after the map exists; onResume repeats it while
                // no position has arrived.
                initLocationRequestsIfGpsOn();
                // Hiding the button when the camera starts moving pairs with onCameraIdle showing
                // it again.
                mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        mSetLocationButton.setVisibility(View.INVISIBLE);
                    }
                });
                // With scroll and zoom gestures off, the camera moves only through code:
                // moveCamera, onPlaceSelected and the zoom animation.
                mGoogleMap.getUiSettings().setScrollGesturesEnabled(false);
                mGoogleMap.getUiSettings().setZoomGesturesEnabled(false);
            }
        });
        // The stay dates are kept on the App object and read once here; initParams parses them
        // later.
        checkInDate = ((App)getApplication()).getCheckInDate();
        checkOutDate = ((App)getApplication()).getCheckOutDate();

        // cartID must be an integer string; parseInt throws NumberFormatException for a null or
        // non-numeric extra.
        getCartItems(token,uid,Integer.parseInt(cartID));
    }

    /**
     * Shows a notes dialog pre-filled with the saved note. Add stores non-empty text, or shows a
     * toast and keeps the old note when the box is empty; both buttons close the dialog. The note
     * reaches the server through initParams or finalizeOrder.
     */
    private void launchCustomerNotesDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.customer_notes_dialog);
        TextView addNotesView = dialog.findViewById(R.id.addNotesTextView);
        TextView cancelNotesView = dialog.findViewById(R.id.cancelNotesTextView);
        final EditText notesDescription = dialog.findViewById(R.id.descriptionNotesEditText);

        if(mCustomerNoteString != null){
            notesDescription.setText(mCustomerNoteString);
        }

        addNotesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text replaces the note, so emptying the box cannot clear an
                // earlier note.
                if (notesDescription.getText().toString().length() != 0) {
                    mCustomerNoteString = notesDescription.getText().toString();
                } else {
                    Toaster.centerToaster(mActivityContext, "Please enter notes before adding!");
                }
                dialog.dismiss();
            }
        });

        cancelNotesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Opens PaymentsActivity with the same fade transition the back button uses.
     */
    private void goToPayments(){
        Intent intent = new Intent(this, PaymentsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Starts the position lookup while GPS is on, and otherwise asks the user to turn it on.
     */
    private void initLocationRequestsIfGpsOn() {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            initLocationRequests();
        } else {
            Toaster.centerToaster(mActivityContext, "Please turn on your GPS to proceed!");
        }
    }

    /**
     * The client must exist before requestLocationUpdates calls it, so these three steps keep this
     * order.
     */
    private void initLocationRequests() {
        // Construct a FusedLocationProviderClient.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        createLocationRequest();
        requestLocationUpdates();
    }

    /**
     * Builds a high-accuracy request with one-second timings and keeps it in mLocationRequest.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setMaxWaitTime(MAX_WAIT_TIME);
    }

    /**
     * On a touch-down outside the focused autocomplete field, focus and the keyboard are dropped.
     * Raw coordinates and the global visible rectangle are both in screen coordinates, so they can
     * be compared directly. The event is always passed on afterwards, so the touched view still
     * gets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof AutoCompleteTextView) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);

                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Finds a drawable by its resource name at run time and scales it to the given width and
     * height without filtering.
     */
    public Bitmap resizeMapIcons(String iconName, int width, int height) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }

    /**
     * Ignored until the map is ready. The camera jumps to zoom 20 on the place and then animates
     * out to 15 over two seconds; a null address shows as the text "null".
     */
    @Override
    public void onPlaceSelected(Place place) {
        if (mGoogleMap != null) {
            mTextViewLocation.setText(place.getAddress() + "");
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place.getLatLng(), 20));
            mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
        }
    }

    /**
     * The reply comes back to this activity's onResponse or onFailure, since the activity is the
     * Callback.
     */
    private void getPlaces(String text, Call<PlacesAPIModel> call) {
        call.enqueue(this);
    }

    /**
     * Shows a progress dialog, posts uid and hash, and on success builds the drop-down list: two
     * fixed entries first, then one entry per saved location. A body response code of 10 means the
     * session ended, so the stored login is cleared.
     */
    private void getLocations(String token, String uid) {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("getting locations...");
        pd.show();
        HashMap<String, String> initParams = new HashMap<>();
        initParams.put("uid", uid);
        initParams.put("hash", token);
        Call<GetLocationsResponse> request = mDoapApi.getLocations(initParams);
        request.enqueue(new Callback<GetLocationsResponse>() {
            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                try {
                    if (response.code() == 200) {
                        List<GetLocationsResponse.Location> locations = response.body().getLocations();
                        if (response.body().getResponseCode() == 200) {
                            // locationList is not cleared first, so every successful call appends
                            // the fixed entries and the saved locations again.
                            Log.e("Location", "size " + locations.size());
                            // The two fixed entries always sit at positions 0 and 1, also when
                            // the user has no saved location yet.
                            locationList.add(new LocationModel("Current location", 0, 0f, 0f));
                            locationList.add(new LocationModel("Other location", 0, 0f, 0f));
                            for (int i = 0; i < locations.size(); i++) {
                                // Entries lacking address, street or city are skipped. For example
                                // address "12", street "Main St", city "Springfield" gives "12,
                                // Main St, Springfield"; with address "undefined" or empty it
                                // gives "Main St, Springfield".
                                if (locations.get(i).getAddress() != null && locations.get(i).getStreet() != null
                                        && locations.get(i).getCity() != null) {
                                    if (!locations.get(i).getAddress().equals("undefined") && !locations.get(i).getAddress().equals("")) {
                                        locationList.add(new LocationModel(locations.get(i).getAddress() + ", " + locations.get(i).getStreet() + ", " + locations.get(i).getCity(), locations.get(i).getId().longValue(), locations.get(i).getLatitude().floatValue(), locations.get(i).getLongitude().floatValue()));
                                    } else {
                                        locationList.add(new LocationModel(locations.get(i).getStreet() + ", " + locations.get(i).getCity(), locations.get(i).getId().longValue(), locations.get(i).getLatitude().floatValue(), locations.get(i).getLongitude().floatValue()));
                                    }
                                }
                            }
                            // The adapter is created once and holds locationList itself.
                            if (mLocationAdapter == null) {
                                Log.e("TestTag", "response ARRAY ADAPTER NULL" + locationList.get(0));

                                // The activity is passed as the click listener, so taps reach
                                // onLocationClicked.
                                mLocationAdapter = new LocationArrayAdapter(PurchaseActivity.this, R.id.location_search_text, locationList, PurchaseActivity.this);
                                searchAutoComplete.setAdapter(mLocationAdapter);
                            }

                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        // The body is logged as JSON next to the HTTP code.
                        Gson gson = new Gson();
                        String s = gson.toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + s);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while getting locations, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while getting locations, please try again later");
                }

            }

            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                // Log error here since request failed
                Toaster.centerToaster(mActivityContext, "Request failed while getting locations, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }



    /**
     * NEW_TASK together with CLEAR_TASK drops this activity and everything under it, so back from
     * Home does not return to checkout.
     */
    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    /**
     * Fetches the cart by its post id; on body code 200 it stores the reply and fills the screen
     * through updateOrderValues, and code 10 clears the stored login.
     */
    private void getCartItems(String token, String uid, int postID) {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait while we retrieve the cart...");
        pd.show();
        HashMap<String, String> initParams = new HashMap<>();
        initParams.put("uid", uid);
        initParams.put("hash", token);
        initParams.put("postid", String.valueOf(postID));
        Call<GetOrderResponse> request = mDoapApi.getSingleOrder(initParams);
        request.enqueue(new Callback<GetOrderResponse>() {
            @Override
            public void onResponse(Call<GetOrderResponse> call, Response<GetOrderResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            mCardOrder = response.body();
                            updateOrderValues();

                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        Gson gson = new Gson();
                        String s = gson.toJson(response.body());
                        Log.e(TAG, "response " + response.code() + " " + s);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while retrieving cart, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e(TAG, "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while retrieving cart, please try again later");
                }

            }

            @Override
            public void onFailure(Call<GetOrderResponse> call, Throwable t) {
                // Log error here since request failed
                Toaster.centerToaster(mActivityContext, "Request failed while retrieving cart, please check your internet connection and try again later");
                Log.e(TAG, "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Before onMapReady there is no map to move; onMapReady then moves it to the business.
     */
    private void updateOrderValues() {
        // Replaces the intent-based total with the server's currency and cost.
        mTextViewTotalAmount.setText(mCardOrder.getCurrency() + " " + mCardOrder.getCost());
        // The business coordinates are strings; parseFloat throws on null or non-numeric text, and
        // from getCartItems that throw lands in its catch.
        moveCamera(Float.parseFloat(mCardOrder.getBusiness().getLatitude()), Float.parseFloat(mCardOrder.getBusiness().getLongitude()));
        // Four parts joined with commas, for example "12, Main St, Springfield, Country".
        mAddress = mCardOrder.getBusiness().getAddress() + ", " + mCardOrder.getBusiness().getStreet() + ", " + mCardOrder.getBusiness().getCity() + ", " + mCardOrder.getBusiness().getCountry();
        mTextViewLocation.setText(mAddress);
        try {
            // Reverse-geocodes the device position, not the business, asking for at most one
            // address.
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            // mLatitude and mLongitude are set only by a successful requestLocationUpdates; while
            // they are null, parseDouble throws, the catch below logs it, and finalizeCartParams
            // stays unset until the location arrives and calls this again.
            List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(mLatitude), Double.parseDouble(mLongitude), 1);
            if (!addresses.isEmpty() && addresses.size() > 0) {
                initParams(addresses);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows a progress dialog and posts finalizeCartParams. On body code 200 it confirms and
     * leaves for Home; on code 10 the stored login is cleared; every other outcome resets the
     * slider so the user can retry.
     */
    private void finalizeOrder() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.show();
        // The note the dialog holds now, also when it was added after the order was built.
        if (mCustomerNoteString != null) {
            finalizeCartParams.put("notes", mCustomerNoteString);
        }
        Call<GeneralSuccessResponse> finalizeCart = mDoapApi.finalizeOrder(finalizeCartParams);
        finalizeCart.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            // The slider is reset before leaving for Home.
                            slideCheckout.resetSlider();
                            Toaster.centerToaster(mActivityContext,"Booking completed");
                            goToHome();
                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            slideCheckout.resetSlider();
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        slideCheckout.resetSlider();
                        Gson gson = new Gson();
                        String s = gson.toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + s);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while finalizing order, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    slideCheckout.resetSlider();
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while finalizing order, please try again later");
                }

            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                // Log error here since request failed
                slideCheckout.resetSlider();
                Toaster.centerToaster(mActivityContext, "Request failed while finalizing order, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }



    /**
     * Runs when the camera stops; mGoogleMap is set because this listener is registered inside
     * onMapReady. The button comes back and the camera centre is reverse-geocoded: no address sets
     * the waiting text, an address clears isLocationSelected. Geocoder errors, such as a failed
     * lookup, are only printed.
     */
    @Override
    public void onCameraIdle() {
        mSetLocationButton.setVisibility(View.VISIBLE);
        CameraPosition cameraPosition = mGoogleMap.getCameraPosition();
        double myLatitude = cameraPosition.target.latitude;
        double myLongitude = cameraPosition.target.longitude;
        try {
            Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(myLatitude, myLongitude, 1);

            if (addresses.isEmpty()) {
                mTextViewLocation.setText("Waiting for Location");
            } else {
                if (addresses.size() > 0) {
                    isLocationSelected = false;
                    Log.e("OrderDetailsActivity", "lat " + myLatitude + " long " + myLongitude);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the order for the device position: "location" is "0" and the coordinates and address
     * parts come from the first geocoded address. Dates keep their pattern but move from the
     * device zone to GMT; in a UTC+2 zone a check-in at 14:00:00 is sent as 12:00:00 the same day.
     */
    private void initParams(List<Address> addresses) {
        DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputDate.setTimeZone(TimeZone.getDefault());
        Date startDt = null;
        try {
            startDt = inputDate.parse(checkInDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Both dates must parse here, since formatting a null Date throws; updateOrderValues'
        // catch then logs it and finalizeCartParams stays null.
        String startInput = inputDateFormat.format(startDt);

        Date endDt = null;
        try {
            endDt = inputDate.parse(checkOutDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String endInput = inputDateFormat.format(endDt);

        finalizeCartParams = new HashMap<>();
        finalizeCartParams.put("uid", uid);
        finalizeCartParams.put("hash", token);
        finalizeCartParams.put("postid", cartID);
        finalizeCartParams.put("location", "0");
        // Strings from requestLocationUpdates; they are non-null here because the geocoder call
        // that led here had already parsed them.
        finalizeCartParams.put("longitude", mLongitude);
        finalizeCartParams.put("latitude", mLatitude);
        // Each of these Address getters can return null when the geocoder lacks that part.
        finalizeCartParams.put("address", addresses.get(0).getFeatureName());
        finalizeCartParams.put("street", addresses.get(0).getThoroughfare());
        finalizeCartParams.put("city", addresses.get(0).getLocality());
        finalizeCartParams.put("state", addresses.get(0).getAdminArea());
        finalizeCartParams.put("country", addresses.get(0).getCountryName());
        finalizeCartParams.put("zipcode", addresses.get(0).getPostalCode());
        finalizeCartParams.put("schedule",startInput);
        finalizeCartParams.put("scheduleEnd",endInput);
        // Fixed codes for both type fields, sent only with a device-position order.
        finalizeCartParams.put("deliveryType", "2");
        finalizeCartParams.put("orderType","2");
        // finalizeOrder copies a note saved later.
        if(mCustomerNoteString != null) {
            finalizeCartParams.put("notes",mCustomerNoteString);
        }
    }

    /**
     * Builds the order for a saved location chosen from the list. Unlike the address overload, no
     * coordinates, address parts or type fields are added.
     */
    private void initParams(int locationID) {
        Calendar calendar = Calendar.getInstance();
        // The formatted current time only feeds the log line below.
        String currentDateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getResources().getConfiguration().locale).format(calendar.getTime());
        Log.e("PURCHASE ACTIVITY", "Date " + currentDateTimeString + " Location ID = " + locationID);

        DateFormat inputDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        inputDate.setTimeZone(TimeZone.getDefault());
        Date startDt = null;
        try {
            // A missing or unparsable date is sent empty, for the server to refuse.
            startDt = inputDate.parse(checkInDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The same device-zone to GMT conversion as the address overload.
        SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        inputDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String startInput = startDt == null ? "" : inputDateFormat.format(startDt);

        Date endDt = null;
        try {
            endDt = inputDate.parse(checkOutDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String endInput = endDt == null ? "" : inputDateFormat.format(endDt);

        // Replaces any map built earlier, so the last location chosen decides the order.
        finalizeCartParams = new HashMap<>();
        finalizeCartParams.put("uid", uid);
        finalizeCartParams.put("hash", token);
        finalizeCartParams.put("postid", cartID);
        finalizeCartParams.put("location", String.valueOf(locationID));
        finalizeCartParams.put("schedule",startInput);
        finalizeCartParams.put("scheduleEnd",endInput);
        if(mCustomerNoteString != null) {
            finalizeCartParams.put("notes",mCustomerNoteString);
        }
    }

    /**
     * Shows a two-button alert; the null listener on Cancel means it only closes the dialog.
     */
    private void confirmOrderDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Confirm order")
                .setMessage("click 'Confirm' to place the order!")
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }

    /**
     * Does nothing before the map is ready. Otherwise it jumps without animation to zoom 15 and
     * sets isLocationSet.
     */
    private void moveCamera(float latitude, float longitude) {
        if (mGoogleMap == null) {
            return;
        }
        LatLng latLng = new LatLng(latitude, longitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        isLocationSet = true;
    }

    /**
     * Retries the position lookup whenever the activity returns, for example after GPS was turned
     * on, as long as the map exists and no position has arrived; the first attempt is made in
     * onMapReady.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isLocationUpdated && mGoogleMap != null) {
            initLocationRequestsIfGpsOn();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    @Override
    public void onError(Status status) {

    }

    /**
     * Failure callback for calls queued by getPlaces. A cancelled call is only logged, while a
     * real failure also shows a toast.
     */
    @Override
    public void onFailure(Call<PlacesAPIModel> call, Throwable t) {
        if (call.isCanceled()) {
            Log.e("Places Cancelled", "Request cancelled with throwable " + t);
        } else {

            Toaster.centerToaster(mActivityContext, "Request failed while getting locations, please check your internet connection and try again later");
            Log.e("Places Failed", "RequestFailed with throwable " + t);
        }
    }

    /**
     * Uses the search field's window token, so the keyboard closes even when the field has lost
     * focus.
     */
    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchAutoComplete.getWindowToken(), 0);
    }

    /**
     * Runs for a tap in the location drop-down. Saved locations (position > 1) build
     * finalizeCartParams; "Current location" refreshes mLatitude and mLongitude, which build it only
     * while none is built, and "Other location" opens the Places picker, whose result only moves
     * the camera.
     */
    @Override
    public void onLocationClicked(LocationModel locationModel, int position) {
        searchAutoComplete.dismissDropDown();
        // The field's window holds the keyboard, also when no view has focus.
        hideSoftKeyboard();
        searchAutoComplete.clearFocus();
        // Positions 0 and 1 are the fixed "Current location" and "Other location" entries
        if (position > 1) {
            isLocationSelected = true;
            moveCamera(locationModel.getLatitude(), locationModel.getLongitude());
            // The cast keeps only the low 32 bits of the id, so an id above 2147483647 would
            // change.
            initParams((int) locationModel.getId());
        } else if (position == 0) {
            // With GPS off the client was never made; the tap asks for GPS as onResume does.
            initLocationRequestsIfGpsOn();

        } else if (position == 1) {
            initPlacesAutoComplete();
        }
    }

    @Override
    public void onResponse(Call<PlacesAPIModel> call, Response<PlacesAPIModel> response) {

    }

    /**
     * Handles the Places picker result. OK moves the camera to the place, with coordinates cut to
     * float; it neither sets the location text nor builds order parameters. A cancelled picker
     * matches neither branch and is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                moveCamera((float) place.getLatLng().latitude, (float) place.getLatLng().longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, status.getStatusMessage());
            }
        }
    }

    /**
     * Opens the full-screen Places picker; when Play services are missing or need repair, the
     * exception is only logged and no picker appears.
     */
    private void initPlacesAutoComplete() {
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
            Log.i(TAG, "GooglePlayServicesRepairableException " + e.getLocalizedMessage());

        } catch (GooglePlayServicesNotAvailableException e) {
            Log.i(TAG, "GooglePlayServicesNotAvailableException " + e.getLocalizedMessage());
        }
    }

    /**
     * Reads the last known location once rather than subscribing to updates. Binding the listener
     * to this activity means it is dropped when the activity stops. getLastLocation throws
     * SecurityException without location permission, which is only printed, so the coordinates
     * stay null.
     */
    public void requestLocationUpdates() {
        try {
            Log.i(TAG, "Starting location updates");
            mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location loc) {
                    // The last known location may be unavailable
                    if (loc == null) {
                        return;
                    }
                    mLatitude = String.valueOf(loc.getLatitude());
                    mLongitude = String.valueOf(loc.getLongitude());
                    isLocationUpdated = true;
                    // The cart may have answered first; then no order was built from the position yet.
                    if (mCardOrder != null && finalizeCartParams == null) {
                        updateOrderValues();
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

}
