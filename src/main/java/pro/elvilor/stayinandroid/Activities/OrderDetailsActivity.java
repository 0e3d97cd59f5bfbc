/*
 * Shows one booking in one of two modes picked by the "isMyOrder" intent extra: the user's own
 * booking (myOrder, an Order) or a pending order (order, a PendingOrdersResponse.Order), each
 * deserialized from the JSON "orderString" extra. onCreate binds the views, reads token and uid
 * from the saved login, fills the screen for the chosen mode, calls setData for name, location and
 * dates, and then places a map marker once the map is ready. The cancel and ETA requests send uid,
 * hash and postid through Retrofit and branch on the body's response code: 200 is success and 10
 * logs the user out. The call and chat actions read the business from myOrder.
 */
package pro.elvilor.stayinandroid.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;
import com.ncorti.slidetoact.SlideToActView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.OrderTimeGetResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.Order;
import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.OrderStatusProvider;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsActivity extends AppCompatActivity {

    /**
     * Filled only when isMyOrder is true; in the pending mode it stays null.
     */
    Order myOrder;
    /**
     * Filled only in the pending mode; in the own-booking mode it stays null.
     */
    PendingOrdersResponse.Order order;
    FrameLayout sliderLayout;
    /**
     * Decides which of myOrder or order onCreate and setData read, so it must be set before either
     * of them uses an order.
     */
    boolean isMyOrder;
    TextView orderDetailsNameTextView, orderDetailLocationTextView;
    TextView orderDetailItems;
    TextView orderDetailCardAmount;
    TextView orderDetailNotes;
    TextView orderDetailCardID;
    TextView orderDetailStatusTextView;
    boolean isOnDelivery;
    ImageView statusIconImage;
    FloatingActionButton orderBackButton;
    FloatingActionButton orderCancelButton;
    FloatingActionButton fabDirections;
    ImageView orderDetailCallImageView;
    ImageView orderDetailMessageImageView;
    ImageView orderDetailsDirectionsIconImageView;
    ImageView orderDetailImageView;
    NewDoapAPI mDoapApi;
    /**
     * Token and uid come from the saved "userInfo" login and stay null when nothing is stored;
     * they are sent as "hash" and "uid" in every request map.
     */
    String token;
    String uid;
    SlideToActView slidePickup;
    SlideToActView slideDelivery;
    ImageView orderBusinesssLogo;
    TextView checkInDateText;
    TextView checkOutDateText;

    /**
     * Same object as this, kept so the anonymous Retrofit callbacks can show toasts and clear
     * prefs without qualifying OrderDetailsActivity.this.
     */
    Activity mActivityContext;
    /**
     * Boxed Boolean that is set only in the pending branch, so it remains null for the user's own
     * bookings.
     */
    private Boolean isAdvancedOrders;
    private GoogleMap mGoogleMap;
    /**
     * Null when the order has no coordinates; the map callback adds a marker and moves the camera
     * only when a marker was built from it.
     */
    LatLng latLng;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so that views inflated by this activity pass
        // through ViewPump's inflation interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or every lookup would
        // return null.
        setContentView(R.layout.activity_order_details);
        mActivityContext = this;
        FrameLayout contactLayout = findViewById(R.id.contactEmailFrameLayout);
        orderDetailItems = findViewById(R.id.orderDetailMeals);
        statusIconImage = findViewById(R.id.statusIconImage);
        sliderLayout = findViewById(R.id.slider_layout);
        orderDetailStatusTextView = findViewById(R.id.orderDetailCardStatus);
        orderDetailsNameTextView = findViewById(R.id.orderDetailName);
        orderDetailLocationTextView = findViewById(R.id.orderDetailLocationInfoTextView);
        orderDetailImageView = findViewById(R.id.orderUserImage);
        orderBackButton = findViewById(R.id.fab_back);
        orderCancelButton = findViewById(R.id.fab_cancel);
        fabDirections = findViewById(R.id.fab_directions);
        slidePickup = findViewById(R.id.slide_pickup);
        slideDelivery = findViewById(R.id.slide_delivery);
        orderDetailMessageImageView = findViewById(R.id.sendMessageButton);
        orderDetailCallImageView = findViewById(R.id.callButton);
        orderDetailCardAmount = findViewById(R.id.orderDetailCardAmount);
        orderDetailNotes = findViewById(R.id.orderDetailNotes);
        orderDetailCardID = findViewById(R.id.orderDetailCardID);
        checkInDateText = findViewById(R.id.orderDetailCheckInText);
        checkOutDateText = findViewById(R.id.orderDetailCheckOutText);
        orderBusinesssLogo = findViewById(R.id.orderDetailLogo);
        // One Retrofit service instance, shared by getETA and cancelOrder.
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        // The manager is initialised before getInstance is called on the next line, which reads
        // the saved LoginResponse stored under "userInfo".
        SharedPreferencesManager.init(this, true);
        LoginResponse userInfoResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (userInfoResponse != null) {
            token = userInfoResponse.getHash();
            uid = userInfoResponse.getUid();
        }

        // Both sliders start hidden; the branches below change only their labels, and only
        // setDeliveryData makes the delivery slider visible.
        slidePickup.setVisibility(View.INVISIBLE);
        slideDelivery.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra defaults to false, so the intent then falls into the pending-order
            // branch.
            isMyOrder = intent.getBooleanExtra("isMyOrder", false);
            if (isMyOrder) {
                String orderString = intent.getStringExtra("orderString");
                myOrder = new Gson().fromJson(orderString, Order.class);
            } else {
                String orderString = intent.getStringExtra("orderString");
                order = new Gson().fromJson(orderString, PendingOrdersResponse.Order.class);
                isAdvancedOrders = intent.getBooleanExtra("isAdvanced", false);
                isOnDelivery = intent.getBooleanExtra("isOnDelivery", false);
            }
        }

        if (isMyOrder) {
            // Worked cases: status 2 shows the cancel button, status 5 hides it, and status 4
            // hides it and also swaps the status icon to the do-not-disturb drawable.
            if (myOrder.getStatus() < 3) {
                orderCancelButton.setVisibility(View.VISIBLE);
            } else if (myOrder.getStatus() == 5) {
                orderCancelButton.setVisibility(View.GONE);
            } else {
                orderCancelButton.setVisibility(View.GONE);
                statusIconImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_do_not_disturb_alt_black_24dp));
            }

            // This runs after the status check, so the visibility of the status icon ends up
            // following the notes: non-empty notes show it and empty notes hide it. getNotes()
            // must not be null.
            if (myOrder.getNotes().length() > 0) {
                orderDetailNotes.setText(myOrder.getNotes());
                statusIconImage.setVisibility(View.VISIBLE);
            } else {
                orderDetailNotes.setText("");
                statusIconImage.setVisibility(View.INVISIBLE);
            }

            // Shows the currency followed by the cost, e.g. "USD 120".
            orderDetailCardAmount.setText(myOrder.getCurrency() + " " + myOrder.getCost());
            orderDetailMessageImageView.setVisibility(View.VISIBLE);
            orderDetailCallImageView.setVisibility(View.VISIBLE);
            // Chooses the plural form: a quantity of 1 gives "1 item" and a quantity of 3 gives "3
            // items".
            if (myOrder.getQuantity() > 1) {
                orderDetailItems.setText(myOrder.getQuantity() + " items");
            } else {
                orderDetailItems.setText(myOrder.getQuantity() + " item");
            }
            fabDirections.setVisibility(View.VISIBLE);
            // The label comes from OrderStatusProvider, given the status, the order type and the
            // constant 1.
            orderDetailStatusTextView.setText(OrderStatusProvider.getOrderStatusV2(myOrder.getStatus(), myOrder.getType(), 1));

            orderBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // Opens MealsActivity for this booking and passes its id as a string under the
            // "cartID" key.
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderDetailsActivity.this, MealsActivity.class);
                    intent.putExtra("cartID", String.valueOf(myOrder.getId()));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // Completing the delivery slide writes only a log entry, whatever the status is.
            slideDelivery.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView view) {
                    Log.e("SlideComplete", "Success Delivery");
                    if (myOrder.getStatus() < 6) {
                    } else {
                    }
                }
            });

            orderCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmCancel();
                }
            });

            orderDetailCallImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCallBtnClick();
                }
            });

            orderDetailMessageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSMS();
                }
            });

            fabDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a turn-by-turn navigation URI such as
                    // "google.navigation:q=12.5,-3.1&mode=d". Setting the package sends the intent
                    // to the maps app alone instead of showing a chooser.
                    Uri navigation = Uri.parse("google.navigation:q=" + myOrder.getLatitude() + "," + myOrder.getLongitude() + "&mode=d");
                    Intent intent = new Intent(Intent.ACTION_VIEW, navigation);
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });

            // Called after all the listeners are wired; setData fills the name, location, dates
            // and logo for the own-booking mode.
            setData();

        } else {

            fabDirections.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri navigation = Uri.parse("google.navigation:q=" + order.getLatitude() + "," + order.getLongitude() + "&mode=d");
                    Intent intent = new Intent(Intent.ACTION_VIEW, navigation);
                    intent.setPackage("com.google.android.apps.maps");
                    startActivity(intent);
                }
            });

            // These branches only relabel the slider, which stays invisible from the earlier step.
            // Any status other than 3, 4 or 5 hides the directions button.
            if (order.getStatus() == 3) {
                slidePickup.setText("SLIDE TO PICKUP");
            } else if (order.getStatus() == 4) {
                slidePickup.setText("SLIDE TO START");
            } else if (order.getStatus() == 5) {
                slidePickup.setVisibility(View.INVISIBLE);
            } else {
                fabDirections.setVisibility(View.INVISIBLE);
            }

            // Completing the pickup slide writes only a log entry.
            slidePickup.setOnSlideCompleteListener(new SlideToActView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideToActView view) {
                    Log.e("SlideComplete", "Success");
                    if (order.getStatus() == 3) {
                    } else if (order.getStatus() == 4) {
                    }
                }
            });

            // When the notes are empty, the notes view keeps whatever text the layout gave it.
            if (order.getNotes().length() > 0) {
                orderDetailNotes.setText(order.getNotes());
            }
            orderDetailCardAmount.setText(order.getCurrency() + " " + order.getCost());

            orderDetailCallImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onCallBtnClick();
                }
            });

            orderDetailMessageImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSMS();
                }
            });

            // The pending mode prefixes the status with "Status : " and always writes "items",
            // whatever the quantity.
            orderDetailStatusTextView.setText("Status : " + OrderStatusProvider.getOrderStatusV2(order.getStatus(), order.getType(), 1));
            orderDetailItems.setText(order.getQuantity() + " items");
            setData();

            orderBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

            // Works the same as the own-booking contact action, with an extra log line, and passes
            // order.getId() as "cartID".
            contactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("OrderDetailsActivity", "Onclick PayeeInfo");
                    Intent intent = new Intent(OrderDetailsActivity.this, MealsActivity.class);
                    intent.putExtra("cartID", String.valueOf(order.getId()));
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });

        }

        // The field is assigned here, before getMapAsync is called on it below; the fragment comes
        // from the layout under R.id.map.
        supportMapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // The coordinates are strings. Double.valueOf throws NumberFormatException on non-numeric
        // text, and a null coordinate only shows a toast and leaves latLng null.
        if (isMyOrder) {
            if (myOrder.getLatitude() != null && myOrder.getLongitude() != null) {
                latLng = new LatLng(Double.valueOf(myOrder.getLatitude()), Double.valueOf(myOrder.getLongitude()));
            } else {
                Toaster.centerToaster(this, "No Coordinates available!");
            }
        } else {
            if (order.getLatitude() != null && order.getLongitude() != null) {
                latLng = new LatLng(Double.valueOf(order.getLatitude()), Double.valueOf(order.getLongitude()));
            } else {
                Toaster.centerToaster(this, "No Coordinates available!");
            }
        }


        // The marker exists only when latLng was set; it is non-flat, so it stays upright when the
        // map is tilted.
        MarkerOptions finalNewMarkerLoc = null;
        if (latLng != null) {
            finalNewMarkerLoc = new MarkerOptions()
                    .position(latLng)
                    .flat(false);
        }

        // finalNewMarkerLoc is assigned twice and so is not effectively final; this copy is needed
        // so the anonymous callback can capture it.
        MarkerOptions finalNewMarkerLoc1 = finalNewMarkerLoc;
        // getMapAsync calls onMapReady later, once the map is ready. The map is stored in
        // mGoogleMap and gestures are enabled. With a marker, the camera jumps to zoom 20 on the
        // point and then animates out to zoom 15 over 2000 ms, and two empty camera listeners are
        // attached.
        supportMapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                mGoogleMap = googleMap;
                mGoogleMap.getUiSettings().setAllGesturesEnabled(true);
                if (finalNewMarkerLoc1 != null) {
                    mGoogleMap.addMarker(finalNewMarkerLoc1);
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 20));
                mGoogleMap.animateCamera(CameraUpdateFactory.zoomTo(15), 2000, null);
                mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                    }
                });

                mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                    }
                });

                }
            }
        });

    }


    /**
     * Opens DeliveryActivity with myOrder's id as a string under the "orderID" key.
     */
    private void gotoDeliveryActivity() {
        Intent nextActivity;
        nextActivity = new Intent(this, DeliveryActivity.class);
        nextActivity.putExtra("orderID", String.valueOf(myOrder.getId()));
        startActivity(nextActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only the positive button sends the cancel request; the negative button has a null listener,
     * so it just closes the dialog.
     */
    private void confirmCancel() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage("Are you sure you want to cancel the order ?")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Uses the token and uid read in onCreate and the id of myOrder, so it
                        // relies on the own-booking mode.
                        cancelOrder(token, uid, String.valueOf(myOrder.getId()));
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Requests the order time. An HTTP 200 whose body code is 200 writes "Delivery in <time>" into
     * the notes view; body code 10 clears the login prefs; any other body code shows the server's
     * message. A network failure is only logged, with no toast.
     */
    private void getETA(String token, String uid, String orderID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("hash", token);
        map.put("postid", orderID);

        Call<OrderTimeGetResponse> call;
        call = mDoapApi.getOrderTime(map);

        call.enqueue(new Callback<OrderTimeGetResponse>() {
            @Override
            public void onResponse(Call<OrderTimeGetResponse> call, Response<OrderTimeGetResponse> response) {
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            orderDetailNotes.setText("Delivery in " + response.body().getTime());
                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        // For a non-200 HTTP code Retrofit leaves body() null, so Gson writes
                        // "null" here and the log shows only the status code.
                        String convertedResponse = new Gson().toJson(response.body());
                        Log.e("Delivery Activity", "response " + response.code() + " " + convertedResponse);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while refreshing data, please try again");
                    }
                } catch (Exception exception) {
                    Log.e("Delivery Activity", "Message " + exception.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while refreshing data, please try again later");
                }
            }

            @Override
            public void onFailure(Call<OrderTimeGetResponse> call, Throwable t) {
                Log.e("Delivery Activity", "RequestFailed with throwable " + t);
            }
        });
    }

    /**
     * Sends a status update for the given post id. A progress dialog is shown before the request
     * is queued and closed in both callbacks, so the user can't start a second cancel while one is
     * pending.
     */
    private void cancelOrder(String token, String uid, String orderID) {
        ProgressDialog pgrdialog = new ProgressDialog(mActivityContext);
        pgrdialog.setMessage("Please wait...");
        pgrdialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("hash", token);
        map.put("postid", orderID);
        // status 7 marks the order as cancelled
        map.put("status", "7");

        Call<GeneralSuccessResponse> call;
        call = mDoapApi.orderStatusUpdate(map);

        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                // The dialog is dismissed before the body is read, so it closes even when the
                // parsing below throws.
                pgrdialog.dismiss();
                try {
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            Toaster.centerToaster(mActivityContext, "Booking canceled");
                            // A successful cancel clears the task and goes to HomeActivity, so
                            // back can't return to this booking.
                            gotoHome();
                        } else if (response.body().getResponseCode() == 10) {
                            User.logOutPrefs(mActivityContext);
                            Toaster.centerToaster(mActivityContext, "Session Expired! Please login again.");
                        } else {
                            Toaster.centerToaster(mActivityContext, response.body().getResponseMessage());
                        }
                    } else {
                        String convertedResponse = new Gson().toJson(response.body());
                        Log.e("Delivery Activity", "response " + response.code() + " " + convertedResponse);
                        Toaster.centerToaster(mActivityContext, "Something went wrong while cancelling order, please try again");
                    }
                } catch (Exception exception) {
                    Log.e("Delivery Activity", "Message " + exception.getLocalizedMessage());
                    Toaster.centerToaster(mActivityContext, "Server error while cancelling order, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Log.e("Delivery Activity", "RequestFailed with throwable " + t);
                Toaster.centerToaster(mActivityContext, "Request failed while cancelling order, please check your internet connection and try again later");
                pgrdialog.dismiss();
            }
        });

    }


    /**
     * Starts DriverTasksActivity as the root of a fresh task; NEW_TASK together with CLEAR_TASK
     * removes every activity in the old task, this one included.
     */
    private void gotoActivity() {
        Intent nextActivity;

        nextActivity = new Intent(this, DriverTasksActivity.class);

        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Does the same as gotoActivity, with HomeActivity as the new root, so back leaves the app
     * instead of returning here.
     */
    private void gotoHome() {
        Intent nextActivity;

        nextActivity = new Intent(this, HomeActivity.class);

        nextActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextActivity);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Parses a "yyyy-MM-dd" string in the default time zone and formats it in English with the
     * abbreviated weekday, full month name, day and year, also printing the result to stdout. A
     * parse error is only printed as a stack trace.
     */
    private String parsedDate(String inputDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(inputDateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdfNew = new SimpleDateFormat("E MMMM d, yyyy", Locale.ENGLISH);
        String desiredDateString = sdfNew.format(date1);
        System.out.println(desiredDateString);
        return sdfNew.format(date1);
    }

    /**
     * Opens ChatActivity for the business on myOrder, passing its id as a string and its name.
     */
    private void sendSMS() {
        Intent intent = new Intent(OrderDetailsActivity.this, ChatActivity.class);
        intent.putExtra("businessID", String.valueOf(myOrder.getBusiness().getId()));
        intent.putExtra("businessName",  myOrder.getBusiness().getName());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Below API 23 the CALL_PHONE permission is granted at install time, so the call goes straight
     * through. On newer versions a missing grant starts a request with code 9, and
     * onRequestPermissionsResult finishes the flow.
     */
    private void onCallBtnClick() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            phoneCall();
        } else {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                phoneCall();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CALL_PHONE},
                        9);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 9 with a granted first result counts as allowed. A cancelled request
        // arrives with empty grantResults and is treated as denied.
        boolean allowed = (requestCode == 9 && grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED);
        if (allowed) {
            phoneCall();
        } else {
            Toaster.centerToaster(this, "Call permissions need to be enabled to make the call!");
        }
    }

    private void phoneCall() {
        // Permission is checked again because this method is reached both directly and from the
        // permission callback; ACTION_CALL dials at once without showing the dialer.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            // Dials the phone number of the business on myOrder through a "tel:" URI.
            String number = myOrder.getBusiness().getPhone();
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + number));
            startActivity(phoneIntent);
        } else {
            Toaster.centerToaster(this, "Call permissions need to be enabled to make the call!");
        }
    }

    /**
     * Sets status 5 on the local pending order only; no request is sent. The label uses the
     * one-argument getOrderStatus, the pickup slider is swapped for the delivery slider, and the
     * delivery slider is reset so it can be slid again.
     */
    private void setDeliveryData() {
        order.setStatus(5);
        orderDetailStatusTextView.setText(OrderStatusProvider.getOrderStatus(5));
        slidePickup.setVisibility(View.INVISIBLE);
        slideDelivery.setVisibility(View.VISIBLE);
        slideDelivery.resetSlider();
    }

    private void completeDelivery() {
        gotoHome();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A SlideToActView keeps its completed position after a slide. Resetting it on resume puts
        // it back at the start when the user returns to this screen.
        if (slideDelivery != null) {
            slideDelivery.resetSlider();
        }
    }

    SupportMapFragment supportMapFragment;
    /**
     * Fills the header for the current mode; it reads myOrder or order as isMyOrder decides, so it
     * has to run after that flag and those fields are set in onCreate.
     */
    private void setData() {
        if (isMyOrder) {
            orderDetailsNameTextView.setText(myOrder.getBusiness().getName());
            orderDetailCardID.setText("Booking #" + myOrder.getId());

            // The literal "undefined" counts as a missing part. Address "undefined", street "Main
            // St" and city "Lyon" give "Main St, Lyon". A null address with a null street gives
            // "Location not available!", and a null address with street "undefined" shows only the
            // city.
            if (myOrder.getAddress() != null) {
                if (myOrder.getAddress().equals("undefined")) {
                    orderDetailLocationTextView.setText(myOrder.getStreet() + ", " + myOrder.getCity());
                } else {
                    orderDetailLocationTextView.setText(myOrder.getAddress() + ", " + myOrder.getStreet() + ", " + myOrder.getCity());
                }
            } else {
                if (myOrder.getStreet() == null) {
                    orderDetailLocationTextView.setText("Location not available!");
                } else {
                    if (myOrder.getStreet().equals("undefined")) {
                        orderDetailLocationTextView.setText(myOrder.getCity());
                    } else {
                        orderDetailLocationTextView.setText(myOrder.getStreet() + ", " + myOrder.getCity());
                    }
                }
            }

            String schedule = myOrder.getSchedule();
            Date date = null;
            // The schedule and end times are read as UTC "yyyy-MM-dd HH:mm:ss"; a failed parse
            // leaves the date null.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            utcFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                date = utcFormat.parse(schedule);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // dates are shown in the business's own time zone
            DateFormat pstFormat = new SimpleDateFormat("E dMMMyyyy", Locale.ENGLISH);
            // TimeZone.getTimeZone returns GMT for an ID it doesn't know, so an unknown business
            // timezone shows the dates in GMT.
            pstFormat.setTimeZone(TimeZone.getTimeZone(myOrder.getBusiness().getTimezone()));

            // Any failure in this block, such as a null or unparsable end time, blanks the
            // check-out text instead of crashing. TimeUnit.convert truncates: a gap of 36 hours
            // gives days = 1.
            try {
                Date endDate = null;
                try {
                    endDate = utcFormat.parse(myOrder.getEnd());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                long difference = endDate.getTime() - date.getTime();
                long days = TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
                checkOutDateText.setText("Check out " + pstFormat.format(endDate));
            } catch (Exception e) {
                checkOutDateText.setText("");
            }

            // This sits outside the try block. The "E dMMMyyyy" pattern runs the day number, the
            // short month and the year together with no spaces after the weekday.
            checkInDateText.setText("Check in " + pstFormat.format(date));

            RequestOptions options = new RequestOptions();
            options.centerCrop();

            // The business logo is loaded with centerCrop into the logo view.
            Glide.with(this)
                    .load(myOrder.getBusiness().getLogo())
                    .apply(options)
                    .into(orderBusinesssLogo);
        } else {
            // Loads the customer's profile image with a cross-fade, and shows default_avatar if
            // the load fails.
            Glide.with(this)
                    .load(order.getCustomer().getProfileimg())
                    .apply(new RequestOptions()
                            .error(R.drawable.default_avatar))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(orderDetailImageView);
            orderDetailsNameTextView.setText(order.getCustomer().getFirstname() + " " + order.getCustomer().getLastname());
            // Unlike the own-booking branch, this one has no null check, so getAddress() must be
            // non-null; "undefined" drops the address from the line.
            if (order.getAddress().equals("undefined")){
                orderDetailLocationTextView.setText(order.getStreet()+ ", " + order.getCity());
            } else {
                orderDetailLocationTextView.setText(order.getAddress() + ", " + order.getStreet()+ ", " + order.getCity());
            }
        }
    }

    /**
     * Looks up a drawable by name at run time, decodes it, and scales it to the given width and
     * height. The false flag turns off bilinear filtering while scaling.
     */
    public Bitmap resizeMapIcons(String iconName,int width, int height){
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(),getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, width, height, false);
        return resizedBitmap;
    }
}
