/*
 * Drives ActivityMain, its "my" menu and the dialogs it opens against the backend that JobTestBase
 * starts. Each test signs accounts up and in through the app's connect classes, which store the
 * session that the activity reads, and then builds the activity. The controller, main and account
 * fields hold the current instance, which the helpers share. menuRow opens page 3 and clicks a row
 * of its list; dialog and isShown find DialogFragments by tag after idling; online switches the
 * ConnectivityManager's active network off and back on. Replies arrive on worker threads, so
 * outcomes are awaited with waitUntil.
 */
package com.ralnetec.virtualworld;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.dialogs.DialogSettings;
import com.ralnetec.virtualworld.servers.connects.Follow;
import com.ralnetec.virtualworld.servers.connects.Message;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.UserSigned;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-16 of the main screen, its "my" menu and the dialogs it opens. */
public class MainScreenJobsTest extends JobTestBase {

    /**
     * Replaced by each openMainAgain; kept for pause, recreate and destroy, and for pickPhoto,
     * which needs the screen's controller.
     */
    private ActivityController<ActivityMain> controller;
    private ActivityMain main;
    /**
     * Set by openMain; tests that sign their own accounts up leave it at its previous value.
     */
    private String account;

    /** A new account signed in and the main screen opened. */
    private ActivityMain openMain() throws Exception {
        // The session is stored before the activity is built, because ActivityMain reads it during
        // setup.
        account = signUp("1");
        signIn(account);
        return openMainAgain();
    }

    /**
     * Builds a new ActivityMain over the stored session. The previous instance is not destroyed
     * here, so tests that need a clean close call destroy themselves.
     */
    private ActivityMain openMainAgain() {
        controller = Robolectric.buildActivity(ActivityMain.class).setup();
        main = controller.get();
        idle();
        return main;
    }

    private Fragment page(int position) {
        // The support library's FragmentPagerAdapter tags each page as "android:switcher:" plus
        // the pager id and the position. A page that has not been created yet gives null, so page
        // 3 is read only after ibMy was clicked.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
    }

    /** Taps a row of the "my" menu (page 3); positions count the list's two header rows. */
    private void menuRow(int position) {
        // Switching to page 3 first makes sure its fragment and list exist before the row is
        // clicked.
        main.findViewById(R.id.ibMy).performClick();
        ListView list = ((PullToRefreshListView) page(3).getView().findViewById(R.id.lvData)).getRefreshableView();
        // The position is passed as both position and id; for example menuRow(10) reaches the
        // sign-out row because the two header rows come first.
        list.performItemClick(null, position, position);
        idle();
    }

    private View dialog(String tag) {
        // Idling first commits the pending fragment transaction; a missing dialog fails with its
        // tag in the message rather than with a NullPointerException.
        idle();
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is shown", shown);
        return shown.getDialog().getWindow().getDecorView();
    }

