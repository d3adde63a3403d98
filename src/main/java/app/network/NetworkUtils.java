package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cylerex.peopleinspace.R;

/**
 * Reads the connection state and keeps the last downloaded people JSON where MainActivity loads
 * it when offline.
 */
public class NetworkUtils {

    //true when the device has an active connected network
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no default network, so that case counts as
        // offline instead of throwing.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    //saving the people JSON for the offline start
    public static void savePeople(Context context, String json) {
        // The file name and key must stay equal to the ones MainActivityTest reads back in
        // savedJson.
        context.getSharedPreferences("com.cylerex.peopleinspace.preferences", Context.MODE_PRIVATE)
                .edit()
                .putString(context.getString(R.string.key_prefs_people), json)
                .apply();
    }
}
