/*
 * Robolectric tests that create accounts through the sign-up helpers and seed shares, questions
 * and follows straight through the connect classes, then drive a user's page dialog inside
 * ActivityMain and compare its tabs with what the server reports. openPageOf and openMyPage reach
 * that dialog the way a user would, through the people list or the My menu. tab, texts, typesOf,
 * pageFriends and question read back either the rows shown or the server's own lists. All tests
 * share the static mainScreen controller from PeopleJobsTest, which close tears down after each
 * test. Tests switch the signed-in account several times, so the order of signIn calls decides who
 * acts on the server.
 */
package com.ralnetec.virtualworld;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.adapters.items.AskAnsItem;
import com.ralnetec.virtualworld.adapters.items.ShareItem;
import com.ralnetec.virtualworld.adapters.items.UserInfoItem;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.fragments.FragmentHomePeople;
import com.ralnetec.virtualworld.fragments.FragmentMyList;
import com.ralnetec.virtualworld.fragments.FragmentPageAskAns;
import com.ralnetec.virtualworld.fragments.FragmentPageFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageHome;
import com.ralnetec.virtualworld.fragments.FragmentPageInfo;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.CURL;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.servers.connects.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.ralnetec.virtualworld.PeopleJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 39-45: a user's page (shares, follow, questions and answers, friends, info). */
public class PageJobsTest extends JobTestBase {

    /**
     * Runs after every test here; mainScreen is a static shared with PeopleJobsTest, so leaving it
     * set would let the next test's helpers find a stale activity.
     */
    @After
    public void close() {
        // Pause, stop and destroy run in lifecycle order; the destroy is what resets the pages, as
        // openMain's javadoc notes.
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        mainScreen = null;
        // Lets work posted during teardown run before the next test starts.
        idle();
    }

    /** Opens the main screen and the page of account from its row in the people list. */
    static View openPageOf(String account) throws Exception {
        // openMain also clears the fragments' static adapters, so the people list loads afresh.
        ActivityMain main = openMain();
        // layoutTwo switches the main screen to the people tab.
        main.findViewById(R.id.layoutTwo).performClick();
        ListView people = list(page(main, FragmentHomePeople.class));
        // The list fills asynchronously, so the row is only clicked once the account shows up in
        // the adapter.
        waitUntil("people", () -> accounts(people).contains(account));
        for (UserItem u : rows(people, UserItem.class))
            if (u.userAccount.equals(account)) rowView(people, u).findViewById(R.id.layoutUserItem).performClick();
        idle();
        // Returns the root view of the DialogFragment tagged dialogPage; if no page opened, dialog
        // returns null and this throws.
        return dialog(main, ConfigDialog.dialogPage).getView();
    }

    /** The signed-in user's own page, from the "My page" row of the My menu. */
    static View openMyPage() {
        ActivityMain main = openMain();
        main.findViewById(R.id.ibMy).performClick();
        idle();
        // Passes a null view with 2 as both position and id; the trailing comment names the menu
        // entry, so a change in the menu's order changes which page opens.
        list(page(main, FragmentMyList.class)).performItemClick(null, 2, 2); // My page
        idle();
        return dialog(main, ConfigDialog.dialogPage).getView();
    }

    static View tab(Class<?> fragment) {
        // Searches the whole fragment tree of the current screen, so it also finds the tab
        // fragments nested in the page dialog; throws if none of that class exists.
        return page(mainScreen.get(), fragment);
    }

    static List<String> texts(ListView lv) {
        List<String> shown = new ArrayList<>();
        // Share texts come back in adapter order; items of other classes are skipped by rows.
        for (ShareItem s : rows(lv, ShareItem.class)) shown.add(s.shareText);
        return shown;
    }

    static List<String> pageFriends(String ownerId, String type) throws Exception {
        // Asks the server directly for page 1 only, under whichever account is signed in at the
        // time of the call.
        JSONArray users = User.getPageFriend(context(), ownerId, type, 1).getJSONArray("users");
        List<String> accounts = new ArrayList<>();
        // Keeps only the account names, in the server's order, so callers can compare with a
        // singleton list.
        for (int i = 0; i < users.length(); i++) accounts.add(users.getJSONObject(i).getString("userAccount"));
        return accounts;
    }

