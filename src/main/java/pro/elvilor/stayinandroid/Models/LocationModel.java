package pro.elvilor.stayinandroid.Models;

/**
 * One row of the location drop-down: a display address and the saved location's id and position.
 */
public class LocationModel {
    private String address;
    private long id;
    private float latitude;
    private float longitude;

    public LocationModel(String address, long id, float latitude, float longitude) {
        this.address = address;
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public long getId() {
        return id;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
