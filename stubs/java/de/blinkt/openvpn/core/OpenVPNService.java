// Stand-in for the OpenVPN core's service: no tunnel, it only reports status and
// counts down the remaining time.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.altetia.app.ElapsedTimer;
import com.altetia.app.TimePrefs;

import java.util.Locale;

import de.blinkt.openvpn.VpnProfile;

/**
 * Extends plain Service rather than VpnService, as the real one does. Each start with a profile
 * reports START and then CONNECTED at once, with no connection attempt between them.
 */
public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_PROFILE = "de.blinkt.openvpn.profile";
    public static final String ACTION_STATUS = "de.blinkt.openvpn.VPN_STATUS";
    public static final String ACTION_TIME = "de.blinkt.openvpn.VPN_TIME";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ElapsedTimer timer = new ElapsedTimer(1);
    private volatile long baseSeconds;
    private volatile boolean connected;

    private final IOpenVPNServiceInternal.Stub binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            return OpenVPNService.this.stopVPN();
        }

        @Override
        public void setTime(long seconds) {
            OpenVPNService.this.setTime(seconds);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        timer.setListener(new ElapsedTimer.TickListener() {
            @Override
            public void onTick(Long seconds) {
                final long remaining = Math.max(0, baseSeconds - seconds);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (connected)
                            sendBroadcast(new Intent(ACTION_TIME).putExtra("uptime", remaining));
                    }
                });
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && START_SERVICE.equals(intent.getAction()))
            return binder;
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        VpnProfile profile = intent == null ? null : (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        if (profile == null)
            return START_NOT_STICKY;
        VpnStatus.setConnected(profile.mName);
        connected = true;
        sendStatus(ConnectionStatus.LEVEL_START);
        sendStatus(ConnectionStatus.LEVEL_CONNECTED);
        setTime(TimePrefs.getSavedTime(this));
        return START_NOT_STICKY;
    }

    private void setTime(long seconds) {
        baseSeconds = seconds;
        timer.start();
    }

    private boolean stopVPN() {
        timer.stop();
        connected = false;
        VpnStatus.setDisconnected();
        sendStatus(ConnectionStatus.LEVEL_DISCONNECTING);
        stopSelf();
        return true;
    }

    private void sendStatus(ConnectionStatus level) {
        sendBroadcast(new Intent(ACTION_STATUS).putExtra("status", level.name()));
    }

    @Override
    public void onDestroy() {
        timer.stop();
        super.onDestroy();
    }

    /**
     * Ignores res and always steps by 1024, adding "/s" to a byte count when speed is set, so 1536
     * gives "1.5 KB". The real method takes unit strings from res and, for speed, shows bits per
     * second in steps of 1000.
     */
    public static String humanReadableByteCount(long bytes, boolean speed, Resources res) {
        String[] units = {"B", "KB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        String text = unit == 0 ? bytes + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
        return speed ? text + "/s" : text;
    }
}
