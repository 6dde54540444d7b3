/*
 * Schedules and carries out the local deletion of self-destructing messages, and sends their read
 * receipts. judgeToSelfDestroyMessage stamps each message with an elapsedRealtime deadline and
 * queues it by that deadline. One main-looper Handler message stays pending for the earliest
 * deadline; when it fires, due messages are marked deleted in storage and announced through
 * NotificationCenter before the next deadline is scheduled. Read receipts go to the server at
 * once, unless background mode holds them until it is switched off.
 */
package org.telegram.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

public class SelfDestroyMessageCenter implements Handler.Callback {

    private int currentAccount = 0;
    private boolean backgroundMode;// 是否进入了后台模式
    private List<TLRPC.TL_messages_readSelfDestructHistory> listBackground = new ArrayList<>();// 后台模式时收到已读回执，先收集起来，等后台模式关闭时延后发送
    private List<Integer> listIds = new ArrayList<>();// 缓存积攒的需要过期的消息id

    public final static int MSG_DESTROY = 1;
    /**
     * Deadline of the pending MSG_DESTROY in elapsedRealtime milliseconds; 0 means none is
     * pending, so the next delayToDestroy schedules without comparing.
     */
    private long minEndMsgTime;
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    private Queue<TLRPC.Message> queue = new PriorityQueue<>(100, new Comparator<TLRPC.Message>() {
        @Override
        public int compare(TLRPC.Message o1, TLRPC.Message o2) {
            if (o1.destroyDuring < o2.destroyDuring) {
                return -1;
            } else if (o1.destroyDuring > o2.destroyDuring) {
                return 1;
            } else {
                return 0;
            }
        }
    });

    public boolean getBackgroundMode() {
        return backgroundMode;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
        // Held receipts are sent through account 0, then the list is emptied so none is sent
        // twice.
        if (!backgroundMode && listBackground != null) {// 后台模式关闭时，需要补偿未发送的回执
            for (TLRPC.TL_messages_readSelfDestructHistory history : listBackground) {
                sendReadSelfDestructHistoryRequest(0, history);
            }
            listBackground.clear();
        }
    }

    public void addIds(ArrayList<Integer> ids) {
        if (ids == null) {
            return;
        }
        this.listIds.addAll(ids);
    }

    public List<Integer> getIds() {
        return listIds;
    }

    /**
     * The holder class loads on the first getInstance call, so the single instance is created
     * then.
     */
    private static class Holder{
        private static SelfDestroyMessageCenter selfDestroyMessageCenter = new SelfDestroyMessageCenter();
    }

    public static SelfDestroyMessageCenter getInstance() {

        return SelfDestroyMessageCenter.Holder.selfDestroyMessageCenter;
    }

    public void judgeToSelfDestroyMessage(MessageObject message) {
        if ( message == null || message.messageOwner == null || message.messageOwner.entities == null ) {
            return;
        }

        long startTime = SystemClock.elapsedRealtime();
        for (TLRPC.MessageEntity entity : message.messageOwner.entities) {
            if (entity instanceof TLRPC.TL_messageEntitySelfDestruct) {
                // The deadline is the time of this call plus the entity's during value times 1000:
                // during 10 at elapsedRealtime 50000 gives 60000. Because of the break, only the
                // first self-destruct entity counts.
                message.messageOwner.destroyDuring = startTime + ((TLRPC.TL_messageEntitySelfDestruct) entity).during*1000;
                Log.d("wrx", "judgeToSelfDestroyMessage, message.messageOwner.id:" + message.messageOwner.id + ", " + message.messageOwner.message);
                queue.offer(message.messageOwner);
                delayToDestroy();
                break;
            }
        }
    }

    private void delayToDestroy() {
        if (queue.isEmpty()) {
            return;
        }

        TLRPC.Message msg = queue.peek();
        long endTime = msg.destroyDuring;
        // The timer is replaced only when the head's deadline beats the pending one. With 60000
        // pending, a head at 55000 reschedules, while 70000 leaves the timer alone. A deadline
        // already past gives a negative delay, which Handler treats as zero.
        if (minEndMsgTime == 0 || endTime < minEndMsgTime) {
            minEndMsgTime = endTime;
            handler.removeCallbacksAndMessages(null); // 移除旧的消息，保证只保存一条销毁消息
            handler.sendEmptyMessageDelayed(MSG_DESTROY, minEndMsgTime - SystemClock.elapsedRealtime());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DESTROY) {
            destroyMessage();
            // Cleared first so that delayToDestroy accepts the new head whatever its deadline. A
            // head already due, such as one left behind by a channel change, then runs again at
            // once.
            minEndMsgTime = 0;
            if (queue.size() > 0) {
                delayToDestroy();
            }
        }
        return false;
    }

    private void destroyMessage() {
        destroyMessage(false);
    }

