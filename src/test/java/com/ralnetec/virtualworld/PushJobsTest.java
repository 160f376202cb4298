/*
 * Robolectric tests of the app's push handling and notification list. Accounts come from
 * JobTestBase's signUp and signIn, and other accounts act through `as`, which signs in as them and
 * then signs the original account back in. Pushes are simulated by running GCMIntentService on an
 * intent built by `push`. Payloads carry the text, the sender and the receiving account, joined by
 * "@a#" for messages and "#notification#" for counts. Results are checked in the shadow
 * NotificationManager, the UserSigned new-message flag, badges on ActivityMain and rows of the
 * dialog lists.
 */
package com.ralnetec.virtualworld;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMBaseIntentService;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogNotification;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.fragments.FragmentMessageListAll;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.ralnetec.virtualworld.servers.connects.Comment;
import com.ralnetec.virtualworld.servers.connects.Follow;
import com.ralnetec.virtualworld.servers.connects.Message;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.settings.UserSigned;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


import static com.ralnetec.virtualworld.MessageJobsTest.dialog;
import static com.ralnetec.virtualworld.MessageJobsTest.mainScreen;
import static com.ralnetec.virtualworld.MessageJobsTest.row;
import static com.ralnetec.virtualworld.MessageJobsTest.rows;
import static com.ralnetec.virtualworld.MessageJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 55-59: pushes (messages, notifications) and the notification list. */
public class PushJobsTest extends JobTestBase {

    /**
     * Runs after every test so screens opened through MessageJobsTest's helpers do not leak into
     * the next test.
     */
    @After
    public void closeScreens() {
        MessageJobsTest.closeAll();
    }

