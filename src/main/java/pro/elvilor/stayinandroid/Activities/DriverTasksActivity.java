/*
 * An empty screen that adds nothing to BaseActivity.
 */
package pro.elvilor.stayinandroid.Activities;

import pro.elvilor.stayinandroid.Utils.BaseActivity;

public class DriverTasksActivity extends BaseActivity {
}
