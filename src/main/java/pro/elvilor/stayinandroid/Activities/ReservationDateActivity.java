/*
 * Edits the stay's check-in and check-out days. onCreate puts both pickers on the dates stored in
 * App. Save formats the picked days into the same pattern, refuses a check-out that is not after
 * check-in, writes both dates back to App and closes the screen.
 */
package pro.elvilor.stayinandroid.Activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.App;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.Toaster;

/**
 * Lets the user pick the stay's check-in and check-out days. Save stores them in App as
 * "yyyy-MM-dd HH:mm:ss"; HomeActivity shows the new range when it resumes.
 */
public class ReservationDateActivity extends BaseActivity {

    private DatePicker checkInPicker;
    private DatePicker checkOutPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation_date);
        // App holds the current range; it is both read here and written on save.
        final App app = (App) getApplication();
        checkInPicker = findViewById(R.id.reservation_checkin_picker);
        checkOutPicker = findViewById(R.id.reservation_checkout_picker);
        // The pickers open on the range Home keeps in App.
        showDate(checkInPicker, app.getCheckInDate());
        showDate(checkOutPicker, app.getCheckOutDate());

        findViewById(R.id.reservation_save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both days get the current time of day, so the stay counts whole days.
                Calendar now = Calendar.getInstance();
                // The same Calendar is reused for both days; each string is formatted before the
                // next set call, so the first result is kept.
                String checkInDate = pickedDate(checkInPicker, now);
                String checkOutDate = pickedDate(checkOutPicker, now);
                // The fixed-width pattern sorts as text in date order; the same day for both dates
                // gives equal strings and is refused.
                if (checkOutDate.compareTo(checkInDate) <= 0) {
                    Toaster.centerToaster(ReservationDateActivity.this, "Check-out must be after check-in");
                    return;
                }
                // Both values are written only after the check has passed.
                app.setCheckInDate(checkInDate);
                app.setCheckOutDate(checkOutDate);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
    }

    /**
     * A date that cannot be parsed leaves the picker on its default day, and only the stack trace
     * is printed.
     */
    private void showDate(DatePicker picker, String date) {
        Calendar c = Calendar.getInstance();
        try {
            // The pattern must match the one pickedDate writes, or stored dates would fail to
            // parse here.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
            // Calendar and DatePicker both number months from 0, so the month is passed through
            // unchanged.
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private String pickedDate(DatePicker picker, Calendar c) {
        // Only year, month and day are replaced; the time of day from c is kept.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
