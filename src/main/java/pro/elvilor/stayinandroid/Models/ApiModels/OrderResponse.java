package pro.elvilor.stayinandroid.Models.ApiModels;

import java.util.List;

import pro.elvilor.stayinandroid.Models.NewApiModels.PendingOrdersResponse;

/**
 * Driver order list of the older API.
 */
public class OrderResponse {
    private boolean success;
    private Payload payload;

    public boolean getSuccess() {
        return success;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private List<Order> orders;

        public List<Order> getOrders() {
            return orders;
        }
    }

    // Same JSON as the order OrderDetailsActivity reads back from "orderString".
    public static class Order extends PendingOrdersResponse.Order {
    }
}
