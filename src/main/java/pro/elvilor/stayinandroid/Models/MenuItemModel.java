/*
 * Holds one menu product with the state a list row shows for it: a total price, a quantity and
 * whether it is in the cart. CategoryCell multiplies totalPrice by the stay's day count and shows
 * totalQty. Each field has a plain getter and setter.
 */
package pro.elvilor.stayinandroid.Models;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.CategoryResponse;

public class MenuItemModel {
    private double totalPrice;
    private int totalQty;
    private CategoryResponse.Product product;
    /**
     * Read by CategoryCell to show or hide the in-cart tick.
     */
    private boolean isAddedToCart;

    public MenuItemModel(CategoryResponse.Product product, double totalPrice, int totalQty, boolean isAddedToCard) {
        this.product = product;
        this.totalPrice = totalPrice;
        this.totalQty = totalQty;
        setAddedToCart(isAddedToCard);
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public int getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(int totalQty) {
        this.totalQty = totalQty;
    }

    public CategoryResponse.Product getProduct() {
        return product;
    }

    public void setProduct(CategoryResponse.Product product) {
        this.product = product;
    }

    public boolean isAddedToCart() {
        return isAddedToCart;
    }

    public void setAddedToCart(boolean addedToCard) {
        isAddedToCart = addedToCard;
    }
}
