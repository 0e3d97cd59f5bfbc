package pro.elvilor.stayinandroid.Models.ClientAPIModels;

/**
 * Payment methods a business takes. Both flags start at 0 so a new instance reads as "neither".
 */
public class GetBusinessSettingsResponse extends GeneralSuccessResponse {
    private Integer isCash = 0;
    private Integer isCreditCard = 0;

    public Integer getIsCash() {
        return isCash;
    }

    public Integer getIsCreditCard() {
        return isCreditCard;
    }
}