    static JSONObject question(String ownerId, String text) throws Exception {
        // Only page 1 of the owner's questions is scanned, so a question beyond it would not be
        // found.
        JSONArray listed = AskAns.get(context(), ownerId, 1).getJSONArray("askans");
        for (int i = 0; i < listed.length(); i++)
            if (listed.getJSONObject(i).getString("aaQuestion").equals(text)) return listed.getJSONObject(i);
        // null when no question has exactly this text; askAUserAQuestion relies on it to prove an
        // empty question was not stored.
        return null;
    }

    // ---- job 39

    @Test
    public void openAUsersPageAndReadTheirSharesByType() throws Exception {
        // The owner signs up and in first, so the three inserts below are made as the owner.
        String owner = signUp("2");
        signIn(owner);
        Share.insert(context(), "status", "hello world", "", "", "");
        // A photo share carries an image URL built on CURL.URLHome.
        Share.insert(context(), "photo", "my cat", CURL.URLHome + "upload/app_icon/com.example.skycast.png", "", "");
        Share.insert(context(), "thread", "", "", "Long story", "Once upon a time");
        // A second, fresh account becomes the viewer, so the page opened is someone else's.
        signIn(signUp("1"));
        View userPage = openPageOf(owner);
        // The header shows "Name " followed by the account, as every page check in this class
        // expects.
        assertEquals("Name " + owner, ((TextView) userPage.findViewById(R.id.tvHeaderTitle)).getText().toString());

        View home = tab(FragmentPageHome.class);
        assertEquals("Name " + owner, ((TextView) home.findViewById(R.id.tvProfileName)).getText().toString());
        // On another user's page the right button reads Message; on one's own page it reads Edit
        // profile (see the next test).
        assertEquals("Message", ((Button) home.findViewById(R.id.btProfileRight)).getText().toString());
        waitUntil("shares", () -> rows(list(home), ShareItem.class).size() == 3);
        // Newest first: thread was inserted last and comes first, status first and comes last.
        assertEquals(Arrays.asList("thread", "photo", "status"), typesOf(list(home)));
        // Index 2 is the oldest share, the status.
        assertEquals("hello world", rows(list(home), ShareItem.class).get(2).shareText);

        // Filter row 1 is Photos; only the photo share should remain.
        filter(mainScreen.get(), home, 1); // Photos
        waitUntil("photo shares", () -> rows(list(home), ShareItem.class).size() == 1);
        assertEquals("my cat", rows(list(home), ShareItem.class).get(0).shareText);
        // The header title switches to the photo filter's label.
        assertEquals(mainScreen.get().getString(R.string.textviewFilterPhoto), ((TextView) home.findViewById(R.id.tvTitle)).getText().toString());
    }

    static List<String> typesOf(ListView lv) {
        List<String> types = new ArrayList<>();
        // Share types in adapter order, for the ordering check of job 39.
        for (ShareItem s : rows(lv, ShareItem.class)) types.add(s.shareType);
        return types;
    }

    // ---- job 40

    @Test
    public void followThenUnfollowAUser() throws Exception {
        String owner = signUp("2");
        // signIn returns the owner's id, needed later to query the owner's followers.
        String ownerId = signIn(owner);
        String me = signUp("1");
        signIn(me);
        openPageOf(owner);
        View home = tab(FragmentPageHome.class);
        Button follow = home.findViewById(R.id.btProfileLeft);
        // The follow button is only waited on, not assumed visible, because it is still hidden
        // right after the page opens.
        waitUntil("follow button", () -> follow.getVisibility() == View.VISIBLE);
        assertEquals("Follow", follow.getText().toString());

        follow.performClick();
        // Checked right after the click, before any idle, so the button must already be hidden
        // while the request is out.
        assertEquals("hidden while the request runs", View.GONE, follow.getVisibility());
        waitUntil("unfollow button", () -> follow.getVisibility() == View.VISIBLE && follow.getText().toString().equals("Unfollow"));
        // pageFriends runs signed in as me, and the owner's followers must be exactly me.
        assertEquals(Collections.singletonList(me), pageFriends(ownerId, "followers"));

        follow.performClick();
        waitUntil("follow button again", () -> follow.getVisibility() == View.VISIBLE && follow.getText().toString().equals("Follow"));
        // After the second click the owner has no followers at all.
        assertTrue(pageFriends(ownerId, "followers").isEmpty());
    }

