package pro.elvilor.stayinandroid.Models.NewApiModels;

/**
 * A person as other responses embed them: the client of a login or feed post, a feed post's
 * business user, or the customer of an order or message.
 */
public class ClientModel {
    private String firstname;
    private String lastname;
    private String username;
    private String profileimg;

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getUsername() {
        return username;
    }

    public String getProfileimg() {
        return profileimg;
    }
}
