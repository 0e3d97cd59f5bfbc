/*
 * A status response whose posts list holds the feed, one FeedItemModel per post.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import java.util.List;

public class GetFeedResponse extends GeneralSuccessResponse {
    private List<FeedItemModel> posts;

    public List<FeedItemModel> getPosts() {
        return posts;
    }
}
