/*
 * Holds app-wide state in memory: the server list, the selected server, and the latest Update and
 * Rate, all in one lazily created instance that lives only as long as the process. buildVpnProfile
 * is a static helper that turns a Base64 config into a named VpnProfile and does not touch this
 * state.
 */
package de.blinkt.openvpn.api;

import com.altetia.app.model.Rate;
import com.altetia.app.model.Server;
import com.altetia.app.model.Update;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ProfileParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppSession extends BaseSession {

    private static AppSession instance = null;
    /**
     * getServers returns this live list, so callers fill or clear it in place; it starts empty,
     * never null.
     */
    private List<Server> servers = new ArrayList<>();
    private Server selectedServer = null;
    private Update update = null;
    private Rate rate = null;

    private AppSession() {
    }

    public static AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    public List<Server> getServers() {
        return servers;
    }

    public Server getSelectedServer() {
        return selectedServer;
    }

    public void setSelectedServer(Server selectedServer) {
        this.selectedServer = selectedServer;
    }

    public Update getUpdate() {
        return update;
    }

    public Rate getRate() {
        return rate;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public void setRate(Rate rate) {
        this.rate = rate;
    }

    public static VpnProfile buildVpnProfile(String profileName, String config, String ipAddress) {
        // Decodes the config with commons-codec, parses it with ProfileParser, then overrides the
        // name and IPv4 address. Returns null when reading or parsing fails, so callers must
        // check.
        byte[] byteArrayConfig = org.apache.commons.codec.binary.Base64.decodeBase64(config);
        ProfileParser parser = new ProfileParser();
        try {
            // InputStreamReader here uses the platform default charset.
            parser.parseConfig(new InputStreamReader(new ByteArrayInputStream(byteArrayConfig)));
            VpnProfile profile = parser.convertProfile();
            profile.mName = profileName;
            profile.mIPv4Address = ipAddress;
            return profile;
        } catch (IOException | ProfileParser.ProfileParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}
