/*
 * Shows no screen: it returns a launcher shortcut at once, titled with the titleHidden string and
 * carrying folder id -4, then finishes.
 */
package com.ss.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ss.start.ad.R;

public class ShortcutToHiddenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent shortcut = new Intent();
        WizardActivity.addExtraToShortcutToFolderIntent(getApplicationContext(), shortcut, getString(R.string.titleHidden), -4L);
        setResult(RESULT_OK, shortcut);
        finish();
    }
}
