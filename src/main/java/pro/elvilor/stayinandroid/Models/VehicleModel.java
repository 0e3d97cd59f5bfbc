/*
 * A vehicle given by image URL, registration, year, make and model, all stored as strings with
 * getters only.
 */
package pro.elvilor.stayinandroid.Models;

public class VehicleModel {
    private String imageUrl;
    private String registration;
    /**
     * A string, so parse it before comparing years as numbers.
     */
    private String year;
    private String make;
    private String model;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRegistration() {
        return registration;
    }

    public String getYear() {
        return year;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }
}
