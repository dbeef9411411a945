package com.ralrozo.parrot.Settings;

import android.app.Activity;

/**
 * Target of the address Intent that SettingsMenus.SettingsLocation builds; nothing starts it yet.
 */
public class SetAddress extends Activity {
}
