// Stand-in for the OpenVPN core's VPN profile: only the fields the app reads and sets.
package de.blinkt.openvpn;

import java.io.Serializable;

public class VpnProfile implements Serializable {

    public String mName;
    public String mIPv4Address;
    public String mServerName;
    public String mServerPort = "1194";
}
