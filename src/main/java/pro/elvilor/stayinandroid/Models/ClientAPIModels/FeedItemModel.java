/*
 * One feed post with its author, an optional attached file and its like state. likes and isLiked
 * are the only fields with setters, so a tap on like can be shown in place without reloading the
 * feed. The author sits in buser or in client depending on type, so read the field that matches.
 */
package pro.elvilor.stayinandroid.Models.ClientAPIModels;

import pro.elvilor.stayinandroid.Models.NewApiModels.ClientModel;

/**
 * One feed post. type 1 is written by a business user (buser), type 4 by a client. fileType 2 is an
 * image, 4 a PDF, 9 no file.
 */
public class FeedItemModel {
    private Integer id;
    private int type;
    private int fileType;
    private String link;
    private String content;
    /**
     * Kept as the raw text from the response; parse it before sorting or formatting.
     */
    private String created;
    /**
     * The count and the flag are set separately, so keep them in step: for example, 4 likes with
     * isLiked 0 become 5 with isLiked 1.
     */
    private int likes;
    private int isLiked;
    private ClientModel buser;
    private ClientModel client;

    public Integer getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLink() {
        return link;
    }

    public String getContent() {
        return content;
    }

    public String getCreated() {
        return created;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public ClientModel getBuser() {
        return buser;
    }

    public ClientModel getClient() {
        return client;
    }
}