    /** Job 55, no screen open: a status-bar notification with the text, only for the signed-in account; opening the app shows the badge. */
    @Test
    public void pushMessageWhileAway() throws Exception {
        // Two fresh accounts, with only me signed in, so me is the device's account that pushes
        // must match.
        String me = signUp("1"), friend = signUp("2");
        String myId = signIn(me);
        // The friend sends through the server under its own sign-in; `as` then signs me back in
        // before the push arrives.
        as(friend, () -> Message.messageSend(context(), myId, "text", "Are you there", ""));
        UserSigned.setActiveUser(null); // as ActivityMain.onPause leaves it: no screen of the app in front

        // The last field names the friend, not the signed-in account, so this push must post
        // nothing and leave the new-message flag unset.
        push("Are you there@a#" + friend + "@a#" + friend);
        assertTrue(statusBar().getAllNotifications().isEmpty());
        assertFalse(UserSigned.isHaveNewMsgNtf(context()));
        // The same payload addressed to me posts its text as the message notification and sets the
        // flag.
        push("Are you there@a#" + friend + "@a#" + me);
        assertEquals("Are you there", textOf(Notifications.notificationMessages));
        assertTrue(UserSigned.isHaveNewMsgNtf(context()));

        // Opening the app clears the status-bar notification and the flag, and the badge shows the
        // server's count of one unread message.
        ActivityMain main = mainScreen().get();
        assertTrue(statusBar().getAllNotifications().isEmpty());
        TextView badge = main.findViewById(R.id.tvTotalNewMsg);
        waitUntil("message badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        assertFalse(UserSigned.isHaveNewMsgNtf(context()));
    }

    /** Job 55, app open: the open chat with the sender gets the new bubble, another sender's text is a toast, an open list reloads. */
    @Test
    public void pushMessageWithScreenOpen() throws Exception {
        // The friend and the other account are each signed in once before me, which leaves me as
        // the active account.
        String me = signUp("1"), friend = signUp("2"), other = signUp("2");
        String friendId = signIn(friend);
        signIn(other);
        String myId = signIn(me);
        ActivityMain main = mainScreen().get();
        View chat = MessageJobsTest.openChatFromPage(main, friendId, friend);
        ListView bubbles = chat.findViewById(R.id.lvMessage);

        as(friend, () -> Message.messageSend(context(), myId, "text", "Are you there", ""));
        push("Are you there@a#" + friend + "@a#" + me);
        // A push from the partner of the open chat adds a bubble there instead of posting a
        // notification.
        waitUntil("new bubble", () -> rows(bubbles) == 1);
        assertEquals("Are you there", text(row(bubbles, 0), R.id.tvMessageText));
        assertTrue(statusBar().getAllNotifications().isEmpty());

        // A push from anyone else shows its text as a toast, and after idling the open chat still
        // holds its single bubble.
        as(other, () -> Message.messageSend(context(), myId, "text", "Hello from other", ""));
        push("Hello from other@a#" + other + "@a#" + me);
        assertEquals("Hello from other", lastToast());
        idle();
        assertEquals(1, rows(bubbles));

        // Backs out of the chat and opens the message list, which holds two conversations, one
        // with the friend and one with the other account.
        chat.findViewById(R.id.ibHeaderLeft).performClick();
        idle();
        main.findViewById(R.id.ibMessages).performClick();
        idle();
        ListView list = FragmentMessageListAll.lvData.getRefreshableView();
        waitUntil("list", () -> rows(list) == 2);
        as(friend, () -> Message.messageSend(context(), myId, "text", "Again", ""));
        // A push while the list is open reloads it, so the newest text, "Again", ends up in row 0.
        push("Again@a#" + friend + "@a#" + me);
        waitUntil("list reloaded", () -> "Again".equals(text(row(list, 0), R.id.tvMessageListMessages)));
    }

    /** Job 56: the count must be a number and the account mine; one notification of its kind; with the app open the badge comes from the server. */
    @Test
    public void pushNotification() throws Exception {
        String me = signUp("1"), friend = signUp("2"), other = signUp("2");
        String myId = signIn(me);
        // The friend's follow creates the one notification the server holds for me.
        follow(friend, myId, me);
        UserSigned.setActiveUser(null); // as ActivityMain.onPause leaves it: no screen of the app in front

        // "many" is not a number and the friend is not the signed-in account, so neither push
        // posts anything.
        push("x#notification#many#notification#" + me);
        push("x#notification#1#notification#" + friend);
        assertTrue(statusBar().getAllNotifications().isEmpty());
        // Count 1 gives the singular text and count 3 the plural, and the second replaces the
        // first, leaving exactly one notification.
        push("x#notification#1#notification#" + me);
        assertEquals("You have 1 new notification", textOf(Notifications.notificationNotifications));
        push("x#notification#3#notification#" + me);
        assertEquals("You have 3 new notifications", textOf(Notifications.notificationNotifications));
        assertEquals(1, statusBar().getAllNotifications().size());

        // With the app open, the badge shows the server's total of 1, not the pushed 3.
        ActivityMain main = mainScreen().get();
        TextView badge = main.findViewById(R.id.tvTotalNewNtf);
        waitUntil("badge", () -> "1".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
        // A second follow plus a push with the app in front refreshes the badge to the server's 2
        // and posts nothing to the status bar.
        follow(other, myId, me);
        push("x#notification#1#notification#" + me);
        waitUntil("badge update", () -> "2".equals(badge.getText().toString()));
        assertTrue(statusBar().getAllNotifications().isEmpty());
    }

    /** Job 57: the badge opens the list, newest first, unread highlighted; more than a page appends the rest and stops. */
    @Test
    public void readNotifications() throws Exception {
        // Eleven comments plus one follow make 12 notifications, more than the first page of 10.
        String me = signUp("1"), friend = signUp("2");
        String myId = signIn(me);
        String shareId = Share.insert(context(), "status", "My post", "", "", "").getString(KEY.shareId);
        follow(friend, myId, me);
        as(friend, () -> {
            for (int i = 0; i < 11; i++) Comment.insert(context(), shareId, "Nice " + i);
            return null;
        });

        ActivityMain main = mainScreen().get();
        TextView badge = main.findViewById(R.id.tvTotalNewNtf);
        waitUntil("badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("12", badge.getText().toString());
        // Clicking the badge hides it and opens the notification dialog.
        badge.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        idle();
        ListView list = DialogNotification.lvData.getRefreshableView();
        waitUntil("first page", () -> rows(list) == 10);
        View first = row(list, 0);
        assertEquals("Name " + friend, text(first, R.id.tvNotificationTitle));
        assertEquals("commented on your post", text(first, R.id.tvNotificationBody));
        // The newest row is unread, so its background is list_selector2.
        assertEquals(R.drawable.list_selector2, shadowOf(first.findViewById(R.id.layoutNotificationItem).getBackground()).getCreatedFromResId());

        // Selecting past the end loads the next page: 10 plus the remaining 2 gives 12, and the
        // last row is the oldest, the follow.
        list.setSelection(rows(list) + 1);
        waitUntil("second page", () -> rows(list) == 12);
        assertEquals("started following you", text(row(list, 11), R.id.tvNotificationBody));
        // After the last page, scrolling again must append nothing; the 500 ms idle gives any
        // stray load time to show up.
        list.setSelection(rows(list) + 1);
        idleFor(500);
        assertEquals(12, rows(list));
    }

    /** Job 58: a comment opens the post's comments, a question the answer dialog, a follow my followers, an avatar that user's page (and its Message button the chat). */
    @Test
    public void openWhatNotificationIsAbout() throws Exception {
        // Three notifications, newest first: the question in row 0, the comment in row 1 and the
        // follow in row 2.
        String me = signUp("1"), friend = signUp("2");
        String myId = signIn(me);
        String shareId = Share.insert(context(), "status", "My post", "", "", "").getString(KEY.shareId);
        follow(friend, myId, me);
        // The lambda runs under the friend's sign-in, so getUserId returns the friend's id, which
        // `as` passes back.
        String friendId = as(friend, () -> {
            Comment.insert(context(), shareId, "Nice");
            AskAns.insert(context(), myId, "How are you?");
            return UserSigned.getUserId(context());
        });

        ActivityMain main = mainScreen().get();
        main.findViewById(R.id.ibNotifications).performClick();
        idle();
        ListView list = DialogNotification.lvData.getRefreshableView();
        waitUntil("list", () -> rows(list) == 3);

        row(list, 0).findViewById(R.id.layoutNotificationItem).performClick();
        waitUntil("answer dialog", () -> MessageJobsTest.find(main.getSupportFragmentManager(), ConfigDialog.dialogAnswer) != null);
        assertEquals("How are you?", text(dialog(main, ConfigDialog.dialogAnswer).getDialog().getWindow().getDecorView(), R.id.tvQuestion));
        dialog(main, ConfigDialog.dialogAnswer).dismiss();

        row(list, 1).findViewById(R.id.layoutNotificationItem).performClick();
        waitUntil("comments", () -> MessageJobsTest.find(main.getSupportFragmentManager(), ConfigDialog.dialogComment) != null);
        assertEquals("My post", text(dialog(main, ConfigDialog.dialogComment).getDialog().getWindow().getDecorView(), R.id.tvShareText));
        dialog(main, ConfigDialog.dialogComment).dismiss();
        idle();

        // The follow row opens my own page, and after 2000 ms its pager is on index 2.
        row(list, 2).findViewById(R.id.layoutNotificationItem).performClick();
        idle();
        View page = dialog(main, ConfigDialog.dialogPage).getView();
        assertEquals("Name " + me, text(page, R.id.tvHeaderTitle));
        idleFor(2000);
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewPager)).getCurrentItem());
        dialog(main, ConfigDialog.dialogPage).dismiss();
        idle();

        // The follow row's avatar opens the friend's page instead, and its Message button leads to
        // the chat with the friend.
        row(list, 2).findViewById(R.id.ivNotificationAvatar).performClick();
        idle();
        assertEquals(friendId, DialogPage.getUserId(main));
        View chat = MessageJobsTest.openChatFromShownPage(main);
        assertEquals("Name " + friend, text(chat, R.id.tvHeaderTitle));
    }

