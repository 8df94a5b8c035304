// The start command's host launcher: starts the replacement server and the app from its launcher activity
// under Robolectric, lets it settle, prints where it got and what it shows, and writes a screenshot.
package host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import nat.geo.svod.SyncActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch(new Intent(RuntimeEnvironment.getApplication(), SyncActivity.class));
        host.settle(Long.getLong("settle", 20000));
        System.out.println("Activity: " + host.current().getClass().getName());
        System.out.println("Texts: " + host.texts());
        File shot = new File("target/screenshot.png");
        host.screenshot(shot);
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }
}
