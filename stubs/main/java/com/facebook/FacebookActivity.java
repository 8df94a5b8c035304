// Stand-in for Facebook's sign-in screen: the stand-in user (see LoginManager) accepts at once, so it closes with RESULT_OK.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
