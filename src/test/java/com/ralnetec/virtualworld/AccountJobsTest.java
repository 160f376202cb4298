/*
 * Drives the welcome screen under Robolectric against the backend that JobTestBase starts,
 * covering sign-in, resuming a saved session, sign-up with gallery photos, the lost-password link
 * and Back. Each test creates its accounts through the base class's signUp, types into the real
 * EditText views and clicks the real buttons. It then checks toasts, shake animations, started
 * intents and the values UserSigned stored. Requests run on the app's worker threads, so every
 * asynchronous outcome is awaited with waitUntil, which idles the main looper between polls.
 * writePhoto and pickPhoto are package-visible so MainScreenJobsTest reuses them for its own photo
 * pickers.
 */
package com.ralnetec.virtualworld;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.servers.API;
import com.ralnetec.virtualworld.settings.GCMSettings;
import com.ralnetec.virtualworld.settings.UserSigned;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4 and 16 (Back) of the welcome screen. */
public class AccountJobsTest extends JobTestBase {

    /**
     * The found view is cast, so id must name an EditText under parent; an id that is not there
     * gives null and setText then throws a NullPointerException.
     */
    private static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    /**
     * The click only starts the request, so callers must wait or idle afterwards before they check
     * any outcome.
     */
    private static void signInWith(ActivityWelcome welcome, String account, String password) {
        type(welcome.getWindow().getDecorView(), R.id.etSignInAccount, account);
        type(welcome.getWindow().getDecorView(), R.id.etSignInPassword, password);
        welcome.findViewById(R.id.btSignIn).performClick();
    }