    @Test
    public void ownPageOffersEditNotFollowOrAskAndPagesDoNotStack() throws Exception {
        // other is only signed up; me is the one signed in for the whole test.
        String other = signUp("2");
        String me = signUp("1");
        signIn(me);
        ActivityMain main = openMain();
        // The people tab is opened first and its list kept, so a row can be clicked later while
        // the page dialog covers it.
        main.findViewById(R.id.layoutTwo).performClick();
        ListView people = list(page(main, FragmentHomePeople.class));
        waitUntil("people", () -> accounts(people).contains(other));
        main.findViewById(R.id.ibMy).performClick();
        idle();
        // Same route as openMyPage, done inline so the people list above stays reachable.
        list(page(main, FragmentMyList.class)).performItemClick(null, 2, 2); // My page
        idle();
        View myPage = dialog(main, ConfigDialog.dialogPage).getView();
        View home = tab(FragmentPageHome.class);
        assertEquals("Edit profile", ((Button) home.findViewById(R.id.btProfileRight)).getText().toString());
        // me has no shares, so the empty view marks the end of loading before the left button's
        // visibility is checked.
        waitUntil("my shares loaded", () -> home.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.btProfileLeft).getVisibility());
        // layoutTwo of the page switches to its questions tab.
        myPage.findViewById(R.id.layoutTwo).performClick();
        idle();
        // On one's own page the ask button (btFilter) is hidden.
        assertEquals(View.GONE, tab(FragmentPageAskAns.class).findViewById(R.id.btFilter).getVisibility());

