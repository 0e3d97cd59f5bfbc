/*
 * A status response for one order, with its currency, total cost, business and item lines. Each
 * Item embeds the full CategoryResponse.Product, so the price, deal and category travel with the
 * line. Item is the only part that can change: setQuantity and setCost edit a line in place, and
 * the order-level cost does not follow these changes on its own.
 */
package pro.elvilor.stayinandroid.Models.NewApiModels;

import java.util.List;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.CategoryResponse;
import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;

/**
 * One order (a cart) with its lines and its business.
 */
public class GetOrderResponse extends GeneralSuccessResponse {
    private String currency;
    /**
     * The whole order's total, separate from the per-line costs; it is null when absent.
     */
    private Double cost;
    private BusinessModel business;
    private List<Item> items;

    public String getCurrency() {
        return currency;
    }

    public Double getCost() {
        return cost;
    }

    public BusinessModel getBusiness() {
        return business;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One order line; cost is the line total for quantity units of the product.
     */
    public static class Item {
        private Integer id;
        private Integer quantity;
        private Double cost;
        private String currency;
        private Integer addonID;
        /**
         * The same Product type as the menu uses, so a line's deal and category can be read from
         * here.
         */
        private CategoryResponse.Product product;

        public Integer getId() {
            return id;
        }

        public Integer getQuantity() {
            return quantity;
        }

        /**
         * Takes a primitive int, so it cannot reset the Integer to null. It leaves cost untouched:
         * going from 2 units at 15.0 each (cost 30.0) to 3 units also needs setCost(45.0).
         */
        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public Double getCost() {
            return cost;
        }

        public void setCost(double cost) {
            this.cost = cost;
        }

        public String getCurrency() {
            return currency;
        }

        public Integer getAddonID() {
            return addonID;
        }

        public CategoryResponse.Product getProduct() {
            return product;
        }
    }
}
