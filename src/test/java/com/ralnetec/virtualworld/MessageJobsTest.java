/*
 * Robolectric tests drive the app's messaging screens through their real views: the conversation
 * lists, the chat dialog, and sending text, a gallery photo, a camera photo or a recorded clip.
 * Each test signs users up, sends any setup messages through the app's Message connect class,
 * builds ActivityMain, clicks views and waits until lists or status texts reach the expected
 * state. It then reads the server's copy back through Message. Every built main screen goes into a
 * shared static list that the @After hook tears down. Helpers find dialogs by tag even inside
 * child fragment managers, and read list rows through the adapter with header and footer rows left
 * out.
 */
package com.ralnetec.virtualworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.fragments.FragmentMessageAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.fragments.FragmentMessageListAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageListNew;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.messages.MessageUpgradeMedia;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Message;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 48-54: the conversation list, a chat, and text, photo and voice messages. */
public class MessageJobsTest extends JobTestBase {
    /**
     * Static so the static helpers can register controllers; closeAll empties it after every test,
     * so it only ever holds the running test's screens.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** The main screen, as the launcher starts it. */
    static ActivityController<ActivityMain> mainScreen() {
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        screens.add(main);
        idle();
        return main;
    }

    /** The user leaves the app: its screens stop, as they would on a device. */
    @After
    public void closeScreens() {
        closeAll();
    }

    static void closeAll() {
        // Screens that are already destroyed are skipped, so no lifecycle step runs on an activity
        // that has ended.
        for (ActivityController<?> screen : screens) if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        // Emptied here so the next test starts with no leftover controllers, then idled so work
        // posted during teardown runs before that test begins.
        screens.clear();
        idle();
    }

