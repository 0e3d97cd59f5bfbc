/*
 * An Application subclass that starts Firebase once when the process starts. It keeps the chosen
 * check-in and check-out strings in memory, where any screen can reach them through the
 * application object. The dates last only as long as the process.
 */
package pro.elvilor.stayinandroid.Utils;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * Holds the stay dates chosen on the reservation screen, as "yyyy-MM-dd HH:mm:ss"; "" means unset.
 */
public class App extends Application {

    private String checkInDate = "";
    private String checkOutDate = "";

    @Override
    public void onCreate() {
        super.onCreate();
        // Done here so Firebase is ready before any activity uses it.
        FirebaseApp.initializeApp(this);
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public String getCheckOutDate() {
        return checkOutDate;
    }

    public void setCheckOutDate(String checkOutDate) {
        this.checkOutDate = checkOutDate;
    }
}
