/*
 * Shows a chat thread with one business and lets the signed-in user post to it. onCreate reads the
 * stored login (hash and uid) and the business id and name from the launching intent. It then
 * fetches the message feed at once and again every m_interval milliseconds through a Timer, and
 * each successful fetch hands the message list to initItems. Sending goes through addMessage,
 * which uses isProcessing so that only one send request is pending at a time. The text box is
 * cleared only when the server reports success, and onDestroy cancels the timer so polling stops
 * with the activity.
 */
package pro.elvilor.stayinandroid.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import pro.elvilor.stayinandroid.Adapters.ChatAdapter;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.MessageModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.GetMessageResponse;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.MessageClickListener;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends BaseActivity {
    /**
     * Retrofit client built once in onCreate and shared by the feed and send requests.
     */
    NewDoapAPI mDoapApi;
    RecyclerView mRecyclerViewOrder;
    /**
     * Never assigned in this class, so each ChatAdapter receives whatever this field holds, which
     * is null unless another class sets it.
     */
    MessageClickListener messageClickListener;

    TextView sendButton;
    TextView titleText;
    EditText messageText;

    /**
     * Session hash and uid come from the saved LoginResponse; both stay null when no login is
     * stored, and are then put into the request maps as null values.
     */
    String token;
    String uid;
    /**
     * businessID is sent as "postid" when reading the feed and as "businesses" when posting;
     * businessName is only shown as the title.
     */
    String businessID;
    String businessName;

    /**
     * Used once, as the fixed-rate period of the timer, so a feed request is started every 2000
     * ms.
     */
    private int m_interval = 2000;
    /**
     * One timer per activity instance; it is cancelled in onDestroy, and a cancelled Timer cannot
     * be scheduled again.
     */
    Timer t = new Timer();

    /**
     * Set when a send is enqueued and cleared on every response and failure path, so taps while a
     * send is pending are dropped, not queued.
     */
    boolean isProcessing = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump before the activity uses it, so this activity's
        // view inflation passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessmessaging);

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        // Initialises the preference store before getInstance() reads from it on the next line.
        SharedPreferencesManager.init(this, true);

        // A missing "userInfo" entry yields null, leaving token and uid unset.
        LoginResponse logObj = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (logObj != null) {
            token = logObj.getHash();
            uid = logObj.getUid();
        }

        FloatingActionButton fab = findViewById(R.id.messaging_fab_back);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        Intent intent = getIntent();
        // Both extras are read before the title is set; a missing "businessName" gives a null
        // title, which a TextView shows as empty.
        if(intent!= null) {
            businessID = intent.getStringExtra("businessID");
            businessName = intent.getStringExtra("businessName");
        }

        titleText = findViewById(R.id.chat_title);
        titleText.setText(businessName);

        messageText = findViewById(R.id.messageText);
        sendButton = findViewById(R.id.messageSendButton);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Only add message if they actually put text
                if(messageText.getText().length() > 0)
                    addMessage(token, uid);
            }
        });

        mRecyclerViewOrder = findViewById(R.id.chatRecyclerView);

        // With the timer's initial delay of 0L, a second feed request follows this one almost
        // immediately.
        getMessageFeed(token, uid);

        // The task runs on the Timer's own background thread; it only enqueues a Retrofit call,
        // whose callbacks Retrofit delivers on the main thread.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getMessageFeed(token, uid);
            }

        }, 0L, m_interval);
    }

    /**
     * Builds the uid, hash and postid form fields and enqueues the request; it returns at once and
     * the result arrives in onResponse or onFailure.
     */
    private void getMessageFeed(String token, String uid) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("uid", uid);
        postMap.put("hash", token);
        postMap.put("postid", businessID);

        Call<GetMessageResponse> call = mDoapApi.getMessageFeed(postMap);
        call.enqueue(new Callback<GetMessageResponse>() {
            @Override
            public void onResponse(Call<GetMessageResponse> call, Response<GetMessageResponse> response) {
                try {
                    // Two status checks: the HTTP code first, then the responseCode in the body.
                    // Only when both are 200 is the list shown; a null body on HTTP 200 throws and
                    // lands in the catch below.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            initItems(response.body().getMessages());
                        } else {
                            Toaster.centerToaster(ChatActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        Toaster.centerToaster(ChatActivity.this, "Something went wrong while getting order history, Please try again later!");
                    }
                } catch (Exception e) {
                    Log.e("VehicleUpdate Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(ChatActivity.this, "Server error while getting order history, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetMessageResponse> call, Throwable t) {
                // Runs on network errors; since polling repeats every 2 s, a lasting outage shows
                // this toast on each attempt.
                Toaster.centerToaster(ChatActivity.this, "Request failed while getting order history, please check your internet connection and try again later");
                Log.e("VehicleUpdate Failed", "RequestFailed with throwable " + t);
            }
        });
    }

    /**
     * Reads the text box at call time; while a send is pending the map is still built, then
     * discarded.
     */
    private void addMessage(String token, String uid) {
        Map<String, String> postMap = new HashMap<>();
        postMap.put("uid", uid);
        postMap.put("hash", token);
        postMap.put("businesses", businessID);
        // The send button calls this only with non-empty text, so the message is never empty here,
        // though whitespace alone still passes.
        postMap.put("message", messageText.getText().toString());

        //Don't process more than one at time!
        if(!isProcessing){
            isProcessing = true;

            Call<GeneralSuccessResponse> call = mDoapApi.addMessage(postMap);
            call.enqueue(new Callback<GeneralSuccessResponse>() {
                @Override
                public void onResponse(Call<GeneralSuccessResponse> call, Response<GeneralSuccessResponse> response) {
                    try {
                        if (response.code() == 200) {
                            if (response.body().getResponseCode() == 200) {
                                // Clearing only on success keeps the typed text after a rejection,
                                // so the user can tap send again.
                                messageText.setText("");
                            } else {
                                Toaster.centerToaster(ChatActivity.this, response.body().getResponseMessage());
                            }

                            isProcessing = false;
                        } else {
                            isProcessing = false;
                            Toaster.centerToaster(ChatActivity.this, "Something went wrong while getting order history, Please try again later!");
                        }
                    } catch (Exception e) {
                        isProcessing = false;
                        Log.e("VehicleUpdate Exception", "Message " + e.getLocalizedMessage());
                        Toaster.centerToaster(ChatActivity.this, "Server error while getting order history, please try again later");
                    }
                }

                @Override
                public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                    isProcessing = false;
                    Toaster.centerToaster(ChatActivity.this, "Request failed while getting order history, please check your internet connection and try again later");
                    Log.e("VehicleUpdate Failed", "RequestFailed with throwable " + t);
                }
            });
        }
    }

    /**
     * A new adapter is swapped in on every call, keeping the rows on screen, and the layout manager
     * is built once, so the scroll position survives the poll every 2 seconds.
     */
    private void initItems(List<MessageModel> messages) {
        // Built from the full list each poll, with this activity as context.
        ChatAdapter mAdapterOrder = new ChatAdapter(messages, this, messageClickListener);
        mRecyclerViewOrder.swapAdapter(mAdapterOrder, false);

        if (mRecyclerViewOrder.getLayoutManager() == null) {
            final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerViewOrder.setLayoutManager(mLayoutManager);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops future runs only; a request already enqueued still completes.
        t.cancel();
    }
}
