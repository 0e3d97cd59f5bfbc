/*
 * A status response that adds the customer's username as a string.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class GetCustomerResponse extends GeneralSuccessResponse {
    private String username;

    public String getUsername() {
        return username;
    }
}
