/*
 * Drives HomeActivity's connect button through LaunchVPN into a single OpenVPNService instance. It
 * checks the status text, the timer counting down from the saved time, the hour added by the
 * reward button, disconnect and cancel, authentication failure, and a config with no remote line,
 * which starts no VPN.
 */
package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.TimePrefs;
import com.altetia.app.model.FirebaseServer;
import com.altetia.app.model.Server;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.api.AppSession;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;
import java.util.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    private static final String CONFIG = "client\ndev tun\nremote 198.51.100.7 443\n";
    private Application app;
    private ServiceController<OpenVPNService> vpn;
    private IOpenVPNServiceInternal binder;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
        // VpnStatus holds static state, so it is reset before each test.
        VpnStatus.setDisconnected();
        app = RuntimeEnvironment.getApplication();
        // 7200 seconds is the "02:00:00" the timer shows once connected.
        TimePrefs.saveTime(app, 7200);
        // One service instance, as Android keeps: its binder answers Home's and DisconnectVPN's binds.
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        // The service is created with the bind intent, and its onBind result becomes the binder
        // that bindService returns inside the app.
        vpn = Robolectric.buildService(OpenVPNService.class, bind).create();
        binder = IOpenVPNServiceInternal.Stub.asInterface(vpn.get().onBind(bind));
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, OpenVPNService.class), binder.asBinder());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the service's ticking timer so no late time broadcast reaches the next test.
        binder.stopVPN(false);
        VpnStatus.setDisconnected();
    }

    /**
     * Puts the server, with its config Base64-encoded, into AppSession before Home starts, because
     * Home reads the selected server there.
     */
    private void startHome(String config) {
        FirebaseServer fs = new FirebaseServer();
        fs.countryLong = "Germany";
        fs.flag = "local";
        fs.ip = "198.51.100.7";
        fs.configData = Base64.getEncoder().encodeToString(config.getBytes());
        AppSession.getInstance().setSelectedServer(new Server(fs));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Shadows.shadowOf(app).clearStartedServices(); // Robolectric records Home's bind as a start
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** Clicks connect and runs LaunchVPN; returns the service intent it started, or null. */
    private Intent clickConnect() {
        home.findViewById(R.id.connect_button).performClick();
        Intent launch = Shadows.shadowOf(home).getNextStartedActivity();
        // The click must open LaunchVPN. Only its create step runs, and getNextStartedService
        // returns null if LaunchVPN started no service.
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        return Shadows.shadowOf(app).getNextStartedService();
    }

    /**
     * Delivers the started intent to the shared service, then waits until Home shows "Connected"
     * and the full 02:00:00.
     */
    private void connect() throws Exception {
        startHome(CONFIG);
        vpn.withIntent(clickConnect()).startCommand(0, 1);
        TestSupport.waitFor(() -> "Connected".equals(text(R.id.status_msg)) && "02:00:00".equals(text(R.id.timer_txt)));
    }

    /**
     * Moving the looper clock forward one second lets the service's timer tick once.
     */
    private void advanceOneSecond() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void connectShowsConnectedAndKeepsTheTime() throws Exception {
        startHome(CONFIG);
        home.findViewById(R.id.connect_button).performClick();
        Intent launch = Shadows.shadowOf(home).getNextStartedActivity();
        // The launch intent carries the server's name, its Base64 config unchanged, and its ip.
        assertEquals("Germany", launch.getStringExtra(LaunchVPN.EXTRA_NAME));
        assertEquals(Base64.getEncoder().encodeToString(CONFIG.getBytes()), launch.getStringExtra(LaunchVPN.EXTRA_DATA));
        assertEquals("198.51.100.7", launch.getStringExtra(LaunchVPN.EXTRA_IP));
        Robolectric.buildActivity(LaunchVPN.class, launch).create();
        Intent started = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(OpenVPNService.class.getName(), started.getComponent().getClassName());

        // Arguments are flags 0 and start id 1.
        vpn.withIntent(started).startCommand(0, 1);
        TestSupport.waitFor(() -> "Connected".equals(text(R.id.status_msg)) && "02:00:00".equals(text(R.id.timer_txt)));
        assertTrue(VpnStatus.isVPNActive());
        advanceOneSecond();
        // One tick takes 7200 to 7199, shown as 01:59:59 and saved to TimePrefs.
        TestSupport.waitFor(() -> "01:59:59".equals(text(R.id.timer_txt)));
        assertEquals(7199, TimePrefs.getSavedTime(app));
    }

    @Test
    public void disconnectStopsTheVpnAndCancelLeavesItUp() throws Exception {
        connect();
        // While connected, the same button opens DisconnectVPN instead of LaunchVPN.
        home.findViewById(R.id.connect_button).performClick();
        DisconnectVPN cancel = TestSupport.follow(home, DisconnectVPN.class).get();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancel.isFinishing());
        assertTrue(VpnStatus.isVPNActive());
        assertEquals("Connected", text(R.id.status_msg));

        home.findViewById(R.id.connect_button).performClick();
        DisconnectVPN disconnect = TestSupport.follow(home, DisconnectVPN.class).get();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disconnect", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        // The positive button stops the VPN, and Home returns to "Ready to connect".
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.waitFor(() -> "Ready to connect".equals(text(R.id.status_msg)));
        assertTrue(disconnect.isFinishing());
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void rewardAddsAnHourAndTheServiceCountsDownFromIt() throws Exception {
        connect();
        advanceOneSecond();
        TestSupport.waitFor(() -> "01:59:59".equals(text(R.id.timer_txt)));
        // The reward adds one hour: 7199 + 3600 = 10799, shown as 02:59:59. The service keeps
        // counting down from there, to 10798 one second later.
        home.findViewById(R.id.add_time_btn).performClick();
        TestSupport.waitFor(() -> "02:59:59".equals(text(R.id.timer_txt)));
        assertEquals(10799, TimePrefs.getSavedTime(app));
        advanceOneSecond();
        TestSupport.waitFor(() -> "02:59:58".equals(text(R.id.timer_txt)));
        assertEquals(10798, TimePrefs.getSavedTime(app));
    }

    @Test
    public void authFailureEndsTheAttempt() throws Exception {
        startHome(CONFIG);
        // The service is never started. The AUTH_FAILED status broadcast alone makes Home show the
        // failure and set the button back to "Connect".
        clickConnect();
        app.sendBroadcast(new Intent(OpenVPNService.ACTION_STATUS).putExtra("status", ConnectionStatus.LEVEL_AUTH_FAILED.name()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Authentication Failed", text(R.id.status_msg));
        assertEquals("Connect", text(R.id.connect_button));
    }

    @Test
    public void configWithoutRemoteStartsNoVpn() throws Exception {
        // The profile takes its name and IPv4 address from the arguments, and its server name and
        // port from the config's remote line.
        VpnProfile profile = AppSession.buildVpnProfile("Germany",
                Base64.getEncoder().encodeToString(CONFIG.getBytes()), "198.51.100.7");
        assertEquals("Germany", profile.mName);
        assertEquals("198.51.100.7", profile.mIPv4Address);
        assertEquals("198.51.100.7", profile.mServerName);
        assertEquals("443", profile.mServerPort);

        // With the remote line commented out no profile is built, and LaunchVPN starts no service,
        // so the VPN stays inactive.
        String noRemote = "client\ndev tun\n# remote 198.51.100.7\n";
        assertNull(AppSession.buildVpnProfile("Germany", Base64.getEncoder().encodeToString(noRemote.getBytes()), "198.51.100.7"));
        startHome(noRemote);
        assertNull(clickConnect());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(VpnStatus.isVPNActive());
    }
}
