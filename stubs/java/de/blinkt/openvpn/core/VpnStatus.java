// Stand-in for the OpenVPN core's status holder: remembers whether a VPN is active
// and which profile connected last.
package de.blinkt.openvpn.core;

public class VpnStatus {

    private static volatile boolean active;
    private static volatile String lastConnectedProfile;

    public static boolean isVPNActive() {
        return active;
    }

    public static String getLastConnectedVPNProfile() {
        return lastConnectedProfile;
    }

    public static void setConnected(String profileName) {
        lastConnectedProfile = profileName;
        active = true;
    }

    public static void setDisconnected() {
        active = false;
    }

    public static void logException(Exception e) {
        // Prints to standard error, where the real VpnStatus adds the exception to its in-app log.
        e.printStackTrace();
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }
}
