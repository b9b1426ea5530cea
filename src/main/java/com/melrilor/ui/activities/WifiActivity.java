/*
 * Drives a Wi-Fi screen that scans for networks, splits them into an unlock list (open, saved or
 * system-configured networks) and a lock list, and connects, disconnects or forgets networks on
 * command. RefreshTask turns Wi-Fi on and starts a system scan. Each scan-results broadcast
 * schedules updateWifiTask, which builds the lists on a single executor thread and swaps them into
 * static lists on the main thread before the handler refreshes the adapters. Commands arrive as a
 * WIFICMD intent extra, from the launching intent, onNewIntent or the detail screen's result, and
 * go to procComingIntent. From there the linking flag, connectingSsid and previousConnection let
 * broadcasts and SDK callbacks follow the attempt, publish status text through handler message 5
 * and, after a completed join, run LoginCheckTask.
 */
package com.melrilor.ui.activities;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrilor.HHApp;
import com.melrilor.R;
import com.melrilor.utils.DisplayUtil;
import com.melrilor.utils.HttpUtil;
import com.melrilor.utils.Logger;
import com.melrilor.utils.SizeFormatter;
import com.melrilor.utils.ViewUtil;
import com.melrilor.utils.WifiConfigHelper;
import com.melrilor.model.items.WifiInfo;
import com.melrilor.model.SavedWifiStore;
import com.melrilor.service.WifiService;
import com.melrilor.ui.view.NoScrollListView;
import com.mydrem.www.interactive.been.WiFiOccupy;
import com.mydrem.www.wificonnect.AccessPoint;
import com.mydrem.www.wificonnect.WiFiSdkManager;
import com.mydrem.www.wificonnect.callback.WiFiOccupyCallback;
import com.mydrem.www.wificonnect.wificonnect.WiFiConnectManager;
import com.mydrem.www.wificonnect.wificonnect.callback.IWiFiConnectCallback;
import com.mydrem.www.wificonnect.wificonnect.model.CodeMsgEntity;
import com.mydrem.www.wificonnect.wifiscan.WiFiScanner;
import com.mydrem.www.wificonnect.wifiscan.callback.IWiFiScanCallback;
import com.mydrem.www.wificonnect.wifiscan.constant.WiFiScanErrorType;
import com.mydrem.www.wificonnect.wifiscan.filter.CanConnectAndNeedPasswdWiFiScanResultsFilter;
import com.mydrem.www.wificonnect.wifistate.callback.IWiFiStateChangedCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the clicks of the back, menu, current-info, not-open and not-got views itself; onClick
 * picks the action by view id.
 */
public class WifiActivity extends BaseActivity implements OnClickListener {

  @Override
  protected final String getLogTag() {
    return TAG;
  }

