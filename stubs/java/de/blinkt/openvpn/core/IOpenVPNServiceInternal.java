// Stand-in for the OpenVPN core's service control interface; the binder is local
// (same process), so no parcel marshalling.
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal extends IInterface {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    void setTime(long seconds) throws RemoteException;

    abstract static class Stub extends Binder implements IOpenVPNServiceInternal {

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            if (binder instanceof IOpenVPNServiceInternal)
                return (IOpenVPNServiceInternal) binder;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
