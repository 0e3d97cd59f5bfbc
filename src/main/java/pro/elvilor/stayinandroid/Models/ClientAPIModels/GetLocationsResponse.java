/*
 * A status response listing the customer's saved addresses. Each Location has an Integer id,
 * address parts and Double coordinates.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

/**
 * The customer's saved addresses.
 */
public class GetLocationsResponse extends GeneralSuccessResponse {
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    public static class Location {
        private Integer id;
        private String address;
        private String street;
        private String city;
        /**
         * LocationModel keeps its coordinates as float, so copying these Doubles into it drops
         * precision.
         */
        private Double latitude;
        private Double longitude;

        public Integer getId() {
            return id;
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

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }
}
