// Stand-in for the OpenVPN core's config parser: reads config lines and takes the
// server from the first "remote" line.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import de.blinkt.openvpn.VpnProfile;

public class ProfileParser {

    private final List<String[]> lines = new ArrayList<String[]>();

    public void parseConfig(Reader reader) throws IOException, ProfileParseException {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";"))
                continue;
            // Splits on whitespace only, so quoted arguments and inline blocks such as <ca> are
            // kept as raw tokens. The real parser handles both of these.
            lines.add(line.split("\\s+"));
        }
    }

    public VpnProfile convertProfile() throws ProfileParseException {
        for (String[] tokens : lines) {
            if (tokens[0].equals("remote") && tokens.length > 1) {
                VpnProfile profile = new VpnProfile();
                profile.mServerName = tokens[1];
                if (tokens.length > 2)
                    profile.mServerPort = tokens[2];
                return profile;
            }
        }
        throw new ProfileParseException("No remote");
    }

    public static class ProfileParseException extends Exception {
        public ProfileParseException(String message) {
            super(message);
        }
    }
}
