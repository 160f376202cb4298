/*
 * Robolectric tests of a share's detail screens. Each test calls feedRow, which signs up a fresh
 * account, posts one share and its comments, sets the saved tabs so the feed shows the user's own
 * shares, starts ActivityMain and returns the share's row. Buttons on that row open dialog
 * fragments, which `fragment` and `dialog` find by tag after idling. Other helpers upload real
 * files to the server, read the photo viewer's rotation from its image matrix and switch
 * connectivity through the shadow ConnectivityManager. feedRow sets the main and shareId fields,
 * which later helpers read, so it runs first in each test.
 */
package com.ralnetec.virtualworld;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.messages.MessageUpgradeEmoGeneral;
import com.ralnetec.virtualworld.messages.MessageUpgradeMedia;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.CURL;
import com.ralnetec.virtualworld.servers.connects.Comment;
import com.ralnetec.virtualworld.servers.connects.FileUploader;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.utils.FileUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25-34: a share's comments, voice input, emoticons, photo viewer (save, rotate, set as), audio
 * player, thread reader and copy, each opened from the user's own row in the shares feed. */
public class ShareDetailJobsTest extends JobTestBase {

    private ActivityMain main;
    private String shareId;

    /** A new user posts one share, then opens the feed on its "my" tab; returns the share's row. */
    private View feedRow(String type, String text, String url, String title, String body, String... comments) throws Exception {
        // Each call makes a new account and a new ActivityMain, so tests that call it several
        // times, such as audioRules, work on the latest one.
        signIn(signUp("1"));
        shareId = Share.insert(context(), type, text, url, title, body).getString("shareId");
        for (String comment : comments) Comment.insert(context(), shareId, comment);
        // Main tab 0 with the "my" share tab makes the new share the first row after the list's
        // headers.
        RecentTab.vSaveRecentTabMain(context(), 0);
        RecentTab.vSaveRecentTabShare(context(), RecentTab.recentTabShareMy);
        main = start(ActivityMain.class);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.lvHome)).getRefreshableView();
        return row(list, list.getHeaderViewsCount());
    }

    /** The list's row at a position once it is laid out. */
    private static View row(final AbsListView list, final int position) throws Exception {
        // Every poll measures and lays the list out at 1080 by 1920 so its children exist. The row
        // is ready once there are more children than position minus the first visible position;
        // for position 1 with row 0 first, at least two children are needed.
        waitUntil("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getAdapter() != null && list.getChildCount() > position - list.getFirstVisiblePosition();
        });
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(AbsListView list, int position) throws Exception {
        // Clicks through the list's item listener with the adapter's id, as a tap would, then
        // idles so the handlers run.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    private DialogFragment fragment(String tag) {
        // Idling first lets pending fragment transactions commit; the result is null when nothing
        // is shown under the tag.
        idle();
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private View dialog(String tag) {
        DialogFragment shown = fragment(tag);
        assertNotNull(tag + " is shown", shown);
        return shown.getDialog().getWindow().getDecorView();
    }

    private static String toast() {
        idle();
        return lastToast();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The comment dialog opened from the feed row's comment button. */
    private View comments(View row) {
        row.findViewById(R.id.ibShareComment).performClick();
        return dialog(ConfigDialog.dialogComment);
    }

    private static ListView commentList(View comments) {
        return ((PullToRefreshListView) comments.findViewById(R.id.lvComments)).getRefreshableView();
    }

    private static ArrayList<String> shownComments(ListView list) {
        // Builds each row view straight from the adapter, skipping headers and footers, so the
        // result does not depend on layout. With 1 header, 2 comments and 1 footer the count is 4
        // and i runs over 1 and 2.
        ArrayList<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
            texts.add(text(list.getAdapter().getView(i, null, list), R.id.tvCommentText));
        return texts;
    }

    private String storedComments() throws Exception {
        // Reads the comments from the server and ends each with '|', so two comments give
        // "First!|Nice post|" and none gives "".
        JSONArray stored = Comment.get(context(), shareId).getJSONArray("comments");
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < stored.length(); i++) texts.append(stored.getJSONObject(i).getString("commentText")).append('|');
        return texts.toString();
    }

    /** A file the device holds, sent to the server as the app's uploads are; returns its URL. */
    private static String upload(String name, byte[] bytes) throws Exception {
        // With null bytes the file is a real 40 by 30 PNG; otherwise the given bytes are written
        // as they are. Either way it goes through the app's own uploader to the share-upload
        // endpoint.
        File file = new File(context().getCacheDir(), name);
        if (bytes == null) ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        else try (FileOutputStream out = new FileOutputStream(file)) { out.write(bytes); }
        String url = FileUploader.getURLFileUploaded(file.getPath(), API.shareUpload);
        assertNotNull("uploaded", url);
        return url;
    }

    /** A photo share's row whose picture is a real PNG on the server. */
    private View photoRow() throws Exception {
        return feedRow("photo", "Sunset", upload("shot.png", null), "", "");
    }

    /** Opens the viewer from the row's picture and waits for the picture to load. */
    private View viewer(View row) throws Exception {
        row.findViewById(R.id.ivSharePhoto).performClick();
        final View viewer = dialog(ConfigDialog.dialogPhotoViewer);
        // The spinner disappears when loading ends, whether or not it succeeds, as photoRules
        // relies on with a missing file.
        waitUntil("photo loaded", () -> viewer.findViewById(R.id.ivSpinner).getVisibility() == View.GONE);
        return viewer;
    }

    private static float angle(View viewer) {
        float[] m = new float[9];
        ((ImageView) viewer.findViewById(R.id.ivTouch)).getImageMatrix().getValues(m);
        // atan2 of the skew-Y and scale-X entries gives the rotation of a uniformly scaled matrix;
        // adding 360 and taking the remainder maps it into 0 to 360, so a turn of -90 reads as
        // 270.
        return (float) ((Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])) + 360) % 360);
    }

    private static ShadowConnectivityManager network() {
        return shadowOf((ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
    }

    /**
     * The network saved by setOffline, which online puts back.
     */
    private static NetworkInfo connected;

    private static void setOffline() {
        connected = ((ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        network().setActiveNetworkInfo(null);
    }

    private static void online() {
        network().setActiveNetworkInfo(connected);
    }

    @Test
    public void job25_readAndWriteComments() throws Exception {
        // The share starts with one comment, "First!".
        View c = comments(feedRow("status", "Hello world", "", "", "", "First!"));
        assertEquals("Hello world", text(c, R.id.tvShareText));
        final ListView list = commentList(c);
        waitUntil("comments loaded", () -> shownComments(list).equals(Arrays.asList("First!")));
        ((EditText) c.findViewById(R.id.etFooter)).setText("Nice post");
        // Sending shows the comment at once, raises the count to 2 and clears the box; the server
        // must then hold all three comments in order.
        c.findViewById(R.id.ibFooterRight).performClick();
        assertEquals(Arrays.asList("First!", "Nice post"), shownComments(list));
        assertEquals("2", text(c, R.id.tvShareCountComment));
        assertEquals("", text(c, R.id.etFooter));
        ((EditText) c.findViewById(R.id.etFooter)).setText("Again");
        c.findViewById(R.id.ibFooterRight).performClick();
        assertEquals("3", text(c, R.id.tvShareCountComment));
        waitUntil("comment stored", () -> storedComments().equals("First!|Nice post|Again|"));
        PullToRefreshListView pull = c.findViewById(R.id.lvComments);
        // A pull-to-refresh reloads from the server and must keep the same three comments and
        // count.
        pull.setRefreshing();
        waitUntil("refreshed", () -> !pull.isRefreshing());
        assertEquals(3, shownComments(list).size());
        assertEquals("3", text(c, R.id.tvShareCountComment));
    }

    @Test
    public void job26_emptyBoxDictatesByVoiceInsteadOfPosting() throws Exception {
        View c = comments(feedRow("status", "Say it", "", "", ""));
        EditText box = c.findViewById(R.id.etFooter);
        // Typing and then clearing leaves the box empty, and the send button with an empty box
        // starts speech recognition instead of posting.
        box.setText("I said ");
        box.setText("");
        c.findViewById(R.id.ibFooterRight).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals("", storedComments());
        assertTrue(shownComments(commentList(c)).isEmpty());

        // The recognizer returns two candidates, which are offered in a list; picking index 1
        // appends "yellow chair" after the text already typed and closes the list.
        box.setText("I said ");
        shadowOf(main).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("hello there", "yellow chair"))));
        View options = dialog(ConfigDialog.dialogListOptions);
        clickRow((ListView) options.findViewById(R.id.lvOptions), 1);
        assertEquals("I said yellow chair", box.getText().toString());
        assertNull(fragment(ConfigDialog.dialogListOptions));
    }

    @Test
    public void job27_insertEmoticonIntoComment() throws Exception {
        View c = comments(feedRow("status", "Smile", "", "", ""));
        c.findViewById(R.id.ibFooterLeft).performClick();
        DialogFragment picker = fragment(ConfigDialog.dialogMessageUpgrade);
        assertNotNull(picker);
        Fragment page = null;
        // The emoticon page is found among the picker's child fragments; clicking its item 2 puts
        // entry 2 of emoticonsNormal into the box and closes the picker.
        for (Fragment f : picker.getChildFragmentManager().getFragments()) if (f instanceof MessageUpgradeEmoGeneral) page = f;
        clickRow((AbsListView) page.getView().findViewById(R.id.gvEmoticons), 2);
        assertEquals(main.getResources().getStringArray(R.array.emoticonsNormal)[2], text(c, R.id.etFooter));
        assertNull("picker closed", fragment(ConfigDialog.dialogMessageUpgrade));
    }

    @Test
    public void job28_viewPhotoFullScreen() throws Exception {
        View v = viewer(photoRow());
        assertEquals(View.VISIBLE, v.findViewById(R.id.llPhotoOptions).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.ivTouch).getVisibility());
        assertEquals("Sunset", text(v, R.id.tvShareText));
        // The viewer's comment button opens the comments of the same share, with its photo area
        // shown.
        v.findViewById(R.id.ibShareComment).performClick();
        View c = dialog(ConfigDialog.dialogComment);
        assertEquals("comments of the viewed photo", "Sunset", text(c, R.id.tvShareText));
        assertEquals(View.VISIBLE, c.findViewById(R.id.rlPhoto).getVisibility());
    }

    @Test
    public void job29_savePhotoToGallery() throws Exception {
        View v = viewer(photoRow());
        v.findViewById(R.id.ibPhotoOptionSave).performClick();
        // The toast names the saved file's path, which must be a non-empty file inside
        // folderSavePhotos.
        waitUntil("saved toast", () -> toast() != null && toast().startsWith("Photo saved to "));
        File saved = new File(toast().substring("Photo saved to ".length()));
        assertTrue(saved.getPath(), saved.isFile() && saved.length() > 0);
        assertTrue(saved.getPath(), saved.getParent().endsWith(FileUtils.folderSavePhotos));
    }

    @Test
    public void job30_rotatePhoto() throws Exception {
        View v = viewer(photoRow());
        // Option 0 turns the picture to 90 degrees, and option 2 from there leaves 180. Option 3
        // keeps spinning, so after 150 ms the angle sits between 181 and 200. Option 4 brings it
        // back to 0.
        v.findViewById(R.id.ibPhotoOptionRotate).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 0);
        assertEquals("right turns clockwise", 90f, angle(v), 0.5f);
        v.findViewById(R.id.ibPhotoOptionRotate).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 2);
        assertEquals(180f, angle(v), 0.5f);
        v.findViewById(R.id.ibPhotoOptionRotate).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 3);
        idleFor(150);
        float spun = angle(v);
        assertTrue("spins on: " + spun, spun > 181 && spun < 200);
        v.findViewById(R.id.ibPhotoOptionRotate).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 4);
        idleFor(150);
        assertEquals(0f, angle(v), 0.5f);
    }

    @Test
    public void job31_setPhotoAsAvatar() throws Exception {
        View v = viewer(photoRow());
        // Option 1 of the other menu opens the profile editor with the photo as a bitmap avatar
        // and leaves a processed copy in the cache folder.
        v.findViewById(R.id.ibPhotoOptionOther).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 1);
        waitUntil("profile editor", () -> fragment(ConfigDialog.dialogProfileEdit) != null);
        ImageView avatar = dialog(ConfigDialog.dialogProfileEdit).findViewById(R.id.ivProfileAvatar);
        assertTrue(avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        File[] cached = new File(FileUtils.folderSystem + "/" + FileUtils.folderMain + "/" + FileUtils.folderCache).listFiles();
        assertTrue("processed photo kept", cached != null && cached.length > 0);
    }

    @Test
    public void job32_playAudioClip() throws Exception {
        // 20000 zero bytes are uploaded. The local path is the download folder plus the URL's part
        // after the last '/', so ".../abc.mp3" becomes "abc.mp3" there.
        String url = upload("clip.mp3", new byte[20000]);
        View row = feedRow("audio", "", url, "", "");
        String local = FileUtils.getPathAudioDownload() + url.substring(url.lastIndexOf('/') + 1);
        // Registers a 1500 ms clip under that path so the shadow player can play it; after 3000 ms
        // of idling it has ended and the player must have closed itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(1500, 0));
        row.findViewById(R.id.rlAudio).performClick();
        final View player = dialog(ConfigDialog.dialogAudioPlayer);
        waitUntil("downloaded and playing", () -> player.findViewById(R.id.layoutPlay).getVisibility() == View.VISIBLE);
        assertEquals(20000, new File(local).length());
        assertEquals(View.GONE, player.findViewById(R.id.layoutDownload).getVisibility());
        assertNotNull("still playing", fragment(ConfigDialog.dialogAudioPlayer));
        idleFor(3000);
        assertNull("closed at the end", fragment(ConfigDialog.dialogAudioPlayer));
    }

    @Test
    public void job33_readThreadInFull() throws Exception {
        // The body's HTML tags are dropped in the shown text, and tapping the backdrop closes the
        // dialog.
        feedRow("thread", "", "", "My trip", "Day <b>one</b> was long").findViewById(R.id.rlThread).performClick();
        View t = dialog(ConfigDialog.dialogThread);
        assertEquals("My trip", text(t, R.id.tvThreadTitle));
        assertEquals("Day one was long", text(t, R.id.tvThreadBody));
        t.findViewById(R.id.rlParent).performClick();
        assertNull(fragment(ConfigDialog.dialogThread));
    }

    @Test
    public void job34_copyShareText() throws Exception {
        View c = comments(feedRow("status", "Copy me", "", "", ""));
        c.findViewById(R.id.ibOptions).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.rlOptions).getVisibility());
        // Copying hides the options panel and puts the share's text, followed by a space, on the
        // clipboard.
        c.findViewById(R.id.btOptionCopy).performClick();
        assertEquals(View.GONE, c.findViewById(R.id.rlOptions).getVisibility());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("Copy me ", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void commentBoxRules() throws Exception {
        View c = comments(feedRow("status", "Rules", "", "", ""));
        // The header fetch button stays hidden while the share has no comments.
        assertEquals("no fetch without comments", View.GONE, c.findViewById(R.id.ibHeaderRight).getVisibility());
        EditText box = c.findViewById(R.id.etFooter);
        box.setText("Hi!");
        // One backspace turns "Hi!" into "Hi", and the send icon stays green while text remains.
        box.getText().delete(2, 3); // one backspace
        assertEquals(R.drawable.ic_send_greenb, shadowOf(((ImageView) c.findViewById(R.id.ibFooterRight)).getDrawable()).getCreatedFromResId());
        // Offline, sending only shows a toast; the text stays in the box and nothing is posted.
        setOffline();
        c.findViewById(R.id.ibFooterRight).performClick();
        assertEquals("No Internet connection", toast());
        assertEquals("Hi", box.getText().toString());
        assertTrue(shownComments(commentList(c)).isEmpty());

        online();
        box.setSelection(box.length());
        // A down and up pair of Enter must post the comment once; newlines are removed before
        // comparing the stored text.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitUntil("Enter posted", () -> !storedComments().isEmpty());
        assertEquals("one comment a key press", "Hi|", storedComments().replace("\n", ""));
        assertEquals(1, shownComments(commentList(c)).size());

        c.findViewById(R.id.ibFooterLeft).performClick();
        DialogFragment picker = fragment(ConfigDialog.dialogMessageUpgrade);
        // layoutOne switches the picker to its media page, where item 0 is refused with a toast
        // and the picker closes, leaving the box empty.
        picker.getView().findViewById(R.id.layoutOne).performClick();
        Fragment media = null;
        for (Fragment f : picker.getChildFragmentManager().getFragments()) if (f instanceof MessageUpgradeMedia) media = f;
        clickRow((AbsListView) media.getView().findViewById(R.id.gvEmoticons), 0);
        assertEquals(main.getString(R.string.toastNotSupportSendPhotoHere), toast());
        assertNull("picker closed", fragment(ConfigDialog.dialogMessageUpgrade));
        assertEquals("", box.getText().toString());

        // With the server unreachable, the refresh must still end and keep the comment already
        // shown; the finally block makes the server reachable again for later tests.
        PeopleJobsTest.serverReachable(false);
        try {
            PullToRefreshListView pull = c.findViewById(R.id.lvComments);
            pull.setRefreshing();
            waitUntil("refresh ends with the server down", () -> !pull.isRefreshing());
            assertEquals(1, shownComments(commentList(c)).size());
        } finally {
            PeopleJobsTest.serverReachable(true);
        }
    }

    @Test
    public void audioRules() throws Exception {
        // A share with an empty audio URL shows a toast and opens no player.
        feedRow("audio", "", "", "", "").findViewById(R.id.rlAudio).performClick();
        assertEquals("Audio file not found", toast());
        assertNull(fragment(ConfigDialog.dialogAudioPlayer));

        String url = upload("voice.mp3", new byte[5000]);
        View row = feedRow("audio", "", url, "", "");
        String local = FileUtils.getPathAudioDownload() + url.substring(url.lastIndexOf('/') + 1);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Unmounted storage stops the player before it opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        row.findViewById(R.id.rlAudio).performClick();
        assertEquals("Storage is not available", toast());
        assertNull(fragment(ConfigDialog.dialogAudioPlayer));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        row.findViewById(R.id.rlAudio).performClick();
        // Storage is mounted for the click and unmounted as the player opens; the player must
        // close, and even after 500 ms nothing may be downloaded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // the card goes as the player opens
        assertEquals("Storage is not available", toast());
        assertNull(fragment(ConfigDialog.dialogAudioPlayer));
        Thread.sleep(500);
        assertFalse("a player closed for want of storage downloads nothing", new File(local).exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Offline, with nothing downloaded yet, the player closes with a toast.
        setOffline();
        row.findViewById(R.id.rlAudio).performClick();
        assertEquals("No Internet connection", toast());
        assertNull("not downloaded, offline: closed", fragment(ConfigDialog.dialogAudioPlayer));

        online();
        row.findViewById(R.id.rlAudio).performClick();
        final View player = dialog(ConfigDialog.dialogAudioPlayer);
        waitUntil("playing", () -> player.findViewById(R.id.layoutPlay).getVisibility() == View.VISIBLE);
        // Once playing, a tap on the backdrop closes the player.
        player.findViewById(R.id.layoutAudioPlayer).performClick();
        assertNull("backdrop closes", fragment(ConfigDialog.dialogAudioPlayer));

        setOffline();
        // The clip is on the device by now, so it plays even offline.
        row.findViewById(R.id.rlAudio).performClick();
        assertEquals("downloaded file plays offline", View.VISIBLE, dialog(ConfigDialog.dialogAudioPlayer).findViewById(R.id.layoutPlay).getVisibility());

        online();
        String broken = upload("broken.mp3", new byte[3000]);
        View brokenRow = feedRow("audio", "", broken, "", "");
        // The shadow player throws an IOException for the downloaded broken file, which must close
        // the player with the generic error toast.
        ShadowMediaPlayer.addException(DataSource.toDataSource(FileUtils.getPathAudioDownload() + broken.substring(broken.lastIndexOf('/') + 1)),
                new IOException("corrupt"));
        brokenRow.findViewById(R.id.rlAudio).performClick();
        waitUntil("an unreadable file closes the player", () -> "Something went wrong, please try again".equals(toast()));
        assertNull(fragment(ConfigDialog.dialogAudioPlayer));
    }

    @Test
    public void photoRules() throws Exception {
        // A missing file gives the corrupt-photo image and hides the options.
        View broken = viewer(feedRow("photo", "", CURL.shareFile + "missing.png", "", ""));
        assertEquals(R.drawable.ic_photo_corrupt, shadowOf(((ImageView) broken.findViewById(R.id.ivTouch)).getDrawable()).getCreatedFromResId());
        assertEquals("no options on a failed load", View.GONE, broken.findViewById(R.id.llPhotoOptions).getVisibility());

        View v = viewer(photoRow());
        // With storage unmounted, both saving and option 0 of the other menu stop at the toast,
        // and the profile editor never opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        v.findViewById(R.id.ibPhotoOptionSave).performClick();
        assertEquals("Storage is not available", toast());
        v.findViewById(R.id.ibPhotoOptionOther).performClick();
        clickRow((ListView) dialog(ConfigDialog.dialogListOptions).findViewById(R.id.lvOptions), 0);
        assertEquals("Storage is not available", toast());
        assertNull(fragment(ConfigDialog.dialogProfileEdit));
    }
}
