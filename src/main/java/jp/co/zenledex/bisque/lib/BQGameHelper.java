/*
 * Manages Google Play Games sign-in and achievements for one Activity. setup must run before any
 * sign-in, because it creates the client that onResume, startSignInIntent and signOut skip while
 * it is null. onResume tries a silent sign-in; startSignInIntent shows the sign-in screen instead,
 * and its result must be forwarded to onActivityResult. Each outcome reaches the listener: success
 * builds an achievements client and failure clears it. The achievement calls check the locally
 * cached account and return quietly when there is none.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class BQGameHelper {
    private static final String TAG = "BQGameHelper";
    Activity mActivity = null;
    Context mAppContext = null;

    // GameHelperの初期化と機能呼び出しの面倒を見るHelperのListener
    BQGameHelperListener mListener = null;

    // Client
    private GoogleSignInClient mGoogleSignInClient = null;
    /**
     * Set by onConnected after a successful sign-in and cleared by onDisconnected; the achievement
     * methods build their own client instead of reading this one.
     */
    private AchievementsClient mAchievementsClient = null;

    // Activity result code
    private static final int RC_UNUSED = 5001;
    /**
     * onActivityResult handles only this code, so the hosting Activity must forward its results
     * for the sign-in screen to work.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;

    public BQGameHelper(Activity activity) {
        mActivity = activity;
        mAppContext = activity.getApplicationContext();
    }

    public void setup(BQGameHelperListener listener) {
        mListener = listener;
        // Uses the default games sign-in options with no added scopes.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
    }

    public boolean isSignedIn() {
        // Checks only the last account cached on the device; no request is made.
        return GoogleSignIn.getLastSignedInAccount(mActivity) != null;
    }

    private void signInSilently() {

        if (mGoogleSignInClient == null) {
            return;
        }

        Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
        // Passing mActivity scopes the listener to that Activity, so the callback is dropped if
        // the Activity stops before the task completes.
        task.addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    GoogleSignInAccount signedInAccount = task.getResult();
                    // The achievements client is built before the listener hears of success.
                    BQGameHelper.this.onConnected(signedInAccount);
                    if (mListener != null) {
                        mListener.onSilentSignInSucceeded(signedInAccount);
                    }
                } else {
                    if (mListener != null) {
                        // On failure the listener gets onSilentSignInFailed first and then
                        // onDisconnected.
                        mListener.onSilentSignInFailed(task.getException());
                    }
                    // Player will need to sign-in explicitly using via UI.
                    BQGameHelper.this.onDisconnected();
                }
            }
        });
    }

    // Gameアプリ 起動時か復帰時に呼び出し
    public void onResume() {
        signInSilently();
    }

    public void startSignInIntent() {
        if (mGoogleSignInClient == null) {
            return;
        }

        Intent intent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(intent, RC_SIGN_IN);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // A null result skips the listener's failure callback, but onDisconnected still runs
            // below.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                // The signed in account is stored in the result.
                GoogleSignInAccount signedInAccount = result.getSignInAccount();
                onConnected(signedInAccount);
                if (mListener != null) {
                    mListener.onInteractiveSignInSucceeded(signedInAccount);
                }
            } else {
                if (result != null) {
                    if (mListener != null) {
                        mListener.onInteractiveSignInFailed(result.getStatus());
                    }
                }
                // Player will need to sign-in explicitly using via UI.
                BQGameHelper.this.onDisconnected();
            }
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        mAchievementsClient = Games.getAchievementsClient(mActivity, googleSignInAccount);
    }

    /**
     * Runs after every failed sign-in, whether silent or interactive.
     */
    private void onDisconnected() {
        mAchievementsClient = null;

        if (mListener != null) {
            mListener.onDisconnected();
        }
    }

    public void signOut() {

        if (mGoogleSignInClient == null) {
            return;
        }

        // With no cached account nothing happens, so the listener is not called either.
        if (!isSignedIn()) {
            return;
        }

        // The listener hears onDisconnected when the sign-out task completes, whether or not it
        // succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(mActivity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (mListener != null) {
                    mListener.onDisconnected();
                }
            }
        });
    }

    public void unlockAchievement(String achivementID) {
        if (!isSignedIn()) {
            return;
        }
        // Builds a new client from the cached account instead of reusing mAchievementsClient, so
        // it does not depend on onConnected having run.
        AchievementsClient achievementsClient = Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity));
        achievementsClient.unlock(achivementID);
    }

    public void showAchievements() {
        if (!isSignedIn()) {
            return;
        }
        Games.getAchievementsClient(mActivity, GoogleSignIn.getLastSignedInAccount(mActivity))
                .getAchievementsIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        // The result for RC_ACHIEVEMENT_UI reaches onActivityResult but is ignored
                        // there, since only RC_SIGN_IN is handled.
                        mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                    }
                });
    }

    /**
     * Passed to setup; null is allowed, because every call site checks mListener before using it.
     */
    public interface BQGameHelperListener {
        void onDisconnected();
        void onSilentSignInSucceeded(GoogleSignInAccount account);
        void onSilentSignInFailed(Exception exception);
        void onInteractiveSignInSucceeded(GoogleSignInAccount account);
        void onInteractiveSignInFailed(Status status);
    }
}
