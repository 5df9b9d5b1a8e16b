// Stand-in for the OpenVPN core's launch activity: builds the profile from the
// intent extras and starts the service with it.
package de.blinkt.openvpn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.blinkt.openvpn.api.AppSession;
import de.blinkt.openvpn.core.OpenVPNService;

public class LaunchVPN extends Activity {

    public static final String EXTRA_NAME = "de.blinkt.openvpn.profileName";
    public static final String EXTRA_DATA = "de.blinkt.openvpn.profileData";
    public static final String EXTRA_IP = "de.blinkt.openvpn.profileIP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String data = intent.getStringExtra(EXTRA_DATA);
        VpnProfile profile = null;
        if (data != null)
            profile = AppSession.buildVpnProfile(intent.getStringExtra(EXTRA_NAME), data, intent.getStringExtra(EXTRA_IP));
        if (profile != null) {
            // Starts the service straight away, without the VpnService.prepare permission request
            // that the real launcher makes first.
            startService(new Intent(this, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE, profile));
        } else {
            Toast.makeText(this, "Unable to start the VPN: invalid profile", Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