    /** Job 48 + 50: the badge opens the list (all / new), a row opens the chat; the chat's own conversation page
     * switches it to another user; once read a conversation leaves "new". */
    @Test
    public void readConversationListAndChat() throws Exception {
        // Both other users send to me, with friend sending last; the test expects friend's
        // conversation at row 0 and other's at row 1.
        String me = signUp("1"), friend = signUp("2"), other = signUp("2");
        String myId = signIn(me);
        signIn(other);
        Message.messageSend(context(), myId, "text", "Other here", "");
        signIn(friend);
        Message.messageSend(context(), myId, "text", "Hello there", "");
        signIn(me);

        ActivityMain main = mainScreen().get();
        TextView badge = main.findViewById(R.id.tvTotalNewMsg);
        // Two unread messages from two senders make the badge read 2 once the count has loaded.
        waitUntil("message badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());
        badge.performClick();
        // The click hides the badge at once, before the list has loaded.
        assertEquals(View.GONE, badge.getVisibility());
        waitUntil("all list", () -> rows(FragmentMessageListAll.lvData.getRefreshableView()) == 2);
        View row = row(FragmentMessageListAll.lvData.getRefreshableView(), 0);
        assertEquals("Name " + friend, text(row, R.id.tvMessageListName));
        assertEquals("Hello there", text(row, R.id.tvMessageListMessages));
        // The row's background must be built from the list_selector2 drawable resource.
        assertEquals(R.drawable.list_selector2, shadowOf(row.findViewById(R.id.layoutMessageListItem).getBackground()).getCreatedFromResId());

        // layoutTwo of the message-list dialog switches it to the "new" page.
        dialog(main, ConfigDialog.dialogMessageList).getView().findViewById(R.id.layoutTwo).performClick();
        waitUntil("new list", () -> rows(FragmentMessageListNew.lvData.getRefreshableView()) == 2);
        // Row 0 of the new list is friend's conversation, so this opens friend's chat.
        row(FragmentMessageListNew.lvData.getRefreshableView(), 0).findViewById(R.id.layoutMessageListItem).performClick();
        idle();

        View chat = dialog(main, ConfigDialog.dialogMessage).getView();
        assertEquals("Name " + friend, text(chat, R.id.tvHeaderTitle));
        ListView bubbles = chat.findViewById(R.id.lvMessage);
        waitUntil("chat", () -> rows(bubbles) == 1);
        assertEquals("Hello there", text(row(bubbles, 0), R.id.tvMessageText));

        // Page 0 of the chat lists the conversations; a row there switches the running chat.
        chat.findViewById(R.id.layoutOne).performClick();
        ListView conversations = FragmentMessageAll.lvData.getRefreshableView();
        waitUntil("chat's conversation page", () -> rows(conversations) == 2);
        // Row 1 is the conversation with other, since friend's sits at row 0.
        row(conversations, 1).findViewById(R.id.layoutMessageListItem).performClick();
        waitUntil("other chat", () -> rows(bubbles) == 1 && "Other here".equals(text(row(bubbles, 0), R.id.tvMessageText)));
        assertEquals("Name " + other, text(chat, R.id.tvHeaderTitle));
        // The same chat dialog's view is still shown, so switching reuses the open chat rather
        // than stacking a second one.
        assertEquals(chat, dialog(main, ConfigDialog.dialogMessage).getView());

        // Closing the chat refreshes the list: both conversations are read, so "new" is empty.
        chat.findViewById(R.id.ibHeaderLeft).performClick();
        // tvEmpty is a sibling of the pull-to-refresh list, so it is found through the list's
        // parent.
        View empty = ((View) FragmentMessageListNew.lvData.getParent()).findViewById(R.id.tvEmpty);
        waitUntil("new list emptied", () -> empty.getVisibility() == View.VISIBLE);
    }

    /** Job 49: delete asks first (Cancel keeps it); OK removes it from the list and the server. */
    @Test
    public void deleteConversation() throws Exception {
        String me = signUp("1"), friend = signUp("2");
        String friendId = signIn(friend);
        signIn(me);
        Message.messageSend(context(), friendId, "text", "To delete", "");

        ActivityMain main = mainScreen().get();
        main.findViewById(R.id.ibMessages).performClick();
        idle();
        ListView list = FragmentMessageListAll.lvData.getRefreshableView();
        waitUntil("all list", () -> rows(list) == 1);
        row(list, 0).findViewById(R.id.ibMessageListDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this item?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel must leave the server untouched: page 1 of the list still reports one
        // conversation.
        assertEquals("1", Message.listGet(context(), KEY.typeAll, 1).getString("total"));

        row(list, 0).findViewById(R.id.ibMessageListDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View empty = ((View) FragmentMessageListAll.lvData.getParent()).findViewById(R.id.tvEmpty);
        waitUntil("list emptied", () -> empty.getVisibility() == View.VISIBLE);
        // OK deletes on the server too, so the total read back drops to 0.
        assertEquals("0", Message.listGet(context(), KEY.typeAll, 1).getString("total"));
    }

    /** Job 50 (from a user's page) + 51: a typed text is sent, shown and stored; offline nothing is sent. */
    @Test
    public void sendTextMessageFromUserPage() throws Exception {
        String me = signUp("1"), friend = signUp("2");
        String friendId = signIn(friend);
        signIn(me);
        ActivityMain main = mainScreen().get();
        View chat = openChatFromPage(main, friendId, friend);
        assertEquals("Name " + friend, text(chat, R.id.tvHeaderTitle));
        ListView bubbles = chat.findViewById(R.id.lvMessage);
        EditText box = chat.findViewById(R.id.etFooter);

        // While offline the send is refused with a toast, the typed text stays in the box and no
        // bubble is added.
        offline(true);
        box.setText("Not yet");
        chat.findViewById(R.id.ibFooterRight).performClick();
        idle();
        assertEquals("No Internet connection", lastToast());
        assertEquals("Not yet", box.getText().toString());
        assertEquals(0, rows(bubbles));

        offline(false);
        box.setText("Hi friend!");
        // "Hi friend!" is 10 characters long; deleting index 9 to 10 removes the "!" and leaves
        // "Hi friend".
        box.getText().delete(9, 10); // one backspace
        chat.findViewById(R.id.ibFooterRight).performClick();
        // The box is cleared and the bubble shown right after the click, before the server
        // answers; the footer's status only turns to "Sent" later.
        assertEquals("", box.getText().toString());
        assertEquals("Hi friend", text(row(bubbles, 0), R.id.tvMessageText));
        waitUntil("sent", () -> "Sent".equals(text(footer(bubbles), R.id.textviewSendStatus)));
        // The newest conversation is item 0 of page 1, and it must name friend with the text just
        // sent.
        JSONObject stored = Message.listGet(context(), KEY.typeAll, 1).getJSONArray(KEY.messages_lists).getJSONObject(0);
        assertEquals(friendId, stored.getString(KEY.userId));
        assertEquals("Hi friend", stored.getString(KEY.msgListMsgBody));

        // the password was changed on another device: the server refuses the next message
        context().getSharedPreferences("UserSigned", 0).edit().putString(KEY.userPassword, "changed9").commit();
        // With the stored password altered in the UserSigned preferences, the server refuses the
        // message: the status reads "Not sent" and the text stays in the box to be sent again.
        box.setText("Still there?");
        chat.findViewById(R.id.ibFooterRight).performClick();
        waitUntil("refused", () -> "Not sent".equals(text(footer(bubbles), R.id.textviewSendStatus)));
        assertEquals("Still there?", box.getText().toString());
    }

    /** Job 52: media cell 0 -> gallery picker -> preview -> upload; the photo bubble and the stored message. */
    @Test
    public void sendPhotoFromGallery() throws Exception {
        ChatScreen screen = openChat();
        media(screen, 0);
        // The gallery cell starts SelectPhotoActivity from the main screen, not for a result.
        Intent selectPhoto = shadowOf(screen.main.get()).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), selectPhoto.getComponent().getClassName());

        // The main screen is paused and stopped while the picker covers it, and restarted after,
        // as on a device.
        screen.main.pause().stop();
        ActivityController<SelectPhotoActivity> picker = Robolectric.buildActivity(SelectPhotoActivity.class, selectPhoto).setup();
        answer(picker.get(), photo());
        // The picker finishes once it has handled the gallery's answer.
        waitUntil("picker done", () -> picker.get().isFinishing());
        screen.main.restart().resume();
        idle();

        offline(true);
        // Sending from the preview while offline only shows the toast; the preview stays up, so
        // sendPreview can find and use it after the network comes back.
        find(screen.main.get().getSupportFragmentManager(), ConfigDialog.dialogSendPhoto).getDialog().findViewById(R.id.ibHeaderRight).performClick();
        idle();
        assertEquals("No Internet connection", lastToast());
        offline(false);
        sendPreview(screen, ConfigDialog.dialogSendPhoto, R.id.etText, "My photo");
        assertStored(screen, "photo", "My photo", "upload/message_photo/");
        // A photo message shows its image view in the bubble.
        assertEquals(View.VISIBLE, row(screen.bubbles, 0).findViewById(R.id.ivMessagePhoto).getVisibility());
    }

    /** Job 53: media cell 1 -> ActivityCamera -> camera app -> preview -> upload; without a camera app, a toast. */
    @Test
    public void sendPhotoFromCamera() throws Exception {
        ChatScreen screen = openChat();
        // The first pass runs with no camera app installed, the second with one, and each opens
        // ActivityCamera afresh.
        for (boolean hasCamera : new boolean[]{false, true}) {
            media(screen, 1);
            Intent camera = shadowOf(screen.main.get()).getNextStartedActivity();
            assertEquals(ActivityCamera.class.getName(), camera.getComponent().getClassName());
            screen.main.pause().stop();
            ActivityCamera cameraScreen = Robolectric.buildActivity(ActivityCamera.class, camera).setup().get();
            // After the wait the camera screen must already be finishing, in both passes.
            idleFor(1000);
            assertTrue(cameraScreen.isFinishing());
            // While Robolectric's activity check is on, starting an intent that nothing resolves
            // throws; the test expects the app to show the camera toast then. With the check off
            // the start is only recorded.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(!hasCamera);
            screen.main.restart().resume();
            idle();
            // Switched off again so later starts in the test are only recorded.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
            if (!hasCamera) assertEquals(context().getString(R.string.toastErrorNotSupportCamera), lastToast());
        }
        // Only the second pass records the capture intent, and it is started for a result on the
        // main screen.
        ShadowActivity.IntentForResult capture = shadowOf(screen.main.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera's answer is a media-store Uri, which MediaStoreOfDevice turns back into the
        // file path.
        shadowOf(screen.main.get()).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(mediaUri(photo())));
        waitUntil("send-photo preview", () -> find(screen.main.get().getSupportFragmentManager(), ConfigDialog.dialogSendPhoto) != null);

        // An empty caption is sent and must be stored as an empty text.
        sendPreview(screen, ConfigDialog.dialogSendPhoto, R.id.etText, "");
        assertStored(screen, "photo", "", "upload/message_photo/");
    }

    /** Job 54: media cell 2 -> recorder (record, stop, done) -> preview -> upload; the voice bubble and message. */
    @Test
    public void sendVoiceMessage() throws Exception {
        ChatScreen screen = openChat();
        media(screen, 2);
        Intent record = shadowOf(screen.main.get()).getNextStartedActivity();
        assertEquals(ActivityRecordAudio.class.getName(), record.getComponent().getClassName());

        screen.main.pause().stop();
        // The record button starts recording, and the header's right button ends it and closes the
        // recorder.
        ActivityRecordAudio recorder = Robolectric.buildActivity(ActivityRecordAudio.class, record).setup().get();
        recorder.findViewById(R.id.btRecord).performClick();
        recorder.findViewById(R.id.ibHeaderRight).performClick();
        assertTrue(recorder.isFinishing());
        // The path where the app keeps the clip, which the preview later uploads.
        String clip = FragmentMessageCurrent.getAudioPath(context());
        // ShadowMediaPlayer is told this path holds 3000 ms of audio with no preparation delay, so
        // a player opened on it can prepare without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        screen.main.restart().resume();
        idle();

        // No clip behind the path: the upload fails with a toast, and the send button tries again.
        View send = find(screen.main.get().getSupportFragmentManager(), ConfigDialog.dialogSendAudio).getDialog().findViewById(R.id.ibHeaderRight);
        // No file exists at the path yet, so the upload fails with a toast and no bubble is added.
        send.performClick();
        waitUntil("upload failed", () -> "Cannot connect to server, please try again".equals(lastToast()));
        assertEquals(0, rows(screen.bubbles));
        // The microphone's part: the clip the recorder wrote at the path the app keeps.
        write(new File(clip), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});

        // Now that the file exists the same preview sends, and the voice message is stored with
        // its comment.
        sendPreview(screen, ConfigDialog.dialogSendAudio, R.id.etAudioComment, "Listen");
        assertStored(screen, "audio", "Listen", "upload/message_audio/");
        assertEquals(View.VISIBLE, row(screen.bubbles, 0).findViewById(R.id.rlMessageAudio).getVisibility());
    }