        // another user's row tapped while a page is open opens nothing more
        for (UserItem u : rows(people, UserItem.class))
            if (u.userAccount.equals(other)) rowView(people, u).findViewById(R.id.layoutUserItem).performClick();
        // Lets any page the row click might open be added before counting.
        idle();
        int pages = 0;
        // Counts only top-level fragments tagged dialogPage; null entries are skipped since the
        // support manager's list can hold them.
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
            if (f != null && ConfigDialog.dialogPage.equals(f.getTag())) pages++;
        // Exactly one page dialog: the tap on the row behind it opened no second page.
        assertEquals(1, pages);
        // The page still open is still mine, not the tapped user's.
        assertEquals("Name " + me, ((TextView) myPage.findViewById(R.id.tvHeaderTitle)).getText().toString());
    }

    // ---- job 41

    @Test
    public void readAUsersQuestionsAndAnswers() throws Exception {
        String owner = signUp("2");
        String ownerId = signIn(owner);
        // A fresh account asks the owner two questions.
        signIn(signUp("1"));
        AskAns.insert(context(), ownerId, "Favourite colour?");
        AskAns.insert(context(), ownerId, "Cats or dogs?");
        // The owner signs back in, since only the owner may answer.
        signIn(owner);
        // The answer is stored against the aaId found by the question's text.
        AskAns.update(context(), question(ownerId, "Cats or dogs?").getString("aaId"), "Cats");
        // Yet another fresh account views the page, so the questions tab is seen as a visitor.
        signIn(signUp("1"));
        View userPage = openPageOf(owner);
        userPage.findViewById(R.id.layoutTwo).performClick();
        ListView qa = list(tab(FragmentPageAskAns.class));
        waitUntil("questions", () -> rows(qa, AskAnsItem.class).size() == 2);
        // Row 0 is expected to be the answered question, which was also the later of the two
        // inserted.
        View answered = rowView(qa, rows(qa, AskAnsItem.class).get(0));
        assertEquals("Cats or dogs?", ((TextView) answered.findViewById(R.id.tvAaQuestion)).getText().toString());
        assertEquals("Cats", ((TextView) answered.findViewById(R.id.tvAaAnswer)).getText().toString());
        View open = rowView(qa, rows(qa, AskAnsItem.class).get(1));
        assertEquals("Not answered yet", ((TextView) open.findViewById(R.id.tvAaAnswer)).getText().toString());
        // An unanswered row shows a placeholder and hides the answer time.
        assertEquals(View.GONE, open.findViewById(R.id.tvAaTimeAnswer).getVisibility());

        // Nine more questions give 11 in all, one more than the first page of 10 that the next
        // wait expects.
        for (int i = 0; i < 9; i++) AskAns.insert(context(), ownerId, "Question " + i + "?");
        ((PullToRefreshListView) tab(FragmentPageAskAns.class).findViewById(R.id.lvData)).setRefreshing();
        waitUntil("first page", () -> rows(qa, AskAnsItem.class).size() == 10);
        // The next askAnsGet request is set to fail, so getting page 2 has to survive one failed
        // load.
        failNext(API.askAnsGet);
        // Scrolling to the last adapter position, footers included, asks for the next page.
        qa.setSelection(qa.getAdapter().getCount() - 1);
        // All 11 rows mean the failed page-2 load was tried again and appended.
        waitUntil("both pages after the retry", () -> rows(qa, AskAnsItem.class).size() == 11);
    }

    // ---- job 42

    @Test
    public void askAUserAQuestion() throws Exception {
        String owner = signUp("2");
        String ownerId = signIn(owner);
        signIn(signUp("1"));
        View userPage = openPageOf(owner);
        userPage.findViewById(R.id.layoutTwo).performClick();
        View askAns = tab(FragmentPageAskAns.class);
        // The empty view shows that loading ended with no questions.
        waitUntil("no questions yet", () -> askAns.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);

        // On a visitor's page btFilter opens the ask dialog.
        askAns.findViewById(R.id.btFilter).performClick();
        idle();
        DialogFragment ask = dialog(mainScreen.get(), ConfigDialog.dialogAsk);
        EditText text = ask.getDialog().findViewById(R.id.etText);
        assertEquals("Ask Name " + owner + " a question", text.getHint().toString());
        // Submitting with nothing typed must shake the field and leave the server without an empty
        // question.
        ask.getDialog().findViewById(R.id.btSubmit).performClick();
        assertTrue("an empty question shakes the field", shaken(text));
        assertNull(question(ownerId, ""));

        type(text, "Where do you live?");
        ask.getDialog().findViewById(R.id.btSubmit).performClick();
        // The confirmation names the page's owner with the same "Name " prefix as the header.
        String confirmation = "Your question was sent to Name " + owner + ".";
        waitUntil("confirmation", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && confirmation.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The ask dialog must be gone or closed once the confirmation shows.
        assertFalse(ask.getDialog() != null && ask.getDialog().isShowing());
        // The stored question has no answer yet.
        assertEquals("", question(ownerId, "Where do you live?").getString("aaAnswer"));
    }

    // ---- job 43

    @Test
    public void answerAQuestionPutToMe() throws Exception {
        String me = signUp("2");
        String myId = signIn(me);
        // Another account asks, then me signs back in to answer on my own page.
        signIn(signUp("1"));
        AskAns.insert(context(), myId, "How old are you?");
        signIn(me);
        View myPage = openMyPage();
        myPage.findViewById(R.id.layoutTwo).performClick();
        ListView qa = list(tab(FragmentPageAskAns.class));
        waitUntil("question", () -> rows(qa, AskAnsItem.class).size() == 1);
        // On one's own page a question row opens the answer dialog.
        rowView(qa, rows(qa, AskAnsItem.class).get(0)).findViewById(R.id.layoutAskAnsItem).performClick();
        idle();
        DialogFragment answer = dialog(mainScreen.get(), ConfigDialog.dialogAnswer);
        assertEquals("How old are you?", ((TextView) answer.getDialog().findViewById(R.id.tvQuestion)).getText().toString());
        EditText field = answer.getDialog().findViewById(R.id.etAnswer);
        // The field starts empty for a question not yet answered.
        assertEquals("", field.getText().toString());

        // Two spaces count as blank: the field shakes and the server answer stays empty.
        type(field, "  ");
        answer.getDialog().findViewById(R.id.ibHeaderRight).performClick();
        assertTrue("a blank answer shakes the field", shaken(field));
        assertEquals("", question(myId, "How old are you?").getString("aaAnswer"));

        type(field, "Thirty");
        answer.getDialog().findViewById(R.id.ibHeaderRight).performClick();
        // The toast shows the answer round-trip finished.
        waitUntil("answer sent", () -> "Answer sent".equals(lastToast()));
        assertFalse(answer.getDialog() != null && answer.getDialog().isShowing());
        assertEquals("Thirty", question(myId, "How old are you?").getString("aaAnswer"));

        // The same row reopens the dialog to change the answer.
        rowView(qa, rows(qa, AskAnsItem.class).get(0)).findViewById(R.id.layoutAskAnsItem).performClick();
        idle();
        DialogFragment again = dialog(mainScreen.get(), ConfigDialog.dialogAnswer);
        type(again.getDialog().findViewById(R.id.etAnswer), "Thirty-one");
        again.getDialog().findViewById(R.id.ibHeaderRight).performClick();
        // Clears the earlier toast, so the next wait is not satisfied by the first answer's toast.
        ShadowToast.reset();
        // Recreating the screen mid-request checks that the answer still lands and the toast still
        // appears.
        mainScreen.recreate(); // the screen turns while the answer is sent
        waitUntil("answer sent", () -> "Answer sent".equals(lastToast()));
        assertEquals("Thirty-one", question(myId, "How old are you?").getString("aaAnswer"));
    }

    // ---- job 44

    @Test
    public void seeAUsersFollowingAndFollowers() throws Exception {
        // Three accounts: the owner, one the owner follows, and one following the owner.
        String owner = signUp("2"), followed = signUp("1"), follower = signUp("2");
        String ownerId = signIn(owner);
        // follows signs accounts in and out, so the viewer is signed in only afterwards.
        follows(owner, followed);
        follows(follower, owner);
        String viewer = signUp("1");
        signIn(viewer);
        View userPage = openPageOf(owner);
        // layoutThree switches the page to its friends tab, which opens on the following list.
        userPage.findViewById(R.id.layoutThree).performClick();
        View friends = tab(FragmentPageFriend.class);
        waitUntil("following", () -> accounts(list(friends)).equals(Collections.singletonList(followed)));

        // Filter row 1 switches to followers.
        filter(mainScreen.get(), friends, 1); // Followers
        waitUntil("followers", () -> accounts(list(friends)).equals(Collections.singletonList(follower)));
        assertEquals(Collections.singletonList(follower), pageFriends(ownerId, "followers"));

        // Ten more followers give 11; follows leaves the last new account signed in, hence the
        // viewer signs in again.
        for (int i = 0; i < 10; i++) follows(signUp("1"), owner);
        signIn(viewer);
        PullToRefreshListView pull = friends.findViewById(R.id.lvData);
        pull.setRefreshing();
        // Waits for the pull to finish and a full first page of 10.
        waitUntil("a full first page", () -> !pull.isRefreshing() && accounts(list(friends)).size() == 10);
        // The next page-friend request is held back, so its answer can be made to arrive late.
        Held more = holdNext(API.userGetPageFriend, false);
        // Scrolling to the end asks for page 2, which is the request held above.
        list(friends).setSelection(list(friends).getAdapter().getCount() - 1); // page 2, answered late
        // Marks the held request as arrived before the pull starts, so the pull overlaps it.
        more.arrived();
        pull.setRefreshing();
        waitUntil("refreshed", () -> !pull.isRefreshing());
        // The stale page-2 answer is let through only after the refresh has finished.
        more.release();
        idle();
        // The late page 2 must not be appended to the refreshed list, which keeps its 10 rows.
        assertEquals("the refreshed first page stays", 10, accounts(list(friends)).size());
    }

    // ---- job 45

    @Test
    public void seeAUsersInfo() throws Exception {
        // The owner is signed up with "2" and never signed in; the viewer is a fresh account.
        String owner = signUp("2");
        signIn(signUp("1"));
        View userPage = openPageOf(owner);
        // layoutFour switches the page to its info tab.
        userPage.findViewById(R.id.layoutFour).performClick();
        ListView info = list(tab(FragmentPageInfo.class));
        waitUntil("info", () -> !rows(info, UserInfoItem.class).isEmpty());
        List<String> lines = new ArrayList<>();
        for (UserInfoItem i : rows(info, UserInfoItem.class)) lines.add(i.userInfo);
        assertTrue(lines.toString(), lines.contains("Name: Name " + owner));
        // An account signed up with "2" is shown as Female.
        assertTrue(lines.toString(), lines.contains("Gender: Female"));
        // The drawn row's text matches its item's userInfo.
        assertEquals(lines.get(0), ((TextView) rowView(info, rows(info, UserInfoItem.class).get(0)).findViewById(R.id.tvUserInfo)).getText().toString());
    }
}
