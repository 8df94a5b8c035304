package nat.geo.svod;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    private final Intent launcher = new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class);

    @Test
    public void freshInstallReachesTheHomeRowsAsGuest() {
        AppHost host = new AppHost();
        host.launch(launcher);
        host.settleUntil(MainActivity.class, 20000);
        host.settle(2000);
        assertTrue(host.texts().toString(), host.texts().contains("Deep Space"));
        assertTrue(host.texts().toString(), host.texts().contains("The Source"));
    }

    @Test
    public void connectionErrorShowsTheAlertAndRetries() {
        AppHost host = new AppHost();
        ReplacementServer.stop();
        host.launch(launcher);
        assertTrue(host.current() instanceof SyncActivity);
        String error = RuntimeEnvironment.getApplication().getString(R.string.connection_error);
        assertTrue(host.texts().toString(), host.texts().contains(error));

        ReplacementServer.start();
        host.current().findViewById(R.id.alertView).performClick();
        assertTrue(host.settleUntil(MainActivity.class, 20000) instanceof MainActivity);
    }
}
