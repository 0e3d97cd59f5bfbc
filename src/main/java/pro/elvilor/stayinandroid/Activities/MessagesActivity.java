/*
 * Lists the signed-in user's message threads and opens a chat for the one tapped. onCreate reads
 * the hash and uid from the stored "userInfo" login. getMessages then posts them with the merchant
 * id to getBusinessMessages, and a body code of 200 passes the messages to initItems. The activity
 * itself is the MessageClickListener handed to MessageListAdapter, so a tap comes back to
 * onMessageClick, which starts ChatActivity for that business. The progress dialog and the call
 * live only inside getMessages and its callback.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.elvilor.stayinandroid.Adapters.MessageListAdapter;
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

public class MessagesActivity extends BaseActivity implements MessageClickListener {

    NewDoapAPI mDoapApi;
    RecyclerView mRecyclerViewOrder;
    /**
     * Set to this in onCreate and passed to the adapter, so taps come back to onMessageClick.
     */
    MessageClickListener messageClickListener;
    private int BUSINESS_ID = 37;
    /**
     * Sent as the "merchant" field; String.valueOf turns 1 into "1".
     */
    private int MERCHENT_ID = 1;
    private String APIKEY = "YOUR_API_KEY";
    /**
     * Both stay null when no login is stored, and they are sent that way.
     */
    String token;
    String uid;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        // Has to run before getInstance below reads the login.
        SharedPreferencesManager.init(this, true);
        LoginResponse loginResponse = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (loginResponse != null){
            token = loginResponse.getHash();
            uid = loginResponse.getUid();
        }

        FloatingActionButton fabBack = findViewById(R.id.messages_fab_back);
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagesActivity.this.finish();
                MessagesActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        messageClickListener = this;
        mRecyclerViewOrder = findViewById(R.id.messageRecyclerView);
        // Runs once per onCreate, so the list is fetched again each time the activity is created.
        getMessages(token, uid);
    }

    private void getMessages(String token, String uid) {
        // Declared final so the anonymous callback can dismiss it.
        final ProgressDialog pd = new ProgressDialog(MessagesActivity.this);
        pd.setMessage("Please wait...");
        pd.show();
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", token);
        params.put("merchant", String.valueOf(MERCHENT_ID));
        Call<GetMessageResponse> call = mDoapApi.getBusinessMessages(params);
        call.enqueue(new Callback<GetMessageResponse>() {
            @Override
            public void onResponse(Call<GetMessageResponse> call, Response<GetMessageResponse> response) {
                try {
                    // As in the other screens, the HTTP code is checked first and then the body's
                    // own responseCode; a null body throws and lands in the catch.
                    if (response.code() == 200) {
                        if (response.body().getResponseCode() == 200) {
                            List<MessageModel> messageModelList = response.body().getMessages();
                            initItems(messageModelList);
                        } else {
                            Toaster.centerToaster(MessagesActivity.this, response.body().getResponseMessage());
                        }
                    } else {
                        Toaster.centerToaster(MessagesActivity.this, "Something went wrong while getting order history, Please try again later!");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    Log.e("VehicleUpdate Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(MessagesActivity.this, "Server error while getting order history, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetMessageResponse> call, Throwable t) {
                // Unlike the HTTP-error branch, this toast is shown for any transport failure,
                // including a cancelled call.
                Toaster.centerToaster(MessagesActivity.this, "Request failed while getting order history, please check your internet connection and try again later");
                Log.e("VehicleUpdate Failed", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    private void initItems(List<MessageModel> messages) {
        // The listener passed here is this activity, so a tap on a row reaches onMessageClick.
        MessageListAdapter messageListAdapter = new MessageListAdapter(messages, this, messageClickListener);
        mRecyclerViewOrder.setAdapter(messageListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewOrder.setLayoutManager(linearLayoutManager);
    }

    @Override
    public void onMessageClick(MessageModel messageModel) {
        Intent intent = new Intent(this, ChatActivity.class);
        // The business id becomes a String extra; getBusiness() must not be null or this line
        // throws.
        intent.putExtra("businessID", String.valueOf(messageModel.getBusiness().getId()));
        intent.putExtra("businessName", messageModel.getBusiness().getName());
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
