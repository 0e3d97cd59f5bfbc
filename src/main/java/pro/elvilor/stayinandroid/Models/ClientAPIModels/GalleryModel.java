/*
 * One gallery picture of a business, given only by its pic string.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

public class GalleryModel {
    private String pic;

    public String getPic() {
        return pic;
    }
}
