package me.nornevio.bomboaddons;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/** Player names worth completing: the co-op members seen in co-op chat. */
public class TabCompletionManager {
    public static final Set<String> coop = new ConcurrentSkipListSet<>(String.CASE_INSENSITIVE_ORDER);

    /** Notes the sender of a "Co-op > [RANK] Name: message" line. */
    static void onChatLine(String plain) {
        if (!plain.startsWith("Co-op > ")) return;
        int colon = plain.indexOf(':', 8);
        if (colon < 0) return;
        String sender = plain.substring(8, colon).trim();
        if (sender.startsWith("[")) sender = sender.substring(sender.indexOf(']') + 1).trim();
        if (sender.matches("[A-Za-z0-9_]{1,16}")) coop.add(sender);
    }
}
