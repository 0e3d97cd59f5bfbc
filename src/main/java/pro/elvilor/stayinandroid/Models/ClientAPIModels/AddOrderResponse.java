/*
 * Adds one field to the shared status fields: postid, an Integer that stays null when the response
 * leaves it out.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class AddOrderResponse extends GeneralSuccessResponse {
    private Integer postid;

    public Integer getPostid() {
        return postid;
    }
}
