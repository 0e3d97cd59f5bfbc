/*
 * A status response listing businesses as BusinessModel objects.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

public class MerchantBusinessResponse extends GeneralSuccessResponse {
    private List<BusinessModel> businesses;

    public List<BusinessModel> getBusinesses() {
        return businesses;
    }
}
