/*
 * Runs the main screen of a VPN client: a connect button that morphs between connect, progress and
 * disconnect looks, a selected-server panel, an uptime timer, a navigation drawer and ads. A
 * connection starts from the button, or from the map screen, which returns a server as JSON under
 * request code 101; launchVpn then hands that server's config to LaunchVPN. Progress comes back as
 * "de.blinkt.openvpn.VPN_STATUS" broadcasts, handled by onStatusChanged and updateStatus, and
 * uptime comes back as "de.blinkt.openvpn.VPN_TIME" broadcasts. connectionStatus, uptime and
 * currentServer are static, so they outlive one activity instance. The service is bound in
 * onResume and unbound in onPause, and a rewarded ad adds an hour to the saved uptime and pushes
 * it to the bound service.
 */
package com.altetia.app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.IndeterminateProgressButton;
import com.google.gson.GsonBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.altetia.app.R;
import com.altetia.app.FeatureFlags;
import com.altetia.app.TimePrefs;
import com.altetia.app.ads.AdConsentManager;
import com.altetia.app.util.DeviceUtils;
import com.altetia.app.util.ImageLoader;
import com.altetia.app.util.Logger;
import com.altetia.app.model.Rate;
import com.altetia.app.model.Server;
import com.altetia.app.model.Update;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.api.AccountManager;
import de.blinkt.openvpn.api.ApiStrings;
import de.blinkt.openvpn.api.AppSession;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;

