package com.altetia.app.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.altetia.app.R;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.d;
import de.blinkt.openvpn.core.s;

/**
 * Confirmation dialog that stops the OpenVPN service on Disconnect. Any other choice just closes
 * the activity.
 */
public class DisconnectVPN extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private d service;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DisconnectVPN.this.service = d.a.a(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DisconnectVPN.this.service = null;
        }
    };

    /**
     * Binds on every resume and unbinds in onPause, so the binding lasts only while the activity
     * is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
    }

    private void showDialog() {
        new MaterialDialog.Builder(this)
                .a(R.string.title_cancel)
                .d(R.string.cancel_connection_query).b(false)
                .e(getResources().getColor(R.color.colorWhiteDark)).j(R.color.colorOrange).f(R.color.colorWhiteDark).g(R.color.colorWhiteDark)
                .a(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // service stays null until the binding connects. A tap before then closes
                        // the activity without disconnecting.
                        if (service != null) {
                            try {
                                service.b(false);
                            } catch (RemoteException e) {
                                s.a(e);
                            }
                        }
                        dialog.dismiss();
                        finish();
                        finish();
                    }
                })
                .b(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                        finish();
                    }
                })
                .d("Cancel")
                .c("Disconnect")
                .c();
    }

    /**
     * Handler for plain dialog buttons. Positive disconnects, neutral starts LaunchVPN with a
     * profile name, and every branch finishes.
     */
    @Override
    public void onClick(DialogInterface arg0, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (service != null) {
                try {
                    service.b(false);
                } catch (RemoteException e) {
                    s.a(e);
                }
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            Intent newVPN = new Intent(this, LaunchVPN.class);
            newVPN.putExtra("de.blinkt.openvpn.profileName", s.c());
            newVPN.setAction(Intent.ACTION_MAIN);
            startActivity(newVPN);

        }
        finish();
    }

    /**
     * Dismissing the dialog without choosing a button only closes the activity.
     */
    @Override
    public void onCancel(DialogInterface arg0) {
        finish();
    }
}
