/*
 * A menu response: a list of categories, each holding products. Every product carries its own
 * price, currency, optional deal and a reference to its category, so a product can be shown or
 * priced without its parent MenuCategory. GetOrderResponse.Item embeds this same Product, so any
 * change here reaches the order lines too.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

/**
 * A business menu: categories, each with its products.
 */
public class CategoryResponse extends GeneralSuccessResponse {
    private List<MenuCategory> categories;

    public List<MenuCategory> getCategories() {
        return categories;
    }

    /**
     * Holds only the products and has no title; a category's title is read from Product.Category.
     */
    public static class MenuCategory {
        private List<Product> products;

        public List<Product> getProducts() {
            return products;
        }
    }

    public static class Product {
        private Integer id;
        /**
         * A boxed Double, so it is null when absent; check it before unboxing, or the unboxing
         * throws.
         */
        private Double price;
        private String name;
        private String description;
        private String pic;
        private String currency;
        // A deal applies only when dealID has two or more characters.
        private String dealID;
        /**
         * Read together with dealID. For example, with price 50.0 a deal of type 1 and value 20
         * gives 40.0, while type 2 and value 30 sets the price to 30 per day.
         */
        private Deal deal;
        /**
         * Each product names its own category, which is how a flat list of products can be grouped
         * again by categoryTitle.
         */
        private Category category;

        public Integer getId() {
            return id;
        }

        public Double getPrice() {
            return price;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getPic() {
            return pic;
        }

        public String getCurrency() {
            return currency;
        }

        public String getDealID() {
            return dealID;
        }

        public Deal getDeal() {
            return deal;
        }

        public Category getCategory() {
            return category;
        }

        /**
         * type 1 is a percentage off, type 2 a fixed price per day; value is the percent or the price.
         */
        public static class Deal {
            private Integer type;
            private Double value;

            public Integer getType() {
                return type;
            }

            public Double getValue() {
                return value;
            }
        }

        public static class Category {
            /**
             * A primitive int, so an absent id reads as 0.
             */
            private int id;
            private String categoryTitle;

            public int getId() {
                return id;
            }

            public String getCategoryTitle() {
                return categoryTitle;
            }
        }
    }
}
