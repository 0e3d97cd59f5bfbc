/*
 * A status response listing merchant categories, each with a title and a plural label.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

public class GetMerchantResponse extends GeneralSuccessResponse {
    private List<MerchantCategories> categories;

    public List<MerchantCategories> getCategories() {
        return categories;
    }
}
