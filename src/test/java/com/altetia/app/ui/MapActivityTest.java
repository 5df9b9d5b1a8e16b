/*
 * Robolectric tests of MapActivity as a server picker. openMap clicks a view on a running
 * HomeActivity, checks that it asked for MapActivity, builds that activity from the same intent
 * and waits until the map fragment's GoogleMap shows four markers; it returns the intent and the
 * map through one-element arrays so the caller can reuse them. The main test then hands the
 * picker's result back to HomeActivity and checks the VPN launch that follows, and a second test
 * opens the map with no intent at all.
 */
package com.altetia.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.altetia.app.R;
import com.altetia.app.TestSupport;
import com.altetia.app.model.Server;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import de.blinkt.openvpn.LaunchVPN;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.setUp();
    }

    /** Clicks the view on Home, starts the MapActivity it asked for, and waits for its markers. */
    private static MapActivity openMap(HomeActivity home, int viewId, Intent[] request, GoogleMap[] map) throws Exception {
        home.findViewById(viewId).performClick();
        request[0] = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), request[0].getComponent().getClassName());
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, request[0]).setup().get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // The map arrives through an asynchronous callback, so the wait needs both a non-null map
        // and the full count of four markers before any marker is read.
        TestSupport.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 4);
        return activity;
    }

    @Test
    public void markerClickReturnsTheServerAndHomeConnectsToIt() throws Exception {
        HomeActivity home = SplashActivityTest.startHome();
        Intent[] request = new Intent[1];
        GoogleMap[] map = new GoogleMap[1];
        MapActivity mapActivity = openMap(home, R.id.toolbar_map_img, request, map);

        Spinner spinner = mapActivity.findViewById(R.id.spinnerCountry);
        SpinnerAdapter adapter = spinner.getAdapter();
        List<String> rows = new ArrayList<>();
        // Each spinner row is rendered through the adapter and read from its textView, giving host
        // name and city for all four servers in list order.
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(((TextView) adapter.getView(i, null, spinner).findViewById(R.id.textView)).getText().toString());
        }
        assertEquals(Arrays.asList("nl-ams-01 : Amsterdam", "de-fra-01 : Frankfurt",
                "us-nyc-01 : New York", "jp-tyo-01 : Tokyo"), rows);

        Marker germany = null;
        for (Marker m : map[0].getMarkers()) if ("Germany".equals(m.getTitle())) germany = m;
        // Clicking the Germany marker must finish the picker with RESULT_OK and put the chosen
        // server, as JSON, under selectedServer.
        assertTrue(map[0].clickMarker(germany));
        assertTrue(mapActivity.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(mapActivity).getResultCode());
        Intent result = Shadows.shadowOf(mapActivity).getResultIntent();
        assertEquals("de-fra-01", new Gson().fromJson(result.getStringExtra("selectedServer"), Server.class).getHostName());

        // receiveResult delivers the picker's result to HomeActivity together with the original
        // request intent, as a real activity result would arrive.
        Shadows.shadowOf(home).receiveResult(request[0], Activity.RESULT_OK, result);
        assertEquals("Germany", SplashActivityTest.serverShown(home));
        // Home must then start LaunchVPN with the server's name, its IP and a Base64 profile whose
        // decoded text names the picked host as remote.
        Intent vpn = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), vpn.getComponent().getClassName());
        assertEquals("Germany", vpn.getStringExtra("de.blinkt.openvpn.profileName"));
        assertEquals("198.51.100.20", vpn.getStringExtra("de.blinkt.openvpn.profileIP"));
        String config = new String(Base64.getDecoder().decode(vpn.getStringExtra("de.blinkt.openvpn.profileData")), StandardCharsets.UTF_8);
        assertTrue(config, config.contains("remote de-fra-01.vpn.example"));

        // a later launch (here from the server title) reuses the loaded list, even with the data gone,
        // and preselects the last pick
        System.setProperty("firebase.data", "missing.json");
        // With firebase.data pointing at a missing file, the four markers can only come from the
        // list already loaded; position 1 is de-fra-01, the Germany pick from above.
        mapActivity = openMap(home, R.id.server_title_view, request, map);
        assertEquals(1, ((Spinner) mapActivity.findViewById(R.id.spinnerCountry)).getSelectedItemPosition());
    }

    @Test
    public void mapOpensWithNoServerConnectedOrPicked() throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null && map[0].getMarkers().size() == 4);
        assertEquals(0, ((Spinner) activity.findViewById(R.id.spinnerCountry)).getSelectedItemPosition());
    }
}