    // ---------------------------------------------------------------- the chat and its media

    static class ChatScreen {
        /**
         * Filled in by openChat; the controller is kept so tests can drive the main screen's
         * lifecycle, and bubbles is the chat's message list.
         */
        ActivityController<ActivityMain> main;
        String friendId;
        ListView bubbles;
        View chat;
    }

    /** Signed in, the main screen up and a chat with a new user open (from the user's page). */
    private ChatScreen openChat() throws Exception {
        ChatScreen screen = new ChatScreen();
        String me = signUp("1"), friend = signUp("2");
        screen.friendId = signIn(friend);
        signIn(me);
        screen.main = mainScreen();
        screen.chat = openChatFromPage(screen.main.get(), screen.friendId, friend);
        screen.bubbles = screen.chat.findViewById(R.id.lvMessage);
        // Media-store queries from here on go to MediaStoreOfDevice, which the photo tests need to
        // turn Uris into file paths.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreOfDevice());
        return screen;
    }

    /** The user's page, then its "Message" button. */
    static View openChatFromPage(FragmentActivity main, String userId, String account) throws Exception {
        // The display name "Name " plus the account matches the header titles the tests assert.
        DialogPage.show(main, main.getSupportFragmentManager(), userId, account, "Name " + account, "", "");
        idle();
        return openChatFromShownPage(main);
    }

