/*
 * An order shared by the customer and driver models. It holds a status, an optional type, notes,
 * cost and currency, quantity, the delivery position and address, check-in and check-out text, and
 * the business. status is the only field with a setter. PendingOrdersResponse.Order and
 * OrderResponse.Order both extend this class.
 */
package pro.elvilor.stayinandroid.Models.NewApiModels;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;

/**
 * An order (booking) of the customer. schedule and end are check-in and check-out as GMT
 * "yyyy-MM-dd HH:mm:ss"; type may be absent.
 */
public class Order {
    private Integer id;
    private Integer status;
    /**
     * An Integer that is null when absent, so check for null before unboxing or comparing it with
     * ==.
     */
    private Integer type;
    private String notes;
    private String currency;
    private Double cost;
    private Integer quantity;
    /**
     * Strings like BusinessModel's coordinates, so parse them before use.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String street;
    private String city;
    /**
     * Parse it with a formatter set to GMT, or the times shift by the device's offset.
     */
    private String schedule;
    private String end;
    private BusinessModel business;

    public Integer getId() {
        return id;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Takes an int, so the status can be changed but not reset to null.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public Integer getType() {
        return type;
    }

    public String getNotes() {
        return notes;
    }

    public String getCurrency() {
        return currency;
    }

    public Double getCost() {
        return cost;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public String getSchedule() {
        return schedule;
    }

    public String getEnd() {
        return end;
    }

    public BusinessModel getBusiness() {
        return business;
    }
}
