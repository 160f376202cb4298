/*
 * Robolectric tests of ActivityMain's people, apps, my-friends and notes pages, plus the helpers
 * that PageJobsTest imports statically. openMain builds a fresh main screen into the static
 * mainScreen controller after clearing the fragments' static adapters; fragment, page, dialog,
 * list, rows and rowView then walk the support fragment tree and the adapters to reach what a user
 * sees, and filter, type and shaken act on it. networkUp and serverReachable switch the shadow
 * connectivity state and the default ProxySelector, and closeMain puts both back after each test.
 * follows, total and the connect classes write and read the server directly to seed data and check
 * results.
 */
package com.ralnetec.virtualworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.adapters.items.AppItem;
import com.ralnetec.virtualworld.adapters.items.NoteItem;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.fragments.FragmentHomeApp;
import com.ralnetec.virtualworld.fragments.FragmentHomePeople;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMyFriend;
import com.ralnetec.virtualworld.fragments.FragmentMyList;
import com.ralnetec.virtualworld.fragments.FragmentMyNote;
import com.ralnetec.virtualworld.fragments.FragmentPageAskAns;
import com.ralnetec.virtualworld.fragments.FragmentPageFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageInfo;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.servers.connects.App;
import com.ralnetec.virtualworld.servers.connects.Follow;
import com.ralnetec.virtualworld.servers.connects.Note;
import com.ralnetec.virtualworld.servers.connects.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35-38 (people, apps, my friends) and 46-47 (notes), from ActivityMain's pages. */
public class PeopleJobsTest extends JobTestBase {

    /**
     * Static so PageJobsTest can share it; the controller drives the lifecycle (pause, recreate,
     * destroy) that several tests rely on.
     */
    static ActivityController<ActivityMain> mainScreen;

    /** The main screen as the launcher opens it; closed after each test (its onDestroy resets the pages). */
    static ActivityMain openMain() {
        // Screens another test left open count as closed: what ActivityMain.onDestroy and
        // DialogPage.onDismiss reset, so the pages load on first visit again.
        FragmentHomeShare.shareAdapter = null;
        FragmentHomePeople.userAdapter = null;
        FragmentHomeApp.appAdapter = null;
        FragmentMyFriend.userAdapter = null;
        FragmentMyNote.noteAdapter = null;
        FragmentPageAskAns.askAnsAdapter = null;
        FragmentPageFriend.userAdapter = null;
        FragmentPageInfo.userInfoAdapter = null;
        // setup takes the activity through create, start and resume to a visible screen.
        mainScreen = Robolectric.buildActivity(ActivityMain.class).setup();
        // Runs the work the new screen posted, such as its first page loads.
        idle();
        return mainScreen.get();
    }

    @After
    public void closeMain() {
        // The controller is destroyed so the pages reset and the next openMain starts clean.
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        mainScreen = null;
        // Restores network and server access, so a test that cut them does not affect the next
        // one.
        networkUp(true);
        serverReachable(true);
        idle();
    }

    // ---- views the user sees

