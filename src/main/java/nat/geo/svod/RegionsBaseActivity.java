/*
 * Hosts the region chooser layout and keeps Back from leaving it, showing a select-country prompt
 * instead. On an Event_ResetApp from the Otto bus, it starts SyncActivity and finishes every
 * activity in this task's affinity.
 */
package nat.geo.svod;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import nat.geo.svod.events.Event_ResetApp;
import nat.geo.svod.util.AppManager;
import nat.geo.svod.util.generic.TranslationManager;

public class RegionsBaseActivity extends _BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBaseLayout(R.layout.activity_regions);
    }

    @Subscribe
    public void onResetAppEvent(Event_ResetApp event) {
        Intent intent = new Intent(this, SyncActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        ActivityCompat.finishAffinity(this);
    }

    @Override
    public void onBackPressed() {

        // Back never reaches super here, so the only reaction is the prompt.
        Toast.makeText(AppManager.getContext(), TranslationManager.getTString(R.string.selectTheCountry), Toast.LENGTH_SHORT).show();
    }
}
