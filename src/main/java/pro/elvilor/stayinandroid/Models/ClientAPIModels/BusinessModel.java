/*
 * A business as the response JSON describes it, with a name, address parts, coordinates, contact,
 * time zone, images, rating, favorite flag and gallery. isFavorite is the only field with a
 * setter, so a caller can flip it in place without fetching the business again. The coordinates
 * come as strings here, unlike the Double coordinates of GetBusinessResponse.Location.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

public class BusinessModel {
    private Integer id;
    private String name;
    private String address;
    private String street;
    private String city;
    private String country;
    /**
     * Kept as text, together with longitude; parse it before doing any math, and expect null when
     * the field is absent.
     */
    private String latitude;
    private String longitude;
    private String phone;
    private String timezone;
    private String cover;
    private String logo;
    private Double rating;
    /**
     * A primitive int, so an absent field reads as 0, not null; setIsFavorite changes only this
     * local copy.
     */
    private int isFavorite;
    /**
     * Stays null, not an empty list, unless the response sets it.
     */
    private List<GalleryModel> gallery;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhone() {
        return phone;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getCover() {
        return cover;
    }

    public String getLogo() {
        return logo;
    }

    public Double getRating() {
        return rating;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public List<GalleryModel> getGallery() {
        return gallery;
    }
}
