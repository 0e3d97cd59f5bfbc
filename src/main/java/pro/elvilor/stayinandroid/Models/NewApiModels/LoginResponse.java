/*
 * A status response for a login, with uid and hash, the user's own name, email, phone and picture,
 * and an embedded ClientModel. profileimg is the only field with a setter, so a new picture can be
 * written into the saved object without logging in again.
 */
package pro.elvilor.stayinandroid.Models.NewApiModels;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;

/**
 * The logged-in user, saved under the "userInfo" preference. uid and hash go with every request.
 */
public class LoginResponse extends GeneralSuccessResponse {
    private String uid;
    private String hash;
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String profileimg;
    /**
     * ClientModel has its own name and profileimg fields; setProfileimg changes only the top-level
     * profileimg, not this one.
     */
    private ClientModel client;

    public String getUid() {
        return uid;
    }

    public String getHash() {
        return hash;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfileimg() {
        return profileimg;
    }

    public void setProfileimg(String profileimg) {
        this.profileimg = profileimg;
    }

    public ClientModel getClient() {
        return client;
    }
}
