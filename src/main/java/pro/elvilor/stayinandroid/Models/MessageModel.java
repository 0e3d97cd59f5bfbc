package pro.elvilor.stayinandroid.Models;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.BusinessModel;
import pro.elvilor.stayinandroid.Models.NewApiModels.ClientModel;

/**
 * One chat message between the customer and a business. sender 1 means the customer wrote it.
 */
public class MessageModel {
    private String created;
    private int sender;
    private String message;
    private ClientModel customer;
    private BusinessModel business;

    public String getCreated() {
        return created;
    }

    public int getSender() {
        return sender;
    }

    public String getMessage() {
        return message;
    }

    public ClientModel getCustomer() {
        return customer;
    }

    public BusinessModel getBusiness() {
        return business;
    }
}
