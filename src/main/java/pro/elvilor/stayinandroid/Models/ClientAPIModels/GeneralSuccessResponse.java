package pro.elvilor.stayinandroid.Models.ClientAPIModels;

/**
 * Status part of every response: 200 is success, 10 an expired login. The other responses extend it.
 */
public class GeneralSuccessResponse {
    private int responseCode;
    private String responseMessage;

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
