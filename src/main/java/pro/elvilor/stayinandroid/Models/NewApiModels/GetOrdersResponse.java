/*
 * A status response listing orders of the shared Order type, which has no customer field, unlike
 * PendingOrdersResponse.Order.
 */
package pro.elvilor.stayinandroid.Models.NewApiModels;

import java.util.List;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;

public class GetOrdersResponse extends GeneralSuccessResponse {
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }
}
