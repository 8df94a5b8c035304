/*
 * Shows the current country's info text in a single text view, on a screen titled with the
 * translated settings_info string and with the toolbar actions hidden.
 */
package nat.geo.svod;

import android.os.Bundle;

import nat.geo.svod.util.AppData;
import nat.geo.svod.util.generic.TranslationManager;
import nat.geo.svod.widget.controls.TextViewCustom;

public class SettingsInfoActivity extends _SecondaryPlainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideToolbarActions();
        setTitleForToolbar(TranslationManager.getTString(R.string.settings_info));

        loadBaseLayout(R.layout.activity_settings_info);
        TextViewCustom textViewCustom = (TextViewCustom) findViewById(R.id.textView);
        // The text is read once at creation, so a later country change shows only after the
        // activity is recreated.
        textViewCustom.setText(AppData.getCountry().infoText);
    }
}
