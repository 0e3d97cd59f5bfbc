/*
 * An empty screen: it adds nothing to BaseActivity, which itself adds nothing to
 * AppCompatActivity.
 */
package pro.elvilor.stayinandroid.Activities;

import pro.elvilor.stayinandroid.Utils.BaseActivity;

public class ShiftsActivity extends BaseActivity {
}