    static Fragment fragment(FragmentManager fm, Class<?> type, String tag) {
        // Older support libraries can return null here, which counts as no fragments.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            // The fragment list can hold null slots, which are skipped.
            if (f == null) continue;
            // A null tag matches any tag; otherwise both the class and the tag must match.
            if (type.isInstance(f) && (tag == null || tag.equals(f.getTag()))) return f;
            // Depth first, parent before children, and only into added fragments; this is how the
            // page dialog's tab fragments are found.
            Fragment inner = !f.isAdded() ? null : fragment(f.getChildFragmentManager(), type, tag);
            if (inner != null) return inner;
        }
        return null;
    }

    static View page(FragmentActivity a, Class<?> type) {
        // Throws if no fragment of the type exists, which fails the calling test.
        return fragment(a.getSupportFragmentManager(), type, null).getView();
    }

    static DialogFragment dialog(FragmentActivity a, String tag) {
        // Matches any DialogFragment subclass carrying the tag, or null when none is open.
        return (DialogFragment) fragment(a.getSupportFragmentManager(), DialogFragment.class, tag);
    }

    static ListView list(View page) {
        // lvData holds a PullToRefreshListView; its inner ListView carries the adapter and the
        // footers.
        return ((PullToRefreshListView) page.findViewById(R.id.lvData)).getRefreshableView();
    }

    /** The rows a list shows, of the given item type. */
    static <T> List<T> rows(ListView lv, Class<T> type) {
        List<T> shown = new ArrayList<>();
        // Before loading there is no adapter, so an empty list is returned and waitUntil can keep
        // polling.
        if (lv.getAdapter() == null) return shown;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object item = lv.getAdapter().getItem(i);
            // The adapter's count also covers header and footer rows, whose items fail the
            // isInstance test and are skipped.
            if (type.isInstance(item)) shown.add(type.cast(item));
        }
        return shown;
    }

    static List<String> accounts(ListView lv) {
        List<String> shown = new ArrayList<>();
        for (UserItem u : rows(lv, UserItem.class)) shown.add(u.userAccount);
        return shown;
    }

    /** The view of the row holding item, as the list would draw it. */
    static View rowView(ListView lv, Object item) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) == item) return lv.getAdapter().getView(i, null, lv);
        // Fails the test when the item is not in the adapter.
        throw new AssertionError("row not shown: " + item);
    }

    /** Picks a row of the filter side sheet opened by the header's filter button. */
    static void filter(FragmentActivity a, View header, int row) {
        // The header's btFilter opens the side sheet tagged dialogFilter.
        header.findViewById(R.id.btFilter).performClick();
        idle();
        ListView options = dialog(a, ConfigDialog.dialogFilter).getDialog().findViewById(R.id.lvFilter);
        // The drawn option view is passed, with position and id both equal to row, so callers
        // number options from 0 in the sheet's order.
        options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
        idle();
    }

    static void type(EditText field, String text) {
        // Sets the text directly, with no key events.
        field.setText(text);
    }

    static boolean shaken(View field) {
        // Any animation attached to the view counts as a shake.
        return field.getAnimation() != null;
    }

    /** The device's network goes down or up, as the main screen sees it. */
    static void networkUp(boolean up) {
        // Both the application context and the screen's context are updated; with no screen open
        // the application context is simply set twice.
        for (Context c : new Context[]{context(), mainScreen == null ? context() : mainScreen.get()}) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means no connection; up means a connected Wi-Fi network.
            shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        }
    }

    /**
     * Captured once when the class loads, so serverReachable(true) can put the default selector
     * back.
     */
    static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** The connection to the server drops (every request fails) or comes back. */
    static void serverReachable(boolean reachable) {
        if (reachable) {
            ProxySelector.setDefault(DIRECT);
            return;
        }
        // Every URI is then routed through this one proxy, so requests that use the default
        // selector cannot reach the server.
        final Proxy nowhere = nowhere();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(nowhere);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
    }

    /** signedIn follows target, as the follow button of target's page does. */
    static void follows(String signedIn, String target) throws Exception {
        // Signs in as target only to learn its id, then as signedIn, who stays signed in
        // afterwards.
        String targetId = signIn(target);
        signIn(signedIn);
        // Saves target as the page being viewed; Follow.insert takes only a context, so this must
        // come first.
        DialogPage.vSaveData(context(), targetId, target, "", "", "");
        Follow.insert(context());
    }

    static int total(JSONObject answer) throws Exception {
        // The server sends total as a string; a non-numeric value throws.
        return Integer.parseInt(answer.getString("total"));
    }

    // ---- job 35: browse people

    @Test
    public void browsePeopleBySuggestMaleAndNearby() throws Exception {
        // signUp("1") is male and "2" female, as the gender checks below expect.
        String man = signUp("1"), woman = signUp("2"), me = signUp("1");
        signIn(me);
        ActivityMain main = openMain();
        main.findViewById(R.id.layoutTwo).performClick();
        View people = page(main, FragmentHomePeople.class);
        waitUntil("suggested people", () -> accounts(list(people)).contains(woman));
        assertTrue(accounts(list(people)).contains(man));
        // The signed-in account must never appear among suggestions.
        assertFalse("the signed-in user is left out", accounts(list(people)).contains(me));
        // The people tab opens on the Suggest filter.
        assertEquals(main.getString(R.string.textviewFilterSuggest), ((TextView) people.findViewById(R.id.tvTitle)).getText().toString());

        // An account created after the first load only shows after a pull.
        String newcomer = signUp("2"); // a pull reloads the list
        ((PullToRefreshListView) people.findViewById(R.id.lvData)).setRefreshing();
        waitUntil("newcomer after the pull", () -> accounts(list(people)).contains(newcomer));

        // Filter row 2 is Male; every row shown must have gender 1.
        filter(main, people, 2); // Male
        waitUntil("male people", () -> !accounts(list(people)).contains(woman) && accounts(list(people)).contains(man));
        for (UserItem u : rows(list(people), UserItem.class)) assertEquals(1, u.userGender);
        String newMan = signUp("1"); // a pull reloads the tab that is showing
        ((PullToRefreshListView) people.findViewById(R.id.lvData)).setRefreshing();
        waitUntil("new man after the pull", () -> accounts(list(people)).contains(newMan));

        // The next people request is held, so the Female answer comes late.
        Held slowWomen = holdNext(API.userGet, false);
        filter(main, people, 3); // Female, answered late
        slowWomen.arrived();
        // The user switches back to Male before the Female answer arrives.
        filter(main, people, 2); // Male
        // The loading indicator disappearing marks the Male load as finished.
        waitUntil("male people again", () -> main.findViewById(R.id.ibLoading).getVisibility() == View.GONE);
        // Lets the stale Female answer arrive only after Male is shown.
        slowWomen.release();
        idle();
        // The late answer must not replace the tab chosen last.
        for (UserItem u : rows(list(people), UserItem.class)) assertEquals("the tab chosen last is shown", 1, u.userGender);

        // Filter row 1 is Nearby.
        filter(main, people, 1); // Nearby
        waitUntil("nearby people", () -> accounts(list(people)).contains(woman));
        UserItem near = rows(list(people), UserItem.class).get(0);
        TextView distance = rowView(list(people), near).findViewById(R.id.tvUserDistance);
        assertEquals(View.VISIBLE, distance.getVisibility());
        // Nearby rows show a visible distance ending in metres.
        assertTrue(distance.getText().toString(), distance.getText().toString().endsWith("m"));

        // a row opens that user's page
        rowView(list(people), near).findViewById(R.id.layoutUserItem).performClick();
        idle();
        DialogFragment userPage = dialog(main, ConfigDialog.dialogPage);
        assertNotNull(userPage);
        // The opened page's header shows the tapped row's userName.
        assertEquals(near.userName, ((TextView) userPage.getView().findViewById(R.id.tvHeaderTitle)).getText().toString());
    }

    @Test
    public void peoplePagingAppendsPagesAndStopsAtTheEnd() throws Exception {
        // Eleven more accounts make sure the suggestions run past one page of 10.
        for (int i = 0; i < 11; i++) signUp("2");
        String me = signUp("1");
        String myId = signIn(me);
        ActivityMain main = openMain();
        main.findViewById(R.id.layoutTwo).performClick();
        ListView lv = list(page(main, FragmentHomePeople.class));
        waitUntil("first page", () -> rows(lv, UserItem.class).size() == 10);
        // Two footers while more pages remain: the pull library's own and the load-more footer.
        assertEquals("load-more footer (after the pull footer)", 2, lv.getFooterViewsCount());
        // The server's total for page 1 of suggestions is the count the list must reach.
        int all = total(User.get(context(), "suggest", "", 1));
        // Each pass scrolls to the end and waits for the list to grow; shown is reread from the
        // rows after every page.
        for (int shown = 10; shown < all; shown = rows(lv, UserItem.class).size()) {
            // Copied into a final local so the lambda can use it.
            final int before = shown;
            lv.setSelection(lv.getAdapter().getCount() - 1);
            waitUntil("next page", () -> rows(lv, UserItem.class).size() > before);
        }
        lv.setSelection(lv.getAdapter().getCount() - 1);
        // Past the last page the load-more footer is removed, leaving one.
        waitUntil("end of the list", () -> lv.getFooterViewsCount() == 1);
        lv.setSelection(lv.getAdapter().getCount() - 1);
        // One more scroll and half a second of idling check that no further page is asked for.
        idleFor(500);
        List<UserItem> shown = rows(lv, UserItem.class);
        assertEquals(all, shown.size());
        HashSet<String> ids = new HashSet<>();
        // Each user appears once across all pages, and me never appears.
        for (UserItem u : shown) assertTrue("listed once", ids.add(u.userId));
        assertFalse(ids.contains(myId));
    }

    // ---- job 36: search people

    @Test
    public void searchPeopleByKeyword() throws Exception {
        String wanted = signUp("2");
        signIn(signUp("1"));
        ActivityMain main = openMain();
        main.findViewById(R.id.layoutTwo).performClick();
        View people = page(main, FragmentHomePeople.class);
        waitUntil("suggested people", () -> accounts(list(people)).contains(wanted));
        // Filter row 4 is Search, which shows the search bar.
        filter(main, people, 4); // Search
        EditText keyword = people.findViewById(R.id.etSearch);
        assertEquals(View.VISIBLE, people.findViewById(R.id.rlSearch).getVisibility());
        // Before any query the list is empty.
        waitUntil("empty search", () -> people.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);

        people.findViewById(R.id.ibSearch).performClick();
        // Searching with an empty field shakes it.
        assertTrue("an empty query shakes the field", shaken(keyword));

        // Drops the first character and uppercases the rest, so a partial, case-insensitive match
        // must still find the account; for an account "abc" the query is "BC".
        type(keyword, wanted.substring(1).toUpperCase());
        people.findViewById(R.id.ibSearch).performClick();
        waitUntil("search result", () -> accounts(list(people)).size() == 1);
        assertEquals(wanted, accounts(list(people)).get(0));
        assertEquals(View.GONE, people.findViewById(R.id.tvEmpty).getVisibility());

        // A prefix that matches no account leaves the empty view showing.
        type(keyword, "nobody" + wanted);
        people.findViewById(R.id.ibSearch).performClick();
        waitUntil("no match", () -> people.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertTrue(accounts(list(people)).isEmpty());
    }

    // ---- job 35 check: connection lost, reload

    @Test
    public void lostConnectionOffersReloadWhichNeedsTheNetwork() throws Exception {
        String other = signUp("2");
        signIn(signUp("1"));
        // Cut before the screen opens, so the first people load fails.
        serverReachable(false);
        ActivityMain main = openMain();
        main.findViewById(R.id.layoutTwo).performClick();
        View people = page(main, FragmentHomePeople.class);
        View reload = people.findViewById(R.id.btReload);
        // A failed load shows the reload button and no rows.
        waitUntil("reload button", () -> reload.getVisibility() == View.VISIBLE);
        assertTrue(accounts(list(people)).isEmpty());

        // With the device offline, reload only shows a toast and the button stays.
        networkUp(false);
        reload.performClick();
        idle();
        assertEquals("No Internet connection", lastToast());
        assertEquals(View.VISIBLE, reload.getVisibility());

        // Both the network and the server must be back for reload to work.
        networkUp(true);
        serverReachable(true);
        reload.performClick();
        waitUntil("people after reload", () -> accounts(list(people)).contains(other));
        assertEquals(View.GONE, reload.getVisibility());
    }

    // ---- job 37: apps and games

    @Test
    public void browseAppsLeavesOutInstalledOnesAndOpensOne() throws Exception {
        // A package installed on the shadow device should be left out of the app list.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.skycast";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(context().getPackageManager()).installPackage(installed);
        signIn(signUp("1"));
        ActivityMain main = openMain();
        main.findViewById(R.id.layoutThree).performClick();
        View apps = page(main, FragmentHomeApp.class);
        ListView lv = ((PullToRefreshListView) apps.findViewById(R.id.lvApp)).getRefreshableView();
        waitUntil("apps", () -> !rows(lv, AppItem.class).isEmpty());
        List<String> names = new ArrayList<>();
        for (AppItem a : rows(lv, AppItem.class)) names.add(a.appName);
        // Exactly these two apps, in this order, remain.
        assertEquals("[Tiny Frame, Pocket Notes]", names.toString());

        AppItem frame = rows(lv, AppItem.class).get(0);
        // The view count before opening, to compare after.
        int views = Integer.parseInt(frame.appCountView);
        rowView(lv, frame).findViewById(R.id.layoutAppItem).performClick();
        // Opening an app starts a market intent for its package.
        assertEquals("market://details?id=com.example.tinyframe", shadowOf(main).getNextStartedActivity().getDataString());
        // Polls the server until this app's view count has risen by one.
        waitUntil("view counted", () -> {
            JSONArray listed = App.get(context(), "app", 1).getJSONArray("apps");
            for (int i = 0; i < listed.length(); i++)
                if (listed.getJSONObject(i).getString("appId").equals(frame.appId))
                    return Integer.parseInt(listed.getJSONObject(i).getString("appCountView")) == views + 1;
            return false;
        });

        // Filter row 1 is Games: three rows, led by Star Runner.
        filter(main, apps, 1); // Games
        waitUntil("games", () -> rows(lv, AppItem.class).size() == 3 && rows(lv, AppItem.class).get(0).appName.equals("Star Runner"));
    }

    // ---- job 38: my following and followers

    @Test
    public void myFollowingAndFollowers() throws Exception {
        String me = signUp("1"), followed = signUp("2"), follower = signUp("1");
        // follows leaves the last follower signed in, so me signs in again below.
        follows(me, followed);
        follows(follower, me);
        signIn(me);
        ActivityMain main = openMain();
        main.findViewById(R.id.ibMy).performClick();
        idle();
        ListView menu = list(page(main, FragmentMyList.class));
        // Position 3 of the My menu opens My friend, which starts on the following list.
        menu.performItemClick(null, 3, 3); // My friend
        View friends = page(main, FragmentMyFriend.class);
        waitUntil("following", () -> accounts(list(friends)).equals(Collections.singletonList(followed)));

        // Filter row 1 is Followers, and the header title changes with it.
        filter(main, friends, 1); // Followers
        waitUntil("followers", () -> accounts(list(friends)).equals(Collections.singletonList(follower)));
        assertEquals(main.getString(R.string.textviewFilterFriendFollowers), ((TextView) friends.findViewById(R.id.tvTitle)).getText().toString());

        // Ten more followed accounts give 11 following; follows leaves me signed in.
        for (int i = 0; i < 10; i++) follows(me, signUp("2"));
        // Choosing row 0 again reloads Following with the new accounts.
        filter(main, friends, 0); // Following: 11 now
        waitUntil("first page", () -> accounts(list(friends)).size() == 10);
        // The next userGet request fails, so page 2 must be retried.
        failNext(API.userGet);
        list(friends).setSelection(list(friends).getAdapter().getCount() - 1);
        waitUntil("both pages after the retry", () -> accounts(list(friends)).size() == 11);
    }

    // ---- jobs 46, 47: notes

    @Test
    public void readMyNotesWithTipsTheFirstTimeOnly() throws Exception {
        signIn(signUp("1"));
        // The note is inserted before the screen opens, so the first load finds it.
        Note.insert(context(), "first note :)");
        ActivityMain main = openMain();
        main.findViewById(R.id.ibMy).performClick();
        idle();
        // Position 4 of the My menu opens My note.
        list(page(main, FragmentMyList.class)).performItemClick(null, 4, 4); // My note
        View notes = page(main, FragmentMyNote.class);
        waitUntil("notes", () -> rows(list(notes), NoteItem.class).size() == 1);
        assertEquals("first note :)", rows(list(notes), NoteItem.class).get(0).noteText);
        // The tips dialog is shown the first time the notes page opens.
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        assertEquals(main.getString(R.string.dialogMessageNoteTips), shadowOf(tips).getMessage().toString());
        tips.dismiss();
        // Closing here lets the next openMain show whether the tips return.
        closeMain();

        // The new screen opens straight on the notes page.
        ActivityMain again = openMain(); // opens on the notes page it was left on
        View notesAgain = page(again, FragmentMyNote.class);
        waitUntil("notes again", () -> rows(list(notesAgain), NoteItem.class).size() == 1);
        // The latest alert dialog is still the first tips dialog, so no new one was shown.
        assertSame("no tips the second time", tips, ShadowAlertDialog.getLatestAlertDialog());

        // Ten more notes give 11, one past the first page.
        for (int i = 0; i < 10; i++) Note.insert(context(), "note " + i);
        ListView lv = list(notesAgain);
        ((PullToRefreshListView) notesAgain.findViewById(R.id.lvData)).setRefreshing();
        waitUntil("first page", () -> rows(lv, NoteItem.class).size() == 10);
        // The next noteGet request fails, so page 2 must be retried.
        failNext(API.noteGet);
        lv.setSelection(lv.getAdapter().getCount() - 1);
        waitUntil("both pages after the retry", () -> rows(lv, NoteItem.class).size() == 11);
    }

    @Test
    public void writeANote() throws Exception {
        signIn(signUp("2"));
        ActivityMain main = openMain();
        main.findViewById(R.id.ibMy).performClick();
        idle();
        list(page(main, FragmentMyList.class)).performItemClick(null, 4, 4);
        View notes = page(main, FragmentMyNote.class);
        // A fresh account has no notes.
        waitUntil("no notes yet", () -> notes.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);

        // On the notes page btFilter opens the note writer.
        notes.findViewById(R.id.btFilter).performClick();
        idle();
        DialogFragment writer = dialog(main, ConfigDialog.dialogNoteWrite);
        EditText text = writer.getDialog().findViewById(R.id.etText);
        writer.getDialog().findViewById(R.id.btSubmit).performClick();
        assertTrue("an empty note shakes the field", shaken(text));
        // An empty note shakes the field and keeps the writer open.
        assertTrue(writer.getDialog().isShowing());

        type(text, "buy milk");
        writer.getDialog().findViewById(R.id.btSubmit).performClick();
        // The new note shows up in the list once saved.
        waitUntil("note listed", () -> rows(list(notes), NoteItem.class).size() == 1);
        assertFalse(writer.getDialog() != null && writer.getDialog().isShowing());
        assertEquals("buy milk", rows(list(notes), NoteItem.class).get(0).noteText);
        // The server holds exactly one note for this account.
        assertEquals(1, total(Note.get(context(), 1)));
    }
}
