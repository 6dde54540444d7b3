package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/** One message as the screens show it: the server's message and what is worked out from it. */
public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;
    public int currentAccount;
    public int type;
    /** A date separator row, not a message. */
    public boolean isDateObject;

    public MessageObject(int accountNum, TLRPC.Message message, boolean generateLayout, boolean checkMediaExists) {
        currentAccount = accountNum;
        messageOwner = message;
        messageText = message.message != null ? message.message : "";
        type = message.media instanceof TLRPC.TL_messageMediaPhoto ? 1 : 0;
    }

    public int getId() {
        return messageOwner.id;
    }

    public boolean isOut() {
        return messageOwner.out;
    }

    /** The other side of a private chat: the peer that to_id names from this user's side. */
    public long getDialogId() {
        TLRPC.Peer peer = messageOwner.to_id;
        if (peer == null) {
            return 0;
        }
        if (peer.chat_id != 0) {
            return -peer.chat_id;
        }
        if (peer.channel_id != 0) {
            return -peer.channel_id;
        }
        return peer.user_id;
    }
}