    /** The "Message" button of the user's page that is open. */
    static View openChatFromShownPage(FragmentActivity main) throws Exception {
        ListView page = ((PullToRefreshListView) dialog(main, ConfigDialog.dialogPage).getView().findViewById(R.id.lvData)).getRefreshableView();
        waitUntil("page", () -> page.getAdapter() != null);
        // The last header row, at index header count minus one, holds the profile buttons.
        View header = page.getAdapter().getView(page.getHeaderViewsCount() - 1, null, page);
        assertEquals("Message", ((TextView) header.findViewById(R.id.btProfileRight)).getText().toString());
        header.findViewById(R.id.btProfileRight).performClick();
        idle();
        View chat = dialog(main, ConfigDialog.dialogMessage).getView();
        // The chat counts as loaded once its header's right button is hidden.
        waitUntil("chat loaded", () -> chat.findViewById(R.id.ibHeaderRight).getVisibility() == View.GONE);
        return chat;
    }

    /** The chat's left footer button, the media tab, and grid cell (0 gallery, 1 camera, 2 recorder). */
    private static void media(ChatScreen screen, int cell) {
        // The left footer button opens the upgrade dialog, and its layoutOne selects the media
        // tab.
        screen.chat.findViewById(R.id.ibFooterLeft).performClick();
        idle();
        DialogFragment upgrade = find(screen.main.get().getSupportFragmentManager(), ConfigDialog.dialogMessageUpgrade);
        upgrade.getView().findViewById(R.id.layoutOne).performClick();
        idle();
        GridView grid = null;
        // The grid belongs to the MessageUpgradeMedia page among the dialog's child fragments.
        for (Fragment page : upgrade.getChildFragmentManager().getFragments())
            if (page instanceof MessageUpgradeMedia) grid = page.getView().findViewById(R.id.gvEmoticons);
        // The cell's view comes from the grid's adapter, and the cell index serves as both
        // position and id.
        grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
        idle();
    }

