/*
 * Robolectric tests of the messaging screens: the inbox list, the chat with one business and the
 * contact map. Each test signs in with its own number and, where it needs data, posts messages
 * through the same service client the app uses before opening a screen. The inbox and the chat
 * load from the server; the chat reloads periodically and replaces its adapter each time, so the
 * tests detect a reload by a change of adapter instance. Rows are read through holder(), which
 * lays the list out at a fixed size. The map fragment's markers and click listener are reached by
 * reflection through field().
 */
package pro.elvilor.stayinandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pro.elvilor.stayinandroid.Activities.ChatActivity;
import pro.elvilor.stayinandroid.Activities.ContactActivity;
import pro.elvilor.stayinandroid.Activities.MessagesActivity;
import pro.elvilor.stayinandroid.Adapters.ChatAdapter;
import pro.elvilor.stayinandroid.Adapters.MessageListAdapter;
import pro.elvilor.stayinandroid.Models.MessageModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

public class MessageJobsTest extends ScreenTest {

    @Test
    public void inboxShowsTheLastMessageOfEachThreadAndOpensItsChat() throws Exception {
        LoginResponse login = signIn("+94771000801");
        NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
        // One message each to businesses 37 and 38, posted in that order.
        for (String[] m : new String[][]{{"37", "First"}, {"38", "Any rooms?"}}) {
            api.addMessage(form(login, "businesses", m[0], "message", m[1])).execute();
        }
        MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.messageRecyclerView);
        // The layout manager is set once the messages have arrived.
        waitFor(() -> list.getLayoutManager() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 shows business 38, the thread posted last, with its only message.
        View card = holder(list, 0).itemView;
        assertEquals("Kandy Hills Villa", ((TextView) card.findViewById(R.id.messageCardName)).getText().toString());
        assertEquals("Any rooms?", ((TextView) card.findViewById(R.id.messageCardContent)).getText().toString());
        // Checks only the shape of the date label: three word characters, a space, one or two
        // digits, three word characters and four digits.
        assertTrue(((TextView) card.findViewById(R.id.messageCardDate)).getText().toString().matches("\\w{3} \\d{1,2}\\w{3}\\d{4}"));
        card.findViewById(R.id.messageCardConstraintLayout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("38", chat.getStringExtra("businessID"));
        assertEquals("Kandy Hills Villa", chat.getStringExtra("businessName"));

        // A message whose date is missing or in another format is listed with no date.
        List<MessageModel> undated = new Gson().fromJson("[{\"message\":\"No date\",\"business\":{\"id\":37}},"
                + "{\"created\":\"01/05/2024\",\"message\":\"Other format\",\"business\":{\"id\":37}}]", new TypeToken<List<MessageModel>>() { }.getType());
        // The adapter is built directly on hand-made rows, with no callback, to test how dates are
        // parsed.
        MessageListAdapter adapter = new MessageListAdapter(undated, activity, null);
        for (int i = 0; i < 2; i++) {
            MessageListAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            // Both the missing date and the other format leave the time label empty.
            assertEquals("", row.mTimeText.getText().toString());
        }
    }

    @Test
    public void chatSendsOnlyTextAndShowsItOnTheRightAfterTheNextReload() throws Exception {
        signIn("+94771000802");
        // The extras the inbox passes when it opens a chat.
        Intent intent = new Intent().putExtra("businessID", "37").putExtra("businessName", "Lotus Bay Hotel");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        try {
            ChatActivity activity = controller.get();
            RecyclerView list = activity.findViewById(R.id.chatRecyclerView);
            EditText text = activity.findViewById(R.id.messageText);
            waitFor(() -> list.getAdapter() != null);
            // Sending with an empty box shows no toast; the next reload still arrives with no
            // messages.
            activity.findViewById(R.id.messageSendButton).performClick();
            RecyclerView.Adapter<?> before = list.getAdapter();
            // Each reload sets a new adapter, so a new instance marks the next reload.
            waitFor(() -> list.getAdapter() != before);
            assertEquals(0, list.getAdapter().getItemCount());
            assertNull(ShadowToast.getTextOfLatestToast());

            text.setText("Late check-in please");
            activity.findViewById(R.id.messageSendButton).performClick();
            // The box is cleared once the message is sent.
            waitFor(() -> text.length() == 0);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            View row = holder(list, 0).itemView;
            // The user's own message shows in the right-hand layout only.
            assertEquals(View.VISIBLE, row.findViewById(R.id.chatRightLayout).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.chatLeftLayout).getVisibility());
            assertEquals("Late check-in please", ((TextView) row.findViewById(R.id.chatCardContent2)).getText().toString());

            // The stand-in only stores the user's messages; a business's reply (sender 2) goes on the
            // left, with or without its date.
            List<MessageModel> reply = new Gson().fromJson("[{\"created\":\"2024-05-01 10:00:00\",\"sender\":2,\"message\":\"Sure\",\"business\":{\"id\":37}},"
                    + "{\"sender\":2,\"message\":\"Undated\",\"business\":{\"id\":37}}]", new TypeToken<List<MessageModel>>() { }.getType());
            // Hand-made replies from sender 2, one of them with no date, bound directly.
            ChatAdapter adapter = new ChatAdapter(reply, activity, null);
            for (int i = 0; i < 2; i++) {
                ChatAdapter.ViewHolder left = adapter.createViewHolder(list, 0);
                adapter.bindViewHolder(left, i);
                // Messages from sender 2 go on the left, whether or not they carry a date.
                assertEquals(View.VISIBLE, left.leftLayout.getVisibility());
                assertEquals(View.GONE, left.rightLayout.getVisibility());
                assertEquals(reply.get(i).getMessage(), left.mMessageText.getText().toString());
            }
        } finally {
            // Tears the activity down even when an assertion fails, so its reloads stop with the
            // test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void chatKeepsItsScrollPositionWhenThePollReloadsTheMessages() throws Exception {
        LoginResponse login = signIn("+94771000804");
        NewDoapAPI api = NewServiceGenerator.createService(NewDoapAPI.class);
        // Thirty messages make the list long enough to scroll.
        for (int i = 1; i <= 30; i++) api.addMessage(form(login, "businesses", "37", "message", "Note " + i)).execute();
        Intent intent = new Intent().putExtra("businessID", "37").putExtra("businessName", "Lotus Bay Hotel");
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        try {
            RecyclerView list = controller.get().findViewById(R.id.chatRecyclerView);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 30);
            // Scrolls to the last message and lets the layout settle.
            list.scrollToPosition(29);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            int shown = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
            // A first visible position above 0 shows the list really scrolled.
            assertTrue(shown > 0);
            RecyclerView.Adapter<?> before = list.getAdapter();
            // Waits for the next periodic reload to replace the adapter.
            waitFor(() -> list.getAdapter() != before);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // After the reload the same first row is visible, so the scroll position was kept.
            assertEquals(shown, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void contactShowsTheBusinessOnTheMapAndCallsItAfterThePermission() throws Exception {
        signIn("+94771000803");
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        // Reads the map and its markers from private fields, since no map is drawn.
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contactMap);
        GoogleMap map = field(fragment, "map");
        List<Marker> markers = field(map, "markers");
        waitFor(() -> markers.size() == 1);
        // The marker and the camera target share the business's latitude, compared to within 1e-6.
        assertEquals(6.9147, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(6.9147, map.getCameraPosition().target.latitude, 1e-6);

        // Calls the marker click listener directly, since nothing can be tapped on the map.
        GoogleMap.OnMarkerClickListener listener = field(map, "onMarkerClickListener");
        listener.onMarkerClick(markers.get(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Lotus Bay Hotel", ((TextView) dialog.findViewById(R.id.contactBusinessTitleText)).getText().toString());
        dialog.findViewById(R.id.contactCallButton).performClick();
        // The call button asks for CALL_PHONE first, and starts no call intent before the
        // permission is granted.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(Intent.ACTION_CALL.equals(shadowOf(activity).getNextStartedActivity().getAction()));

        // Grants the permission, then hands the result to the activity with the request code it
        // uses; only then is the call started.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        activity.onRequestPermissionsResult(212, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+94112345670", call.getData().toString());
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Lays the list out at 1080 by 1920 so holders exist; findViewHolderForAdapterPosition
        // returns null for a position that is not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The map stand-in keeps its markers and listeners in private fields. */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
