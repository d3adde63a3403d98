/*
 * Runs the launcher activity under Robolectric against a local HttpServer that answers
 * astros.json. Connectivity is switched by clearing or restoring the shadow ConnectivityManager's
 * active network. Tests launch through Start, read the list through its row labels and check the
 * people JSON kept in the preferences that NetworkUtils writes. Connectivity broadcasts go through
 * the application and only take effect once the main looper idles.
 */
package com.cylerex.peopleinspace;

import static com.cylerex.peopleinspace.Start.launch;
import static com.cylerex.peopleinspace.Start.shownNames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.network.ConnectivityReceiver;
import app.network.ConnectivityReceiverTest.Recorder;
import app.network.NetworkUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String TWO_PEOPLE = "{\"people\": [{\"name\": \"Ann\"}, {\"name\": \"Bo\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured at construction, before any test clears it, so setOnline(true) can put the same
     * default network back.
     */
    private final NetworkInfo network = connectivityManager.getActiveNetworkInfo();
    private HttpServer server;

    //answers the app's request for astros.json, reached through the JVM's proxy setting
    private void serve(String json) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy port
        // property.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/astros.json", exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // Null for tests that never call serve.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * A null active network makes NetworkUtils.isOnline return false.
     */
    private void setOnline(boolean online) {
        shadowOf(connectivityManager).setActiveNetworkInfo(online ? network : null);
    }

    private String savedJson() {
        return context.getSharedPreferences("com.cylerex.peopleinspace.preferences", Context.MODE_PRIVATE)
                .getString(context.getString(R.string.key_prefs_people), null);
    }

    private void broadcast(boolean noConnectivity) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // The broadcast, and any download it starts, only reach the activity when the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsBottomLayoutInPortraitOnly() throws Exception {
        setOnline(false);
        Activity activity = launch().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relative_layout_bottom).getVisibility());

        // Only the qualifiers change; the next launch builds a fresh activity that picks up the
        // landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        activity = launch().get();
        assertEquals(View.GONE, activity.findViewById(R.id.relative_layout_bottom).getVisibility());
    }

    @Test
    public void onlineResumeListsAndSavesPeopleForTheOfflineStart() throws Exception {
        serve(TWO_PEOPLE);
        // Online by default, so this launch downloads from the server and saves the JSON text
        // unchanged.
        assertEquals(Arrays.asList("Ann", "Bo"), shownNames(launch().get()));
        assertEquals(TWO_PEOPLE, savedJson());

        setOnline(false);
        // Offline now, so the names can only come from the JSON saved by the first launch.
        assertEquals(Arrays.asList("Ann", "Bo"), shownNames(launch().get()));
    }

    @Test
    public void failedDownloadKeepsListAndSavedJson() throws Exception {
        // Seeds the saved JSON so the offline launch below lists Ann and Bo.
        NetworkUtils.savePeople(context, TWO_PEOPLE);
        setOnline(false);
        ActivityController<Activity> controller = launch();

        serve("{}");
        // Stopping at once leaves the proxy port with nothing listening, so the download started
        // by the resume below fails.
        server.stop(0);
        setOnline(true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ann", "Bo"), shownNames(controller.get()));
        assertEquals(TWO_PEOPLE, savedJson());
    }

    @Test
    public void offlineWithNothingSavedShowsNoConnection() throws Exception {
        setOnline(false);
        Activity activity = launch().get();
        assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), shownNames(activity));
    }

    @Test
    public void connectivityBroadcastFetchesOrTellsDisconnectedUntilDestroy() throws Exception {
        setOnline(false);
        ActivityController<Activity> controller = launch();
        serve(TWO_PEOPLE);
        setOnline(true);
        broadcast(false);
        assertEquals(Arrays.asList("Ann", "Bo"), shownNames(controller.get()));

        // Takes the first receiver registered on the application as the activity's.
        ConnectivityReceiver receiver = (ConnectivityReceiver) shadowOf(RuntimeEnvironment.getApplication())
                .getRegisteredReceivers().get(0).getBroadcastReceiver();
        Recorder recorder = new Recorder();
        // Added while connected, so it hears connected at once, like the late listener in
        // ConnectivityReceiverTest.
        receiver.addListener(recorder);
        setOnline(false);
        broadcast(true);
        controller.destroy();
        // Sent after destroy and expected to reach no one, since the recorded list must end at
        // disconnected.
        broadcast(false);
        assertEquals(Arrays.asList("connected", "disconnected"), recorder.heard);
    }

    @Test
    public void entryWithoutNameShowsNoConnectionAndKeepsNamesBefore() throws Exception {
        // The second entry has a craft but no name; the expected list keeps Ann, leaves out Cy
        // after it, and the toast must show no_connection.
        serve("{\"people\": [{\"name\": \"Ann\"}, {\"craft\": \"ISS\"}, {\"name\": \"Cy\"}]}");
        Activity activity = launch().get();
        assertEquals(Collections.singletonList("Ann"), shownNames(activity));
        assertEquals(context.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
