/*
 * A status response carrying isLocationShare as an int, which reads as 0 when absent.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class ClientSettingsResponse extends GeneralSuccessResponse {
    private int isLocationShare;

    public int getIsLocationShare() {
        return isLocationShare;
    }
}