    /**
     * Pops due messages from the head, or every message when destroyAll is set, and stops at the
     * first message whose channel id differs from those already taken. Each call therefore deletes
     * one run that shares a channel id: heads in channels 5, 5 and 0 yield two ids for channel 5
     * and leave the third in the queue.
     */
    private void destroyMessage( boolean destroyAll) {
        ArrayList<Integer> messages = new ArrayList<>();
        long currentTime = SystemClock.elapsedRealtime();
        int channelId = 0;
        StringBuilder log = new StringBuilder();
        while (!queue.isEmpty()) {
            TLRPC.Message msg = queue.peek();
            int did = 0;
            if (msg.to_id != null) {
                did = msg.to_id.channel_id; // 只有频道下的did不为0，其余是0
            }
            if (messages.size() > 0 && did != channelId) {
                break; // 一次只能操作同一个did（channelId）的消息销毁
            }
            log.append("destroyMessage MSG_DESTROY");
            if (msg.destroyDuring <= currentTime || destroyAll) {
                log.append("t:" + msg.destroyDuring + "," + msg.message + ", id: " + msg.id + ", peer: " + (msg.to_id != null ? msg.to_id.toString() : "null"));
                log.append("\t");
                messages.add(msg.id);
                queue.poll();
                if (msg.to_id != null) {
                    channelId = msg.to_id.channel_id;
                }
            } else {
                // The queue is ordered by deadline, so once the head is not yet due, no later
                // message is due either.
                break;
            }
        }
        Log.d("wrx", log.toString() + ", queue.size: " + queue.size());
        if (!messages.isEmpty()) {
        int finalChannelId = channelId;
        // Storage updates run on the storage thread, while the deletion notice is posted right
        // away on the calling thread. Both use the same ids list and channel id.
        MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
                ArrayList<Long> dialogsIds = MessagesStorage.getInstance(currentAccount).markMessagesAsDeleted(messages, false, finalChannelId);
                Log.d("wrx", "dialogIds: " + (dialogsIds != null && dialogsIds.size() > 0 ? dialogsIds.get(0) : "null"));
                MessagesStorage.getInstance(currentAccount).updateDialogsWithDeletedMessages(messages, dialogsIds, false, finalChannelId);
          });
        NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.messagesDeleted, messages, channelId);
        }
    }

    public void destroyAllMessage() {
        // Each pass drains only one channel run, so the loop repeats until the queue is empty. The
        // timer is then cancelled because nothing is left to wait for.
        while (!queue.isEmpty()) {
            destroyMessage(true);
        }
        minEndMsgTime = 0;
        handler.removeCallbacksAndMessages(null);
    }

    public static boolean isSelfDestroyMessage(TLRPC.Message message) {
        ArrayList<TLRPC.MessageEntity> entities;
        if ( message == null || (entities = message.entities) == null || entities.isEmpty()) {
            return false;
        }
        for (TLRPC.MessageEntity entity : message.entities) {
            if (entity instanceof TLRPC.TL_messageEntitySelfDestruct) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSelfDestroyMessage(MessageObject object) {
        return object != null
                && object.messageOwner != null
                && object.messageOwner.entities != null
                && !object.messageOwner.entities.isEmpty()
                && isSelfDestroyMessage(object.messageOwner);
    }

    public static void sendReadSelfDestructHistoryRequest(int currentAccount, TLRPC.InputPeer peer, ArrayList<MessageObject> messages, boolean global) {
        if (messages == null || messages.isEmpty() || peer == null) {
            return;
        }

        TLRPC.TL_messages_readSelfDestructHistory req = new TLRPC.TL_messages_readSelfDestructHistory();
        req.peer = peer;
        req.ids = new ArrayList<>();
        for (MessageObject object : messages) {
            // A message is acknowledged only if it is incoming, self-destructing, and its to_id
            // matches the peer's channel, chat and user ids all at once. Date separators and
            // messages without a to_id are skipped.
            if (!isSelfDestroyMessage(object) || object.messageOwner == null || object.isDateObject || object.messageOwner.to_id == null) {
                continue;
            }

            if (peer.channel_id == object.messageOwner.to_id.channel_id && peer.chat_id == object.messageOwner.to_id.chat_id && peer.user_id == object.messageOwner.to_id.user_id
                    && !object.isOut()) {
                req.ids.add(object.messageOwner.id);
                // The Integer cast selects remove(Object), so the id value itself is removed
                // rather than the element at that index.
                getInstance().listIds.remove((Integer) object.messageOwner.id);
            }
        }
        if (!req.ids.isEmpty()) {
            sendReadSelfDestructHistoryRequest(currentAccount, req);
        }

    }

    public static void sendReadSelfDestructHistoryRequest(int currentAccount, TLRPC.TL_messages_readSelfDestructHistory req) {
        if (req == null || req.ids == null || req.ids.isEmpty()) {
            return;
        }

        if (getInstance().backgroundMode) {// 后台模式暂不发送已读回执，之前未发送的在后台模式关闭时补偿
            Log.d("wrx", "后台模式收到: ");
            getInstance().listBackground.add(req);
            return;
        }

        // The response and any error are not examined; the callback only posts an empty task to
        // the UI thread.
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
        }), 10);
    }
}
