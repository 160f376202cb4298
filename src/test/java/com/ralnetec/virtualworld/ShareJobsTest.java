/*
 * Robolectric tests that drive the main screen's share page through its feed, filter dialog,
 * search box, posting dialogs, audio recorder and photo picker, then check the result on screen
 * and, where it matters, on the server through Share. Each test starts with openMain, which signs
 * in a fresh account and waits until the first page has loaded. The helpers find views inside the
 * current FragmentHomeShare view, click and then idle, and wait for loading to end. Photo and
 * audio posts go through a started ShareService, which the tests build and run themselves from the
 * recorded intent. Network state is switched by replacing the shadow ConnectivityManager's active
 * network.
 */
package com.ralnetec.virtualworld;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.adapters.ShareAdapter;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.services.ShareService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 17-24: the shares feed, search, and posting / thanking shares. */
public class ShareJobsTest extends JobTestBase {

    /**
     * Kept so ActivityMain can be paused while a child activity is in front and resumed when it
     * returns, as pickFromGallery and record do.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    /**
     * The name signUp returns; tests put it into post texts so searches and feed checks match only
     * the shares this run made.
     */
    private String account;

    /** A fresh signed-in account with the main screen open on its share page (first page loaded). */
    private void openMain() throws Exception {
        account = signUp("1");
        signIn(account);
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        // Waits until the adapter is set and no loading indicator shows, so later steps don't
        // overlap the initial load.
        waitUntil("first feed", () -> list().getAdapter() != null && !isLoading());
    }

    /**
     * Counts as loading if either the ibLoading view is visible or the pull-to-refresh list is
     * refreshing, so waits cover both indicators the page uses.
     */
    private boolean isLoading() {
        return main.findViewById(R.id.ibLoading).getVisibility() == View.VISIBLE
                || ((PullToRefreshListView) home().findViewById(R.id.lvHome)).isRefreshing();
    }

