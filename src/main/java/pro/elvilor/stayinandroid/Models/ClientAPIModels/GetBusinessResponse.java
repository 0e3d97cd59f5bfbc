/*
 * A status response listing the service points of one business. Each Location carries its name,
 * address parts, state and zip, a picture, a phone number and Double coordinates. Any of these
 * stays null when the response leaves it out.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

/**
 * The service points of a business.
 */
public class GetBusinessResponse extends GeneralSuccessResponse {
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    /**
     * Differs from GetLocationsResponse.Location: this one has name, state, zip, pic and phone,
     * but no id.
     */
    public static class Location {
        private String name;
        private String address;
        private String street;
        private String city;
        private String state;
        private String zip;
        private String pic;
        private String phone;
        /**
         * A Double here, unlike the string coordinates of BusinessModel; unboxing a null into a
         * double throws, so check for null first.
         */
        private Double latitude;
        private Double longitude;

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

        public String getState() {
            return state;
        }

        public String getZip() {
            return zip;
        }

        public String getPic() {
            return pic;
        }

        public String getPhone() {
            return phone;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }
    }
}
