/*
 * A status response listing chat messages as MessageModel objects. In each message, sender 1 marks
 * the customer as the writer.
 */
package pro.elvilor.stayinandroid.Models.NewApiModels;

import java.util.List;

import pro.elvilor.stayinandroid.Models.ClientAPIModels.GeneralSuccessResponse;
import pro.elvilor.stayinandroid.Models.MessageModel;

public class GetMessageResponse extends GeneralSuccessResponse {
    private List<MessageModel> messages;

    public List<MessageModel> getMessages() {
        return messages;
    }
}
