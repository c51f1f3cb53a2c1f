package tv.belsario.sync.channel.base;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import tv.belsario.sync.message.SyncMessage;

/**
 * Hands sync messages to its receivers, in the order they were added. A receiver is held once
 * however often it is added, and receivers may add or remove receivers while a message is
 * handed out (that message still goes to the receivers present when emit began).
 */
public abstract class SyncMessageEmitter {

    public interface SyncMessageReceiver {
        void onReceive(SyncMessage message);
    }

    private final Set<SyncMessageReceiver> mReceivers = new CopyOnWriteArraySet<>();

    public void addReceiver(SyncMessageReceiver receiver) {
        mReceivers.add(receiver);
    }

    public void removeReceiver(SyncMessageReceiver receiver) {
        mReceivers.remove(receiver);
    }

    protected void emit(SyncMessage message) {
        for (SyncMessageReceiver receiver : mReceivers) {
            receiver.onReceive(message);
        }
    }
}
