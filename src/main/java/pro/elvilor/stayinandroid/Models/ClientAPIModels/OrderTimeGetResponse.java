/*
 * A status response with one time value, kept as an unparsed string.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class OrderTimeGetResponse extends GeneralSuccessResponse {
    private String time;

    public String getTime() {
        return time;
    }
}
