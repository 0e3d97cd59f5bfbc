/*
 * Robolectric tests that build the feed, post, PDF, favourites, profile and password screens
 * against the backend at server.url(), then check each result both on screen and again through
 * NewDoapAPI. Each test signs in its own phone number, builds its screen, and drives it with
 * clicks followed by waits. The private helpers split the work: body runs API calls synchronously,
 * feedPage and feedSize read the feed page by page, row and rowWith scroll a RecyclerView until a
 * row is bound, and pickImage answers a screen's picture chooser. Results that arrive
 * asynchronously are polled with waitFor, and row idles the main looper itself while it scrolls.
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pro.elvilor.stayinandroid.Activities.BusinessDetailsActivity;
import pro.elvilor.stayinandroid.Activities.FavoritesActivity;
import pro.elvilor.stayinandroid.Activities.FeedActvity;
import pro.elvilor.stayinandroid.Activities.PDFFileActivity;
import pro.elvilor.stayinandroid.Activities.PasswordChangeActivity;
import pro.elvilor.stayinandroid.Activities.PostFeedActivity;
import pro.elvilor.stayinandroid.Activities.ProfileSettingsActivity;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.FeedItemModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

import retrofit2.Call;

public class FeedProfileJobsTest extends ScreenTest {

    /**
     * Built by NewServiceGenerator, so it takes its base URL from the api.url system property.
     */
    private final NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);

    /**
     * Runs the call on the test thread and returns the parsed body, which Retrofit leaves null for
     * a non-2xx reply. Wrapping IOException as unchecked lets the lambdas given to waitFor call
     * it.
     */
    private static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads one page straight from the server with postid fixed at "37"; page numbers start at 1.
     */
    private List<FeedItemModel> feedPage(LoginResponse login, int page) {
        return body(api.getMyFeed(form(login, "postid", "37", "page", "" + page))).getPosts();
    }

    /**
     * Checks page one only; feedHas(login, 5, 3, 1) is true when post 5 shows 3 likes and this
     * user's isLiked is 1.
     */
    private boolean feedHas(LoginResponse login, int id, int likes, int isLiked) {
        return feedPage(login, 1).stream().anyMatch(p -> p.getId() == id && p.getLikes() == likes && p.getIsLiked() == isLiked);
    }

    private int feedSize(LoginResponse login) {
        int size = 0;
        // n starts at 5 so the loop runs once, and it stops after the first page that is not full.
        // Twelve posts read 5, 5, 2 for 12; ten posts read 5, 5, 0, costing one empty page.
        for (int page = 1, n = 5; n == 5; page++) size += n = feedPage(login, page).size();
        return size;
    }

    private static int count(RecyclerView list) {
        // Counts adapter items, not the views laid out on screen.
        return list.getAdapter().getItemCount();
    }

    /** Scrolls the list to the row (which may ask for the next page) and returns its view. */
    private static View row(RecyclerView list, int position) {
        // A one-slot array so the waitFor lambda can hand the holder out.
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        waitFor(() -> {
            list.scrollToPosition(position);
            // Each try lets 50 ms of main-looper time pass, so layout and any page fetch set off
            // by the scroll can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The holder stays null until that position is bound.
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        });
        return holder[0].itemView;
    }

    private static View rowWith(RecyclerView list, String content) {
        // Walks rows from the top, so reaching a match further down also loads the pages before
        // it.
        for (int i = 0; ; i++) {
            View row = row(list, i);
            if (content.equals(text(row, R.id.feedCardDescription))) return row;
        }
    }


    private static int drawable(View image) {
        // The resource id the ImageView's drawable was created from, which tells the two heart
        // icons apart.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap picture() {
        // A solid 40 by 30 bitmap; the upload test checks these sizes after the server round trip.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        return picture;
    }

    /** Picks a picture through the screen's camera/gallery chooser and hands the picker app's result back. */
    private static void pickImage(Activity screen, int chooserButton, int source, Intent result) {
        // Grants camera and storage permissions up front, so no permission check stands between
        // the click and the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(chooserButton).performClick();
        // The item index picks the source: the tests pass 0 with a bitmap in the "data" extra and
        // 1 with a file Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        // Idling lets the click's activity-for-result launch happen before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Answering the exact intent the screen started lets Robolectric match its request code.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, result);
    }

    private static void send(PostFeedActivity post, String text) {
        ((EditText) post.findViewById(R.id.feed_content)).setText(text);
        // Saving posts the content; the wait ends only when the showing dialog carries the
        // feed_posted message, and its negative button must then finish the screen.
        post.findViewById(R.id.fab_save).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && post.getString(R.string.feed_posted).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(post.isFinishing());
    }

    @Test
    public void feedShowsPostsLikesOpensPicturesAndPdfs() throws Exception {
        signIn("+94770000001");
        FeedActvity feed = Robolectric.buildActivity(FeedActvity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        // The first page holds five posts.
        waitFor(() -> count(list) == 5);

        assertEquals("Nimal Perera", text(rowWith(list, "Welcome to the Lotus Bay feed."), R.id.feedCardTitle));
        rowWith(list, "Sunset by the pool.").findViewById(R.id.feedCardImage).performClick();
        // Tapping a post's picture opens it in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        rowWith(list, "Download the guest guide.").findViewById(R.id.feed_card_button).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        assertEquals(PDFFileActivity.class.getName(), open.getComponent().getClassName());
        // The PDF screen gets the post as JSON in feedString, and its link points at the test
        // server's files.
        assertEquals(server.url() + "files/guide.pdf", new Gson().fromJson(open.getStringExtra("feedString"), FeedItemModel.class).getLink());

        // The PDF is read from the link and handed to PDFView, whose pdfium needs Android's native
        // libraries: on the JVM the hand-over ends in pdfium's native call with the document's bytes.
        PDFFileActivity pdf = Robolectric.buildActivity(PDFFileActivity.class, open).setup().get();
        // Waits until PDFView has logged and the loader is hidden, so the load attempt is over.
        waitFor(() -> !ShadowLog.getLogsForTag("PDFView").isEmpty() && pdf.findViewById(R.id.progress_loader).getVisibility() == View.GONE);
        Throwable handedOver = ShadowLog.getLogsForTag("PDFView").get(0).throwable;
        assertTrue(handedOver instanceof UnsatisfiedLinkError);
        assertEquals("nativeOpenMemDocument", handedOver.getStackTrace()[0].getMethodName());
    }

    @Test
    public void feedPagesUntilAnEmptyPageAndARefreshStartsAgainFromPageOne() throws Exception {
        LoginResponse login = signIn("+94770000002");
        // The server count gives the total the list must finally reach.
        int total = feedSize(login);
        FeedActvity feed = Robolectric.buildActivity(FeedActvity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        waitFor(() -> count(list) == 5);
        // Showing the last bound row asks for the next page, so each step adds five or whatever
        // remains: with 12 posts the list grows 5, 10, 12.
        for (int shown = 5; shown < total; shown = Math.min(total, shown + 5)) {
            row(list, shown - 1);
            int next = Math.min(total, shown + 5);
            waitFor(() -> count(list) == next);
        }
        row(list, total - 1);
        // The pause after the last row gives the empty final page time to load, so the equality
        // below shows it added no rows.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(total, count(list));

        // A new server-side post, so after refreshing it must be the first row.
        body(api.addFeedItem(form(login, "postid", "37", "content", "Fresh news", "fileType", "9")));
        // A pull ends with the library calling the screen's refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private, so reflection reads it in order to call the same listener a pull
        // would.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(feed.findViewById(R.id.swipe_container))).onRefresh();
        // The refresh restarts at page one: five rows, with the new post first.
        waitFor(() -> count(list) == 5 && "Fresh news".equals(text(row(list, 0), R.id.feedCardDescription)));
        row(list, 4);
        // Row 4 asks for page two again; the list reaches ten, or total + 1 when fewer exist: with
        // total 7, min(8, 10) gives 8.
        waitFor(() -> count(list) == Math.min(total + 1, 10));
    }

    @Test
    public void aLikeIsTheUsersOwnAndASecondTapTakesItBack() throws Exception {
        // The later sign-in is the account that likes; the first only reads the feed to show the
        // like is not counted as its own.
        LoginResponse other = signIn("+94770000004");
        LoginResponse login = signIn("+94770000003");
        FeedActvity feed = Robolectric.buildActivity(FeedActvity.class).setup().get();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        waitFor(() -> count(list) == 5);
        View music = rowWith(list, "Live music on Friday evening.");
        // Counts are checked against the starting value rather than a fixed number.
        int before = Integer.parseInt(text(music, R.id.likeCountText));

        music.findViewById(R.id.likeButton).performClick();
        // Asserted without waiting: the row updates at tap time, then the server is polled until
        // it agrees.
        assertEquals(String.valueOf(before + 1), text(music, R.id.likeCountText));
        assertEquals(R.drawable.heart_blue, drawable(music.findViewById(R.id.likeButton)));
        waitFor(() -> feedHas(login, 5, before + 1, 1));
        // The other user sees the new count but an isLiked of 0.
        assertTrue(feedHas(other, 5, before + 1, 0));

        music.findViewById(R.id.likeButton).performClick();
        assertEquals(String.valueOf(before), text(music, R.id.likeCountText));
        assertEquals(R.drawable.heart_black, drawable(music.findViewById(R.id.likeButton)));
        // A second tap restores the count and the black heart, and the server drops the like.
        waitFor(() -> feedHas(login, 5, before, 0));
    }

    @Test
    public void postToFeedNeedsTextAndTakesAPickedPicture() throws Exception {
        LoginResponse login = signIn("+94770000005");
        ActivityController<FeedActvity> feedController = Robolectric.buildActivity(FeedActvity.class).setup();
        FeedActvity feed = feedController.get();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        waitFor(() -> count(list) == 5);
        feed.findViewById(R.id.feed_fab_add).performClick();
        Intent open = shadowOf(feed).getNextStartedActivity();
        // The feed is stopped here so that restart().resume() below shows whether returning to it
        // reloads the list.
        feedController.pause().stop();

        PostFeedActivity post = Robolectric.buildActivity(PostFeedActivity.class, open).setup().get();
        post.findViewById(R.id.fab_save).performClick();
        // An empty save only raises this toast and leaves the screen open.
        assertEquals(post.getString(R.string.need_content_to_post), ShadowToast.getTextOfLatestToast());
        send(post, "Just words");

        // A fresh screen from the same intent, because the first one has finished.
        post = Robolectric.buildActivity(PostFeedActivity.class, open).setup().get();
        File gallery = new File(post.getCacheDir(), "pool.png");
        try (FileOutputStream out = new FileOutputStream(gallery)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Index 1 with a file Uri takes the gallery route.
        pickImage(post, R.id.add_feed_camera_layout, 1, new Intent().setData(Uri.fromFile(gallery)));
        send(post, "Pool party at eight");

        feedController.restart().resume();
        waitFor(() -> "Pool party at eight".equals(text(row(list, 0), R.id.feedCardDescription)));
        // Only the picture post shows an image; the text-only post keeps its image view gone.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.feedCardImage).getVisibility());
        assertEquals("Just words", text(row(list, 1), R.id.feedCardDescription));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.feedCardImage).getVisibility());
        FeedItemModel posted = feedPage(login, 1).get(0);
        // The server stores fileType 2 for the picture post and serves its upload under
        // files/upload-.
        assertEquals(2, posted.getFileType());
        assertTrue(posted.getLink().startsWith(server.url() + "files/upload-"));
        // Decoding the downloaded file proves the full 40 by 30 picture went up.
        try (InputStream in = new URL(posted.getLink()).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            assertEquals(40, uploaded.getWidth());
            assertEquals(30, uploaded.getHeight());
        }
    }

    @Test
    public void favouritesListTheUsersBusinessesTheHeartTakesOneOutATapOpensIt() throws Exception {
        LoginResponse login = signIn("+94770000006");
        // Two favourites are seeded through the API before the screen loads.
        body(api.favoriteAdd(form(login, "business", "37")));
        body(api.favoriteAdd(form(login, "business", "39")));
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favoriteRecyclerView);
        waitFor(() -> count(list) == 2);

        // The heart on the second row takes that business out, and the server list is polled until
        // one remains.
        row(list, 1).findViewById(R.id.favoriteIcon).performClick();
        waitFor(() -> body(api.getFavoriteBusinesses(form(login, "postid", "1"))).getBusinesses().size() == 1);

        row(list, 0).findViewById(R.id.businessCardConstraintLayout).performClick();
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(BusinessDetailsActivity.class.getName(), open.getComponent().getClassName());
        // The remaining row opens BusinessDetailsActivity with business 37 as JSON in
        // businessString.
        assertEquals(37, (int) new Gson().fromJson(open.getStringExtra("businessString"), BusinessModel.class).getId());
    }

    @Test
    public void profileShowsAndSavesUsernameLocationSharingAndPicture() throws Exception {
        LoginResponse login = signIn("+94770000007");
        ProfileSettingsActivity profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        callsAnswered();
        assertEquals("Ann Perera", text(profile, R.id.profile_name));
        assertEquals("+94770000007", text(profile, R.id.profile_number));

        profile.findViewById(R.id.profile_username_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.userNameEditText)).setText("ann7");
        // The dialog saves the new username, which must then show on the profile.
        dialog.findViewById(R.id.updateUserNameTextView).performClick();
        waitFor(() -> "ann7".equals(text(profile, R.id.profile_username_text)));

        ((Switch) profile.findViewById(R.id.locationsharing_switch)).setChecked(true);
        // Flipping the switch saves at once; the server's isLocationShare turns to 1.
        waitFor(() -> body(api.getCustomerSettings(form(login, "business", "37"))).getIsLocationShare() == 1);

        // Index 0 with a bitmap in the "data" extra takes the camera route.
        pickImage(profile, R.id.profile_fab_camera, 0, new Intent().putExtra("data", picture()));
        // Done when the stored userInfo holds the uploaded picture's URL and the profile image
        // view has a drawable.
        waitFor(() -> SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class).getProfileimg().startsWith(server.url() + "files/upload-")
                && ((ImageView) profile.findViewById(R.id.profile_image)).getDrawable() != null);
        profile.findViewById(R.id.fab_password).performClick();
        // The password button only opens PasswordChangeActivity.
        assertEquals(PasswordChangeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // Opened again, the screen shows the saved username and sharing state from the server.
        ProfileSettingsActivity again = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        waitFor(() -> "ann7".equals(text(again, R.id.profile_username_text))
                && ((Switch) again.findViewById(R.id.locationsharing_switch)).isChecked());
    }

    @Test
    public void passwordChangeNeedsTheCurrentPasswordAndTheNewOneLogsIn() throws Exception {
        signIn("+94770000008");
        PasswordChangeActivity screen = Robolectric.buildActivity(PasswordChangeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.password_current)).setText("wrong1");
        ((EditText) screen.findViewById(R.id.password_new)).setText("secret2");
        // A wrong current password is refused with a toast and the screen stays open.
        screen.findViewById(R.id.password_save_button).performClick();
        waitFor(() -> "The current password is not correct".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) screen.findViewById(R.id.password_current)).setText("secret1");
        screen.findViewById(R.id.password_save_button).performClick();
        // Success finishes the screen; direct logins then confirm the new password gives 200 and
        // the old one 400.
        waitFor(screen::isFinishing);
        Map<String, String> form = new HashMap<>();
        form.put("phone", "+94770000008");
        form.put("password", "secret2");
        assertEquals(200, body(api.login(form)).getResponseCode());
        form.put("password", "secret1");
        assertEquals(400, body(api.login(form)).getResponseCode());
    }
}