  public static final String TAG = WifiActivity.class.getSimpleName();
  /**
   * Open networks recorded by updateWifiTask, keyed by stripped SSID. Only the first WifiInfo seen
   * for an SSID is stored, and this class never removes entries.
   */
  public static Map<String, WifiInfo> savedWifiInfos = new ConcurrentHashMap<String, WifiInfo>();
  private static NoScrollListView unlockListView = null;
  private static NoScrollListView lockListView = null;
  /**
   * The list data is static, so it is shared by every instance of this screen. onCreate can
   * therefore render the last scan before a new one finishes. updateWifiTask builds the new lists
   * on the executor thread and swaps them in on the main thread, where the adapters read them.
   */
  private static List<WifiInfo> unlockWifis = new ArrayList<WifiInfo>();
  private static List<WifiInfo> lockWifis = new ArrayList<WifiInfo>();
  /**
   * Strongest raw RSSI per SSID from the latest list update, which replaces the whole content.
   * getView and the current-info button read it in preference to the level stored in each
   * WifiInfo.
   */
  private static Map<String, Integer> signalLevels = new ConcurrentHashMap<String, Integer>();
  /**
   * SDK access points by SSID, rebuilt from scratch on each successful SDK scan. When a directly
   * connectable point and a password point share an SSID, the password one is kept because it is
   * put last.
   */
  public static Map<String, AccessPoint> allAccessPoints;
  /**
   * Connection snapshot taken on the executor thread in updateWifiTask. updateConnectedInfo, item
   * clicks and the current-info button read it on the main thread.
   */
  private android.net.wifi.WifiInfo currentConnection;
  private LinearLayout scanningLayout;
  private TextView scanningText;
  private ConnectCallback connectCallback;
  private NotificationManager notificationManager;
  private WifiConfigHelper wifiHelper;
  /**
   * Used only to recognise a DISCONNECTED broadcast that comes straight after AUTHENTICATING
   * during a link, which the receiver treats as a failed join.
   */
  private DetailedState lastDetailedState;
  private View unlockTitle;
  private View lockTitle;
  ScrollView scrollView;
  private LinearLayout wifiListLayout;
  private ProgressBar connectedProgress;
  private LinearLayout notGetLayout;
  private ImageButton currentInfoButton;
  private WiFiScanner wifiScanner;
  private IWiFiScanCallback scanCallback;
  private TextView connectedWifiText = null;
  private TextView securityText = null;
  private TextView speedText = null;
  private TextView connectedSignText = null;
  private ImageView connectedSignImage = null;
  private LinearLayout notOpenWifiLayout = null;
  private int refreshCount = 0;
  private ConnectivityManager connectivityManager = null;
  WifiManager wifiManager = null;
  private WifiStateReceiver wifiReceiver = null;
  private RelativeLayout refreshLayout = null;
  private RelativeLayout connectedInfoLayout = null;
  private ProgressBar wifiProgress = null;
  // 可直接连接的wifi
  private static Map<String, AccessPoint> canConnectAccessPoints;
  /**
   * Written by setStatusText and shown by handler message 5. Two calls before the message runs
   * show only the later text.
   */
  private String statusText = "";
  /**
   * True while updateWifiTask is building lists. Cleared by handler messages 0 and 1. While set,
   * scan-result broadcasts schedule no update and WIFI_STATE_ENABLED does not reset the empty
   * state.
   */
  private boolean scanning = false;
  SavedWifiStore savedWifiStore = null;
  /**
   * Scan entry of the network currently joined. Volatile because updateWifiTask and a lookup
   * thread in the receiver write it while the main thread reads it.
   */
  private volatile ScanResult currentScanResult = null;
  /**
   * Stamped by updateEmptyState. updateConnectedInfo measures its 10-second give-up window from
   * this value.
   */
  private long lastRefreshTime = 0L;
  /**
   * Time the last delayed rescan actually started. Used to keep receiver-triggered rescans at
   * least 5 seconds apart.
   */
  private long lastScanTime = 0L;
  // 正在链接的wifi
  private String connectingSsid = null;
  // 链接之前的wifi
  private android.net.wifi.WifiInfo previousConnection = null;
  // 是否正在wifi 链接中
  private volatile boolean linking = false;
  // connect to wifi startTime
  private volatile long linkStartTime = -1;
  /**
   * A single thread means scan updates never overlap. Shut down in onDestroy.
   */
  private ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Time LoginCheckTask was last launched. Completed joins within 2000 ms of it launch no new
   * check.
   */
  private long lastWebShowTime = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this comes first, ahead of
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);

    DisplayUtil.setupWindow(this.getWindow());
    setContentView(R.layout.wifi_activity);
    // A new instance starts with no connection attempt, so later broadcasts cannot be taken for
    // one.
    linking = false;
    // initWifiManager must run before initWifiHelper, because the helper is built from wifiManager
    // and would otherwise get null.
    initScanner();
    initWifiManager();
    initWifiStore();
    initWifiHelper();
    wifiProgress = (ProgressBar) findViewById(R.id.wifi_progressbar);
    refreshLayout = (RelativeLayout) findViewById(R.id.wifi_refresh_view);
    connectedWifiText = (TextView) findViewById(R.id.connected_wifi);
    securityText = (TextView) findViewById(R.id.wifi_security);
    connectedInfoLayout = (RelativeLayout) findViewById(R.id.wifi_connected_info);
    speedText = (TextView) findViewById(R.id.wifi_speed);
    connectedSignText = (TextView) findViewById(R.id.connected_wifi_sign);
    connectedSignImage = (ImageView) findViewById(R.id.connected_wifi_sign_img);
    unlockListView = (NoScrollListView) findViewById(R.id.unlock_wifi_list);
    lockListView = (NoScrollListView) findViewById(R.id.lock_wifi_list);
    scanningLayout = (LinearLayout) findViewById(R.id.get_wifiing);
    scanningText = (TextView) findViewById(R.id.get_wifi_text);
    wifiListLayout = (LinearLayout) findViewById(R.id.wifi_layout);
    connectedProgress = (ProgressBar) findViewById(R.id.connected_wifi_progressbar);
    notGetLayout = (LinearLayout) findViewById(R.id.notget_wifi);
    notGetLayout.setOnClickListener(this);
    unlockTitle = findViewById(R.id.wifi_unlock_text);
    lockTitle = findViewById(R.id.wifi_lock_text);
    scrollView = (ScrollView) findViewById(R.id.scroll);
    notOpenWifiLayout = (LinearLayout) findViewById(R.id.not_open_wifi);
    notOpenWifiLayout.setOnClickListener(this);
    openWifiText = (TextView) findViewById(R.id.text_wifi_open);
    findViewById(R.id.back).setOnClickListener(this);
    findViewById(R.id.wifi_menu).setOnClickListener(this);
    currentInfoButton = (ImageButton) findViewById(R.id.wifi_current_info_btn);
    currentInfoButton.setOnClickListener(this);
    // The lists are static and may still hold the previous instance's scan. Sorting them here lets
    // the adapters show them strongest-first before a new scan arrives.
    SignalComparator sc = new SignalComparator();
    Collections.sort(unlockWifis, sc);
    Collections.sort(lockWifis, sc);
    // Chooses between list and scanning layout from the cached lists, and starts the 10-second
    // window used by updateConnectedInfo.
    updateEmptyState();
    unlockListView.setAdapter(new WifiItemAdapter(unlockWifis,
        WifiItemAdapter.UNLOCK));
    lockListView
        .setAdapter(new WifiItemAdapter(lockWifis, WifiItemAdapter.LOCK));
    updateListVisibility(unlockTitle, unlockWifis, unlockListView);
    updateListVisibility(lockTitle, lockWifis, lockListView);
    scrollView.scrollTo(0, 0);

    // Starts a fresh scan. Its results come back as a broadcast that the receiver registered in
    // onResume handles.
    refreshWifiList();
    // Handles the launching intent's command after a short delay, once setup and the first scan
    // request are under way. onNewIntent replaces this pending run.
    handler.postDelayed(procIntentTask, 200);
  }

  private TextView openWifiText;

  /**
   * Builds the callbacks and the scanner once each. Fields already set are reused, so onResume can
   * call this again after onStop has destroyed the scanner.
   */
  private void initScanner() {
    try {
      Context ctx = this.getApplicationContext();
      if (ctx != null) {
        if (connectCallback == null) {
          connectCallback = new ConnectCallback();
        }
        if (scanCallback == null) {
          scanCallback = new ScanCallback();
        }
        if (wifiScanner == null) {
          wifiScanner = new WiFiScanner(ctx, scanCallback);
          // The name given to this filter is the key ScanCallback uses to find its results, so the
          // two strings must stay identical.
          wifiScanner
              .addWiFiScanResultsFilter(new CanConnectAndNeedPasswdWiFiScanResultsFilter(
                  "CanConnectAndNeedPasswdWiFiFilter"));
        }
      }
    } catch (Throwable e) {
      // Throwable is caught so an SDK failure while building the scanner leaves the screen running
      // without SDK scans. forceScan then does nothing because wifiScanner stays null.
      e.printStackTrace();
    }
  }

  /**
   * Created lazily because procComingIntent and the executor task also call this; it needs
   * wifiManager to be set first.
   */
  private void initWifiHelper() {
    if (wifiHelper == null) {
      wifiHelper = new WifiConfigHelper(wifiManager);
    }
  }

  private void initWifiManager() {
    if (wifiManager == null) {
      wifiManager = (WifiManager) getApplicationContext().getSystemService(
          Context.WIFI_SERVICE);
    }
  }

  private void initWifiStore() {
    if (savedWifiStore == null) {
      savedWifiStore = new SavedWifiStore(this);
    }
  }

  /**
   * Clears any attempt in progress, stores the new intent so procIntentTask reads it, and moves
   * the pending run 250 ms out. A burst of new intents therefore runs the command only once, for
   * the latest intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    try {
      linking = false;
      setIntent(intent);
      handler.removeCallbacks(procIntentTask);
      handler.postDelayed(procIntentTask, 250);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Posts to the main-thread handler, so background threads and broadcast code can call it; toast
   * errors are printed and dropped.
   */
  private void showToast(final int msgID) {
    handler.post(new Runnable() {

      @Override
      public void run() {
        try {
          Toast.makeText(WifiActivity.this, msgID, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * Reads getIntent() when it runs, not when it is posted, so it always processes the intent most
   * recently set.
   */
  private Runnable procIntentTask = new Runnable() {

    @Override
    public void run() {
      procComingIntent(getIntent());
    }
  };

  /**
   * Executes one command from intent extras. 0 connects, 1 disconnects, 2 connects through the
   * SDK, 3 forgets a network, and any other value (including a missing extra, read as -1) does
   * nothing. At the end the intent is cleared so a delayed rerun cannot repeat it.
   */
  private void procComingIntent(Intent commandIntent) {
    try {
      Logger.log(TAG, String.format("procComingIntent %s",
          commandIntent.toString()));
      initWifiManager();
      initWifiHelper();
      connectingSsid = null;
      // Snapshot of the network before the command. The receiver uses it to ignore a CONNECTED
      // broadcast for the network that was already up.
      previousConnection = wifiManager.getConnectionInfo();
      String ssid = commandIntent.getStringExtra("ssid");
      int command = commandIntent.getIntExtra("WIFICMD", -1);
      android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
      AccessPoint accPoint = (AccessPoint) commandIntent.getParcelableExtra("accessPoint");
      AccessPoint wifiPoint = (AccessPoint) commandIntent.getParcelableExtra("wifiPoint");
      // Commands 1 and 3 act on the current connection only when its quote-stripped SSID equals
      // the ssid extra exactly.
      switch (command) {
        case 0: {
          int wifinetid = commandIntent.getIntExtra("wifinetid", -1);
          if (wifiPoint != null) {
            try {
              // Marks the attempt before connecting, so broadcasts fired by the disconnect and
              // join are matched against connectingSsid.
              connectToSsid(wifiPoint.getSSID().replaceAll("\"", ""));
              String accpointkey = wifiPoint.getCapabilities();
              // The capability strings [ESS] and [WPS][ESS] carry no encryption tag, so the point
              // is open and is joined with an empty password.
              if (!TextUtils.isEmpty(connectingSsid)
                  && ("[ESS]".equals(accpointkey) || "[WPS][ESS]".equals(accpointkey))) {
                int result = wifiHelper.connect(connectingSsid, "",
                    accpointkey);
                if (result == 0) {
                  showLinkFailToast();
                }
                // Returning here skips setIntent(null) below, so this intent remains the
                // activity's intent.
                return;
              } else {
                Logger.log(TAG, String.format("procComingIntent connectWiFi %s",
                    wifiPoint.toString()));
                // Secured point: joins with the password extra through the helper, then also asks
                // the SDK to connect the same point. A helper result of 0 is reported as a
                // failure.
                String password = commandIntent.getStringExtra("password");
                int result = wifiHelper.connect(connectingSsid, password,
                    accpointkey);
                if (result == 0) {
                  showLinkFailToast();
                }
                WiFiConnectManager.getInstance().connectWiFi(getApplicationContext(), wifiPoint);
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Plain SSID path, used only when neither access point extra is present.
          if (!TextUtils.isEmpty(ssid) && accPoint == null && wifiPoint == null) {
            connectToSsid(ssid.replaceAll("\"", ""));
            // A network id of 0 or more selects an existing configuration directly. enableNetwork
            // with true also disables the other configured networks.
            if (wifinetid >= 0) {
              if (!wifiManager.enableNetwork(wifinetid, true)) {
                showLinkFailToast();
              }
            } else {
              // Without a network id the capabilities come from the current scan results; an SSID
              // not in them is joined with an empty capability string.
              final ScanResult sr = wifiHelper.findScanResult(connectingSsid);
              final String password = commandIntent.getStringExtra("password");
              int result = wifiHelper.connect(ssid, password,
                  sr != null ? sr.capabilities : "");
              if (result == 0) {
                showLinkFailToast();
              } else if (result > 0) {
                // Positive helper results save the SSID and password in SavedWifiStore one second
                // later, unless the store already has the SSID. Zero shows the failure toast.
                // Negative results do neither.
                new Thread() {

                  @Override
                  public void run() {
                    try {
                      sleep(1000);
                      if (!savedWifiStore.contains(ssid)) {
                        savedWifiStore.save(new WifiInfo(ssid,
                            password, sr != null ? sr.capabilities : ""));
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                }.start();
              }
            }
          }
          break;
        }
        // Disconnect: disabling the network first keeps the system from rejoining it straight
        // away. The toast reflects disconnect()'s return value.
        case 1: {
          if (wifiInfo != null && !TextUtils.isEmpty(ssid)
              && ssid.equals(wifiInfo.getSSID().replace("\"", ""))) {
            wifiManager.disableNetwork(wifiInfo
                .getNetworkId());
            if (wifiManager.disconnect()) {
              showToast(R.string.wifi_disconnect_success);
            } else {
              showToast(R.string.wifi_disconnect_fail);
            }
          }
          break;
        }
        // Leaves joining entirely to the SDK; linking and connectingSsid are still set by
        // connectToSsid, so broadcasts are tracked as usual.
        case 2: {
          if (accPoint != null) {
            connectToSsid(accPoint.getSSID().replaceAll("\"", ""));
            WiFiConnectManager.getInstance().connectWiFi(getApplicationContext(), accPoint);
          }
          break;
        }
        // Forget: disconnects if this SSID is the current network, deletes its system
        // configuration and removes it from SavedWifiStore on a separate thread.
        case 3: {
          if (wifiInfo != null && !TextUtils.isEmpty(ssid)
              && ssid.equals(wifiInfo.getSSID().replace("\"", ""))) {
            wifiManager.disableNetwork(wifiInfo
                .getNetworkId());
            wifiManager.disconnect();
          }
          setStatusText(R.string.wifi_check_connect, null);
          WifiConfiguration wifiConfig = null;
          if (wifiHelper != null) {
            wifiConfig = wifiHelper.findConfiguration(ssid);
          }

          // A configuration with a negative networkId is left alone, and then neither delete toast
          // appears.
          if (wifiConfig != null && wifiManager != null) {
            if (wifiConfig.networkId >= 0) {
              wifiManager
                  .removeNetwork(wifiConfig.networkId);
              wifiManager.saveConfiguration();
              // The configuration is looked up again after saving. It is still there when the
              // system refused the removal, which leads to the permissions-failure toast.
              wifiConfig = wifiHelper.findConfiguration(ssid);
              if (wifiConfig == null) {
                showToast(R.string.wifi_delete_success);
              } else {
                showToast(R.string.wifi_delete_permissions_fail);
              }
            }
          }
          // Runs whether or not a system configuration existed, so an SSID known only to
          // SavedWifiStore is still dropped from it.
          new Thread(new Runnable() {

            public void run() {
              try {
                if (savedWifiStore.contains(ssid)) {
                  savedWifiStore.remove(ssid);
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }).start();
          break;
        }
        default:
          break;
      }
      // Clearing the intent means a later procIntentTask run has no intent to act on.
      setIntent(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Request code 0 matches both startActivityForResult calls to the detail screen. Its OK result
   * intent carries a WIFICMD command and is executed like a new intent.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == 0) {
        if (data != null) {
          linking = false;
          procComingIntent(data);
        }
      }
    }
  }

  /**
   * Posted to the main-thread handler so that SDK callbacks and broadcast code can report a failed
   * join from any thread.
   */
  private void showLinkFailToast() {
    handler.post(new Runnable() {

      @Override
      public void run() {
        Toast.makeText(WifiActivity.this, R.string.wifi_link_fail, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * 链接到指定的wifi
   *
   * @param ssid
   */
  private void connectToSsid(String ssid) {
    // Disables the current network, when there is one with an id of 0 or more, and disconnects, so
    // the system does not rejoin it while the requested network is joined.
    android.net.wifi.WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    int netID = wifiInfo == null ? -1 : wifiInfo.getNetworkId();
    if (netID >= 0) {
      wifiManager.disableNetwork(netID);
    }
    wifiManager.disconnect();
    connectingSsid = ssid;

    // Scrolls to the top so the progress bar in the connected-info header is visible during the
    // attempt.
    scrollView.scrollTo(0, 0);
    connectedProgress.setVisibility(View.VISIBLE);
    linking = true;
    linkStartTime = System.currentTimeMillis();
  }

  /**
   * Ensures the store and system services exist, then starts RefreshTask. Its argument is not
   * read.
   */
  private void refreshWifiList() {
    updateEmptyState();
    if (savedWifiStore == null) {
      savedWifiStore = new SavedWifiStore(this);
    }

    if (connectivityManager == null) {
      connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    if (notificationManager == null) {
      notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }
    // Turning Wi-Fi on and starting the scan happen off the main thread in doInBackground.
    RefreshTask task = new RefreshTask();
    task.execute(1);
  }

  /**
   * Registers the receiver only when none is held. onStop unregisters it and clears the field, so
   * each resume after a stop registers exactly one again.
   */
  @Override
  protected void onResume() {
    super.onResume();
    // Covers scan results, Wi-Fi on and off, supplicant progress and errors, and network state,
    // which together drive the list and the status text.
    if (wifiReceiver == null) {
      wifiReceiver = new WifiStateReceiver();
      IntentFilter filter = new IntentFilter();

      filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 网络质量发生变化
      filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);// wifi状态发生变化
      filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
      filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);// WIFI 密码连接失败
      filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION); // 链接状态变化
      registerReceiver(wifiReceiver, filter);
    }

    // The scanner is rebuilt here because onStop destroys it. The SDK state and connect callbacks
    // are then attached, and an SDK scan is forced.
    try {
      Context ctx = this.getApplicationContext();
      if (wifiScanner == null) {
        initScanner();
      }
      WiFiSdkManager.getInstance().registerFunction(ctx, 2);
      WiFiSdkManager.getInstance().addWiFiStateChangedCallback(ctx, new WifiStateCallback());
      WiFiSdkManager.getInstance().registerFunction(ctx, 4);
      WiFiSdkManager.getInstance().addWiFiConnectCallback(ctx, connectCallback);
      WiFiConnectManager.getInstance().setmWiFiOccupyCallback(new WifiOccupyCallback());
      forceScan();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Pauses the SDK scanner and clears linking, so broadcasts received after the screen leaves are
   * not treated as part of a join.
   */
  @Override
  protected void onPause() {
    try {
      super.onPause();
      if (wifiScanner != null) {
        wifiScanner.onPause();
      }
      linking = false;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Undoes onResume's registrations and destroys the scanner and the SDK, so onResume has to
   * rebuild them.
   */
  @Override
  public void onStop() {
    try {
      if (wifiReceiver != null) {
        unregisterReceiver(wifiReceiver);
        wifiReceiver = null;
      }
      Context ctx = this.getApplicationContext();
      WiFiSdkManager.getInstance().unRegisterFunction(ctx, 2);
      WiFiSdkManager.getInstance().unRegisterFunction(ctx, 65531);
      WiFiSdkManager.getInstance().onStop();
      if (wifiScanner != null) {
        wifiScanner.onDestroy();
        wifiScanner = null;
      }
      WiFiSdkManager.getInstance().destroySDK();
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onStop();
  }

  /**
   * Drops any pending list update and shuts down the executor, so no new update task can be queued
   * after this screen is gone.
   */
  @Override
  protected void onDestroy() {
    // updateWifiTask is posted with a one-second delay, so one may still be waiting on the handler
    // at this point.
    handler.removeCallbacks(updateWifiTask);
    executor.shutdown();
    try {
      if (wifiScanner != null) {
        wifiScanner.onDestroy();
        wifiScanner = null;
      }
      WiFiSdkManager.getInstance().destroySDK();
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      if (savedWifiStore != null) {
        savedWifiStore.close();
        savedWifiStore = null;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  /**
   * Runs on the main thread. Turns Wi-Fi broadcasts into list updates, status text and the end of
   * a link attempt. Any exception is printed and the broadcast is dropped.
   */
  private final class WifiStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }
      try {
        String action = intent.getAction();
        // Scan results: while an update is in progress the broadcast is ignored. Otherwise a
        // pending update is replaced by one a second later, so a burst of broadcasts causes one
        // update.
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
          if (!scanning) {
            handler.removeCallbacks(updateWifiTask);
            handler.postDelayed(updateWifiTask, 1000);
            // Plans another system scan 5 seconds later, and only when more than 5000 ms have
            // passed since the last one started. For example, with the last scan at t=0, a
            // broadcast at t=3 s plans nothing and one at t=6 s plans a scan for t=11 s.
            if (System.currentTimeMillis() - lastScanTime > 5000) {
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  if (wifiManager != null) {
                    lastScanTime = System.currentTimeMillis();
                    wifiManager.startScan();
                  }
                }
              }, 5000);
            }
          }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
          // A missing extra defaults to WIFI_STATE_DISABLING, which falls to the default branch
          // and does nothing.
          int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
              WifiManager.WIFI_STATE_DISABLING);
          // Wi-Fi turned off ends any attempt with a failure toast and shows the not-open layout.
          // Turned on, it resets the empty state unless a list update is running.
          switch (state) {
            case WifiManager.WIFI_STATE_DISABLED:
              endLinkWifi();
              notOpenWifiLayout.setVisibility(View.VISIBLE);
              break;
            case WifiManager.WIFI_STATE_ENABLED:
              if (!scanning) {
                updateEmptyState();
              }
              break;
            default:
              break;
          }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION
            .equals(action)) { // 密码错误的时候回调
          // Supplicant progress sets the status text. ASSOCIATING and AUTHENTICATING show
          // connectingSsid, or "..." when there is none.
          SupplicantState state = intent
              .getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
          int error = intent.getIntExtra(
              WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
          switch (state) {
            case ASSOCIATING:
              setStatusText(R.string.wifi_connect,
                  TextUtils.isEmpty(connectingSsid) ? "..." : connectingSsid);
              break;
            default:
              break;
          }
          // The AUTHENTICATING case is handled only on ICE_CREAM_SANDWICH or later.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            switch (state) {
              case AUTHENTICATING:
                setStatusText(R.string.wifi_authenticating,
                    TextUtils.isEmpty(connectingSsid) ? "..." : connectingSsid);
                break;
              default:
                break;
            }
          }

          Logger.log(TAG, String.format("onReceive  SUPPLICANT_STATE_CHANGED_ACTION error %d", error));
          // The error extra defaults to 0, which differs from ERROR_AUTHENTICATING, so only an
          // explicit authentication error shows the wrong-password text and toast.
          if (error == WifiManager.ERROR_AUTHENTICATING) { // 密码错误
            setStatusText(R.string.wifi_authenticating_fail, null);
            showToast(R.string.wifi_authenticating_fail);
          }
        } else if (WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION
            .equals(action)) {
          // The extra is a boolean; while connected, the state is the connection's own.
          NetworkInfo.DetailedState state = android.net.wifi.WifiInfo.getDetailedStateOf(
              intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false)
                  ? wifiManager.getConnectionInfo().getSupplicantState() : SupplicantState.DISCONNECTED);
          Logger.log(TAG, String.format(
              "WifiActivity onReceive supplicant.CONNECTION_CHANGE ssid:%s state %s  linkwifi %b",
              connectingSsid, state == null ? "null" : state.toString(), linking));
          // Shows the supplicant state for the SSID being joined; with no connectingSsid only the
          // neutral check text can appear.
          showConnectState(state, connectingSsid);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
          Logger.log(TAG,
              String.format("WifiActivity onReceive %s", action));
          // Network-state broadcasts decide whether an attempt succeeded or failed. Broadcasts
          // without a NetworkInfo extra are ignored.
          Parcelable obj = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
          if (obj != null) {
            NetworkInfo networkInfo = (NetworkInfo) obj;
            NetworkInfo.DetailedState state = networkInfo.getDetailedState();
            Logger.log(TAG,
                String.format(
                    "WifiActivity onReceive ssid:%s state %s  linkwifi %b",
                    connectingSsid, state.toString(), linking));
            // A CONNECTED broadcast is judged on the real current SSID. Quotes are stripped, and
            // empty, 0x and <unknown ssid> values count as no SSID.
            if (state == DetailedState.CONNECTED) {
              initWifiManager();
              android.net.wifi.WifiInfo wifiInfo = wifiManager
                  .getConnectionInfo();
              if (wifiInfo != null) {
                // The previous SSID is normalised the same way, so a previous connection with a
                // placeholder SSID does not block the match below.
                String prev = previousConnection == null ? null
                    : previousConnection.getSSID()
                    .replaceAll("\"", "");
                if (TextUtils.isEmpty(prev) || prev.equals("0x") ||
                    prev.equals("<unknown ssid>")) {
                  prev = null;
                }
                String ssid = wifiInfo.getSSID().replaceAll("\"",
                    "");
                if (TextUtils.isEmpty(ssid) || ssid.equals("0x") ||
                    ssid.equals("<unknown ssid>")) {
                  ssid = null;
                }
                // With no usable SSID this falls through to the general status update after the if
                // chain.
                if (!TextUtils.isEmpty(ssid)) {
                  showConnectState(state, ssid);
                  // Success needs an attempt in progress, the joined SSID equal to the target, and
                  // a network other than the one before the command. For example, going from Home
                  // to Cafe, a CONNECTED for Home is ignored and the one for Cafe ends the
                  // attempt.
                  if (linking && ssid.equals(connectingSsid)
                      && !ssid.equals(prev)) {
                    linking = false;
                    previousConnection = null;
                    Logger.log(
                        TAG,
                        String.format(
                            "ShowWifiweb %d",
                            System.currentTimeMillis()
                                - lastWebShowTime));
                    // Throttles the login check to one per 2000 ms, in case the success is
                    // reported more than once.
                    if (System.currentTimeMillis()
                        - lastWebShowTime > 2000) {
                      lastWebShowTime = System
                          .currentTimeMillis();
                      LoginCheckTask lct = new LoginCheckTask();
                      lct.execute(1);
                    }
                  }
                  // Recorded before returning so that the DISCONNECTED-after-AUTHENTICATING check
                  // below sees the latest state.
                  lastDetailedState = state;
                  // The scan entry of the joined network is searched on a separate thread. The
                  // current-info button and updateConnectedInfo can use it only after it is found.
                  if (currentScanResult == null) {
                    final String _ssid = ssid;
                    Thread t = new Thread(new Runnable() {

                      @Override
                      public void run() {
                        try {
                          currentScanResult = wifiHelper
                              .findScanResult(_ssid);
                        } catch (Exception e) {
                          e.printStackTrace();
                        }
                      }
                    });
                    t.start();

                  }
                  // Returning skips the showConnectState call at the end, which would otherwise
                  // show connectingSsid instead of the real SSID.
                  return;
                }
              }
            } else if (state == DetailedState.DISCONNECTED
                && linking
                && lastDetailedState == DetailedState.AUTHENTICATING) {
              // A drop straight after authenticating while linking is read as a failed join. The
              // attempt and its cached state are cleared and only the failure text is shown.
              linking = false;
              previousConnection = null;
              currentScanResult = null;
              handler.post(new Runnable() {

                @Override
                public void run() {
                  setStatusText(
                      R.string.wifi_link_fail,
                      null);
                }
              });
              lastDetailedState = state;
              return;
            }
            // Every other state, including CONNECTED with no usable SSID, is shown against
            // connectingSsid.
            showConnectState(state, connectingSsid);
            lastDetailedState = state;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Formats the resource with the message only when one is given, then leaves the view update to
   * handler message 5 on the main thread.
   */
  private void setStatusText(int statusResId, String message) {
    statusText = TextUtils.isEmpty(message) ? getString(statusResId)
        : getString(statusResId, message);
    // The handler reads statusText when the message runs, not when it is sent, so it always shows
    // the newest text.
    handler.sendEmptyMessage(5);
  }

  /**
   * The failure toast appears only if an attempt was in progress. Clearing the flag first means
   * repeated failure signals for one attempt toast once.
   */
  private void endLinkWifi() {
    Logger.log(TAG, String.format("setEndLinkWifi islinkwifi:%b", linking));
    if (linking) {
      linking = false;
      showLinkFailToast();
    }
  }

  /**
   * Maps a connection state to the status text and the progress bar. SCANNING and any state not
   * listed leave both unchanged.
   */
  private void showConnectState(DetailedState state, String ssid) {
    // Without an SSID, only the neutral check text is shown, and not during an attempt, where it
    // would replace the progress text.
    if (TextUtils.isEmpty(ssid)) {
      if (!linking) {
        setStatusText(R.string.wifi_check_connect, null);
      }
    } else if (state != DetailedState.SCANNING) {
      // CONNECTED and DISCONNECTED hide the progress bar. FAILED also ends the attempt, so a
      // failure toast follows if one was running.
      if (state == DetailedState.CONNECTING) {
        setStatusText(R.string.wifi_connect, ssid);
      } else if (state == DetailedState.AUTHENTICATING) {
        setStatusText(R.string.wifi_authenticating, null);
      } else if (state == DetailedState.OBTAINING_IPADDR) {
        setStatusText(R.string.wifi_obtaining_ip, null);
      } else if (state == DetailedState.CONNECTED) {
        connectedProgress.setVisibility(View.GONE);
        setStatusText(R.string.wifi_connected, ssid);
      } else if (state == DetailedState.DISCONNECTING) {
        setStatusText(R.string.wifi_disconnecting, ssid);
      } else if (state == DetailedState.DISCONNECTED) {
        setStatusText(R.string.wifi_disconnected, null);
        connectedProgress.setVisibility(View.GONE);
      } else if (state == DetailedState.FAILED) {
        endLinkWifi();
        setStatusText(R.string.wifi_link_fail, null);
        connectedProgress.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Binds one of the two static lists, in UNLOCK or LOCK mode, to row views. Tapping a row opens
   * the detail screen with that network's data.
   */
  public final class WifiItemAdapter extends BaseAdapter {

    public static final int UNLOCK = 0;
    public static final int LOCK = 1;
    /**
     * Holds the static list itself, so the clear and addAll calls in updateWifiTask reach it
     * without a new adapter.
     */
    private List<WifiInfo> items;
    private int mode;
    /**
     * Set fresh for each row in getView, so its value only ever describes the row being bound.
     */
    private boolean canConnect = false;
    /**
     * 点击每一个 WiFi item 的事件
     */
    private OnClickListener itemClickListener = new OnClickListener() {

      @Override
      public void onClick(View view) {
        // The row's ViewHolder, set as its tag in getView, supplies the WifiInfo; rows without a
        // tag are ignored.
        if (view != null && view.getTag() != null) {
          ViewHolder viewHolder = (ViewHolder) view.getTag();
          WifiInfo wi = viewHolder.info;
          String ssid = wi.ssid;
          int state = 0;
          // The current connection is checked only when DisplayUtil.getNetworkType returns 2.
          // Otherwise state stays 0 and no speed or IP is sent.
          if (DisplayUtil.getNetworkType(WifiActivity.this) == 2) {
            android.net.wifi.WifiInfo wifiInfo = wifiManager
                .getConnectionInfo();
            boolean isConnected = false;
            if (wifiInfo != null) {
              String connectedSsid = wifiInfo.getSSID() == null ? ""
                  : wifiInfo.getSSID().replaceAll("\"", "");
              // State 1 needs a non-empty row SSID equal to the quote-stripped connected SSID,
              // with 0x never counting as a match.
              isConnected = !TextUtils.isEmpty(ssid)
                  && !"0x".equals(connectedSsid) && ssid.equals(connectedSsid);
            }
            state = isConnected ? 1 : 0;
          }

          // The percentage comes from the row's own level, so it can differ from the strongest
          // level that getView shows from signalLevels.
          String sign = WifiManager.calculateSignalLevel(wi.level, 100)
                + "%";
          Intent i = new Intent(WifiActivity.this,
              WifiDetailActivity.class);
          Bundle b = new Bundle();// 获取当前点击连接wifi到info页面
          b.putString("wifissid", ssid);
          b.putInt("wifistate", state);
          b.putString("wifisign", sign);
          b.putString("wifisingkey", wi.singkey);
          b.putString("wifikeytype", wi.keymgmt);
          if (state == 1) {
            b.putString(
                "wifispeed",
                formatSpeed(currentConnection.getLinkSpeed()));
            b.putString(
                "wifi_ip",
                "" + currentConnection.getIpAddress());
          }

          // Unlock rows send wifihaskey 1001. Lock rows send the SDK access point when one can
          // connect directly, and 1002 otherwise.
          if (mode == UNLOCK) {
            b.putInt("wifihaskey", 1001);
          } else {
            // When the SDK has not reported a scan yet, 1002 is sent and a toast says no SDK
            // result is available.
            if (canConnectAccessPoints != null) {
              AccessPoint point = canConnectAccessPoints.get(ssid);
              if (point != null) {
                i.putExtra("three", "three");
                i.putExtra("accessPoint", point);
              } else {
                b.putInt("wifihaskey", 1002);
              }
            } else {
              b.putInt("wifihaskey", 1002);
              Toast.makeText(WifiActivity.this, R.string.three_result_false,
                  Toast.LENGTH_SHORT).show();
            }
          }
          // The tapped row's own SDK access point, from the map that getView reads.
          i.putExtra("wifiPoint", allAccessPoints == null ? null : allAccessPoints.get(wi.getSsid()));
          i.putExtras(b);
          WifiActivity.this.startActivityForResult(i, 0);
        }
      }

    };
    private AccessPoint accessPoint;

    /**
     * The mode decides icons, text and colours in getView, and which extras a tap sends.
     */
    public WifiItemAdapter(List<WifiInfo> items, int itemMode) {
      this.items = items;
      mode = itemMode;
    }

    @Override
    public int getCount() {
      // A null list reads as empty, so getView is never asked for rows.
      return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
      WifiInfo wi = null;
      // Out-of-range indexes return null rather than throwing.
      if (items != null && i < items.size()) {
        wi = items.get(i);
      }
      return wi;
    }

    /**
     * The platform's observable throws IllegalArgumentException on a null observer, so a null is
     * dropped here.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
      if (observer != null) {
        super.unregisterDataSetObserver(observer);
      }
    }

    @Override
    public long getItemId(int i) {
      return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewgroup) {
      try {
        // An index past the end returns the recycled view unchanged. This can happen if the list
        // shrinks before the next notifyDataSetChanged.
        if (items == null || items.size() <= i) {
          return convertView;
        }
        WifiInfo wi = items.get(i);
        if (allAccessPoints != null) {
          accessPoint = allAccessPoints.get(wi.getSsid());
        }
        ViewHolder holder = null;
        // Recycled rows keep their holder in the tag. Every field below is set again for each bind
        // so nothing carries over from another network.
        if (convertView == null) {
          holder = new ViewHolder();
          convertView = getLayoutInflater().inflate(R.layout.wifi_item,
              null);
          holder.ssidText = (TextView) convertView
              .findViewById(R.id.wifi_ssid);
          holder.hasKeyText = (TextView) convertView
              .findViewById(R.id.wifi_has_key);
          holder.signText = (TextView) convertView
              .findViewById(R.id.wifi_sign_text);
          holder.itemButton = (ImageView) convertView
              .findViewById(R.id.wifi_item_btn);
          holder.signImage = (ImageView) convertView
              .findViewById(R.id.wifi_sign);
          holder.canGetImage = (ImageView) convertView
              .findViewById(R.id.wifi_can_get);
          holder.itemIcon = (ImageView) convertView
              .findViewById(R.id.wifi_item_icon);
          holder.signIv = (ImageView) convertView
              .findViewById(R.id.wifi_sign_iv);
          convertView.setTag(holder);
        } else {
          holder = (ViewHolder) convertView.getTag();
        }
        // Stored for the click listener, which reads the network from the row's holder.
        holder.info = wi;
        // Unlock rows use the open and locked capability check only to pick the key text; icons
        // are fixed for the mode.
        if (mode == UNLOCK) {
          boolean nokey = !"[ESS]".equals(wi.keymgmt) && !"[WPS][ESS]".equals(wi.keymgmt);
          holder.hasKeyText.setText(nokey ? R.string.wifi_has_key
              : R.string.wifi_none_key);
          holder.canGetImage.setBackgroundResource(R.drawable.ic_wifi_unlock_l);
          holder.itemIcon.setBackgroundResource(R.drawable.ic_wifi_unlock);
          holder.signImage.setBackgroundResource(R.drawable.wifi_unlock_clip_drawable);
        } else {
          // A lock row counts as connectable only when the latest SDK scan listed its SSID as
          // directly connectable; then the marker icon and green text are shown.
          if (canConnectAccessPoints != null) {
            AccessPoint point = canConnectAccessPoints.get(wi.getSsid());
            if (point != null) {
              canConnect = true;
            } else {
              canConnect = false;
            }
          } else {
            canConnect = false;
          }
          String hasPasswordText = getString(R.string.wifi_has_no_key);
          if (canConnect) {
            // Visibility is switched both ways because a recycled row may have shown the other
            // case.
            if (holder.signIv.getVisibility() != View.VISIBLE) {
              holder.signIv.setVisibility(View.VISIBLE);
            }
            hasPasswordText = getString(R.string.wifi_can_connect);
            holder.hasKeyText.setTextColor(getResources().getColor(
                R.color.l_green));
          } else {
            if (holder.signIv.getVisibility() != View.GONE) {
              holder.signIv.setVisibility(View.GONE);
            }
            holder.hasKeyText.setTextColor(getResources().getColor(
                R.color.exit_text_color));
          }
          holder.hasKeyText.setText(hasPasswordText);
          holder.canGetImage.setBackgroundResource(R.drawable.ic_wifi_lock_l);
          holder.itemIcon.setBackgroundResource(R.drawable.ic_wifi_lock);
          holder.signImage.setBackgroundResource(R.drawable.wifi_lock_clip_drawable);
        }
        String ssid = wi.ssid;
        // Names longer than 15 characters are cut. For example, a 20-character SSID shows its
        // first 15 characters followed by "...".
        if (ssid.length() > 15) {
          ssid = ssid.substring(0, 15) + "...";
        } else {
          ssid = wi.ssid;
        }
        holder.ssidText.setText(ssid);
        int level = wi.level;
        // Uses the strongest reading for this SSID from the last update when present, falling back
        // to the row's own level.
        if (signalLevels.containsKey(wi.ssid)) {
          level = signalLevels.get(wi.ssid);
        }
        holder.signText.setText(WifiManager.calculateSignalLevel(level, 100)
            + "%");
        ClipDrawable cd = (ClipDrawable) holder.signImage
            .getBackground();
        // A ClipDrawable level runs from 0 to 10000, so the signal is bucketed into 10000 steps to
        // fill the bar in proportion.
        cd.setLevel(WifiManager.calculateSignalLevel(level, 10000));
        // The same listener serves every row; it tells rows apart by the holder tag set earlier.
        convertView.setOnClickListener(itemClickListener);
      } catch (Exception e) {
      }
      return convertView;
    }

    /**
     * item的 view 中包含的 控件的缓存（ holder model）
     */
    final class ViewHolder {
      TextView ssidText;
      TextView hasKeyText;
      TextView signText;
      ImageView signImage;
      ImageView canGetImage;
      ImageView itemIcon;
      ImageView itemButton;
      ImageView signIv;
      /**
       * The network currently bound to this row, replaced on every getView.
       */
      WifiInfo info;
    }
  }

  /**
   * Orders networks strongest first, with equal strength falling back to ascending SSID.
   */
  public final class SignalComparator implements Comparator<WifiInfo> {

    @Override
    public int compare(WifiInfo w1, WifiInfo w2) {
      // The arguments are swapped to give descending order. For example, w1 at -80 and w2 at -60
      // gives a positive result, so w2 sorts first.
      int result = WifiManager.compareSignalLevel(w2.level, w1.level);
      if (result == 0) {
        result = w1.ssid.compareTo(w2.ssid);
      }
      return result;
    }
  }

  /**
   * Matches without regard to case against each configuration's SSID with quotes removed. An empty
   * SSID or a missing or empty list gives false.
   */
  private static boolean isSsidConfigured(String ssid,
      List<WifiConfiguration> configs) {
    boolean configured = false;
    if (!TextUtils.isEmpty(ssid) && configs != null && configs.size() > 0) {
      for (int i = 0; i < configs.size(); i++) {
        if (ssid.equalsIgnoreCase(configs.get(i).SSID.replace("\"", ""))) {
          configured = true;
          break;
        }
      }
    }
    return configured;
  }

  /**
   * A null list leaves the views as they are. Otherwise the title and the list are shown when the
   * list has entries and hidden when it has none.
   */
  private static void updateListVisibility(View titleLayout,
      List<WifiInfo> list, ListView view) {
    if (list != null) {
      int size = list.size();
      if (size > 0) {
        ViewUtil.show(titleLayout);
      } else {
        ViewUtil.hide(titleLayout);
      }
      int v = size > 0 ? View.VISIBLE : View.GONE;
      if (view != null) {
        if (view.getVisibility() != v) {
          view.setVisibility(v);
        }
      }
    }

  }

  /**
   * onPreExecute resets the empty state on the main thread. doInBackground turns Wi-Fi on if
   * needed and asks for a scan. Results arrive later as a broadcast.
   */
  final class RefreshTask extends AsyncTask<Object, Object, Object> {

    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      updateEmptyState();
    }

    @Override
    protected Object doInBackground(Object... params) {
      // Enabling Wi-Fi returns before the radio is on, so this first scan request may get no
      // results. The WIFI_STATE_ENABLED handling and the SDK state callback cover the later start.
      if (!wifiManager.isWifiEnabled()) {
        wifiManager.setWifiEnabled(true);
      }
      wifiManager.startScan();
      return null;
    }
  }

  /**
   * Shows the cached list if either list has entries, otherwise the scanning layout. The not-got
   * and not-open layouts are always hidden, and the refresh time restarts the give-up window.
   */
  final void updateEmptyState() {
    lastRefreshTime = System.currentTimeMillis();
    if (unlockWifis.size() > 0 || lockWifis.size() > 0) {
      ViewUtil.show(wifiListLayout);
    } else {
      ViewUtil.show(scanningLayout);
      ViewUtil.hide(wifiListLayout);
    }
    ViewUtil.hide(notGetLayout);
    ViewUtil.hide(notOpenWifiLayout);
  }

  /**
   * 刷新当前连接的wifi信息和列表
   */
  private void updateConnectedInfo() {
    // A positive link speed is taken as a live connection. Speed is filled in only when
    // WifiService also reports a connection and the SSID is not 0x. Zeros are shown when there is
    // no connection and no attempt.
    if (currentConnection != null && currentConnection.getLinkSpeed() > 0) {
      boolean validSsid = currentConnection != null
          && !"0x".equalsIgnoreCase(currentConnection.getSSID().replace("\"", ""));
      if (WifiService.isWifiConnected(this) && validSsid) {
        speedText.setText(formatSpeed(currentConnection.getLinkSpeed()));
        connectedProgress.setVisibility(View.GONE);
        connectedInfoLayout.setVisibility(View.VISIBLE);
      } else if (TextUtils.isEmpty(connectingSsid)) {
        connectedProgress.setVisibility(View.GONE);
        speedText.setText("0.0K/s");
        connectedSignText.setText("0%");
      }
      // The connected signal appears only once the scan entry for the joined network is known,
      // which also hides the refresh view.
      if (currentScanResult != null) {
        ((ClipDrawable) connectedSignImage.getBackground())
            .setLevel(WifiManager.calculateSignalLevel(currentScanResult.level, 10000));
        connectedSignText.setText(WifiManager.calculateSignalLevel(currentScanResult.level, 100) + "%");
        if (refreshLayout.getVisibility() == View.VISIBLE) {
          refreshLayout.setVisibility(View.GONE);
        }
      }
    } else if (TextUtils.isEmpty(connectingSsid)) {
      connectedProgress.setVisibility(View.GONE);
      speedText.setText("0.0K/s");
      connectedSignText.setText("0%");
    }
    // Lists are shown or hidden first, then both adapters are told the shared lists changed so
    // they rebind.
    updateListVisibility(unlockTitle, unlockWifis, unlockListView);
    updateListVisibility(lockTitle, lockWifis, lockListView);
    ((BaseAdapter) unlockListView.getAdapter()).notifyDataSetChanged();
    ((BaseAdapter) lockListView.getAdapter()).notifyDataSetChanged();
    // While the scanning layout shows, any entries switch to the list. With none, the not-got
    // layout appears once 10 seconds have passed since updateEmptyState. For example, updates at 4
    // s and 12 s with empty lists keep scanning at 4 s and give up at 12 s.
    if (scanningLayout.getVisibility() == View.VISIBLE) {
      if (unlockWifis != null && unlockWifis.size() > 0
          || lockWifis != null && lockWifis.size() > 0) {
        scanningLayout.setVisibility(View.GONE);
        notGetLayout.setVisibility(View.GONE);
        wifiListLayout.setVisibility(View.VISIBLE);
      } else if (System.currentTimeMillis() - lastRefreshTime > 10000) {
        scanningLayout.setVisibility(View.GONE);
        notGetLayout.setVisibility(View.VISIBLE);
        wifiListLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Bound to the main looper, so background threads change views only by sending it messages.
   * Exceptions during handling are dropped.
   */
  Handler handler = new Handler(Looper.getMainLooper()) {

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      try {
        switch (msg.what) {
          // Sent from updateWifiTask's finally block, so the scanning flag clears even when an
          // update fails or finds no results.
          case 0:
            scanning = false;
            break;
          // Rebuilds the connected-info header and the lists. An exception here is printed and
          // does not stop the flag reset.
          case 1:
          case 3:
            try {
              updateConnectedInfo();
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (scanning) {
              scanning = false;
            }
            break;
          // Applies the status text prepared by setStatusText; the text view may be missing before
          // onCreate has found it.
          case 5:
            if (connectedWifiText != null) {
              connectedWifiText.setText(statusText);
            }
            break;
          default:
            break;
        }
      } catch (Exception e) {
      }

    }
  };

  public class WifiOccupyCallback implements WiFiOccupyCallback {
    @Override
    public void onApplySuccess(List<WiFiOccupy> wiFiOccupyList) {
    }

    @Override
    public void onApplyFailure(String errorCode, String errorMessage,
        List<WiFiOccupy> wiFiOccupyList) {
    }
  }

  /**
   * Receives the SDK scan and fills the access point maps that rows and the detail screen read.
   * Failures and an empty result leave the previous maps in place.
   */
  public class ScanCallback implements IWiFiScanCallback {

    @Override
    public void onWiFiScanSuccess(HashMap<String, HashMap<String, ArrayList<AccessPoint>>> all,
        int totalnum) {
      try {
        if (all == null || all.isEmpty()) {
          return;
        }
        // 扫描接口过滤出来的wifi
        HashMap<String, ArrayList<AccessPoint>> scanResults = all
            .get("CanConnectAndNeedPasswdWiFiFilter");

        // 可直接连接的wifi
        ArrayList<AccessPoint> canConnectPoint = scanResults
            .get("CanConnectWiFi");
        // 需要密码的wifi
        ArrayList<AccessPoint> needPasswdPoint = scanResults
            .get("NeedPasswdWiFi");
        // allAccessPoints is rebuilt on every successful scan, but canConnectAccessPoints is
        // replaced only when the directly-connectable list is present.
        allAccessPoints = new ConcurrentHashMap<String, AccessPoint>();
        if (canConnectPoint != null) {
          // Within each list a repeated SSID keeps the last point with that name.
          canConnectAccessPoints = new ConcurrentHashMap<String, AccessPoint>();
          for (int i = 0; i < canConnectPoint.size(); i++) {
            allAccessPoints.put(canConnectPoint.get(i).getSSID(), canConnectPoint.get(i));
            canConnectAccessPoints.put(canConnectPoint.get(i).getSSID(), canConnectPoint.get(i));
          }
        }

        // Password points go only into allAccessPoints, so lock rows treat them as not directly
        // connectable.
        if (needPasswdPoint != null) {
          for (int i = 0; i < needPasswdPoint.size(); i++) {
            allAccessPoints.put(needPasswdPoint.get(i).getSSID(), needPasswdPoint.get(i));
          }
        }
      } catch (Exception e) {
        Logger.logException(e);
      }
    }

    @Override
    public void onWiFiScanFailed(WiFiScanErrorType scanErrorType, int errorCode) {
    }

  }

  /**
   * Mostly logs SDK connection progress. Authentication errors and connect failures end the
   * attempt, so the failure toast shows only if linking is still set.
   */
  public class ConnectCallback implements IWiFiConnectCallback {

    @Override
    public void onWiFiAssociated() {
      Logger.log(TAG, "onWiFiAssociated");
    }

    @Override
    public void onWiFiAssociatedWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiAssociatedWithSSID %s", ssid));
    }

    @Override
    public void onWiFiAssociating() {
      Logger.log(TAG, "onWiFiAssociating");
    }

    @Override
    public void onWiFiAssociatingWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiAssociatingWithSSID %s", ssid));
    }

    @Override
    public void onWiFiAuthenticating() {
      Logger.log(TAG, "onWiFiAuthenticating");
    }

    @Override
    public void onWiFiAuthenticatingCompleted() {
      Logger.log(TAG, "onWiFiAuthenticatingCompleted");
    }

    @Override
    public void onWiFiAuthenticatingCompletedWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiAuthenticatingCompletedWithSSID %s", ssid));
    }

    @Override
    public void onWiFiAuthenticatingError() {
      Logger.log(TAG, "onWiFiAuthenticatingError");
      // Both authentication error callbacks end the attempt in the same way.
      endLinkWifi();
    }

    @Override
    public void onWiFiAuthenticatingErrorWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiAuthenticatingErrorWithSSID %s", ssid));
      endLinkWifi();
    }

    @Override
    public void onWiFiAuthenticatingWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiAuthenticatingWithSSID %s", ssid));
    }

    @Override
    public void onWiFiConnectFailure(CodeMsgEntity codeMsgEntity) {
      // Shows its own failure toast first; endLinkWifi may add a second one if an attempt was
      // still marked.
      Toast.makeText(WifiActivity.this, R.string.wifi_link_fail, Toast.LENGTH_SHORT).show();
      endLinkWifi();
      Logger.log(TAG, String.format("onWiFiConnectFailure %s", codeMsgEntity));
    }

    @Override
    public void onWiFiConnectSuccess() {
      Logger.log(TAG, "onWiFiConnectSuccess");
    }

    @Override
    public void onWiFiConnectSuccessWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiConnectSuccessWithSSID %s", ssid));
    }

    @Override
    public void onWiFiDisconnecting() {
      Logger.log(TAG, "onWiFiDisconnecting");
    }

    @Override
    public void onWiFiDisconneted() {
      Logger.log(TAG, "onWiFiDisconneted");
    }

    @Override
    public void onWiFiHandshake() {
      Logger.log(TAG, "onWiFiHandshake");
    }

    @Override
    public void onWiFiHandshakeWithSSID(String ssid) {
      Logger.log(TAG, String.format("onWiFiHandshakeWithSSID %s", ssid));
    }

    @Override
    public void onWiFiObtainingIpAddr() {
      Logger.log(TAG, "onWiFiObtainingIpAddr");
    }
  }

  /**
   * wifi状态回调
   */
  public class WifiStateCallback implements IWiFiStateChangedCallback {

    @Override
    public void onWiFiStateDisabled() {
    }

    @Override
    public void onWiFiStateDisabling() {
    }

    /**
     * Forces an SDK scan when Wi-Fi comes on, but only while the application instance exists.
     */
    @Override
    public void onWiFiStateEnabled() {
      if (HHApp.getInstance() != null) {
        forceScan();
      }
    }

    @Override
    public void onWiFiStateEnabling() {
    }

    @Override
    public void onWiFiStateUnknown() {
    }

  }

  /**
   * Posted by the receiver on the main thread and handed to the single-thread executor, so list
   * builds run one at a time. The results go back to the main thread through the handler.
   */
  private Runnable updateWifiTask = new Runnable() {

    @Override
    public void run() {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            initWifiManager();
            initWifiHelper();
            // Set on the executor thread before reading scans, so broadcasts arriving meanwhile
            // schedule no further update.
            scanning = true;
            currentScanResult = null;
            // Only when DisplayUtil.getNetworkType returns 2 is the matching scan entry taken as
            // the connected network.
            boolean connected = DisplayUtil.getNetworkType(WifiActivity.this) == 2;
            currentConnection = wifiManager.getConnectionInfo();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
            // The connected SSID, quote-stripped, or empty when there is none. It lets a weak
            // current network stay listed.
            String ssid = currentConnection == null || currentConnection.getSSID() == null ? ""
                : currentConnection
                .getSSID().replaceAll("\"", "");
            Map<String, Integer> map = new ConcurrentHashMap<String, Integer>();
            List<WifiInfo> saveds = new ArrayList<WifiInfo>();
            List<WifiInfo> others = new ArrayList<WifiInfo>();
            if (scanResults != null) {
              for (int i = 0; i < scanResults.size(); i++) {
                ScanResult rs = scanResults.get(i);
                String n = rs.SSID == null ? null : rs.SSID.replaceAll("\"", "");
                int level = WifiManager.calculateSignalLevel(rs.level, 100);
                // Drops empty or 0x SSIDs and anything under 5 on the 0 to 99 scale, except the
                // connected network, which is kept however weak.
                if (!TextUtils.isEmpty(n) && !"0x".equals(n) && (level >= 5 || n.equals(ssid))) {
                  // Repeated SSIDs only raise the stored strength. For example, readings of -70
                  // then -60 store -60, but the row keeps -70 because only the first reading
                  // builds a WifiInfo.
                  if (map.containsKey(n)) {
                    if (map.get(n) < rs.level) {
                      map.put(n, rs.level);
                    }
                  } else {
                    map.put(n, rs.level);
                    // The connected network becomes currentScanResult and is left out of both
                    // lists.
                    if (connected && !"0x".equals(ssid) && n.equals(ssid)) {
                      currentScanResult = rs;
                    } else {
                      // Open networks, with no encryption tag in their capabilities, go to the
                      // unlock list and are recorded in savedWifiInfos if absent.
                      if ("[ESS]".equals(rs.capabilities) ||
                          "[WPS][ESS]".equals(rs.capabilities)) {
                        WifiInfo wi = new WifiInfo(n, rs.capabilities, rs.level);
                        saveds.add(wi);
                        if (savedWifiInfos.get(n) == null) {
                          savedWifiInfos.put(n, wi);
                        }
                      } else {
                        initWifiStore();
                        // Secured networks go to the unlock list with the stored password when
                        // SavedWifiStore has them, without one when only the system has a
                        // configuration, and to the lock list otherwise.
                        WifiInfo wi = savedWifiStore.get(n);
                        if (wi != null) {
                          saveds.add(new WifiInfo(n, wi.psk, rs.capabilities, rs.level));
                        } else if (isSsidConfigured(n, wifiConfigs)) {
                          saveds.add(new WifiInfo(n, rs.capabilities, rs.level));
                        } else {
                          others.add(new WifiInfo(n, rs.capabilities, rs.level));
                        }
                      }
                    }
                  }
                }
              }
              // The shared lists change on the main thread, in the same run as the message that
              // tells the adapters, so no layout sees them change unannounced.
              handler.post(new Runnable() {
                @Override
                public void run() {
                  SignalComparator comparator = new SignalComparator();
                  // The level map is replaced wholesale, so networks missing from this scan lose
                  // their stored strength.
                  signalLevels.clear();
                  if (map.size() > 0) {
                    signalLevels.putAll(map);
                  }

                  // Clearing and refilling in place keeps the list objects the adapters hold. Each
                  // list is sorted strongest first before it is copied in.
                  unlockWifis.clear();
                  if (saveds.size() > 0) {
                    Collections.sort(saveds, comparator);
                    unlockWifis.addAll(saveds);
                  }

                  lockWifis.clear();
                  if (others.size() > 0) {
                    Collections.sort(others, comparator);
                    lockWifis.addAll(others);
                  }
                  // Called directly rather than sent, so the views refresh in this same
                  // main-thread run, before message 0 from the finally block clears scanning.
                  handler.handleMessage(handler.obtainMessage(1));
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // Ends scanning also when there were no results or the update failed.
            handler.sendEmptyMessage(0);
          }
        }
      });


    }

  };
  private Runnable connectPointTask = new Runnable() {

    @Override
    public void run() {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            AccessPoint wifiPoint = (AccessPoint) getIntent().getParcelableExtra("wifiPoint");
            if (wifiPoint != null) {
              WiFiConnectManager.getInstance()
                  .connectWiFi(WifiActivity.this, wifiPoint);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });

    }
  };

  /**
   * Back finishes the screen. Not-open retries the scan, not-got only resets the empty state, the
   * menu opens a popup, and current-info opens the detail screen.
   */
  @Override
  public void onClick(final View view) {
    switch (view.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.not_open_wifi:
        refreshWifiList();
        break;
      case R.id.wifi_menu:
        // Icons and titles are parallel arrays; the popup adapter uses the same index in both, so
        // they must keep the same length and order.
        final Drawable[] itemIcons = new Drawable[]{
            getResources().getDrawable(R.drawable.ic_wifi_refresh_black),
            getResources().getDrawable(R.drawable.ic_wifi_backups),
            getResources().getDrawable(R.drawable.ic_wifi_sync),
            getResources().getDrawable(R.drawable.ic_wifi_add_new_network),
        };
        final int[] itemTitles = new int[]{
            R.string.wifi_refresh,
            R.string.wifi_backups,
            R.string.wifi_sync,
            R.string.wifi_add_new_network
        };
        // A new ListView, adapter and popup are built on each menu tap. Rows are inflated fresh
        // each time without recycling.
        ListView listView = new ListView(this);
        listView.setBackgroundResource(R.drawable.ic_wifi_popup_bg);
        listView.setAdapter(new BaseAdapter() {

          @Override
          public int getCount() {
            return itemTitles == null ? 0 : itemTitles.length;
          }

          @Override
          public Object getItem(int position) {
            return null;
          }

          @Override
          public long getItemId(int position) {
            return position;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) getLayoutInflater().inflate(R.layout.wifi_menu_item,
                null);
            // Compound drawables need bounds before they are drawn, so each icon is given its
            // minimum size.
            itemIcons[position].setBounds(0, 0, itemIcons[position].getMinimumWidth(),
                itemIcons[position].getMinimumHeight());
            tv.setText(itemTitles[position]);
            tv.setCompoundDrawables(itemIcons[position], null, null, null);
            return tv;
          }

          @Override
          public void unregisterDataSetObserver(DataSetObserver observer) {
            if (observer != null) {
              super.unregisterDataSetObserver(observer);
            }
          }
        });
        // The popup is 150 dp wide and as tall as its rows, and drops down under the menu button.
        final PopupWindow menuPopup = new PopupWindow(listView,
            DisplayUtil.dipToPx(150.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuPopup.setAnimationStyle(R.style.AnimationPopWinRight);
        menuPopup.showAsDropDown(view, 0, 0);
        menuPopup.setFocusable(true);
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

          @Override
          public void onDismiss() {
          }
        });
        menuPopup.setOutsideTouchable(true);
        menuPopup.update();
        // Releasing the menu key dismisses the popup. Returning false lets the event continue to
        // normal handling.
        listView.setOnKeyListener(new View.OnKeyListener() {
          @Override
          public boolean onKey(View view, int i, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
              switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_MENU:
                  menuPopup.dismiss();
                  break;
              }
            }
            return false;
          }
        });
        listView.setOnItemClickListener(new MenuItemClickListener(this, menuPopup));
        break;
      case R.id.wifi_current_info_btn: {
        // Does nothing until the joined network's scan entry is known, since the detail data comes
        // from it.
        if (currentScanResult != null) {
          Intent i = new Intent(this, WifiDetailActivity.class);
          Bundle b = new Bundle();// 获取当前点击连接wifi到info页面
          b.putString("wifissid", currentScanResult.SSID.replaceAll("\"", ""));
          b.putInt("wifistate", 1);
          // Strength is looked up under the scan entry's SSID, with 0 as the fallback when the map
          // has no entry for it.
          b.putString("wifisign", WifiManager.calculateSignalLevel(
              signalLevels.containsKey(currentScanResult.SSID)
                  ? signalLevels.get(currentScanResult.SSID) : 0, 100) + "%");
          b.putString("wifikeytype", currentScanResult.capabilities);
          b.putString("wifispeed", formatSpeed(currentConnection == null ? 0.0f
              : currentConnection.getLinkSpeed()));
          b.putString("wifi_ip", currentConnection == null ? "" : (currentConnection
              .getIpAddress() + ""));
          i.putExtras(b);
          startActivityForResult(i, 0);
        }
      }
      break;
      case R.id.notget_wifi:
        updateEmptyState();
        break;
      default:
        break;
    }

  }

  /**
   * Multiplies the link speed by 1024 before formatting and appends "/s". For example, 72 becomes
   * 73728 before SizeFormatter sees it. Any formatting error gives "0K/s".
   */
  private static String formatSpeed(float bps) {
    String speed = "0K/s";
    try {
      bps *= 1024;
      speed = SizeFormatter.format(bps) + "/s";
    } catch (Exception e) {
    }
    return speed;
  }

  /**
   * 强制扫描
   */
  public final void forceScan() {
    // Does nothing while no scanner exists, for example between onStop and the next onResume.
    if (wifiScanner != null) {
      wifiScanner.forceScan();
    }
  }

  /**
   * Checks whether the open network just joined intercepts requests,
   * in which case the login page is opened in the browser.
   */
  public final class LoginCheckTask extends AsyncTask<Object, Object, Object> {

    /**
     * A positive result means the joined open network altered the probe response. The main screen
     * opens with about:checklogin as its data and this screen finishes.
     */
    @Override
    protected void onPostExecute(Object result) {
      super.onPostExecute(result);
      if ((Integer) result > 0) {
        Intent i = new Intent(WifiActivity.this, MainActivity.class);
        i.setData(Uri.parse("about:checklogin"));
        WifiActivity.this.startActivity(i);
        WifiActivity.this.finish();
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @Override
    protected Object doInBackground(Object... params) {
      return checkLoginRequired();
    }

    /**
     * Runs on the background thread. Probes only when the current SSID still matches
     * connectingSsid, ignoring case, and returns 1 when a login is needed and 0 otherwise.
     */
    private Integer checkLoginRequired() {
      int result = 0;
      try {
        // Gives the new connection 300 ms to settle before the probe.
        Thread.sleep(300);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }

      if (!TextUtils.isEmpty(connectingSsid)) {
        initWifiManager();
        initWifiHelper();
        String currentSsid = wifiManager.getConnectionInfo().getSSID().replaceAll("\"", "");
        if (connectingSsid.equalsIgnoreCase(currentSsid)) {
          List<ScanResult> scanResults = wifiManager.getScanResults();
          // Only the first scan entry whose SSID matches the current network is examined; the loop
          // stops there whether it is open or not.
          for (int i = 0; i < scanResults.size(); i++) {
            ScanResult s = scanResults.get(i);
            String ssid = s.SSID.replaceAll("\"", "");

            if (!TextUtils.isEmpty(ssid) && ssid.equalsIgnoreCase(currentSsid)) {
              if ("[ESS]".equals(s.capabilities) || "[WPS][ESS]".equals(s.capabilities)) {
                // Fetches a fixed script address with the current time appended as a query, so no
                // two probes use the same address.
                String responseCtn = HttpUtil.getContent(
                    "http://libs.useso.com/js/Base64/0.3.0/base64.min.js?t="
                        + System.currentTimeMillis(), false);
                // A response that does not start with "!function(){" (first 12 characters,
                // ignoring case) is read as substituted content. An empty response, as from a
                // failed request, counts as no login needed.
                if (!TextUtils.isEmpty(responseCtn)
                    && !responseCtn.regionMatches(true, 0, "!function(){", 0, 12)) {
                  result = 1;
                }
              }
              break;
            }
          }
        }
      }
      return result;
    }
  }
}