public class HomeActivity extends BaseActivity
		implements NavigationView.OnNavigationItemSelectedListener, VpnStatus.StateListener, VpnStatus.ByteCountListener {

	private static final String TAG = HomeActivity.class.getSimpleName();
	private TextView statusMsg;
	private TextView timerTxt;
	private TextView versionTxt;
	private View trafficView;
	private TextView trafficInTxt;
	private TextView trafficOutTxt;
	private TextView totalInTxt;
	private TextView totalOutTxt;
	private CardView referCard;
	private TextView selectedProfileName;
	private TextView headerNameTxt;
	private TextView headerEmailTxt;
	/**
	 * Refreshed from AccountManager by updateHeader on every resume.
	 */
	private boolean loggedIn = false;
	private IndeterminateProgressButton connectButton;
	private BroadcastReceiver statusReceiver;
	private BroadcastReceiver timeReceiver;
	private BroadcastReceiver emptyReceiver;
	private InterstitialAd interstitialAd;


	/**
	 * Static, so it survives the activity being recreated; onStatusChanged is the only writer, and
	 * it stores only LEVEL_DISCONNECTING and LEVEL_STARTING.
	 */
	private static ConnectionStatus connectionStatus = ConnectionStatus.LEVEL_NOTCONNECTED;
	/**
	 * Seconds. Loaded from TimePrefs in onResume, replaced by each VPN_TIME broadcast, and raised
	 * by 3600 per rewarded ad in addTime.
	 */
	private static long uptime = 0;
	/**
	 * Static. Once it is set by a map result or by the session, updateSelectedServer no longer
	 * reads the session's selection.
	 */
	private static Server currentServer = null;
	/**
	 * Service proxy, set when the binding connects and cleared by onServiceDisconnected; addTime
	 * checks it for null before calling it.
	 */
	private IOpenVPNServiceInternal vpnService;
	private boolean homeFlag;

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the raw binder so that setTime can be called on the service.
			vpnService = IOpenVPNServiceInternal.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			vpnService = null;
		}
	};
	/**
	 * Created in loadAds; onResume, onPause and onDestroy call it without a null check, so loadAds
	 * must run in onCreate before the first onResume.
	 */
	private RewardedVideoAd rewardedVideoAd;
	private Button addTimeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		Toolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setTitle("Acme Tunnel");
		setSupportActionBar(toolbar);

		homeFlag = false;


		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		// Makes the toolbar's drawer icon match the drawer's current open or closed state.
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		statusMsg = findViewById(R.id.status_msg);
		trafficView = findViewById(R.id.traffic_view);
		trafficInTxt = findViewById(R.id.traffic_in_txt);
		trafficOutTxt = findViewById(R.id.traffic_out_txt);
		totalInTxt = findViewById(R.id.traffic_total_in_txt);
		totalOutTxt = findViewById(R.id.traffic_total_out_txt);
		timerTxt = findViewById(R.id.timer_txt);
		addTimeButton = findViewById(R.id.add_time_btn);
		referCard = findViewById(R.id.cardViewRefer);

		selectedProfileName = findViewById(R.id.selected_profile_name);

		//Left Header
		View headerLayout = navigationView.getHeaderView(0);
		headerNameTxt = headerLayout.findViewById(R.id.header_name_txt);
		headerEmailTxt = headerLayout.findViewById(R.id.header_email_txt);

		// Traffic figures start hidden, and the timer starts at formatUptime(0), which is "00:00".
		trafficView.setVisibility(View.GONE);
		timerTxt.setText(formatUptime(0));

		connectButton = findViewById(R.id.connect_button);

		//version
		versionTxt = findViewById(R.id.textVersion);
		versionTxt.setText("Version: 1.1.2");

		connectButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With the flag on, the connection starts at once and an interstitial is
						// tried one second later; with it off, only the connection starts.
						if (FeatureFlags.showAdOnConnect) {
							onConnectClicked();
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showInterstitialAd();
								}
							}, 1000L);
						} else {
							onConnectClicked();
						}
					}
				});

		// Only starts the ad. Time is granted by the listener's onRewarded callback, not by the
		// click itself.
		addTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showRewardedAd();
			}
		});

		referCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Plain-text share intent shown through a chooser, so the user picks the target
				// app.
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");

				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Please install Acme Tunnel app on your Android phone and enjoy an amazing VPN service. https://play.google.com/store/apps/details?id=com.example.tunnel");
				startActivity(Intent.createChooser(shareIntent, "Share Acme Tunnel with Friends"));
			}
		});

		// The server title and the toolbar map icon both open the map for a result, which
		// onActivityResult handles.
		findViewById(R.id.server_title_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		findViewById(R.id.toolbar_map_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openMap();
			}
		});

		// The first button state comes from VpnStatus rather than the static connectionStatus, so
		// it matches the live tunnel even after a restart.
		if (isVpnConnected()) {
			connectButton.unblockTouch();
			connectButton.morph(disconnectParams("Disconnect"));
			statusMsg.setText("Connected");
		} else {
			connectButton.unblockTouch();
			connectButton.morph(connectParams("Connect"));
			statusMsg.setText("Ready to connect");
		}

		statusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onStatusChanged(context, intent);
			}
		};

		// Registered here and unregistered only in onDestroy, so status updates still arrive while
		// the activity is paused.
		registerReceiver(statusReceiver, new IntentFilter("de.blinkt.openvpn.VPN_STATUS"));

		timeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// "uptime" is read in seconds, defaulting to 0, and is saved on every tick so that
				// onResume can restore it.
				uptime = intent.getLongExtra("uptime", 0);
				timerTxt.setText(formatUptime(uptime));

				//save uptime time
				TimePrefs.saveTime(getApplicationContext(), uptime);
			}
		};

		registerReceiver(timeReceiver, new IntentFilter("de.blinkt.openvpn.VPN_TIME"));

		emptyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		// Runs before onResume, which relies on rewardedVideoAd already existing.
		loadAds();

		//check if new version available
		Rate rate = AppSession.getInstance().getRate();
		// The notice is shown whenever the session's rate has a positive version code; it can't be
		// cancelled, so only its "Okay" button closes it.
		if (rate != null) {
			if (rate.getVersionCode() > 0) {
				new MaterialDialog.Builder(this)
						.title("Important")
						.titleGravity(GravityEnum.CENTER)
						.contentGravity(GravityEnum.CENTER)
						.cancelable(false)
						.content(rate.getUpdateMessage())
						.negativeText("Okay")
						.backgroundColorRes(R.color.colorBlack)
						.contentColor(getResources().getColor(R.color.colorWhiteDark))
						.titleColorRes(R.color.colorOrange)
						.positiveColorRes(R.color.colorWhiteDark)
						.dividerColorRes(R.color.colorOrangeDark)
						.negativeColorRes(R.color.colorWhiteDark)
						.show();
			}
		}


		//check if update available
		Update update = AppSession.getInstance().getUpdate();
		if (update != null) {
			// Shown only when the session's update has a version code above 112; "Update Now"
			// opens the app store, and "Thanks, Later" just closes the dialog.
			if (update.getVersionCode() > 112) {
				new MaterialDialog.Builder(this)
						.title("Update")
						.titleGravity(GravityEnum.CENTER)
						.contentGravity(GravityEnum.CENTER)
						.cancelable(false)
						.content(update.getUpdateMessage())
						.positiveText("Update Now")
						.negativeText("Thanks, Later")
						.backgroundColorRes(R.color.colorBlack)
						.contentColor(getResources().getColor(R.color.colorWhiteDark))
						.titleColorRes(R.color.colorOrange)
						.positiveColorRes(R.color.colorWhiteDark)
						.negativeColorRes(R.color.colorWhiteDark)
						.onPositive(new MaterialDialog.SingleButtonCallback() {

							@Override
							public void onClick(MaterialDialog dialog, DialogAction which) {
								DeviceUtils.openAppStore(context);
							}

						})
						.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 101 comes from openMap. The chosen server is parsed from JSON, shown, and
		// connected to straight away; a cancelled pick or any other request is ignored.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			currentServer = new GsonBuilder().create().fromJson(data.getStringExtra("selectedServer"), Server.class);
			updateSelectedServer();
			launchVpn();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		rewardedVideoAd.resume(this);
		Intent intent = new Intent(this, OpenVPNService.class);
		intent.setAction("de.blinkt.openvpn.START_SERVICE");
		// BIND_AUTO_CREATE starts the service if it isn't running; the binding is released again
		// in onPause.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		// Reloads the saved seconds, so a timer value outlives pauses and process restarts.
		uptime = TimePrefs.getSavedTime(this);

		updateSelectedServer();
		updateHeader();
	}

	@Override
	protected void onPause() {
		rewardedVideoAd.pause(this);
		// Pairs with the bindService call in onResume, so each resume and pause cycle binds once
		// and unbinds once.
		unbindService(serviceConnection);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		rewardedVideoAd.destroy(this);
		// Unregisters the two receivers registered in onCreate.
		unregisterReceiver(statusReceiver);
		unregisterReceiver(timeReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		// Back closes an open drawer first. Otherwise it tries an exit ad and then does the
		// default back, which ends this activity.
		if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			showExitAd();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();
		if (id == R.id.nav_profile) {
			openProfile();
		} else if (id == R.id.nav_about) {
			// About, update and rate-us all open the app store; quit finishes the activity. The
			// drawer is then closed for every item, and returning true marks the item as handled.
			DeviceUtils.openAppStore(this);
		} else if (id == R.id.nav_update) {
			DeviceUtils.openAppStore(this);
		} else if (id == R.id.nav_rateus) {
			DeviceUtils.openAppStore(this);
		} else if (id == R.id.nav_quit) {
			finish();
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	@Override
	public void updateState(final String state, final String logmessage, int resid, final ConnectionStatus status) {
		// Status from the VpnStatus listener is shown only as a long toast; the button and status
		// text are driven by the broadcast receiver instead.
		Toast.makeText(this, "Statue Update: " + state, Toast.LENGTH_LONG).show();
	}

	@Override
	public void setConnectedVPN(String message) {

	}

	@Override
	public void updateByteCount(final long in, final long out, final long diffIn, final long diffOut) {
		Resources res = getResources();
		String.format("%2$s %1$s", OpenVPNService.humanReadableByteCount(in, false, res), OpenVPNService.humanReadableByteCount(diffIn / 2, true, res));
		String.format("%2$s %1$s", OpenVPNService.humanReadableByteCount(out, false, res), OpenVPNService.humanReadableByteCount(diffOut / 2, true, res));
	}


	/**
	 * Runs on every resume, so a login or logout made on another screen shows here on return.
	 */
	private void updateHeader() {
		AccountManager accountManager = AccountManager.getInstance(HomeActivity.this);
		loggedIn = accountManager.isLoggedIn();
		if (loggedIn) {
			headerNameTxt.setText(accountManager.getUserName());
			headerEmailTxt.setText(accountManager.getUserEmail());
		} else {
			headerNameTxt.setText("");
			headerEmailTxt.setText("Sign in to get more features");
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, and drops the hour field when it is zero;
	 * for example, 3725 gives 62 minutes, then 1 hour and 2 minutes, then 5 seconds, which prints
	 * as "01:02:05", while 125 prints as "02:05".
	 */
	private String formatUptime(long uptime) {
		Long minutes = uptime / 60;
		Long hours = minutes / 60;
		minutes = minutes % 60;

		Long seconds = uptime % 60;

		if (hours > 0) {
			return String.format("%02d:%02d:%02d", hours, minutes, seconds);
		} else {
			return String.format("%02d:%02d", minutes, seconds);
		}
	}

	/**
	 * Both ad objects and their listeners are always created, but ads are only requested when
	 * FeatureFlags.adsEnabled is set.
	 */
	void loadAds() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_1");
		rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
		rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
			@Override
			public void onRewardedVideoAdLoaded() {
				Logger.verbose(TAG, "Reward Ad Video Loaded");
			}

			@Override
			public void onRewardedVideoAdOpened() {
				Logger.verbose(TAG, "Reward Ad Video Opened");
			}

			@Override
			public void onRewardedVideoStarted() {
				Logger.verbose(TAG, "Reward Ad Video Started");
			}

			@Override
			public void onRewardedVideoAdClosed() {
				// A fresh rewarded ad is requested after each close, so the next tap on the
				// add-time button can find one loaded.
				loadRewardedAd();
				Logger.verbose(TAG, "Reward Video Ad Closed");
			}

			@Override
			public void onRewarded(RewardItem rewardItem) {
				// The only path that grants time: addTime runs once per reward callback.
				addTime();
				Logger.verbose(TAG, "User Rewarded for watching ad");
			}

			@Override
			public void onRewardedVideoAdLeftApplication() {
				Logger.verbose(TAG, "Reward Ad Left Application");
			}

			@Override
			public void onRewardedVideoAdFailedToLoad(int errorCode) {
				Logger.verbose(TAG, "Reward Ad Loading Failed with code " + errorCode);
			}

			@Override
			public void onRewardedVideoCompleted() {

			}
		});
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Logger.verbose(TAG, "Ads Loading Failed with error code " + errorCode);
				// A new interstitial is requested after a failure, a close or a click, so one is
				// ready for the next connect or exit.
				interstitialAd.loadAd(AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				interstitialAd.loadAd(AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
			}

			@Override
			public void onAdClicked() {
				super.onAdClicked();
				interstitialAd.loadAd(AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
			}
		});

		if (FeatureFlags.adsEnabled) {
			loadRewardedAd();
			interstitialAd.loadAd(AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
		}
	}

	private void loadRewardedAd() {
		rewardedVideoAd.loadAd("YOUR_AD_UNIT_ID_2",
				AdConsentManager.withConsentExtras(new AdRequest.Builder()).build());
	}

	/**
	 * If no ad is loaded yet, the tap is only logged and nothing is shown or granted.
	 */
	private void showRewardedAd() {
		if (rewardedVideoAd.isLoaded()) {
			rewardedVideoAd.show();
		} else {
			Logger.verbose(TAG, "Ad is not loaded yet");
		}
	}

	/**
	 * Tries AdActivity first, then the loaded Google interstitial. Returns true when either one is
	 * shown, and false when neither is available.
	 */
	boolean showInterstitialAd() {

		if (AdActivity.show(this, new AdActivity.AdCallback() {
			@Override
			public void onAdClosed() {
			}
		})) {
			return true;
		}

		//AdMob
		else if (interstitialAd.isLoaded()) {
			interstitialAd.show();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same order as showInterstitialAd, but closing the AdActivity ad also finishes this activity;
	 * the caller still runs the default back action right after.
	 */
	boolean showExitAd() {
		Logger.verbose(TAG, "Trying to show the add");
		if (AdActivity.show(this, new AdActivity.AdCallback() {
			@Override
			public void onAdClosed() {
				finish();
			}
		})) {
			return true;
		}

		//AdMob
		else if (interstitialAd.isLoaded()) {
			Logger.verbose(TAG, "Showing the add");
			interstitialAd.show();
			return true;
		} else {
			Logger.verbose(TAG, "The interstitial wasn't loaded yet.");
			return false;
		}
	}

	private void openProfile() {
		Intent intent = new Intent(this, UserProfileActivity.class);
		startActivity(intent);
	}

	/**
	 * CLEAR_TOP plus finish makes the splash screen the new top of the stack; launchVpn goes here
	 * when no server is known.
	 */
	private void openSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	private void openMap() {
		Intent intent = new Intent(this, MapActivity.class);
		// The request code 101 must match the check in onActivityResult.
		startActivityForResult(intent, 101);
	}


	private void onStatusChanged(final Context context, final Intent status) {
		// The "status" extra carries a ConnectionStatus constant name. LEVEL_DISCONNECTING
		// restores the connect button and LEVEL_STARTING shows progress, and only these two are
		// stored in connectionStatus.
		ConnectionStatus st = ConnectionStatus.valueOf(status.getStringExtra("status"));
		if (st == ConnectionStatus.LEVEL_DISCONNECTING) {
			connectionStatus = st;
			showDisconnected();
		} else if (st == ConnectionStatus.LEVEL_STARTING) {
			connectionStatus = st;
			showConnecting();
		}

		// A failed or ended attempt leaves the VPN inactive, so its status is shown all the same.
		if (isVpnConnected() || st == ConnectionStatus.LEVEL_AUTH_FAILED || st == ConnectionStatus.LEVEL_NOTCONNECTED) {
			updateStatus(st);
		}

	}

	private boolean isVpnConnected() {
		return VpnStatus.isVPNActive();
	}

	private void updateStatus(ConnectionStatus level) {
		// States not listed here, such as LEVEL_DISCONNECTING and LEVEL_STARTING, leave the UI as
		// it is. Where showDisconnected runs first, the setText after it replaces its "Ready to
		// connect" text.
		switch (level) {
			case LEVEL_CONNECTED:
				showConnected();
				break;

			case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
				statusMsg.setText("Waiting for server response");
				break;

			case LEVEL_CONNECTING_SERVER_REPLIED:
				statusMsg.setText("Authenticating the credentials");
				break;

			case LEVEL_AUTH_FAILED:
				showDisconnected();
				statusMsg.setText("Authentication Failed");
				break;

			case LEVEL_NONETWORK:
				showDisconnected();
				break;

			case LEVEL_NOTCONNECTED:
				showDisconnected();
				statusMsg.setText("VPN Service started");
				break;

			case LEVEL_START:
				statusMsg.setText("VPN Service started");
				break;

			case LEVEL_WAITING_FOR_USER_INPUT:
				statusMsg.setText("Waiting for user credentials");
				break;

			case UNKNOWN_LEVEL:
				// Same connect look as showDisconnected, but with "UNKNOWN" as the status text.
				connectButton.unblockTouch();
				connectButton.morph(connectParams("Connect"));
				statusMsg.setText("UNKNOWN");
				break;

			case LEVEL_VPNPAUSED:
				statusMsg.setText("Connection Paused");
				break;
		}
	}


	private void updateSelectedServer() {
		// Falls back to the session's selected server only when none is held yet. With no server
		// at all, the panel keeps its current text and flag.
		if (currentServer == null) {
			currentServer = AppSession.getInstance().getSelectedServer();
		}

		if (currentServer != null) {
			selectedProfileName.setText(currentServer.getCountryLong());

			// The flag value "local" uses a bundled drawable; any other value is loaded from the
			// flags path with flag_unknown as the placeholder.
			if ("local".equals(currentServer.getFlag())) {
				((ImageView) findViewById(R.id.imageFlag)).setImageResource(R.drawable.flag_nl);
			} else {
				ImageLoader.loadImageWithPlaceholder(ApiStrings.flagsPath() + currentServer.getFlag(),
						findViewById(R.id.imageFlag), R.drawable.flag_unknown);
			}
		}
	}

	private void onConnectClicked() {
		// An active VPN opens the DisconnectVPN screen. Otherwise the button shows progress right
		// away and launchVpn starts the connection.
		if (VpnStatus.isVPNActive()) {
			startActivity(new Intent(HomeActivity.this, DisconnectVPN.class));
		} else {
			showConnecting();
			launchVpn();
		}

	}

	private void addTime() {
		// Adds one hour in seconds; for example, 125 seconds becomes 3725, which displays as
		// "01:02:05".
		uptime += (60 * 60);

		TimePrefs.saveTime(this, uptime);

		// While connected, the VPN_TIME broadcasts redraw the timer, so it is only drawn here when
		// not connected.
		if (!isVpnConnected()) {
			timerTxt.setText(formatUptime(uptime));
		}

		// The new total is pushed to the bound service when there is one; a RemoteException is
		// logged, and the saved value remains.
		if (vpnService != null) {
			try {
				vpnService.setTime(uptime);
			} catch (RemoteException e) {
				VpnStatus.logException(e);
				Logger.verbose(TAG, "time instance file updated");
			}
		}

	}

	private void launchVpn() {
		// With no server, the splash screen is opened instead. Otherwise the server's name, config
		// data and IP go to LaunchVPN as extras.
		if (currentServer == null) {
			openSplash();
		} else {
			Intent intent = new Intent(this, LaunchVPN.class);
			intent.putExtra("de.blinkt.openvpn.profileName", currentServer.getCountryLong());
			intent.putExtra("de.blinkt.openvpn.profileData", currentServer.getConfigData());
			intent.putExtra("de.blinkt.openvpn.profileIP", currentServer.getIp());
			intent.setAction(Intent.ACTION_MAIN);
			startActivity(intent);
		}
	}

	private void showConnected() {
		connectButton.unblockTouch();
		connectButton.morph(disconnectParams("Disconnect"));
		statusMsg.setText("Connected");

		// Five seconds after connecting, an ad-consent check runs; its result callback does
		// nothing.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				new AdConsentManager(HomeActivity.this)
						.withCallback(new AdConsentManager.ConsentCallback() {
							@Override
							public void onConsentResult(boolean personalizedAds) {
							}
						})
						.checkConsent();
			}
		}, 5000L);
	}

	private void showDisconnected() {
		connectButton.unblockTouch();
		connectButton.morph(connectParams("Connect"));
		statusMsg.setText("Ready to connect");
	}

	/**
	 * Shared size, corner radius and animation length for the connect and disconnect looks, which
	 * differ only in color and text.
	 */
	MorphingButton.Params baseParams() {
		return MorphingButton.Params.create()
				.duration(integerRes(R.integer.mb_animation))
				.cornerRadius(50)
				.width(dimenPx(R.dimen.mb_width_200))
				.height(dimenPx(R.dimen.mb_height_56));
	}

	MorphingButton.Params disconnectParams(String txt) {
		return baseParams()
				.color(colorRes(R.color.mb_green))
				.colorPressed(colorRes(R.color.mb_green_dark))
				.text(txt);
	}

	MorphingButton.Params connectParams(String txt) {
		return baseParams()
				.color(colorRes(R.color.colorCyan))
				.colorPressed(colorRes(R.color.colorCyanDark))
				.text(txt);
	}

	private void showConnecting() {
		int fabColor = colorRes(R.color.colorCyan);
		int toColor = colorRes(R.color.mb_gray);
		int cornerRadius = dimenPx(R.dimen.mb_corner_radius_4);
		int width = dimenPx(R.dimen.mb_width_200);
		int height = dimenPx(R.dimen.mb_height_8);
		int duration = integerRes(R.integer.mb_animation);

		// Taps are ignored during the progress look; showConnected, showDisconnected and the
		// UNKNOWN_LEVEL case unblock the button again.
		connectButton.blockTouch();
		connectButton.morphToProgress(toColor, cornerRadius, width,
				height, duration, fabColor);
	}

	public int dimenPx(int resId) {
		// The dimension in pixels, with any fraction dropped by the int cast.
		return (int) getResources().getDimension(resId);
	}

	public int colorRes(int resId) {
		return getResources().getColor(resId);
	}

	public int integerRes(int resId) {
		return getResources().getInteger(resId);
	}
}
