/*
 * Callback passing the tapped message's model.
 */
package pro.elvilor.stayinandroid.Utils;

import pro.elvilor.stayinandroid.Models.MessageModel;

public interface MessageClickListener {
    void onMessageClick(MessageModel messageModel);
}
