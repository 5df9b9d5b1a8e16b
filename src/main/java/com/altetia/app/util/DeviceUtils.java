/*
 * Static device helpers: building a hashed device identifier, opening the app's store page,
 * decoding Base64 text and reading the bundled terms and privacy HTML. getDeviceId takes its
 * context from the App singleton, while the other helpers use the context the caller passes.
 */
package com.altetia.app.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import de.blinkt.openvpn.core.App;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtils {
    // Get unique identifier

    @SuppressLint("MissingPermission")
    public static String getDeviceId() {

        // Each source starts as an empty string and is read in its own try block, so an exception
        // from one source leaves only that part empty instead of aborting the whole identifier.
        String szTelephonyId = "";
        try {
            TelephonyManager tm = (TelephonyManager) App.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            szTelephonyId = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String m_szDevIDShort = "";
        try {
            // Each build field adds one digit, its length modulo 10, e.g. a 7-character board name
            // adds "7", giving a 15-character string with the fixed prefix.
            m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) +

                    (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) +

                    (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) +

                    (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) +

                    (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) +

                    (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) +

                    (Build.USER.length() % 10); //13 digits
        } catch (Exception e) {
            e.printStackTrace();
        }

        String m_szAndroidID = "";
        try {

            m_szAndroidID = Settings.Secure.getString(App.getInstance().getContentResolver(),

                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String m_szWLANMAC = "";
        try {
            WifiManager wm = (WifiManager)App.getInstance().getSystemService(Context.WIFI_SERVICE);

            m_szWLANMAC = wm.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String m_szBTMAC = "";
        try {
            BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); // Local Bluetooth adapter

            m_szBTMAC = m_BluetoothAdapter.getAddress();
            System.out.println("m_szBTMAC " + m_szBTMAC);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The parts are joined in a fixed order, so the same device values always give the same
        // string and therefore the same hash.
        String m_szLongID = szTelephonyId + m_szDevIDShort + m_szAndroidID + m_szWLANMAC + m_szBTMAC;
// compute md5

        MessageDigest m = null;

        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        m.update(m_szLongID.getBytes(), 0, m_szLongID.length());
// get md5 bytes
        byte p_md5Data[] = m.digest();
// create a hex string

        String m_szUniqueID = "";

        for (int i = 0; i < p_md5Data.length; i++) {

            // Masking with 0xFF turns the signed byte into 0 to 255, e.g. byte -1 becomes 255 and
            // prints as "ff".
            int b = (0xFF & p_md5Data[i]);
// if it is a single digit, make sure it have 0 in front (proper padding)

            if (b <= 0xF) m_szUniqueID += "0";
// add number to string

            m_szUniqueID += Integer.toHexString(b);

        } // hex string to uppercase

        // The 16 digest bytes give 32 hex characters, uppercased here, e.g. a byte of 10 ends up
        // as "0A".
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

  public static void openStoreListing(Context context, String packageName) {
    try {
      // The market scheme opens the store app; if no activity handles it, the store's web page is
      // opened instead.
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    } catch (ActivityNotFoundException anfe) {
      context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
  }

  public static void openAppStore(Context context) {
    String appPackageName = "com.altetia.app";
      openStoreListing(context, appPackageName);
  }

  public static String decodeBase64(String token) {
    // Decodes with the platform default charset; malformed input makes Base64.decode throw
    // IllegalArgumentException to the caller.
    return new String(Base64.decode(token, Base64.DEFAULT));
  }

  public static String readTermsPrivacy(Context context) {
    String copyRight = "";
    try {
      InputStream is =   context.getAssets().open("terms_privacy.html");

      BufferedReader reader = null;
      try {
        reader = new BufferedReader(
                new InputStreamReader(is));

        // do reading, usually loop until end of file reading
        String line = reader.readLine();
        // The first line seeds the result and later lines are joined with "\n", so no trailing
        // newline is added; an empty asset leaves the result null, a missing asset returns the
        // empty string, and a read error returns what was read so far.
        copyRight = line;
        while ((line = reader.readLine()) != null) {
          //process line
          copyRight += "\n" + line;
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        // The stream and reader are closed separately, each ignoring its close error, so a failure
        // closing one still lets the other close.
        try {
          if (is != null)
            is.close();
        } catch (IOException e) {
        }
        try{
          if(reader != null){
            reader.close();
          }
        }
        catch(IOException ioe){
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return copyRight;
  }
}