    /**
     * Searches the fragment manager on every call, so the view comes from whichever share fragment
     * is attached now; the test fails if there is none.
     */
    private View home() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentHomeShare) return f.getView();
        throw new AssertionError("no share page");
    }

    /**
     * The plain ListView inside the pull-to-refresh wrapper; footer counts and scroll positions
     * are read from it.
     */
    private ListView list() {
        return ((PullToRefreshListView) home().findViewById(R.id.lvHome)).getRefreshableView();
    }

    private ShareAdapter rows() {
        // A static field on FragmentHomeShare, so this is whatever adapter the fragment last set,
        // and it can be null before then, which the search test checks.
        return FragmentHomeShare.shareAdapter;
    }

    private Dialog dialog(String tag) {
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null both when no fragment has the tag and when it has no dialog; tests treat
        // null as "dialog closed".
        return f == null ? null : f.getDialog();
    }

    private static void click(View v) {
        v.performClick();
        // Running idle() after the click lets the work the click queued finish before the next
        // assertion.
        idle();
    }

    /**
     * Opens the post menu first; the option buttons are looked up in the share page view itself.
     */
    private void post(int button) {
        click(home().findViewById(R.id.ibPosts));
        click(home().findViewById(button));
    }

    private void chooseTab(int row) {
        click(home().findViewById(R.id.btFilter));
        ((ListView) dialog(ConfigDialog.dialogFilter).findViewById(R.id.lvFilter)).performItemClick(null, row, row);
        idle();
    }

    private void scrollToEnd() {
        ListView lv = list();
        // ListView.getCount includes header and footer views, so the loop ends when the footer is
        // visible; the cap of 50 screen-heights stops a list that keeps growing from looping
        // forever.
        for (int i = 0; i < 50 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
            lv.scrollListBy(lv.getHeight());
            // The pause lets the scroll listener and any page load react before the next check.
            idleFor(20);
        }
    }

    /**
     * The device's original active network, captured on the first call to online.
     */
    private NetworkInfo network;

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The first call must be made while online; if it captured null, online(true) would leave
        // the device offline.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private JSONArray myShares() throws Exception {
        // Asks the server directly with the "my" filter, an empty keyword and page 1; tests read
        // element 0 as the post just made.
        return Share.get(main, "my", "", 1).getJSONArray("shares");
    }

    /** Clicks the button; says whether the field started shaking (read before the animation can run out). */
    private static boolean shakes(View button, View field) {
        // Clears any animation left from an earlier shake so only this click can set one.
        field.clearAnimation();
        button.performClick();
        boolean shaking = field.getAnimation() != null;
        // Idles only after the animation has been read.
        idle();
        return shaking;
    }

    private static File writeFile(String name, byte[] bytes) throws Exception {
        // Writes at the root of external storage and replaces any file with that name.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    private static File writePhoto(String name) throws Exception {
        return writePhoto(new File(Environment.getExternalStorageDirectory(), name));
    }

    private static File writePhoto(File f) throws Exception {
        // Creates parent folders, so media-store paths in subfolders also work.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40x30 bitmap compressed to PNG, so the file decodes as a real image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The device's gallery answers the picker SelectPhotoActivity opens; then the main screen comes back. */
    private void pickFromGallery(File photo) {
        // Consumes the next started activity from the shadow's queue, so the picker must be the
        // first activity started after the menu click.
        Intent picker = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // Main is paused while SelectPhotoActivity is in front and resumed afterwards, so it goes
        // through the same lifecycle as on a device.
        controller.pause();
        Activity select = Robolectric.buildActivity(SelectPhotoActivity.class, picker).setup().get();
        // The gallery request SelectPhotoActivity started for a result; it is answered with
        // RESULT_OK and a file Uri for the photo.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        try {
            waitUntil("photo processed", select::isFinishing);
        } catch (Exception e) {
            // waitUntil throws a checked Exception, which this method does not declare, so it is
            // rethrown as a test failure.
            throw new AssertionError(e);
        }
        // Resuming lets the main screen take the processed photo and show its dialog.
        controller.resume();
        idle();
    }

    /** The system runs the service the share dialog started. */
    private void runShareService() throws Exception {
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(ShareService.class.getName(), service.getComponent().getClassName());
        // The service is only recorded when started, so the test creates it and delivers one start
        // command with flags 0 and start id 1; the success toast is the sign it finished.
        Robolectric.buildService(ShareService.class, service).create().startCommand(0, 1);
        waitUntil("share sent", () -> "Your post has been shared".equals(lastToast()));
    }

    /** Job 17: "My posts" from the filter; scrolling appends page 2; the end of the list stops paging. */
    @Test
    public void feedPagesThroughMyPosts() throws Exception {
        openMain();
        // Twelve posts and a page of ten: page 1 holds posts 12 down to 3, newest first, and page
        // 2 adds posts 2 and 1.
        for (int i = 1; i <= 12; i++) Share.insert(main, "status", "post " + i, "", "", "");
        chooseTab(3);
        assertEquals("My posts", ((TextView) home().findViewById(R.id.tvTitle)).getText().toString());
        waitUntil("page 1", () -> !isLoading() && rows().getCount() == 10);
        assertEquals("post 12", rows().getItem(0).shareText);
        // The footer count is noted now; when it drops later, the list has reached its end and
        // stopped paging.
        int footers = list().getFooterViewsCount();
        scrollToEnd();
        // While the list scrolls, the post button is hidden.
        assertEquals(View.GONE, home().findViewById(R.id.ibPosts).getVisibility());
        waitUntil("page 2", () -> !isLoading() && rows().getCount() == 12);
        assertEquals("post 1", rows().getItem(11).shareText);
        assertEquals("post 12", rows().getItem(0).shareText);
        scrollToEnd();
        waitUntil("end of list", () -> !isLoading() && list().getFooterViewsCount() < footers);
        assertEquals(12, rows().getCount());
    }

    /** Job 17 rules: an empty tab says so; reload starts from page 1 (offline: toast); pull-to-refresh shows a new post. */
    @Test
    public void feedEmptyReloadAndPullToRefresh() throws Exception {
        openMain();
        chooseTab(3);
        // A new account has no posts yet, so the "My posts" tab shows its empty text.
        waitUntil("empty tab", () -> !isLoading() && home().findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        // Eleven posts, so a reload from page 1 shows ten and proves it did not load everything.
        for (int i = 1; i <= 11; i++) Share.insert(main, "status", "again " + i, "", "", "");
        online(false);
        click(home().findViewById(R.id.btReload));
        assertEquals("No Internet connection", lastToast());
        // A failed offline reload keeps the empty text and the old state.
        assertEquals(View.VISIBLE, home().findViewById(R.id.tvEmpty).getVisibility());
        online(true);
        click(home().findViewById(R.id.btReload));
        waitUntil("reloaded", () -> !isLoading() && rows().getCount() == 10);
        assertEquals(View.GONE, home().findViewById(R.id.tvEmpty).getVisibility());

        Share.insert(main, "status", "fresh " + account, "", "", "");
        ((PullToRefreshListView) home().findViewById(R.id.lvHome)).setRefreshing();
        waitUntil("refreshed", () -> !isLoading() && rows().getItem(0).shareText.equals("fresh " + account));
    }

    /** Job 18: search tab, type a keyword, the matching share is listed. */
    @Test
    public void searchSharesByKeyword() throws Exception {
        openMain();
        Share.insert(main, "status", "find me " + account, "", "", "");
        Share.insert(main, "status", "something else", "", "", "");
        chooseTab(4);
        assertEquals(View.VISIBLE, home().findViewById(R.id.rlSearch).getVisibility());
        ((EditText) home().findViewById(R.id.etSearch)).setText(account);
        click(home().findViewById(R.id.ibSearch));
        // Only the post holding the account name can match that keyword, so exactly one row is
        // expected.
        waitUntil("results", () -> !isLoading() && rows() != null && rows().getCount() == 1);
        assertEquals("find me " + account, rows().getItem(0).shareText);

        ((EditText) home().findViewById(R.id.etSearch)).setText("something");
        // The "something" search is held by holdNext so that its answer arrives after the later
        // search's; once it is released, the list must still show the search typed last.
        Held slow = holdNext(API.shareGet, false);
        click(home().findViewById(R.id.ibSearch)); // answered late
        slow.arrived();
        ((EditText) home().findViewById(R.id.etSearch)).setText(account);
        click(home().findViewById(R.id.ibSearch));
        waitUntil("the later search", () -> !isLoading());
        slow.release();
        idle();
        assertEquals("the search typed last is shown", "find me " + account, rows().getItem(0).shareText);
    }

    /** Job 19: the status dialog posts the text; the dialog closes and the feed shows the post. */
    @Test
    public void postStatus() throws Exception {
        openMain();
        post(R.id.ibPostsStatus);
        Dialog d = dialog(ConfigDialog.dialogShareStatus);
        ((EditText) d.findViewById(R.id.etShareText)).setText("hello " + account);
        // The send button inside the status dialog has the same id as the menu's status option.
        click(d.findViewById(R.id.ibPostsStatus));
        waitUntil("dialog closed", () -> dialog(ConfigDialog.dialogShareStatus) == null);
        waitUntil("feed refreshed", () -> !isLoading() && rows().getItem(0).shareText.equals("hello " + account));
        // The feed row alone does not prove the type and text stored, so the server record is read
        // as well.
        JSONObject s = myShares().getJSONObject(0);
        assertEquals("status", s.getString("shareType"));
        assertEquals("hello " + account, s.getString("shareText"));
    }

    /** Job 20: the thread dialog posts title and body. */
    @Test
    public void postThread() throws Exception {
        openMain();
        post(R.id.ibPostsThread);
        Dialog d = dialog(ConfigDialog.dialogShareThread);
        ((EditText) d.findViewById(R.id.etShareThreadTitle)).setText("Title " + account);
        ((EditText) d.findViewById(R.id.etShareThreadBody)).setText("The body");
        click(d.findViewById(R.id.ibPostsThread));
        waitUntil("dialog closed", () -> dialog(ConfigDialog.dialogShareThread) == null);
        // Thread rows show their title, so the wait compares threadTitle rather than shareText.
        waitUntil("feed refreshed", () -> !isLoading() && rows().getItem(0).threadTitle.equals("Title " + account));
        JSONObject s = myShares().getJSONObject(0);
        assertEquals("thread", s.getString("shareType"));
        assertEquals("The body", s.getString("threadBody"));
    }

    /** Job 19/20/18/23 rules: empty fields shake and nothing is sent. */
    @Test
    public void emptyFieldsShakeAndSendNothing() throws Exception {
        openMain();
        post(R.id.ibPostsStatus);
        Dialog status = dialog(ConfigDialog.dialogShareStatus);
        // Sending with an empty text field shakes that field and leaves the dialog open.
        assertTrue(shakes(status.findViewById(R.id.ibPostsStatus), status.findViewById(R.id.etShareText)));
        assertNotNull(dialog(ConfigDialog.dialogShareStatus));

        // The thread button inside the status dialog switches dialogs: the thread dialog opens and
        // the status dialog is gone.
        click(status.findViewById(R.id.ibPostsThread));
        Dialog thread = dialog(ConfigDialog.dialogShareThread);
        assertNull(dialog(ConfigDialog.dialogShareStatus));
        ((EditText) thread.findViewById(R.id.etShareThreadTitle)).setText("Only a title");
        // With only a title, the body shakes and the title does not, so the shake marks just the
        // empty field.
        assertTrue(shakes(thread.findViewById(R.id.ibPostsThread), thread.findViewById(R.id.etShareThreadBody)));
        assertFalse(shakes(thread.findViewById(R.id.ibPostsThread), thread.findViewById(R.id.etShareThreadTitle)));
        // Gives any send that might have started time to reach the server before checking that
        // nothing was stored.
        idleFor(500);
        assertEquals(0, myShares().length());

        click(thread.findViewById(R.id.ibPostsClose));
        chooseTab(4);
        waitUntil("search tab", () -> !isLoading());
        EditText search = home().findViewById(R.id.etSearch);
        // An empty search shakes the search field and starts no load.
        assertTrue(shakes(home().findViewById(R.id.ibSearch), search));
        assertFalse(isLoading());

        post(R.id.ibPostsAudio);
        Intent rec = shadowOf(main).getNextStartedActivity();
        Activity recorder = Robolectric.buildActivity(ActivityRecordAudio.class, rec).setup().get();
        // Confirming in the recorder before anything has been recorded shakes the record button
        // and keeps the recorder open.
        assertTrue(shakes(recorder.findViewById(R.id.ibHeaderRight), recorder.findViewById(R.id.btRecord)));
        assertFalse(recorder.isFinishing());
    }

    /** Job 21: a gallery photo is previewed, then the service uploads it and posts it with its text. */
    @Test
    public void postPhotoFromGallery() throws Exception {
        openMain();
        post(R.id.ibPostsPhoto);
        pickFromGallery(writePhoto("gallery.png"));
        Dialog d = dialog(ConfigDialog.dialogSharePhoto);
        // The photo dialog shows a decoded preview in its ImageView.
        assertNotNull(((ImageView) d.findViewById(R.id.ivSharePhoto)).getDrawable());
        ((EditText) d.findViewById(R.id.etShareText)).setText("my photo");
        click(d.findViewById(R.id.ibPostsPhoto));
        // The dialog closes as soon as it is sent; the upload happens later in the service.
        assertNull(dialog(ConfigDialog.dialogSharePhoto));
        runShareService();
        JSONObject s = myShares().getJSONObject(0);
        assertEquals("photo", s.getString("shareType"));
        assertEquals("my photo", s.getString("shareText"));
        assertTrue(s.getString("shareURL").contains("/upload/user_share/"));
    }

    /** Job 21 (GIF): a picked GIF is kept as it is and shown in the GIF dialog, then posted as a photo. */
    @Test
    public void postGifFromGallery() throws Exception {
        openMain();
        post(R.id.ibPostsPhoto);
        // A tiny file with a .gif name and GIF signature bytes.
        File gif = writeFile("anim.gif", "GIF89a\1\0\1\0\0\0\0;".getBytes("ISO-8859-1"));
        pickFromGallery(gif);
        Dialog d = dialog(ConfigDialog.dialogSharePhotoGif);
        // The GIF dialog loads the file itself into a WebView instead of showing a decoded bitmap.
        assertEquals("file:///" + gif.getPath(), shadowOf((WebView) d.findViewById(R.id.wvSharePhoto)).getLastLoadedUrl());
        click(d.findViewById(R.id.ibPostsPhoto));
        runShareService();
        JSONObject s = myShares().getJSONObject(0);
        assertEquals("photo", s.getString("shareType"));
        assertTrue(s.getString("shareURL").endsWith(".gif"));
    }

    /** Job 22: the camera's shot comes back to the main screen, is downscaled to a JPEG and previewed. */
    @Test
    public void postPhotoFromCamera() throws Exception {
        openMain();
        post(R.id.ibPostsCamera);
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The test plays the camera app: it adds a media store row, writes a PNG at the DATA path
        // the store gives that row, and returns the row's Uri.
        ContentValues row = new ContentValues(); // the camera app files its shot in the media store
        row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, "shot.png");
        Uri uri = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (Cursor c = main.getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            writePhoto(new File(c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns.DATA))));
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(uri));
        waitUntil("preview", () -> dialog(ConfigDialog.dialogSharePhoto) != null);
        // The app writes the scaled JPEG under a Cache folder as Photo_*.jpg, and
        // ShareService.getFilePath reports that path.
        String path = ShareService.getFilePath(main);
        assertTrue(path, path.contains("/Cache/Photo_") && path.endsWith(".jpg") && new File(path).isFile());
        assertNotNull(((ImageView) dialog(ConfigDialog.dialogSharePhoto).findViewById(R.id.ivSharePhoto)).getDrawable());
    }

    /** Records a clip from the post menu and comes back to the feed; a readable clip plays 4000 ms. */
    private void record(boolean readable) throws Exception {
        post(R.id.ibPostsAudio);
        Intent rec = shadowOf(main).getNextStartedActivity();
        controller.pause();
        Activity recorder = Robolectric.buildActivity(ActivityRecordAudio.class, rec).setup().get();
        // The first click starts recording and the second stops it; ibHeaderRight then confirms
        // and finishes the recorder.
        click(recorder.findViewById(R.id.btRecord));
        click(recorder.findViewById(R.id.btRecord));
        click(recorder.findViewById(R.id.ibHeaderRight));
        assertTrue(recorder.isFinishing());
        String path = ShareService.getFilePath(main);
        new File(path).getParentFile().mkdirs();
        // The clip is written by the test at the path the app will read, with only a few bytes.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // ShadowMediaPlayer either reports a 4000 ms clip that prepares with no delay, or throws
        // IOException when the app sets this data source.
        if (readable) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        else ShadowMediaPlayer.addException(DataSource.toDataSource(path), new IOException("unreadable"));
        controller.resume();
        idle();
    }

    /** Job 23: record a clip, preview it in the player, send it through the service; a clip that cannot
     * be read is not offered. */
    @Test
    public void postAudio() throws Exception {
        openMain();
        record(false);
        // A clip the player cannot open gives a general error toast and no audio dialog.
        assertNull(dialog(ConfigDialog.dialogShareAudio));
        assertEquals("Something went wrong, please try again", lastToast());

        record(true);
        Dialog d = dialog(ConfigDialog.dialogShareAudio);
        // The seek bar's maximum is the clip length the player reported.
        assertEquals(4000, ((SeekBar) d.findViewById(R.id.seek)).getMax());
        ImageButton play = d.findViewById(R.id.ibPlayerPlayPause);
        click(play);
        // Pressing play changes the button to the system pause icon.
        assertEquals(android.R.drawable.ic_media_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        ((EditText) d.findViewById(R.id.etShareText)).setText("listen");
        click(d.findViewById(R.id.ibPostsAudio));
        runShareService();
        JSONObject s = myShares().getJSONObject(0);
        assertEquals("audio", s.getString("shareType"));
        assertEquals("listen", s.getString("shareText"));
        assertTrue(s.getString("shareURL").endsWith(".m4a"));
    }

    private View row(String text) {
        ListView lv = list();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Only laid-out children are searched, so the row must be on screen; children without
            // tvShareText, such as headers and footers, are skipped.
            View c = lv.getChildAt(i);
            TextView t = c.findViewById(R.id.tvShareText);
            if (t != null && t.getText().toString().equals(text)) return c;
        }
        throw new AssertionError("no row " + text);
    }

    /** Job 24: thanking a feed row turns its heart pink and counts 1, on the server too; a second tap does nothing. */
    @Test
    public void thankShareInFeed() throws Exception {
        // The shares belong to a different account; openMain then signs in a new one, so the test
        // thanks someone else's posts.
        String other = signUp("0");
        signIn(other);
        Share.insert(context(), "status", "thank me " + other, "", "", "");
        Share.insert(context(), "status", "later " + other, "", "", "");
        openMain();
        View r = row("thank me " + other);
        ImageButton heart = r.findViewById(R.id.ibShareThank);
        TextView count = r.findViewById(R.id.tvShareCountThank);
        assertEquals(R.drawable.ic_post_option_heart_gray, shadowOf(heart.getDrawable()).getCreatedFromResId());
        click(heart);
        assertEquals(R.drawable.ic_post_option_heart_pink, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals("1", count.getText().toString());
        // The server is read with the current account's session and must show one thank and the
        // thanked flag set.
        waitUntil("thank stored", () -> {
            JSONObject s = Share.get(main, "search", "thank me " + other, 1).getJSONArray("shares").getJSONObject(0);
            return s.getInt("shareCountThank") == 1 && s.getString("shareThanked").equals("1");
        });
        // A second tap on a thanked share leaves the count at 1.
        click(heart);
        assertEquals("1", count.getText().toString());

        online(false);
        View later = row("later " + other);
        click(later.findViewById(R.id.ibShareThank));
        // Thanking offline shows the offline toast and leaves the heart gray.
        assertEquals("No Internet connection", lastToast());
        assertEquals(R.drawable.ic_post_option_heart_gray,
                shadowOf(((ImageButton) later.findViewById(R.id.ibShareThank)).getDrawable()).getCreatedFromResId());
    }

    /** Jobs 21-23 guards: no storage -> storage toast; no camera app -> its toast; sending offline -> offline toast;
     * a share the server refuses shows its message. */
    @Test
    public void storageCameraAndOfflineGuards() throws Exception {
        openMain();
        // With storage removed, the photo option shows a toast and starts no picker; storage is
        // mounted again afterwards for the next steps.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        post(R.id.ibPostsPhoto);
        assertEquals("Storage is not available", lastToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // With activity checking on, starting an intent that no activity resolves fails, which is
        // the case the camera toast covers; checking is turned off again afterwards.
        shadowOf(main.getApplication()).checkActivities(true);
        post(R.id.ibPostsCamera);
        assertEquals("No camera app found on this device", lastToast());
        shadowOf(main.getApplication()).checkActivities(false);

        post(R.id.ibPostsPhoto);
        pickFromGallery(writePhoto("offline.png"));
        online(false);
        // Sending offline keeps the dialog open and starts no service.
        click(dialog(ConfigDialog.dialogSharePhoto).findViewById(R.id.ibPostsPhoto));
        assertEquals("No Internet connection", lastToast());
        assertNotNull(dialog(ConfigDialog.dialogSharePhoto));
        assertNull(shadowOf(main).getNextStartedService());

        online(true);
        // Changing the password on the server makes the session stored on the device invalid, so
        // the service's request is refused and its message is shown as a toast.
        User.changePassword(main, "secret2"); // from another device
        click(dialog(ConfigDialog.dialogSharePhoto).findViewById(R.id.ibPostsPhoto));
        Robolectric.buildService(ShareService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
        waitUntil("refused", () -> "Wrong account or password".equals(lastToast()));
    }
}
