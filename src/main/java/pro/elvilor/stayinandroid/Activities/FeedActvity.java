/*
 * Shows a paged feed of posts with pull-to-refresh, automatic load-more, picture pop-ups, PDF
 * opening and likes. Every load goes through getFeedItemList, which requests page pageCount. A
 * successful page 1 clears the accumulated feedItemModelList, later pages append to it, and
 * bindFeedData rebuilds every cell from the whole list. onResume and swipe refresh reset to page
 * 1, load-more increments first, and failures step back. The click callbacks index
 * feedItemModelList by cell position, so cells must stay in list order.
 */
package pro.elvilor.stayinandroid.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.jaychang.srv.OnLoadMoreListener;
import com.jaychang.srv.SimpleRecyclerView;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.FeedItemModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GetFeedResponse;
import pro.elvilor.stayinandroid.Models.FeedCell;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.FeedItemClickListner;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;
import pro.elvilor.stayinandroid.Utils.Toaster;
import pro.elvilor.stayinandroid.Utils.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedActvity extends BaseActivity implements FeedItemClickListner {


    SimpleRecyclerView simpleRecyclerView;
    SwipeRefreshLayout swipeContainer;

    /**
     * Sent as the "postid" parameter of each feed request.
     */
    private int BUSINESS_ID = 37; //BusinessID
    private int MERCHENT_ID = 1; //MerchentID
    private String APIKEY = "YOUR_API_KEY";
    private String token, uid, firstName, imageUrl, lastName, userNumber;
    /**
     * Rebuilt from scratch after each successful response, one cell per accumulated post.
     */
    List<FeedCell> cells = new ArrayList<FeedCell>();
    /**
     * Accumulates posts across pages. It is the list the click handlers index by position.
     */
    private List<FeedItemModel> feedItemModelList = new ArrayList<FeedItemModel>();
    private List<FeedItemModel> feedList = new ArrayList<FeedItemModel>();
    boolean isFirstTime = true;
    /**
     * True only until the first request runs, so only that first load shows a progress dialog;
     * nothing in this class sets it back to true.
     */
    boolean isRefresh = true;
    /**
     * Pages are 1-based. The count is reset to 1 on refresh and resume, incremented before each
     * load-more request, and stepped back when that request fails.
     */
    int pageCount = 1;
    /**
     * Returned by shouldLoadMore. It becomes false after a page comes back empty and true again
     * when page 1 loads successfully.
     */
    boolean isLoadMore = true;

    private NewDoapAPI mDoapApi;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        // If no login info is stored, token, uid and the name fields stay null.
        LoginResponse user = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);
        if (user != null) {
            token = user.getHash();
            uid = user.getUid();
            firstName = user.getFirstname();
            imageUrl = user.getProfileimg();
            lastName = user.getLastname();
            userNumber = user.getPhone();
        }

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);
        simpleRecyclerView = findViewById(R.id.feedRecyclerView);
        swipeContainer = findViewById(R.id.swipe_container);
        FloatingActionButton backFab = findViewById(R.id.feed_fab_back);
        backFab.setOnClickListener(view -> {
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        FloatingActionButton addFab = findViewById(R.id.feed_fab_add);
        addFab.setOnClickListener(view -> {
            Intent intent = new Intent(FeedActvity.this, PostFeedActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        // Load-more fires as the list scrolls near its end, with the library's threshold set to 3
        // cells.
        simpleRecyclerView.setAutoLoadMoreThreshold(3);
        simpleRecyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public boolean shouldLoadMore() {
                // Once this is false, no further page is requested until a page-1 load resets it.
                return isLoadMore;
            }

            @Override
            public void onLoadMore() {
                // The increment happens before the request so the request asks for the next page.
                // For example, with page 1 shown, it fetches page 2. A failed request steps it back.
                pageCount++;
                getFeedItemList(token, uid);
            }
        });


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {

                if (swipeContainer != null) {
                    // The swipe indicator is hidden at once, and the request's dialog does not
                    // show after the first load, so a refresh shows no progress. Resetting to page
                    // 1 makes the response replace the accumulated list instead of appending to
                    // it.
                    swipeContainer.setRefreshing(false);
                    pageCount = 1;
                    getFeedItemList(token, uid);
                }
            }
        });

    }

    private void getFeedItemList(String token, String uid) {

        final ProgressDialog pd = new ProgressDialog(this);
        // The dialog is shown only on the first load, but every result path calls dismiss, which
        // does nothing on a dialog that is not showing.
        if (isRefresh) {
            isRefresh = false;
            pd.setMessage(getString(R.string.please_wait));
            pd.show();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("hash", token);
        params.put("search", "");
        params.put("type", "4");
        params.put("key", APIKEY);
        params.put("postid", String.valueOf(BUSINESS_ID));
        params.put("page", String.valueOf(pageCount));
        Call<GetFeedResponse> call = mDoapApi.getMyFeed(params);
        call.enqueue(new Callback<GetFeedResponse>() {
            @Override
            public void onResponse(Call<GetFeedResponse> call, final Response<GetFeedResponse> response) {
                //This block may generate exception
                try {

                    if (response.code() == 200) {

                        if (response.body().getResponseCode() == 200) {
                            List<FeedItemModel> postList = new ArrayList<>();
                            postList.addAll(response.body().getPosts());
                            // Clearing is needed because bindFeedData re-adds a cell for every
                            // accumulated post, not just this page. For example, after two pages
                            // of 10 posts, 20 cells are rebuilt.
                            cells.clear();
                            simpleRecyclerView.removeAllCells();
                            // A page-1 response starts the accumulation over and re-enables
                            // paging, which covers refresh, resume and first load.
                            if (pageCount == 1) {
                                feedItemModelList.clear();
                                isLoadMore = true;
                            }
                            // An empty page stops paging without stepping pageCount back. For
                            // example, with pages 1 to 3 full and page 4 empty, pageCount stays 4
                            // and isLoadMore becomes false.
                            if (response.body().getPosts().size() == 0) {
                                isLoadMore = false;
                            }

                            bindFeedData(postList);

                        } else if (response.body().getResponseCode() == 10) {
                            // An expired session logs the user out, and pageCount is left as it is
                            // on this branch.
                            User.logOutPrefs(FeedActvity.this);
                            Toaster.centerToaster(FeedActvity.this, "Session Expired! Please login again.");


                        } else {
                            // Stepping back makes the next load-more retry the same page, and the
                            // guard keeps the page at 1 or more. For example, a failed page 3
                            // drops pageCount to 2, so the next onLoadMore asks for 3 again.
                            if (pageCount > 1) pageCount--;
                            Toaster.centerToaster(FeedActvity.this, response.body().getResponseMessage());
                        }
                    } else {
                        if (pageCount > 1) pageCount--;
                        String responseString = new Gson().toJson(response.body());
                        Log.e("TestTag", "response " + response.code() + " " + responseString);
                        Toaster.centerToaster(FeedActvity.this, "Something went wrong while getting menu, please try again");
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    pd.dismiss();
                    Toaster.centerToaster(FeedActvity.this, "Server error while getting menu, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GetFeedResponse> call, Throwable t) {
                if (pageCount > 1) pageCount--;
                Toaster.centerToaster(FeedActvity.this, "Request failed while getting menu, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);
                pd.dismiss();
            }
        });
    }

    /**
     * Appends this page's posts to the accumulated list, then builds one FeedCell per accumulated
     * post, in list order. Callers clear cells and the view first, as onResponse does.
     */
    private void bindFeedData(List<FeedItemModel> postList) {

        for (FeedItemModel itemModel : postList) {
            feedItemModelList.add(itemModel);

        }
        for (FeedItemModel itemModel : feedItemModelList) {
            FeedCell feedCell = new FeedCell(itemModel, this);
            cells.add(feedCell);
        }
        simpleRecyclerView.addCells(cells);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including first start and coming back from
        // PostFeedActivity, and reloads from page 1.
        super.onResume();
        pageCount = 1;
        getFeedItemList(token, uid);
    }

    @Override
    public void onPictureClicked(int position, ImageView imageView) {
        // The position indexes feedItemModelList, which matches cell order because bindFeedData
        // builds the cells in list order.
        FeedItemModel feedItemModel = feedItemModelList.get(position);
        final ImagePopup imagePopup = new ImagePopup(this);
        imagePopup.setWindowHeight(800);
        imagePopup.setWindowWidth(800);
        imagePopup.setBackgroundColor(Color.BLACK);
        imagePopup.setFullScreen(true);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);
        // The pop-up loads the post's link through Picasso, and tapping the image closes it.
        imagePopup.initiatePopupWithPicasso(feedItemModel.getLink());
        imagePopup.viewPopup();

    }

    @Override
    public void onFileClicked(int position) {
        FeedItemModel feedItemModel = feedItemModelList.get(position);
        // Only posts with file type 4 open in PDFFileActivity, passed as JSON in the "feedString"
        // extra; other types do nothing.
        if (feedItemModel.getFileType() == 4) {
            Gson gson = new Gson();
            String feedString = gson.toJson(feedItemModel);

            Intent intent = new Intent(FeedActvity.this, PDFFileActivity.class);
            intent.putExtra("feedString", feedString);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        }


    }

    @Override
    public void onLikeClicked(int position, ImageView imageViewHeart, TextView textViewLikeCount) {
        FeedItemModel feedItemModel = feedItemModelList.get(position);
        int likes = feedItemModel.getLikes();
        if (feedItemModel.getIsLiked() > 0) {
            likes = likes - 1; //for adding local count
            imageViewHeart.setImageResource(R.drawable.heart_black);
            feedItemModel.setIsLiked(0);
        } else {
            likes = likes + 1;
            imageViewHeart.setImageResource(R.drawable.heart_blue);
            feedItemModel.setIsLiked(1);
        }
        feedItemModel.setLikes(likes);
        textViewLikeCount.setText("" + likes);
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("hash", token);
        params.put("postid", String.valueOf(feedItemModel.getId()));
        // The same addFeedLike call is sent for a like and an unlike, since no parameter carries
        // the new state. A non-200 status leaves the local change in place without a message.
        Call<GeneralSuccessResponse> call = mDoapApi.addFeedLike(params);
        call.enqueue(new Callback<GeneralSuccessResponse>() {
            @Override
            public void onResponse(Call<GeneralSuccessResponse> call, final Response<GeneralSuccessResponse> response) {
                //This block may generate exception
                try {
                    if (response.code() == 200) {
                    } else {

                    }

                } catch (Exception e) {
                    Log.e("Menu Exception", "Message " + e.getLocalizedMessage());
                    Toaster.centerToaster(FeedActvity.this, "Server error while getting menu, please try again later");
                }
            }

            @Override
            public void onFailure(Call<GeneralSuccessResponse> call, Throwable t) {
                Toaster.centerToaster(FeedActvity.this, "Request failed while getting menu, please check your internet connection and try again later");
                Log.e("Menu Failed", "RequestFailed with throwable " + t);

            }
        });

    }

    @Override
    public void onItemClicked(int position) {


    }


}
