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
    public void connectionErrorShowsTheAlertAndRetries() {
        AppHost host = new AppHost();
        ReplacementServer.stop();
        host.launch(launcher);
        assertTrue(host.current() instanceof SyncActivity);
        String error = User.text(R.string.connection_error);
        assertTrue(host.texts().toString(), host.texts().contains(error));

        ReplacementServer.start();
        host.current().findViewById(R.id.alertView).performClick();
        assertTrue(host.settleUntil(MainActivity.class, 20000) instanceof MainActivity);
    }
}
