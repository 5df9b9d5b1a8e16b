/*
 * Asks the user whether to disconnect the running VPN. onResume binds to OpenVPNService and shows
 * a non-cancelable dialog; the service handle arrives later through serviceConnection and stays
 * null until then. Disconnect calls stopVPN on the bound service, while Cancel just closes; both
 * finish the activity. onPause unbinds, so each resume binds again.
 */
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
import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectVPN extends Activity implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    /**
     * Null until onServiceConnected runs and again after the service disconnects; each use of it
     * checks for null first.
     */
    private IOpenVPNServiceInternal service;
    private MaterialDialog dialog;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            DisconnectVPN.this.service = IOpenVPNServiceInternal.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            DisconnectVPN.this.service = null;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the service if it is not running, so the binding succeeds even
        // with no active VPN.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        showDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(serviceConnection);
        // onResume shows the dialog anew.
        dialog.dismiss();
    }

    private void showDialog() {
        dialog = new MaterialDialog.Builder(this)
                .title(R.string.title_cancel)
                .content(R.string.cancel_connection_query).cancelable(false)
                .contentColor(getResources().getColor(R.color.colorWhiteDark)).titleColorRes(R.color.colorOrange).positiveColorRes(R.color.colorWhiteDark).negativeColorRes(R.color.colorWhiteDark)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // If the user taps Disconnect before the binding completes, service is
                        // still null and the dialog closes without stopping the VPN.
                        if (service != null) {
                            try {
                                service.stopVPN(false);
                            } catch (RemoteException e) {
                                // A RemoteException from the service is sent to VpnStatus's log
                                // rather than thrown.
                                VpnStatus.logException(e);
                            }
                        }
                        dialog.dismiss();
                        finish();
                        finish();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                        finish();
                    }
                })
                .negativeText("Cancel")
                .positiveText("Disconnect")
                .show();
    }

    @Override
    public void onClick(DialogInterface arg0, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (service != null) {
                try {
                    service.stopVPN(false);
                } catch (RemoteException e) {
                    VpnStatus.logException(e);
                }
            }
        } else if (which == DialogInterface.BUTTON_NEUTRAL) {
            Intent newVPN = new Intent(this, LaunchVPN.class);
            // Reconnects by handing the last connected profile's name to LaunchVPN.
            newVPN.putExtra("de.blinkt.openvpn.profileName", VpnStatus.getLastConnectedVPNProfile());
            newVPN.setAction(Intent.ACTION_MAIN);
            startActivity(newVPN);

        }
        finish();
    }

    @Override
    public void onCancel(DialogInterface arg0) {
        // Cancelling the dialog closes the activity without touching the VPN.
        finish();
    }
}
