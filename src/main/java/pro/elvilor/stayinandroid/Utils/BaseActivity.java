/*
 * A common parent for screens; it adds nothing to AppCompatActivity.
 */
package pro.elvilor.stayinandroid.Utils;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
