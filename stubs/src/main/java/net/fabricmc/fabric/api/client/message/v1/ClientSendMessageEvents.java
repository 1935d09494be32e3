// Stand-in for Fabric API: not the real thing.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class ClientSendMessageEvents {
    /** Before a command goes to the server; a listener returning false keeps it from being sent. */
    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class, listeners -> command -> {
        for (AllowCommand l : listeners) {
            if (!l.allowSendCommandMessage(command)) return false;
        }
        return true;
    });

    private ClientSendMessageEvents() {
    }

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