    /** In the send preview: a caption, then send; waits for the bubble and "Sent". */
    private static void sendPreview(ChatScreen screen, String tag, int captionId, String caption) throws Exception {
        DialogFragment preview = find(screen.main.get().getSupportFragmentManager(), tag);
        // The preview must already be shown under the tag before its caption is typed.
        assertNotNull(tag + " not shown", preview);
        ((EditText) preview.getDialog().findViewById(captionId)).setText(caption);
        preview.getDialog().findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("sent", () -> rows(screen.bubbles) == 1 && "Sent".equals(text(footer(screen.bubbles), R.id.textviewSendStatus)));
        // A finished send must also close the preview.
        assertFalse(preview.isAdded());
    }

    /** The message as the server now holds it, read back through the app's own connect class. */
    private static void assertStored(ChatScreen screen, String type, String text, String folder) throws Exception {
        JSONObject reply = Message.messageGet(context(), screen.friendId, KEY.typeAll);
        // A new chat holds exactly one message, the one just sent.
        assertEquals(1, reply.getJSONArray(KEY.messages).length());
        JSONObject message = reply.getJSONArray(KEY.messages).getJSONObject(0);
        assertEquals(type, message.getString(KEY.messageType));
        assertEquals(text, message.getString(KEY.messageText));
        // The file URL must start at the server base from the virtualworld.server system property,
        // followed by the type's upload folder.
        assertTrue(message.getString(KEY.messageURL), message.getString(KEY.messageURL).startsWith(System.getProperty("virtualworld.server") + folder));
    }

    /** The gallery app's answer to the picker: the chosen photo as a media-store Uri. */
    private static void answer(Activity picker, File photo) {
        // The picker's own request for a result is taken and answered with RESULT_OK and the
        // photo's Uri.
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(mediaUri(photo)));
    }

    private static Uri mediaUri(File photo) {
        // appendPath encodes the slashes, so the whole absolute path becomes a single segment; for
        // /tmp/photo1.png, getLastPathSegment gives back /tmp/photo1.png.
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(photo.getAbsolutePath()).build();
    }

    /** A small photo as a device keeps it. */
    private static File photo() throws Exception {
        // A 40 by 30 RGB image, all black, written to a fresh temp file as PNG.
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // The folders above the clip's path are created first, since the file's parent may not
        // exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** The device's media store: a row's DATA column is the file path the Uri ends with. */
    static class MediaStoreOfDevice extends ContentProvider {
        /**
         * The provider must report it was created to serve queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Whatever the projection or selection, the answer is one row whose DATA column is the
            // Uri's decoded last segment, the file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        /**
         * Every Uri is reported as a PNG image.
         */
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Inserts, deletes and updates change nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    // ---------------------------------------------------------------- views

    private static NetworkInfo network;

    /** Takes the device's network away, or gives it back. */
    static void offline(boolean offline) {
        // offline(true) saves the current network and clears it; offline(false) puts the saved one
        // back.
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (offline) network = manager.getActiveNetworkInfo();
        // The saved network is static, so calling offline(false) with no earlier offline(true)
        // restores null, which leaves the device offline.
        shadowOf(manager).setActiveNetworkInfo(offline ? null : network);
    }

    /** The dialog shown under the tag, in the activity or any fragment's child manager. */
    static DialogFragment dialog(FragmentActivity activity, String tag) {
        // find searches the activity's manager and, through it, the child managers of its
        // fragments.
        DialogFragment dialog = find(activity.getSupportFragmentManager(), tag);
        assertNotNull(tag + " not shown", dialog);
        return dialog;
    }

    static DialogFragment find(FragmentManager manager, String tag) {
        // A match in this manager is cast to DialogFragment, so a plain fragment under the same
        // tag would throw ClassCastException.
        Fragment found = manager.findFragmentByTag(tag);
        if (found != null) return (DialogFragment) found;
        if (manager.getFragments() != null)
            for (Fragment fragment : manager.getFragments()) {
                // Null entries and fragments that aren't added are skipped before their child
                // managers are searched.
                if (fragment == null || !fragment.isAdded()) continue;
                DialogFragment inner = find(fragment.getChildFragmentManager(), tag);
                // The search is depth first, and the first match wins.
                if (inner != null) return inner;
            }
        return null;
    }

    /** Row i of a list as its adapter builds it (header rows skipped). */
    static View row(ListView list, int i) {
        // Position i is shifted by the header count; with one header, row 0 is adapter item 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    static int rows(ListView list) {
        // With no adapter yet this gives 0, so waitUntil can poll a list that hasn't loaded; 5
        // items with one header and one footer give 3 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View footer(ListView list) {
        // The last adapter item is the footer, which holds the send status text.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    static String text(View parent, int id) {
        // The view under the id must be a TextView, or the cast throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
