/*
 * Lets the user pick a server from a map. Each server in the session list becomes a marker. The
 * spinner lists the same servers and moves the camera. Tapping a marker returns that server to the
 * caller as JSON under the extra "selectedServer". The first instance in a process refreshes the
 * session list from Firebase in onResume before it requests the map, while later instances request
 * the map straight from onCreate. Both paths run loadServers before getMapAsync, because
 * onMapReady reads serversById and servers.
 */
package com.altetia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.altetia.app.R;
import com.altetia.app.adapter.ServerListAdapter;
import com.altetia.app.firebase.DatabaseReferences;
import com.altetia.app.model.FirebaseServer;
import com.altetia.app.model.Server;

import de.blinkt.openvpn.api.AppSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends BaseActivity implements GoogleMap.OnMarkerClickListener, OnMapReadyCallback
{
    // Servers are fetched from Firebase only on the first launch; later launches reuse the cached list
    private static boolean firstLaunch = true;
    /**
     * Static, so it outlives this activity: a marker tap stores the choice, and the next
     * instance's onMapReady preselects it in the spinner instead of falling back to currentServer.
     */
    private static Server selectedServer;
    /**
     * Maps id to server and is filled by loadServers; onMarkerClick turns a marker's Integer tag
     * back into a server through it.
     */
    private HashMap<Integer, Server> serversById;
    /**
     * Holds the same servers in session order; the spinner adapter is built on this list, so a
     * spinner position is also an index here.
     */
    private ArrayList<Server> servers;
    private GoogleMap googleMap;
    private Spinner countrySpinner;
    private Server currentServer = null;
    DatabaseReference serverRef;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_map);

        // On a first launch the map is not requested here; the Firebase callback requests it once
        // the list is refilled, so onMapReady does not run before serversById is built.
        if (!firstLaunch)
        {
            loadServers();
            MapFragment mapFragment = (MapFragment) getFragmentManager()
                    .findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        // currentServer is the session's selected server; onMapReady centers the camera on it and
        // uses it as the default selection.
        currentServer = AppSession.getInstance().getSelectedServer();

        // serverRef is used only by loadServersFromFirebase, which onResume calls after onCreate,
        // so setting it last here is enough.
        serverRef = DatabaseReferences.getServersRef();
    }

    /**
     * Rebuilds both lookups from the list returned by AppSession.getInstance().getServers(). A duplicate id keeps only its
     * last server in serversById but every entry in servers, so marker and spinner counts can
     * differ.
     */
    private void loadServers()
    {
        AppSession session = AppSession.getInstance();
        serversById = new HashMap<>();
        servers = new ArrayList<>();
        for (Server s : session.getServers())
        {
            serversById.put(s.getId(), s);
            servers.add(s);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (firstLaunch)
        {
            loadServersFromFirebase();
            // Cleared as soon as the read is started, before its answer arrives.
            firstLaunch = false;
        }
    }

    private void loadServersFromFirebase()
    {
        // cancelable(false) keeps the user on this progress dialog until one of the two listener
        // methods dismisses it.
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .content("Loading. Please wait...").progress(true, 0)
                .progressIndeterminateStyle(true)
                .cancelable(false)
                .show();

        serverRef.addListenerForSingleValueEvent(new ValueEventListener()
        {


            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Children are parsed into a separate list first, so if getValue throws, the
                // session list is not cleared.
                ArrayList<FirebaseServer> newServers = new ArrayList<>();

                try
                {
                    for (DataSnapshot dataSnap : dataSnapshot.getChildren())
                    {
                        FirebaseServer server = dataSnap.getValue(FirebaseServer.class);
                        newServers.add(server);
                    }

                    List<Server> servers = AppSession.getInstance().getServers();
                    // The session's own list object is emptied and refilled in place rather than
                    // replaced; loadServers then reads it back through the same getServers call.
                    servers.clear();

                    for (FirebaseServer firebaseServer : newServers)
                    {
                        servers.add(new Server(firebaseServer));
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // These steps sit outside the try, so the dialog closes and the map is built even
                // when parsing threw; markers then come from whatever the session list held at
                // that point.
                dialog.dismiss();
                loadServers();
                MapFragment mapFragment = (MapFragment) getFragmentManager()
                        .findFragmentById(R.id.map);
                mapFragment.getMapAsync(MapActivity.this);

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {
                // A cancelled read only closes the dialog: no getMapAsync call is made, so no
                // markers or spinner are set up.
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        for (Integer id : serversById.keySet())
        {
            Server s = serversById.get(id);
            // Each marker's tag is the server id boxed as Integer, which matches the HashMap key
            // type, so onMarkerClick can look it up with get.
            googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(s.getLat(), s.getLon()))
                    .title(s.getCountryLong())
            ).setTag(Integer.valueOf(s.getId()));
        }


        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.setOnMarkerClickListener(this);
        this.googleMap = googleMap;
        // The spinner is set up after this.googleMap is stored, because its selection listener
        // moves that map's camera and setAdapter can fire an initial selection.
        setupCountrySpinner();
        if (currentServer != null)
        {
            // Zoom 4 gives a wide view around the current server; picking from the spinner zooms
            // in to 10.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentServer.getLat(), currentServer.getLon()), 4f));
        }

        if (selectedServer == null)
            selectedServer = currentServer;

        int index = indexOfServer(selectedServer);
        // Only positive indexes are applied; -1 from indexOfServer, for no match or a null server,
        // leaves the spinner at its default.
        if (index > 0)
            countrySpinner.setSelection(index);
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        selectedServer = serversById.get(marker.getTag());

        Gson gson = new Gson();
        // The server travels to the caller as a JSON string under "selectedServer" with RESULT_OK,
        // so the caller reads it back as JSON.
        String strServer = gson.toJson(selectedServer);
        Intent resultIntent = new Intent();
        resultIntent.putExtra("selectedServer", strServer);
        setResult(RESULT_OK, resultIntent);
        finish();
        // Returning true consumes the tap, so the map skips its default marker behavior of opening
        // the info window and centering on the marker.
        return true;
    }

    private void setupCountrySpinner()
    {

        countrySpinner = findViewById(R.id.spinnerCountry);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l)
            {
                // pos indexes servers, the same list the adapter was given in setupCountrySpinner,
                // so the two stay aligned as long as servers is not rebuilt.
                Server server = servers.get(pos);
                LatLng serverLocation = new LatLng(server.getLat(), server.getLon());
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(serverLocation, 10f));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
        ServerListAdapter adapter = new ServerListAdapter(getApplicationContext(), servers);
        countrySpinner.setAdapter(adapter);
    }

    private int indexOfServer(Server server)
    {
        // Matches by id, not by object identity, so a server built elsewhere still finds its list
        // position; the first match wins, and the result is -1 when there is none or server is
        // null.
        for (int i = 0; i < servers.size(); i++)
        {
            Server s = servers.get(i);
            if (server != null && server.getId() == s.getId())
                return i;
        }
        return -1;
    }



}
