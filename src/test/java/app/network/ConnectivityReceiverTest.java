/*
 * Calls ConnectivityReceiver.onReceive directly and records what its listeners hear. The tests
 * require three things. A broadcast that says neither connected nor disconnected tells nobody
 * while no state is known. A listener added after a state is known hears it at once. An active
 * network counts as connected even when the no-connectivity flag is set.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityReceiverTest {

    /**
     * Keeps each callback as a word, in call order, so a test can compare the whole sequence in
     * one assertion.
     */
    public static class Recorder implements ConnectivityReceiver.ConnectivityListener {
        public final List<String> heard = new ArrayList<>();

        @Override
        public void onConnected() {
            heard.add("connected");
        }

        @Override
        public void onDisconnected() {
            heard.add("disconnected");
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityReceiver receiver = new ConnectivityReceiver();

    /**
     * Once the active network is cleared it stays cleared for the rest of the test; passing true
     * does not restore it, so it relies on the default network Robolectric starts with.
     */
    private void receive(boolean networkConnected, boolean noConnectivity) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!networkConnected) {
            shadowOf(connectivityManager).setActiveNetworkInfo(null);
        }
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
    }

    @Test
    public void unknownStateTellsNobodyAndLateListenerIsToldKnownState() {
        Recorder early = new Recorder();
        receiver.addListener(early);
        // Carries no EXTRA_NO_CONNECTIVITY at all while the default network is still active, and
        // the assertion below expects it to reach nobody.
        receiver.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        receive(false, false);
        assertEquals(Collections.emptyList(), early.heard);

        receive(false, true);
        Recorder late = new Recorder();
        // Added after the disconnected broadcast, so it can only hear that state through
        // addListener itself.
        receiver.addListener(late);
        assertEquals(Collections.singletonList("disconnected"), early.heard);
        assertEquals(Collections.singletonList("disconnected"), late.heard);
    }

    @Test
    public void connectedNetworkWinsAndRemovedListenerIsNotTold() {
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        receiver.addListener(kept);
        receiver.addListener(removed);
        receiver.removeListener(removed);
        receive(true, true);
        // Has neither a network nor the flag, yet the expected list gives kept a second connected
        // for it, because a connected state is already known here.
        receive(false, false);
        assertEquals(Arrays.asList("connected", "connected"), kept.heard);
        assertEquals(Collections.emptyList(), removed.heard);
    }
}
