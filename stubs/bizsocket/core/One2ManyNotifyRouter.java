/* Stand-in for BizSocket (bizsocket.core): only the members that the app calls or overrides. */
package bizsocket.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import bizsocket.tcp.Packet;

/**
 * Hands every received packet to the handlers subscribed to its command. For a sticky command the
 * latest packet that its validator accepts is kept and given at once to each new subscriber.
 */
public class One2ManyNotifyRouter {

    private final Executor deliverer;
    private final List<Subscription> subscriptions = new ArrayList<>();
    private final Map<Integer, PacketValidator> stickyCmds = new HashMap<>();
    private final Map<Integer, Packet> stickyPackets = new HashMap<>();

    private static final class Subscription {
        final Object tag;
        final int command;
        final ResponseHandler handler;

        Subscription(Object tag, int command, ResponseHandler handler) {
            this.tag = tag;
            this.command = command;
            this.handler = handler;
        }
    }

    /** @param deliverer runs each handler call (the main thread on Android) */
    public One2ManyNotifyRouter(Executor deliverer) {
        this.deliverer = deliverer;
    }

    public synchronized void addStickyCmd(int command, PacketValidator validator) {
        stickyCmds.put(command, validator);
    }

    public void subscribe(Object tag, int command, ResponseHandler handler) {
        Packet sticky;
        synchronized (this) {
            subscriptions.add(new Subscription(tag, command, handler));
            sticky = stickyPackets.get(command);
        }
        if (sticky != null) {
            deliver(handler, command, sticky);
        }
    }

    /** Removes every subscription made with this tag. */
    public synchronized void unsubscribe(Object tag) {
        for (Iterator<Subscription> it = subscriptions.iterator(); it.hasNext(); ) {
            if (it.next().tag == tag) {
                it.remove();
            }
        }
    }

    public void route(int command, Packet packet) {
        List<ResponseHandler> handlers = new ArrayList<>();
        synchronized (this) {
            PacketValidator validator = stickyCmds.get(command);
            if (validator != null && validator.verify(packet)) {
                stickyPackets.put(command, packet);
            }
            for (Subscription subscription : subscriptions) {
                if (subscription.command == command) {
                    handlers.add(subscription.handler);
                }
            }
        }
        for (ResponseHandler handler : handlers) {
            deliver(handler, command, packet);
        }
    }

    private void deliver(final ResponseHandler handler, final int command, final Packet packet) {
        deliverer.execute(() -> handler.sendSuccessMessage(command, null, packet));
    }
}