    /**
     * Success shows first as the screen finishing, and only then is the next started activity
     * read. Reading it before the wait could find no intent and throw instead of failing clearly.
     */
    private static void assertMainOpened(Activity from) throws Exception {
        waitUntil("main screen", from::isFinishing);
        assertEquals(ActivityMain.class.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A field refused by validation is recognised by the animation left on it; a view that was
     * never animated has null and gives false.
     */
    private static boolean shook(Activity a, int id) {
        return a.findViewById(id).getAnimation() != null;
    }

    /** A small photo on the card, as the gallery would hand it over. */
    static File writePhoto(String name) throws Exception {
        // The file goes to the root of external storage, so a repeated name such as cover.jpg
        // overwrites the earlier file.
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A blank 40 by 30 ARGB bitmap, compressed as JPEG at quality 90, is enough for the
            // decoder and the crop helpers to produce a real picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** The screen under the caller opened SelectPhotoActivity; the gallery answers its picker, then the screen comes back. */
    static void pickPhoto(ActivityController<? extends Activity> under, File photo) throws Exception {
        // The caller must already have clicked a photo view; if nothing was started, the next
        // started activity is null and the class-name read throws.
        Intent toSelect = shadowOf(under.get()).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), toSelect.getComponent().getClassName());
        // Pausing and stopping the caller puts it where a device leaves it while another activity
        // is in front; restart and resume below bring it back.
        under.pause().stop();
        Activity select = Robolectric.buildActivity(SelectPhotoActivity.class, toSelect).setup().get();
        // SelectPhotoActivity asks for the gallery with a result request, and the test answers
        // that request with RESULT_OK and a file Uri, as the gallery would.
        Intent pick = shadowOf(select).getNextStartedActivityForResult().intent;
        shadowOf(select).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The photo is processed off the main thread, so the picker finishing is the signal that
        // processing is done.
        waitUntil("photo processed", select::isFinishing);
        under.restart().resume();
        // Runs what the resumed screen posted, so the form shows the picked photo before the
        // caller goes on.
        idle();
    }

    /** Job 1: account and password typed, sign in pressed: the session is stored and the main screen opens. */
    @Test
    public void signIn() throws Exception {
        // signUp always uses the password "secret1", which is why the sign-in below types it.
        String account = signUp("1");
        ActivityWelcome welcome = start(ActivityWelcome.class);
        signInWith(welcome, account, "secret1");
        assertMainOpened(welcome);
        assertTrue(UserSigned.isUserLogged(welcome));
        assertEquals(account, UserSigned.getUserAccount(welcome));
        assertEquals("Name " + account, UserSigned.getUserName(welcome));
        // A zero result of the mask means the manifest turns backup off for this app.
        assertEquals("no backup reads the stored password back", 0, welcome.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
    }

    /** Job 1 rules: an empty field shakes and sends nothing; a wrong password; an unknown account. */
    @Test
    public void signInRefusals() throws Exception {
        String account = signUp("2");
        ActivityWelcome welcome = start(ActivityWelcome.class);

        // Only the empty password field is expected to shake; the filled account field must stay
        // still.
        signInWith(welcome, account, "");
        assertTrue(shook(welcome, R.id.etSignInPassword));
        assertFalse(shook(welcome, R.id.etSignInAccount));
        // After idling, the absence of any dialog and of any toast shows that no request was sent.
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(lastToast());

        signInWith(welcome, account, "wrong12");
        waitUntil("wrong password toast", () -> "Wrong password".equals(lastToast()));
        assertFalse(UserSigned.isUserLogged(welcome));

        // newName gives a random account that was never signed up, so the server reports it as
        // unknown.
        signInWith(welcome, newName(), "secret1");
        waitUntil("account not found toast", () -> "Account not found".equals(lastToast()));
        assertFalse(welcome.isFinishing());
    }

    /** Job 2: a saved session resumes at launch: the push registration reaches the app, a session without
     * a push id signs in again behind the spinner, one with it goes straight to the main screen. */
    @Test
    public void resumeSavedSession() throws Exception {
        String account = signUp("1");
        ActivityWelcome first = start(ActivityWelcome.class);
        // The welcome screen starts the push registration service at launch; the intent is kept so
        // the service can be run by hand below.
        Intent registration = shadowOf(first.getApplication()).getNextStartedService();
        signInWith(first, account, "secret1");
        assertMainOpened(first);
        // The push service has not run yet, so the session is stored with an empty push id.
        assertEquals("", UserSigned.getUserGCMId(first));

        // Running the service with the captured intent stores a push id, which the next launch
        // picks up.
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
        waitUntil("push id saved", () -> GCMSettings.getGCMId(context()).length() > 0);

        // The saved session has no push id yet, so this launch signs in again: the loading layout
        // shows and the join form is hidden until the main screen opens.
        ActivityWelcome second = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        assertEquals(View.VISIBLE, second.findViewById(R.id.layoutLoadding).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.layoutJoin).getVisibility());
        assertMainOpened(second);
        assertEquals(GCMSettings.getGCMId(context()), UserSigned.getUserGCMId(second));

        // Only create is called: with the push id already stored, the screen finishes and starts
        // the main screen during onCreate alone.
        ActivityWelcome third = Robolectric.buildActivity(ActivityWelcome.class).create().get();
        assertTrue(third.isFinishing());
        assertEquals(ActivityMain.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());

        // Overwrites the stored session with a password the server does not know, so the automatic
        // sign-in at launch is refused and the join form returns.
        UserSigned.vSaveUserInfo(context(), "1", account, "changed1", "", "", "", "", "", "1", "1", "1", "1990", "EN", "");
        ActivityWelcome refused = Robolectric.buildActivity(ActivityWelcome.class).setup().get();
        waitUntil("wrong password toast", () -> "Wrong password".equals(lastToast()));
        assertEquals("the join form is back", View.VISIBLE, refused.findViewById(R.id.layoutJoin).getVisibility());
        assertEquals(View.GONE, refused.findViewById(R.id.layoutLoadding).getVisibility());
        assertFalse(UserSigned.isUserLogged(refused));
    }

    private static DialogFragment signUpDialog(ActivityWelcome welcome) {
        // Idling first lets a pending fragment transaction commit; the lookup returns null once
        // the dialog is dismissed, which 258 and 305 rely on.
        idle();
        return (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag(ConfigDialog.dialogSignUp);
    }

    /** Job 3: sign-up with a cover and an avatar picked from the gallery; the new account is signed in. */
    @Test
    public void signUpWithPhotos() throws Exception {
        String account = newName();
        // The controller is kept because pickPhoto must pause, stop and restart this screen around
        // the picker.
        ActivityController<ActivityWelcome> controller = Robolectric.buildActivity(ActivityWelcome.class).setup();
        ActivityWelcome welcome = controller.get();
        type(welcome.getWindow().getDecorView(), R.id.etSignInAccount, account);
        type(welcome.getWindow().getDecorView(), R.id.etSignInPassword, "secret9");
        // Sign up carries the typed account into the form, as the assertion below checks.
        welcome.findViewById(R.id.btSignUp).performClick();
        View form = signUpDialog(welcome).getDialog().getWindow().getDecorView();
        assertEquals(account, ((EditText) form.findViewById(R.id.etAccount)).getText().toString());
        // Clicking a photo view opens SelectPhotoActivity, which pickPhoto expects as the next
        // started activity.
        form.findViewById(R.id.ivProfileCover).performClick();
        pickPhoto(controller, writePhoto("cover.jpg"));
        form.findViewById(R.id.ivProfileAvatar).performClick();
        pickPhoto(controller, writePhoto("avatar.jpg"));

        type(form, R.id.etRePassword, "secret9");
        type(form, R.id.etName, "New Person");
        type(form, R.id.etEmail, "new@mail.test");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertMainOpened(welcome);
        assertNull(signUpDialog(welcome));
        assertEquals("New Person", UserSigned.getUserName(welcome));
        // The server's stored paths show that both pictures were uploaded, not only chosen.
        assertTrue(UserSigned.getUserCover(welcome).contains("/upload/user_cover/"));
        assertTrue(UserSigned.getUserAvatar(welcome).contains("/upload/user_avatar/"));
    }

    /** Job 3 rules: mismatched passwords shake the retype and send nothing; no avatar is refused while the
     * card is usable, a picked file that is no picture gives none; without a card an account already taken
     * is refused by the server. */
    @Test
    public void signUpRefusals() throws Exception {
        String taken = signUp("1");
        ActivityController<ActivityWelcome> controller = Robolectric.buildActivity(ActivityWelcome.class).setup();
        ActivityWelcome welcome = controller.get();
        type(welcome.getWindow().getDecorView(), R.id.etSignInAccount, taken);
        type(welcome.getWindow().getDecorView(), R.id.etSignInPassword, "secret1");
        welcome.findViewById(R.id.btSignUp).performClick();
        View form = signUpDialog(welcome).getDialog().getWindow().getDecorView();
        type(form, R.id.etName, "Some Name");
        type(form, R.id.etEmail, "some@mail.test");

        // A retype that differs from the typed password makes the form refuse before any request.
        type(form, R.id.etRePassword, "secret2");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertNotNull(form.findViewById(R.id.etRePassword).getAnimation());
        idle();
        assertEquals("The passwords do not match", lastToast());
        // A request would show a ProgressDialog, so its absence shows that nothing was sent.
        assertFalse("request sent", ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        // With the passwords matching, the missing avatar is the next rule to refuse.
        type(form, R.id.etRePassword, "secret1");
        form.findViewById(R.id.ibHeaderRight).performClick();
        assertNotNull(form.findViewById(R.id.ivProfileAvatar).getAnimation());
        idle();
        assertEquals("Please choose an avatar", lastToast());

        File broken = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) { out.write("not a picture".getBytes()); }
        // Robolectric normally decodes any bytes; turning this off makes the text file decode to
        // null, as on a device, and the bitmap helpers then return null.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // the decoder refuses it, as a device's does
        form.findViewById(R.id.ivProfileAvatar).performClick();
        pickPhoto(controller, broken);
        assertEquals("Something went wrong, please try again", lastToast());
        // The broken pick left no avatar, so the form refuses again.
        form.findViewById(R.id.ibHeaderRight).performClick();
        idle();
        assertEquals("Please choose an avatar", lastToast());

        // With the card unmounted, the avatar rule no longer applies, so the request goes out and
        // the server refuses the taken account.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        form.findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("taken toast", () -> ("Account " + taken + " already exists").equals(lastToast()));
        assertNotNull(signUpDialog(welcome));

        // A fresh name passes the server; failNext makes this one request find no server, and the
        // dialog stays open.
        type(form, R.id.etAccount, newName());
        failNext(API.userSignUp);
        form.findViewById(R.id.ibHeaderRight).performClick();
        waitUntil("no-server toast", () -> "Cannot connect to server, please try again".equals(lastToast()));
        assertNotNull(signUpDialog(welcome));
        assertFalse(welcome.isFinishing());
    }

    /** Job 4: the lost-password link opens its page in the browser. */
    @Test
    public void lostPassword() {
        ActivityWelcome welcome = start(ActivityWelcome.class);
        welcome.findViewById(R.id.tvLostPassword).performClick();
        // The link is handed to a browser as an ACTION_VIEW intent rather than shown inside the
        // app.
        Intent browser = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://app.example/index.php?view=lostpass", browser.getDataString());
    }

    /** Job 16 (welcome): Back leaves the app (the exit offer shows no ad with the stand-in), and the
     * screen's location updates end with it. */
    @Test
    public void backLeavesWelcome() {
        // The permission and an enabled GPS provider are both needed for the screen to register
        // itself for location updates, which 334 confirms.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ActivityWelcome> controller = Robolectric.buildActivity(ActivityWelcome.class).setup();
        ActivityWelcome welcome = controller.get();
        assertTrue(shadowOf(location).getLocationUpdateListeners().contains(welcome));
        // Both key down and key up are sent, as a real Back press delivers them.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(welcome.isFinishing());
        // The listener is checked again only after destroy, so the test shows that the updates end
        // with the screen's life.
        controller.pause().stop().destroy();
        assertFalse(shadowOf(location).getLocationUpdateListeners().contains(welcome));
    }
}
