/*
 * Receives broadcasts for several owners, with the type choosing both the branch and the class the
 * target is cast to. Type 0 shows or dismisses a network dialog on a WelcomeActivity as
 * connectivity comes and goes. Type 2 refreshes a ConnectivityMonitor's cached online flag. Type 3
 * hands a parsed result to a ReceiverCallback. Type 1 and every other value map the active
 * connection to a network type code and give it to a NetworkTypeReporter.
 */
package app.cherry.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import androidx.media3.common.util.Util;

import com.dorravik.cherry.ui.WelcomeActivity;
import ui.alert.ConnectivityMonitor;
import ui.dialogs.NetworkDialog;
import receivers.ReceiverCallback;
import receivers.ResultParser;
import util.NetworkTypeReporter;
import util.DisplayInfoCallback;

import java.util.Objects;

public final class NetworkReceiver extends BroadcastReceiver {
    public final int type;

    public final Object target;

    public NetworkReceiver(int type, Object target) {
        this.type = type;
        this.target = target;
    }


    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Starts at 2. The default branch keeps 2 when the connection type is 1 or the subtype is
        // 18; every other path overwrites it.
        int networkType = 2;
        NetworkTypeReporter networkTypeReporter = null;
        switch (this.type) {
            case 0:
                WelcomeActivity welcomeActivity = (WelcomeActivity) this.target;
                try {
                    // Any exception in this branch is caught and ends the call with no effect,
                    // including the one thrown when a null action reaches equals.
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        Context applicationContext = welcomeActivity.getApplicationContext();
                        welcomeActivity.getApplicationContext();
                        NetworkInfo networkInfo = ((ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                        // With no active network, or one that is not available, the loading dialog
                        // is dismissed and the NetworkDialog is shown. The dialog is created on
                        // first need and kept in pendingTask for reuse.
                        if (networkInfo == null || !networkInfo.isAvailable()) {
                            welcomeActivity.dismissLoadingDialog();
                            if (welcomeActivity.pendingTask == null) {
                                welcomeActivity.pendingTask = new NetworkDialog(welcomeActivity);
                                // These two fields are assigned only when the dialog is created. A
                                // reused dialog keeps the references taken at that time.
                                welcomeActivity.pendingTask.exitState = welcomeActivity.resumeTask;
                                welcomeActivity.pendingTask.settingState = welcomeActivity.finishTask;
                            }
                            welcomeActivity.pendingTask.show();
                            return;
                        }
                        // Once a network is available again, a dialog that is showing is dismissed
                        // but stays in pendingTask.
                        if (welcomeActivity.pendingTask != null && welcomeActivity.pendingTask.isShowing()) {
                            welcomeActivity.pendingTask.dismiss();
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            case 2:
                ConnectivityMonitor connectivityMonitor = (ConnectivityMonitor) this.target;
                boolean isOnline = connectivityMonitor.host.isOnline();
                // The listener is called only on a change, so repeated broadcasts with the same
                // state do not notify it.
                if (isOnline != connectivityMonitor.online) {
                    connectivityMonitor.online = isOnline;
                    connectivityMonitor.listener.onChanged();
                    return;
                }
                return;
            case 3:
                ReceiverCallback receiverCallback = (ReceiverCallback) this.target;
                // The sticky value delivered at registration is skipped, so only broadcasts sent
                // afterwards reach the callback.
                if (isInitialStickyBroadcast()) {
                    return;
                }
                receiverCallback.onResult(ResultParser.parse(context, intent, receiverCallback.filter, receiverCallback.flag));
                return;
            default:
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Maps the active connection to a network type code
                resolve:
                {
                    // A missing ConnectivityManager gives code 0, as does a SecurityException when
                    // reading the active network. No connected network gives 1.
                    if (connectivityManager == null) {
                        networkType = 0;
                        break resolve;
                    }
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    } catch (SecurityException unused) {
                        networkType = 0;
                        break resolve;
                    }
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                        networkType = 1;
                        break resolve;
                    }
                    // getType returns a ConnectivityManager type constant. Types 0, 4 and 5 go on
                    // to the subtype switch, type 1 keeps the initial 2, 6 gives 5, 9 gives 7 and
                    // any other type gives 8.
                    int type = activeNetworkInfo.getType();
                    if (type == 1) {
                        break resolve;
                    }
                    if (type != 0 && type != 4 && type != 5) {
                        if (type == 6) {
                            networkType = 5;
                        } else if (type != 9) {
                            networkType = 8;
                        } else {
                            networkType = 7;
                        }
                        break resolve;
                    }
                    // The subtype picks the code for those types. Subtypes 1 and 2 give 3, 13
                    // gives 5 and 18 keeps 2. Subtype 20 gives 9 from API 29 and 0 below it. The
                    // listed 3 to 17 give 4, and any unlisted subtype, such as 16 or 19, gives 6.
                    switch (activeNetworkInfo.getSubtype()) {
                        case 1:
                        case 2:
                            networkType = 3;
                            break;
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 14:
                        case 15:
                        case 17:
                            networkType = 4;
                            break;
                        case 13:
                            networkType = 5;
                            break;
                        case 18:
                            break;
                        case 20:
                            if (Util.SDK_INT >= 29) {
                                networkType = 9;
                            } else {
                                networkType = 0;
                            }
                            break;
                        default:
                            networkType = 6;
                            break;
                    }
                }
                // On API 31+ a code of 5 is handed to a DisplayInfoCallback bound to the reporter
                // instead of being reported here. The callback is unregistered right after
                // registering.
                if (Util.SDK_INT >= 31 && networkType == 5) {
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        Objects.requireNonNull(telephonyManager);
                        DisplayInfoCallback displayInfoCallback = new DisplayInfoCallback((NetworkTypeReporter) this.target);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), displayInfoCallback);
                        telephonyManager.unregisterTelephonyCallback(displayInfoCallback);
                        return;
                    } catch (RuntimeException unused2) {
                        networkTypeReporter = (NetworkTypeReporter) this.target;
                    }
                } else {
                    networkTypeReporter = (NetworkTypeReporter) this.target;
                }
                // Reached only when the callback path was skipped or failed. Both ways here set
                // the reporter to the target cast to NetworkTypeReporter.
                NetworkTypeReporter.report(networkType, networkTypeReporter);
                return;
        }
    }
}