    private boolean isShown(String tag) {
        idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    private static JSONObject serverUser(String account, String password) throws Exception {
        // Signs in straight with the given password and an empty push id, so tests can see what
        // the server stored and which password it still takes; a refusal gives null.
        JSONObject answer = User.signIn(account, password, "10.0", "20.0", "");
        return "1".equals(answer.getString("result")) ? answer.getJSONObject("user") : null;
    }

    /**
     * Remembered on the first call, so online(true) restores the same NetworkInfo after
     * online(false) cleared it.
     */
    private NetworkInfo network;

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) network = cm.getActiveNetworkInfo();
        // A null active network is what the app's connectivity check reads as offline.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /** Job 5: unread messages and notifications waiting on the server show as badges; no update is offered. */
    @Test
    public void badgesOnOpening() throws Exception {
        // Two accounts: me receives, other sends the two messages the badge should count.
        String me = signUp("1"), other = signUp("2");
        String myId = signIn(me);
        signIn(other);
        // The session now belongs to other, so these messages are sent to myId from other.
        Message.messageSend(context(), myId, "text", "Hello", "");
        Message.messageSend(context(), myId, "text", "Are you there?", "");
        // Stores me's page before Follow.insert, so the follow from other is recorded for me; it
        // makes up the single notification asserted below.
        DialogPage.vSaveData(context(), myId, me, "", "", "");
        Follow.insert(context());
        // Signs me in again so the main screen opens with my session rather than other's.
        signIn(me);
        openMainAgain();
        TextView msg = main.findViewById(R.id.tvTotalNewMsg), ntf = main.findViewById(R.id.tvTotalNewNtf);
        waitUntil("badges", () -> msg.getVisibility() == View.VISIBLE && ntf.getVisibility() == View.VISIBLE);
        assertEquals("2", msg.getText().toString());
        assertEquals("1", ntf.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Opening the message list from the badge clears it.
        main.findViewById(R.id.tvTotalNewMsg).performClick();
        assertEquals(View.GONE, msg.getVisibility());
        assertTrue(isShown(ConfigDialog.dialogMessageList));

        // These properties make the backend report a newer app version; the finally clears them,
        // so later launches in this and other tests are offered no update.
        System.setProperty("backend.appVersionCode", "2");
        System.setProperty("backend.appVersionName", "1.1");
        try {
            openMainAgain();
            // The wait stays inside the try because the backend reads the properties while it
            // answers this launch's request.
            waitUntil("update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        } finally {
            System.clearProperty("backend.appVersionCode");
            System.clearProperty("backend.appVersionName");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getTitle().toString().contains("1.1"));
        // Accepting the update closes the dialog and sends the user to the app's store page.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(update.isShowing());
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("details?id=com.ralnetec.virtualworld"));
    }

    /** Job 5 rule: the server no longer takes the saved password: toast, and the user is signed out. */
    @Test
    public void stalePasswordSignsOut() throws Exception {
        account = signUp("1");
        signIn(account);
        // Changes the password on the server through the stored session, while the device keeps
        // "secret1" and its next launch is refused.
        User.changePassword(context(), "changed1");
        openMainAgain();
        waitUntil("signed out", main::isFinishing);
        assertEquals("Wrong password", lastToast());
        assertFalse(UserSigned.isUserLogged(main));
        assertEquals(ActivityWelcome.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 6: sign out from the menu: the server is told, the session is cleared, the welcome screen opens
     * with the account filled in; offline nothing happens. */
    @Test
    public void signOut() throws Exception {
        openMain();
        // While offline, the sign-out row only shows a toast and the session stays.
        online(false);
        menuRow(10);
        assertEquals("No Internet connection", lastToast());
        assertTrue(UserSigned.isUserLogged(main));

        online(true);
        menuRow(10);
        waitUntil("signed out", main::isFinishing);
        assertFalse(UserSigned.isUserLogged(main));
        Intent welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWelcome.class.getName(), welcome.getComponent().getClassName());
        // Building the welcome screen from the started intent shows that the account travels with
        // it into the sign-in field.
        ActivityWelcome shown = Robolectric.buildActivity(ActivityWelcome.class, welcome).setup().get();
        assertEquals(account, ((EditText) shown.findViewById(R.id.etSignInAccount)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.layoutJoin).getVisibility());
    }

    /** Job 7: edit the profile with a new name, cover and avatar: both uploaded, stored on the server, header refreshed. */
    @Test
    public void editProfile() throws Exception {
        openMain();
        // Row 6 of the menu opens the profile editor, filled from the stored session.
        menuRow(6);
        View form = dialog(ConfigDialog.dialogProfileEdit);
        assertEquals("Name " + account, ((EditText) form.findViewById(R.id.etName)).getText().toString());
        type(form, R.id.etName, "Renamed Person");
        form.findViewById(R.id.ivProfileCover).performClick();
        // The main screen's controller is passed so pickPhoto pauses and resumes this screen
        // around the picker.
        AccountJobsTest.pickPhoto(controller, AccountJobsTest.writePhoto("cover.jpg"));
        form.findViewById(R.id.ivProfileAvatar).performClick();
        AccountJobsTest.pickPhoto(controller, AccountJobsTest.writePhoto("avatar.jpg"));
        form.findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("profile saved", () -> "Profile updated".equals(lastToast()));
        assertFalse(isShown(ConfigDialog.dialogProfileEdit));
        // The header on page 3 is refreshed in place, without reopening the screen.
        assertEquals("Renamed Person", ((TextView) page(3).getView().findViewById(R.id.tvProfileName)).getText().toString());
        JSONObject stored = serverUser(account, "secret1");
        assertEquals("Renamed Person", stored.getString("userName"));
        assertTrue(stored.getString("userCover").contains("/upload/user_cover/"));
        assertTrue(stored.getString("userAvatar").contains("/upload/user_avatar/"));
        // The avatar path stored on the device equals the one the server returned, so both agree
        // after the upload.
        assertEquals(stored.getString("userAvatar"), UserSigned.getUserAvatar(main));
    }

    /** Job 7 rules: a short name shakes and sends nothing; an unchanged form just closes. */
    @Test
    public void editProfileRefusals() throws Exception {
        openMain();
        menuRow(6);
        View form = dialog(ConfigDialog.dialogProfileEdit);
        // "Bob" has three characters, below the five the form requires.
        type(form, R.id.etName, "Bob");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertNotNull(form.findViewById(R.id.etName).getAnimation());
        idle();
        assertEquals("Each field needs at least 5 characters", lastToast());
        // The server still has the old name, so the refused form sent nothing.
        assertEquals("Name " + account, serverUser(account, "secret1").getString("userName"));

        // Putting the original name back leaves the form unchanged, which closes it without any
        // request.
        type(form, R.id.etName, "Name " + account);
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertFalse(isShown(ConfigDialog.dialogProfileEdit));
        assertFalse("request sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    /** Job 8: change the language: stored on the server and on the device. */
    @Test
    public void changeLanguage() throws Exception {
        openMain();
        // Row 8 opens the language dialog; spinner position 1 is stored as "VN" and position 0 as
        // "EN".
        menuRow(8);
        View form = dialog(ConfigDialog.dialogChangeLanguage);
        ((Spinner) form.findViewById(R.id.spLanguage)).setSelection(1);
        form.findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("language changed", () -> "Language changed".equals(lastToast()));
        assertFalse(isShown(ConfigDialog.dialogChangeLanguage));
        assertEquals("VN", UserSigned.getUserLanguage(main));
        assertEquals("VN", serverUser(account, "secret1").getString("userLanguage"));

        menuRow(8);
        ((Spinner) dialog(ConfigDialog.dialogChangeLanguage).findViewById(R.id.spLanguage)).setSelection(0);
        // The dialog is looked up again because the earlier view was of the instance opened above.
        dialog(ConfigDialog.dialogChangeLanguage).findViewById(R.id.ibHeaderRight).performClick();
        // Clearing toasts ensures that only a toast shown after the recreate can satisfy the wait.
        ShadowToast.reset();
        // The reply lands after the activity was recreated, so the stored language is read through
        // the application context rather than the old instance.
        controller.recreate(); // the screen turns while the change is sent
        waitUntil("changed back", () -> "Language changed".equals(lastToast()));
        assertEquals("EN", UserSigned.getUserLanguage(context()));
    }

    /** Job 9: change the password; rules: wrong current password, mismatched new ones (nothing sent). */
    @Test
    public void changePassword() throws Exception {
        openMain();
        menuRow(9);
        View form = dialog(ConfigDialog.dialogChangePassword);
        // A wrong current password shakes the field before any reply could arrive, so it is
        // checked against the stored password on the device.
        type(form, R.id.etPassword, "secret0");
        type(form, R.id.etNewPassword, "better2");
        type(form, R.id.etRePassword, "better2");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertNotNull(form.findViewById(R.id.etPassword).getAnimation());
        idle();
        assertEquals("Wrong password", lastToast());

        type(form, R.id.etPassword, "secret1");
        type(form, R.id.etRePassword, "better3");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertNotNull(form.findViewById(R.id.etRePassword).getAnimation());
        idle();
        assertEquals("The passwords do not match", lastToast());
        // The server still takes the old password, so neither refused attempt reached it.
        assertNotNull(serverUser(account, "secret1"));

        type(form, R.id.etRePassword, "better2");
        form.findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("password changed", () -> "Your password has been changed".equals(lastToast()));
        assertFalse(isShown(ConfigDialog.dialogChangePassword));
        assertEquals("better2", UserSigned.getUserPassword(main));
        // After the change the old password is refused and the new one accepted, and the device
        // stores the new one as well.
        assertNull(serverUser(account, "secret1"));
        assertNotNull(serverUser(account, "better2"));
    }

    /** Job 10: sound turned off in the settings: the switch stays off and a later push rings no sound. */
    @Test
    public void notificationSettings() throws Exception {
        openMain();
        // Row 7 opens the settings, where sound and vibrate both start on.
        menuRow(7);
        View settings = dialog(ConfigDialog.dialogSettings);
        ToggleButton sound = settings.findViewById(R.id.tbSettingSound);
        assertTrue(sound.isChecked());
        sound.performClick();
        // The left header button closes the dialog; reopening shows the sound switch kept off.
        settings.findViewById(R.id.ibHeaderLeft).performClick();
        assertFalse(isShown(ConfigDialog.dialogSettings));
        menuRow(7);
        assertFalse(((ToggleButton) dialog(ConfigDialog.dialogSettings).findViewById(R.id.tbSettingSound)).isChecked());
        assertTrue(((ToggleButton) dialog(ConfigDialog.dialogSettings).findViewById(R.id.tbSettingVibrate)).isChecked());

        // The main screen is paused before the push arrives, so the app is not in front when it
        // handles it.
        controller.pause();
        // A push message addressed to this account, shaped as the push service reads it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "News#notification#2#notification#" + account);
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The notification keeps vibration but has no default sound, and its channel carries no
        // sound either.
        assertEquals(0, n.defaults & Notification.DEFAULT_SOUND);
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(nm.getNotificationChannel(n.getChannelId()).getSound());
    }

    /** Job 11: chat background picked from the gallery is shown and kept; a background whose file is
     * gone shows as off. */
    @Test
    public void chatBackground() throws Exception {
        openMain();
        menuRow(7);
        View settings = dialog(ConfigDialog.dialogSettings);
        // The chat background starts off; turning it on opens the photo picker that pickPhoto
        // answers.
        ToggleButton chatBack = settings.findViewById(R.id.tbSettingChatBack);
        assertFalse(chatBack.isChecked());
        chatBack.performClick();
        AccountJobsTest.pickPhoto(controller, AccountJobsTest.writePhoto("wall.jpg"));
        assertTrue(chatBack.isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ivChatBack).getVisibility());
        assertTrue(DialogSettings.isUseChatBack(main));
        File wall = new File(DialogSettings.getChatBackPath(main));
        // The picked picture is kept as a copy under a ChatWallpaper path, not at the gallery
        // file's place.
        assertTrue(wall.getPath().contains("ChatWallpaper"));

        settings.findViewById(R.id.ibHeaderLeft).performClick();
        assertFalse(isShown(ConfigDialog.dialogSettings));
        // Deleting that copy makes the setting read as off the next time the settings open.
        assertTrue(wall.delete());
        menuRow(7);
        settings = dialog(ConfigDialog.dialogSettings);
        assertFalse(((ToggleButton) settings.findViewById(R.id.tbSettingChatBack)).isChecked());
        assertEquals(View.GONE, settings.findViewById(R.id.ivChatBack).getVisibility());
        assertFalse(DialogSettings.isUseChatBack(main));
    }

    /** Job 12: the top bar and the menu move between the six pages; the last page is opened next time. */
    @Test
    public void movesBetweenPages() throws Exception {
        openMain();
        // Each pair is the view to click and the page expected: ibMy shows pages 3 to 5 and ibHome
        // pages 0 to 2, and layoutOne to layoutThree pick within the shown group.
        int[][] steps = {{R.id.ibMy, 3}, {R.id.layoutTwo, 4}, {R.id.layoutThree, 5}, {R.id.layoutOne, 3},
                {R.id.ibHome, 0}, {R.id.layoutTwo, 1}, {R.id.layoutThree, 2}, {R.id.layoutOne, 0}};
        for (int[] step : steps) {
            main.findViewById(step[0]).performClick();
            idle();
            assertEquals(step[1], ActivityMain.viewPager.getCurrentItem());
        }
        // Menu rows 3 and 4 jump to pages 4 and 5.
        menuRow(3);
        assertEquals(4, ActivityMain.viewPager.getCurrentItem());
        menuRow(4);
        assertEquals(5, ActivityMain.viewPager.getCurrentItem());
        // Destroying the screen and building a new one shows the last page being kept between
        // launches.
        controller.pause().stop().destroy();
        openMainAgain();
        assertEquals(5, ActivityMain.viewPager.getCurrentItem());
    }

    /** Job 13: losing the connection shows a toast; regaining it shows nothing. */
    @Test
    public void connectionLostToast() throws Exception {
        openMain();
        // While connected, a connectivity broadcast shows no toast.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(lastToast());
        online(false);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("No Internet connection", lastToast());
    }

    /** Job 14: share the app: the share sheet gets the app's store link. */
    @Test
    public void shareApp() throws Exception {
        openMain();
        // Row 12 opens the share sheet as a chooser that wraps an ACTION_SEND intent.
        menuRow(12);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.ralnetec.virtualworld"));
    }

    /** Job 15: feedback: the feedback dialog offers a mail to the developer. */
    @Test
    public void feedback() throws Exception {
        openMain();
        // Row 13 shows the feedback AlertDialog; its positive button starts a mailto intent with
        // no address in its data.
        menuRow(13);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Feedback", shadowOf(asked).getTitle().toString());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    /** Job 16: the developer's other apps from the menu; Back on the main screen leaves the app. */
    @Test
    public void otherAppsAndBack() throws Exception {
        openMain();
        // Row 14 opens the store search for the developer's apps.
        menuRow(14);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:ralnetec", store.getDataString());
        // Only the key down is sent here, and the screen is already finishing after it.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
