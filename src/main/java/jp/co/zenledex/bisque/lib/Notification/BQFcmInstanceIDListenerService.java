package jp.co.zenledex.bisque.lib.Notification;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class BQFcmInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if InstanceID token is updated. Note that this is called when the InstanceID token
     * is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Gets updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // Runs on every token change, including the first generation, so the helper always gets
        // the latest token from FirebaseInstanceId.
        BQNotificationManagerHelper.getInstance().receiveRegisterForRemoteNotification(refreshedToken);
    }
}
