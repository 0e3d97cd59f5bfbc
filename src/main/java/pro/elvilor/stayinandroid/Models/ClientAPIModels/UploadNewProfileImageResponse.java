/*
 * A status response returning pic, the string for the uploaded profile image.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class UploadNewProfileImageResponse extends GeneralSuccessResponse {
    private String pic;

    public String getPic() {
        return pic;
    }
}
