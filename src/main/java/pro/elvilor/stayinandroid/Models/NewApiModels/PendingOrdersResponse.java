package pro.elvilor.stayinandroid.Models.NewApiModels;

public class PendingOrdersResponse {

    /**
     * An order as a driver sees it: the order fields plus the customer.
     */
    public static class Order extends pro.elvilor.stayinandroid.Models.NewApiModels.Order {
        private ClientModel customer;

        public ClientModel getCustomer() {
            return customer;
        }
    }
}
