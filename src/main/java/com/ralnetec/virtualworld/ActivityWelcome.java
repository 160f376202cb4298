/*
 * Runs the sign-in screen and decides at start-up whether it is needed at all. It asks GCM for a
 * push registration, then goes straight to ActivityMain when a saved login already has a stored
 * GCM id. Otherwise it builds the form and starts location updates. If a saved login exists, it
 * signs in again with the stored account and password behind a spinner. vSignIn calls the server
 * on a worker thread and handles the reply on the UI thread, saving the user or logging out. State
 * shared through statics (the current instance, the form fields and the last coordinates) lets the
 * static sign-in path and other classes reach this screen. That state is only usable after
 * onCreate, and after vInitUI for the fields.
 */
package com.ralnetec.virtualworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogSignUp;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.GCMSettings;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.RalneTecSDK;
import com.hoangcaodevsdk.ads.RalneTecAds;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.IntentController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.AppUtils;
import com.hoangcaodevsdk.utils.LocationUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityWelcome extends FragmentActivity implements LocationListener, View.OnClickListener {

    private RelativeLayout layoutJoin, layoutLoading;
    /**
     * Static so the static helpers can reach them; they stay unset when onCreate jumps straight to
     * ActivityMain, because vInitUI never runs then.
     */
    static EditText etSignInAccount, etSignInPassword;
    private Button btSignIn, btSignUp;
    private ImageView ivLoading;
    private TextView tvBottom;
    private InterstitialAd inAds;
    /**
     * The most recently created instance: vSignIn shows dialogs through it, posts back to its UI
     * thread and casts it back to ActivityWelcome to reset the layout.
     */
    static Activity mActivity;
    /**
     * Last fix from onLocationChanged; these stay 0.0 until a fix arrives and are sent as text,
     * for example "0.0".
     */
    public static double doubleLat, doubleLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because every later step, including vSignIn, goes through mActivity.
        mActivity = this;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // These checks run before register so an unsupported device or an incomplete manifest
        // fails here rather than later.
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        // Registration completes asynchronously: GCMIntentService.onRegistered stores the id that
        // vSignIn later sends through GCMSettings.getGCMId.
        GCMRegistrar.register(mActivity, GCMIntentService.SENDER_ID);

        // The form is skipped only when both a saved login and a saved user GCM id exist. A saved
        // login without that id signs in again, and the reply stores userGCMId.
        if (UserSigned.isUserLogged(mActivity) && !TextUtils.isStringNull(UserSigned.getUserGCMId(mActivity))) {
            startActivity(new Intent(mActivity, ActivityMain.class));
            // Finishing removes this screen from the back stack, so Back from the main screen does
            // not return here.
            finish();
        } else {
            vInitUI();

            vInitLocation();

            // Automatic sign-in with the stored credentials; vInitUI has already swapped the form
            // for the spinner in this case.
            if (UserSigned.isUserLogged(mActivity)) {
                vSignIn(
                        UserSigned.getUserAccount(mActivity),
                        UserSigned.getUserPassword(mActivity));
            }
        }

        // An unloaded placeholder so the Back key always has an object to pass; vInitAdmob
        // replaces it with a loading one once the banner arrives.
        inAds = new InterstitialAd(mActivity);

    }

    private void vInitUI() {
        setContentView(R.layout.activity_welcome);

        layoutJoin = (RelativeLayout) findViewById(R.id.layoutJoin);
        layoutLoading = (RelativeLayout) findViewById(R.id.layoutLoadding);
        etSignInAccount = (EditText) findViewById(R.id.etSignInAccount);
        etSignInPassword = (EditText) findViewById(R.id.etSignInPassword);
        btSignIn = (Button) findViewById(R.id.btSignIn);
        btSignUp = (Button) findViewById(R.id.btSignUp);
        ivLoading = (ImageView) findViewById(R.id.ivLoading);
        tvBottom = (TextView) findViewById(R.id.tvBottom);

        // Prefills the account from the last saved user so only the password needs typing.
        if (!TextUtils.isStringNull(UserSigned.getUserAccount(mActivity))) {
            etSignInAccount.setText(UserSigned.getUserAccount(mActivity));
        }

        tvBottom.setText("Version " + AppUtils.getAppVersionName(mActivity) + " - " + "Code by sampledev");

        btSignUp.setOnClickListener(this);
        btSignIn.setOnClickListener(this);
        findViewById(R.id.tvLostPassword).setOnClickListener(this);

        // The spinner covers the form while the automatic sign-in runs; the UI callback in vSignIn
        // reverses this if the screen is still open.
        if (UserSigned.isUserLogged(mActivity)) {
            layoutJoin.setVisibility(View.GONE);
            layoutLoading.setVisibility(View.VISIBLE);

            ivLoading.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
        }


    }

    /**
     * Writes into the static fields, so it needs an instance on which vInitUI has already run.
     */
    public static void vAppendAccountPassword(String account, String password) {
        etSignInAccount.setText(account);
        etSignInPassword.setText(password);
    }

    /**
     * Reads the sign-in form's current text, despite the SignUp in the name.
     */
    public static String getAccountSignUp() {
        return etSignInAccount.getText().toString();
    }

    public static String getPasswordSignUp() {
        return etSignInPassword.getText().toString();
    }

    /**
     * Shows a loading dialog, does the blocking server call on a new thread, then returns to the
     * UI thread for every outcome. The coordinates sent are whatever the statics hold at that
     * moment.
     */
    public static void vSignIn(final String account, final String password) {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageLoggingIn), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking network call; a null result is handled below as a failed connection.
                final JSONObject jsonObject = User.signIn(
                        account,
                        password,
                        Double.toString(doubleLat),
                        Double.toString(doubleLon),
                        GCMSettings.getGCMId(mActivity));

                // All dialog, toast, animation and view changes must run on the main thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first so no branch below leaves the loading dialog open.
                        DialogController.vDialogLoadingDismiss();

                        if (jsonObject != null) {

                            try {
                                if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {

                                    // All arguments are read before vSaveUserInfo runs, so a
                                    // missing key throws JSONException before anything is saved.
                                    // The password saved is the one typed in, not one from the
                                    // reply.
                                    JSONObject jsonUser = jsonObject.getJSONObject(KEY.user);

                                    //Save user info
                                    UserSigned.vSaveUserInfo(
                                            mActivity,
                                            jsonUser.getString(KEY.userId),
                                            jsonUser.getString(KEY.userAccount),
                                            password,
                                            jsonUser.getString(KEY.userName),
                                            jsonUser.getString(KEY.userCover),
                                            jsonUser.getString(KEY.userAvatar),
                                            jsonUser.getString(KEY.userGCMId),
                                            jsonUser.getString(KEY.userEmail),
                                            jsonUser.getString(KEY.userGender),
                                            jsonUser.getString(KEY.userBirthdayDate),
                                            jsonUser.getString(KEY.userBirthdayMonth),
                                            jsonUser.getString(KEY.userBirthdayYear),
                                            jsonUser.getString(KEY.userLanguage),
                                            jsonUser.getString(KEY.userAddress));
                                    // Stores the same coordinates that were sent with this
                                    // sign-in.
                                    UserSigned.vSaveUserLatLon(mActivity, Double.toString(doubleLat), Double.toString(doubleLon));

                                    mActivity.startActivity(new Intent(mActivity, ActivityMain.class));
                                    // Finishing makes isFinishing true, so the layout reset after
                                    // the branches is skipped on success.
                                    mActivity.finish();

                                } else if (Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultFailed) {
                                    // Wrong password: the password field shakes and the saved
                                    // login is dropped.
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastWrongPassword));
                                    etSignInPassword.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));

                                    UserSigned.vLogout(mActivity);

                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-1")) {
                                    //-1 account not found
                                    ToastController.vToastShort(mActivity, mActivity.getString(R.string.toastAccountNotFound));
                                    etSignInAccount.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));

                                    UserSigned.vLogout(mActivity);

                                } else if (jsonObject.getString(KEY.tagQueryResult).equals("-2")) {
                                    // Code -2 shows the text of the reply's "message" field rather
                                    // than a fixed string.
                                    ToastController.vToastShort(mActivity, jsonObject.getString("message"));

                                    UserSigned.vLogout(mActivity);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed reply gets a general error toast, and the form is
                                // still restored below.
                                ToastController.vToastErrorGeneral(mActivity);
                            }

                        } else {
                            //null
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }

                        // A sign-in at start that fails gives the join form back in place of the spinner
                        if (!mActivity.isFinishing()) {
                            ((ActivityWelcome) mActivity).ivLoading.clearAnimation();
                            ((ActivityWelcome) mActivity).layoutLoading.setVisibility(View.GONE);
                            ((ActivityWelcome) mActivity).layoutJoin.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Does nothing when location services are off, so the coordinates keep their previous values,
     * 0.0 at first.
     */
    private void vInitLocation() {
        if (LocationUtils.isEnableLocationService(mActivity)) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();

            // Empty criteria and true take the best enabled provider with no accuracy or power
            // preference.
            String bestProvider = locationManager.getBestProvider(criteria, true);
            // Updates arrive at most about every 23.5 seconds (23456 ms) and only after moving 12
            // metres.
            locationManager.requestLocationUpdates(bestProvider, 23456, 12, this);
            // Seeds the coordinates at once from the last known fix, so an immediate automatic
            // sign-in does not wait for the first update.
            Location location = locationManager.getLastKnownLocation(bestProvider);
            if (location != null) {
                onLocationChanged(location);
            } else {
                Log.e("ActivityWelcome", "Cannot get location");
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Written on every update and read by vSignIn; updates stop when onDestroy calls
        // removeUpdates.
        doubleLat = location.getLatitude();
        doubleLon = location.getLongitude();
    }

    /**
     * Provider and status changes are ignored; only new fixes matter.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSignUp) {
            // Looks up the dialog by its tag so a repeated tap does not stack a second sign-up
            // dialog.
            if (!ConfigDialog.isDialogFragmentShowing(getSupportFragmentManager(), ConfigDialog.dialogSignUp)) {
                // Starts an interstitial before the sign-up dialog opens.
                RalneTecAds.vInitAdmobInterstitial(mActivity);

                new DialogSignUp().show(getSupportFragmentManager(), ConfigDialog.dialogSignUp);
            }

        } else if (v.getId() == R.id.btSignIn) {
            if (NetworkUtils.isInternetConnected(mActivity)) {
                // Both fields must be non-empty before a request is sent.
                if (etSignInAccount.length() > 0 & etSignInPassword.length() > 0) {
                    vSignIn(etSignInAccount.getText().toString(), etSignInPassword.getText().toString());

                } else {
                    // Only the empty fields shake; both share one loaded animation.
                    Animation shakeAnim = AnimationUtils.loadAnimation(mActivity, R.anim.shake);

                    if (etSignInAccount.length() == 0) {
                        etSignInAccount.startAnimation(shakeAnim);
                    }
                    if (etSignInPassword.length() == 0) {
                        etSignInPassword.startAnimation(shakeAnim);
                    }
                }

            } else {
                ToastController.vToastNoInternet(mActivity);
            }
        } else if (v.getId() == R.id.tvLostPassword) {
            AnimationController.vAnimationClick(v);
            // Opens the lost-password page outside the app.
            IntentController.vOpenUrl(mActivity, "http://app.example/index.php?view=lostpass");
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the ad helper with the current interstitial instead of
        // closing the screen; other keys return false so their default handling runs.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                RalneTecAds.vAdsMoreSoftwareWhenExit(mActivity, inAds);
                return true;
        }
        return false;
    }

    /////////////////////////////////////////////////////////////////////////////////////Config Ads
    private AdView adView;

    /**
     * Called on every onResume, so the banner is looked up and requested again each time the
     * screen comes back.
     */
    private void vInitAdmob() {
        adView = (AdView) findViewById(R.id.adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner stays hidden until an ad has loaded. Loading it also refreshes the
                // screen and starts a fresh interstitial.
                adView.setVisibility(View.VISIBLE);

                RalneTecSDK.vRefreshScreenFull(mActivity);
                inAds = new InterstitialAd(mActivity);
                inAds.setAdUnitId(mActivity.getString(R.string.adsIdInterstitial));
                inAds.loadAd(new AdRequest.Builder().build());
            }
        });

        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onResume() {
        // The banner is created here rather than in onCreate, so it is requested again on every
        // return to the screen.
        vInitAdmob();
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
    /////////////////////////////////////////////////////////////////////////////////////Config Ads
}
