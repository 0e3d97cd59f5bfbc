package pro.elvilor.stayinandroid.Models.ClientAPIModels;

/**
 * A merchant's business category. title is the search value, titlePlural the label shown.
 */
public class MerchantCategories {
    private String title;
    private String titlePlural;

    public String getTitle() {
        return title;
    }

    public String getTitlePlural() {
        return titlePlural;
    }
}
