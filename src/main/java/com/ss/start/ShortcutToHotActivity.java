/*
 * Shows no screen: it returns a launcher shortcut at once, titled with the titleHot string and
 * carrying folder id -2, then finishes.
 */
package com.ss.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.start.ad.R;

public class ShortcutToHotActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shortcut = new Intent();
        WizardActivity.addExtraToShortcutToFolderIntent(getApplicationContext(), shortcut, getString(R.string.titleHot), -2L);
        setResult(RESULT_OK, shortcut);
        finish();
    }
}