    /** Job 59: delete asks first (Cancel keeps it); OK reloads the list without it, and the server no longer holds it. */
    @Test
    public void deleteNotification() throws Exception {
        // A follow and a comment give two notifications, with the comment newest in row 0.
        String me = signUp("1"), friend = signUp("2");
        String myId = signIn(me);
        String shareId = Share.insert(context(), "status", "My post", "", "", "").getString(KEY.shareId);
        follow(friend, myId, me);
        as(friend, () -> Comment.insert(context(), shareId, "Nice"));

        ActivityMain main = mainScreen().get();
        main.findViewById(R.id.ibNotifications).performClick();
        idle();
        ListView list = DialogNotification.lvData.getRefreshableView();
        waitUntil("list", () -> rows(list) == 2);
        row(list, 0).findViewById(R.id.ibNotificationDelete).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this item?", shadowOf(confirm).getMessage().toString());
        // Cancel must leave both notifications on the server.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("2", com.ralnetec.virtualworld.servers.connects.Notification.get(context(), 1).getString("total"));

        // OK deletes the comment row, the reload leaves only the follow, and the server total
        // drops to 1.
        row(list, 0).findViewById(R.id.ibNotificationDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil("reloaded", () -> rows(list) == 1 && "started following you".equals(text(row(list, 0), R.id.tvNotificationBody)));
        assertEquals("1", com.ralnetec.virtualworld.servers.connects.Notification.get(context(), 1).getString("total"));
    }

    // ---------------------------------------------------------------- GCM's and other users' parts

    /** GCM's part: the push as the GCM library hands it to the app's intent service. */
    static void push(String message) {
        // Wraps the payload the way the GCM library delivers it, runs the service through create,
        // handle and destroy, then idles so the work it posted has run before the asserts.
        Intent intent = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("message", message);
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent().destroy();
        idle();
    }

    /**
     * Lets lambdas call server helpers that throw checked exceptions and return their result
     * through `as`.
     */
    interface Step<T> {
        T run() throws Exception;
    }

    /** Does something as another account (its own sign-in), then the signed-in user is back. */
    static <T> T as(String account, Step<T> step) throws Exception {
        // Remembers the signed-in account first; the finally block signs it back in even if the
        // step throws, so later asserts run as that user.
        String back = UserSigned.getUserAccount(context());
        signIn(account);
        try {
            return step.run();
        } finally {
            signIn(back);
        }
    }

    /** Another account follows the user. */
    static void follow(String account, String userId, String userAccount) throws Exception {
        // Saves the target's id, account and "Name "+account display name for the page before
        // Follow.insert runs, which takes only the context; that display name is what the lists
        // show later.
        as(account, () -> {
            DialogPage.vSaveData(context(), userId, userAccount, "Name " + userAccount, "", "");
            return Follow.insert(context());
        });
    }

    /**
     * Shadow of the system NotificationManager, used to see what reached the status bar.
     */
    static org.robolectric.shadows.ShadowNotificationManager statusBar() {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static String textOf(int id) {
        // Fails with the id in the message when nothing was posted under it, rather than throwing
        // a NullPointerException, and otherwise returns the notification's EXTRA_TEXT.
        Notification notification = statusBar().getNotification(id);
        assertFalse("no notification " + id, notification == null);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
