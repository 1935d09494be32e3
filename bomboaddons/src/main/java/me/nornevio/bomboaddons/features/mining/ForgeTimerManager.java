/*
 * Keeps forge slot timers for each account and profile by reading slot states from the item
 * tooltips of a container screen titled "The Forge". It stores them in a JSON file in the game
 * directory and raises alerts when the timers run out. onContainerTick turns each recognized
 * tooltip into a ForgeSlot in the current account's list. When something really changed, it sorts
 * the list, saves the file and posts a snapshot to a relay on a background thread. onClientTick,
 * at most once a second, marks slots finished across every account and alerts once per slot, using
 * the notified flag. The shared accountSlots map is guarded by the class lock. load replaces the
 * whole map, so init has to run before slots are collected or they are discarded.
 */
package me.nornevio.bomboaddons.features.mining;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.SkyblockUtils;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class ForgeTimerManager {
    /**
     * The same pretty-printing instance writes the save file and builds both HTTP payloads.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File FILE = new File(Minecraft.getInstance().gameDirectory, "config/bomboaddons/forge_timers.json");

    /**
     * Every group is optional, so the pattern also matches the empty string, and find() takes the
     * match at index 0. The duration therefore has to start the text. "1h 30m" gives h=1 and m=30,
     * while "in 5m" gives an empty match and parseRemainingSeconds returns -1. The (?i) flag lets
     * "30M" match as well.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile(
            "(?i)(?:(\\d+)\\s*d)?\\s*(?:(\\d+)\\s*h)?\\s*(?:(\\d+)\\s*m)?\\s*(?:(\\d+)\\s*s)?"
    );

    /**
     * "Slot #3" fills group 1 through the first branch. A bare "#3" fills group 2.
     */
    private static final Pattern SLOT_NUM_PATTERN = Pattern.compile("(?i)(?:slot\\s*#?\\s*(\\d+)|#(\\d+))");

    /**
     * A mutable record that Gson writes and reads field by field, so renaming a field breaks
     * existing save files. Finished, empty and locked decide how the slot is shown, and notified
     * stops repeated alerts.
     */
    public static class ForgeSlot {
        public int slotIndex = 1;
        public String itemName = "";
        /**
         * Epoch milliseconds, where 0 means no known time. For a slot seen finished in the GUI it
         * holds the moment it was seen, not the real finish time.
         */
        public long finishTimestamp = 0;
        public boolean finished = false;
        public boolean empty = true;
        public boolean locked = false;
        /**
         * Set once an alert has fired or been judged stale. It is cleared when the slot is seen
         * empty or gets a new running timer.
         */
        public boolean notified = false;

        /**
         * Returns 0 when finished, -1 when empty, locked or without a time, and otherwise whole
         * seconds, truncated and clamped at 0 once passed. A finish 90,500 ms ahead gives 90.
         */
        public long getRemainingSeconds() {
            if (finished) return 0;
            if (empty || locked || finishTimestamp <= 0) return -1;
            long delta = (finishTimestamp - System.currentTimeMillis()) / 1000L;
            return Math.max(0, delta);
        }

        /**
         * Finished is checked before empty and locked. An unknown time (-1) also lands in the s <=
         * 0 branch. For s = 93784: d = 1, h = 7384/3600 = 2, m = 184/60 = 3 and sec = 4, giving
         * "1d 2h 3m", because seconds are dropped once days show.
         */
        public String getFormattedRemaining() {
            if (finished) return "§aReady!";
            if (empty) return "§8Empty";
            if (locked) return "§cLocked";
            long s = getRemainingSeconds();
            if (s <= 0) return "§aReady!";
            long d = s / 86400;
            long h = (s % 86400) / 3600;
            long m = (s % 3600) / 60;
            long sec = s % 60;
            if (d > 0) return d + "d " + h + "h " + m + "m";
            else if (h > 0) return h + "h " + m + "m " + sec + "s";
            else if (m > 0) return m + "m " + sec + "s";
            else return sec + "s";
        }
    }

    // Keyed by "username:profileId"
    public static final java.util.Map<String, List<ForgeSlot>> accountSlots = new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * Read and written only by onClientTick, outside the class lock, to limit it to one pass per
     * 1000 ms.
     */
    private static long lastTickCheck = 0;

    /**
     * Shared by both sender threads. The connect timeout is 3 s, and each request also sets its
     * own 4 s overall timeout.
     */
    private static final java.net.http.HttpClient HTTP_CLIENT = java.net.http.HttpClient.newBuilder()
            .connectTimeout(java.time.Duration.ofSeconds(3))
            .build();

    public static void init() {
        load();
    }

    /**
     * Builds the map key from the lowercased username and the profile id, each falling back to
     * "default". "Steve" with profile "abc" gives "steve:abc". Other methods split this key on ":"
     * and use only parts 0 and 1.
     */
    public static String getCurrentAccountKey() {
        Minecraft mc = Minecraft.getInstance();
        String user = "default";
        if (mc != null && mc.getUser() != null) {
            String u = mc.getUser().getName();
            if (u != null && !u.isEmpty()) user = u.toLowerCase(Locale.ROOT);
        }
        String prof = SkyblockUtils.currentProfileId;
        if (prof == null || prof.isEmpty()) prof = "default";
        return user + ":" + prof;
    }

    /**
     * Unlike the account key, this keeps the name's original case and falls back to "player".
     */
    public static String getCurrentUsername() {
        Minecraft mc = Minecraft.getInstance();
        if (mc != null && mc.getUser() != null) {
            String u = mc.getUser().getName();
            if (u != null && !u.isEmpty()) return u;
        }
        return "player";
    }

    /**
     * Returns the live stored list and creates an empty one on first access for the key. Static
     * synchronized takes the same lock as the synchronized(ForgeTimerManager.class) blocks, so
     * callers can change the list under that lock.
     */
    public static synchronized List<ForgeSlot> getCurrentSlots() {
        String key = getCurrentAccountKey();
        return accountSlots.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /**
     * The list is new, but the ForgeSlot objects in it are the stored ones, so changing them
     * changes saved state.
     */
    public static synchronized List<ForgeSlot> getUnlockedSlots() {
        List<ForgeSlot> current = getCurrentSlots();
        List<ForgeSlot> list = new ArrayList<>();
        for (ForgeSlot slot : current) {
            if (!slot.locked) {
                list.add(slot);
            }
        }
        return list;
    }

    /**
     * A finished slot counts as 0 seconds and so wins over running ones. Slots with an unknown
     * time (-1) are skipped. On a tie the earlier slot in list order stays, and the result is null
     * when no slot qualifies.
     */
    public static synchronized ForgeSlot getClosestSlot() {
        List<ForgeSlot> current = getCurrentSlots();
        ForgeSlot closest = null;
        long lowestRemaining = Long.MAX_VALUE;
        for (ForgeSlot slot : current) {
            if (slot.locked || slot.empty) continue;
            long rem = slot.getRemainingSeconds();
            if (rem >= 0 && rem < lowestRemaining) {
                lowestRemaining = rem;
                closest = slot;
            }
        }
        return closest;
    }

    /**
     * Returns at once unless the stripped title contains "The Forge". The equalsIgnoreCase test
     * only adds an exact match in another case, because contains is case-sensitive.
     */
    public static void onContainerTick(AbstractContainerScreen<?> screen) {
        if (screen == null || screen.getMenu() == null) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        String rawTitle = screen.getTitle().getString();
        String title = ChatFormatting.stripFormatting(rawTitle);
        if (!title.equalsIgnoreCase("The Forge") && !title.contains("The Forge")) {
            return;
        }

        boolean changed = false;
        // The scan, the save and the JSON snapshot all run under the class lock, so onClientTick
        // never sees a half-updated list.
        synchronized (ForgeTimerManager.class) {
            List<ForgeSlot> slots = getCurrentSlots();
            // A fallback number given in the order forge items are recognized. It goes up for
            // every recognized item, even when the name carries its own number.
            int detectedSlotNumber = 1;

            // Only the container's own slots (first 54), not the player inventory
            for (Slot s : screen.getMenu().slots) {
                if (s == null || s.index >= 54 || !s.hasItem()) continue;
                ItemStack stack = s.getItem();
                String hoverName = ChatFormatting.stripFormatting(stack.getHoverName().getString());
                // Builds the tooltip as shown without advanced tooltips, and every later check
                // matches against these lines.
                List<Component> tooltipLines = stack.getTooltipLines(
                        Item.TooltipContext.of(mc.level),
                        mc.player,
                        TooltipFlag.Default.NORMAL
                );

                boolean isForgeSlotItem = false;
                boolean isLocked = false;
                boolean isEmpty = false;
                boolean isFinished = false;
                String makingItem = null;
                long secondsRemaining = -1;

                // Detection by name alone. A tooltip line in the loop below can also mark the
                // item.
                if (hoverName.contains("Forge Slot") || hoverName.contains("Slot #") || hoverName.contains("The Forge")) {
                    isForgeSlotItem = true;
                }

                for (Component lineComp : tooltipLines) {
                    String line = ChatFormatting.stripFormatting(lineComp.getString()).trim();
                    if (line.isEmpty()) continue;

                    // The hoverName "Locked" test sits inside the line loop, so it only takes
                    // effect when the tooltip has at least one non-empty line.
                    if (line.contains("Requires Heart of the Mountain") || line.contains("Requires HotM") || line.contains("Requires Tier") || hoverName.contains("Locked")) {
                        isLocked = true;
                        isForgeSlotItem = true;
                    }
                    if (line.contains("Nothing is being forged") || line.contains("Click an item from your inventory to forge it") || hoverName.contains("Empty")) {
                        isEmpty = true;
                        isForgeSlotItem = true;
                    }
                    if (line.contains("Ready to collect!") || line.contains("Click to collect!") || line.contains("Item Finished!")) {
                        isFinished = true;
                        isForgeSlotItem = true;
                    }
                    // "Currently making: Titanium Drill" gives "Titanium Drill", the text after
                    // the first colon.
                    if (line.startsWith("Currently making:") || line.startsWith("Currently Crafting:")) {
                        isForgeSlotItem = true;
                        makingItem = line.substring(line.indexOf(':') + 1).trim();
                    }
                    // "Time Remaining: 1h 30m" passes "1h 30m" on, which parses to 5400.
                    if (line.startsWith("Time Remaining:") || line.startsWith("Remaining:")) {
                        isForgeSlotItem = true;
                        String timePart = line.substring(line.indexOf(':') + 1).trim();
                        secondsRemaining = parseRemainingSeconds(timePart);
                    }
                }

                // Finished slots don't say what they made; take the first descriptive tooltip line
                if (isFinished && (makingItem == null || makingItem.isEmpty())) {
                    for (Component lineComp : tooltipLines) {
                        String line = ChatFormatting.stripFormatting(lineComp.getString()).trim();
                        if (line.isEmpty()) continue;
                        // Slot header lines never become the item name.
                        if (line.startsWith("Slot #")) continue;
                        // Skips action and status lines, so the first remaining line becomes the
                        // item name.
                        if (line.contains("Click to") || line.contains("Finished") || line.contains("Ready") || line.contains("Closing the menu")) continue;
                        makingItem = line;
                        break;
                    }
                }

                if (isForgeSlotItem) {
                    // Uses the number in the item name when there is one, otherwise the running
                    // counter.
                    int slotIdx = extractSlotNumber(hoverName, detectedSlotNumber);
                    detectedSlotNumber++;

                    // Slots are matched by slotIndex. New ones are appended here and put in order
                    // by the sort when the change is saved.
                    ForgeSlot existing = findSlot(slots, slotIdx);
                    boolean added = existing == null;
                    if (existing == null) {
                        existing = new ForgeSlot();
                        existing.slotIndex = slotIdx;
                        slots.add(existing);
                    }
                    // Old values are kept so the change check below can compare them.
                    boolean wasLocked = existing.locked, wasEmpty = existing.empty, wasFinished = existing.finished;
                    String oldItem = existing.itemName;
                    long oldFinish = existing.finishTimestamp;

                    // Locked and empty are taken fresh from every scan, so a slot that has been
                    // unlocked or filled loses those states.
                    existing.locked = isLocked;
                    existing.empty = isEmpty;

                    // A locked slot keeps its notified flag. The empty branch resets it so the
                    // next item can alert.
                    if (isLocked) {
                        existing.itemName = "";
                        existing.finishTimestamp = 0;
                        existing.finished = false;
                    } else if (isEmpty) {
                        existing.itemName = "";
                        existing.finishTimestamp = 0;
                        existing.finished = false;
                        existing.notified = false;
                    } else {
                        // A zero here comes from "0s" or "Ready"/"Finished" text. finishTimestamp
                        // is set to now, so onClientTick's 3-minute staleness check sees a slot
                        // first found finished as fresh and alerts.
                        if (isFinished || secondsRemaining == 0) {
                            if (makingItem != null && !makingItem.isEmpty()) {
                                existing.itemName = makingItem;
                            } else if (existing.itemName.isEmpty() && !hoverName.contains("Slot")) {
                                existing.itemName = hoverName;
                            }
                            existing.finished = true;
                            existing.finishTimestamp = System.currentTimeMillis();
                        } else if (secondsRemaining > 0) {
                            if (makingItem != null && !makingItem.isEmpty()) {
                                existing.itemName = makingItem;
                            } else if (existing.itemName.isEmpty() && !hoverName.contains("Slot")) {
                                existing.itemName = hoverName;
                            }
                            existing.finished = false;
                            existing.notified = false;
                            existing.finishTimestamp = System.currentTimeMillis() + (secondsRemaining * 1000L);
                        }
                    }
                    // Only a new slot, or one whose state or item changed or whose finish time moved
                    // by more than 2 s, marks a change, so the file save and the server sync run
                    // once per real change rather than on every tick.
                    changed |= added || wasLocked != existing.locked || wasEmpty != existing.empty || wasFinished != existing.finished
                            || !oldItem.equals(existing.itemName) || (!existing.finished && Math.abs(oldFinish - existing.finishTimestamp) > 2000L);
                }
            }

            if (changed) {
                // Sorting by slot number keeps the list, the file and the chat listing in slot
                // order.
                slots.sort(Comparator.comparingInt(slot -> slot.slotIndex));
                save();

                String accKey = getCurrentAccountKey();
                // Splits the key back into user and profile for the sync payload.
                String[] keyParts = accKey.split(":");
                String accUser = keyParts.length > 0 ? keyParts[0] : "player";
                String accProf = keyParts.length > 1 ? keyParts[1] : "default";
                // The slots are turned into JSON here, under the lock, so later ticks cannot
                // change them while the background thread sends them.
                syncToServerAsync(accUser, accProf, GSON.toJsonTree(slots));
            }
        }
    }

    /**
     * The throttle and the config lookup run before the lock is taken. Every stored account is
     * checked, not just the current one.
     */
    public static void onClientTick(Minecraft mc) {
        long now = System.currentTimeMillis();
        if (now - lastTickCheck < 1000L) return;
        lastTickCheck = now;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        String currentKey = getCurrentAccountKey();

        synchronized (ForgeTimerManager.class) {
            boolean changed = false;
            for (java.util.Map.Entry<String, List<ForgeSlot>> entry : accountSlots.entrySet()) {
                String accKey = entry.getKey();
                List<ForgeSlot> slots = entry.getValue();
                // Decides whether alerts carry an account prefix.
                boolean isCurrent = accKey.equalsIgnoreCase(currentKey);
                String[] keyParts = accKey.split(":");
                String accUser = keyParts.length > 0 ? keyParts[0] : "player";
                String accProf = keyParts.length > 1 ? keyParts[1] : "default";

                for (ForgeSlot slot : slots) {
                    if (slot.locked || slot.empty) continue;
                    // Moves a running slot to finished once its time passes, and keeps the real
                    // finish time.
                    if (!slot.finished && slot.finishTimestamp > 0) {
                        if (now >= slot.finishTimestamp) {
                            slot.finished = true;
                            changed = true;
                        }
                    }
                    // notified is set before the staleness check, so a stale slot is silenced for
                    // good. A slot finished 200,000 ms ago (more than 180,000) is marked without
                    // an alert.
                    if (slot.finished && !slot.notified) {
                        slot.notified = true;
                        changed = true;

                        // Skip alerts for items that finished more than 3 minutes ago
                        if (slot.finishTimestamp > 0 && (now - slot.finishTimestamp) > 3 * 60 * 1000L) {
                            continue;
                        }

                        String bundleSuffix = "";
                        if (s.forgeConsolidateNotifications) {
                            // Mention another slot finishing within the next 3 minutes
                            ForgeSlot nextSlot = null;
                            long windowEnd = now + (180 * 1000L);
                            // Takes the first match in list order, which is slot order after
                            // sorting, not the soonest finish.
                            for (ForgeSlot other : slots) {
                                if (other == slot || other.locked || other.empty || other.finished) continue;
                                if (other.finishTimestamp > now && other.finishTimestamp <= windowEnd) {
                                    nextSlot = other;
                                    break;
                                }
                            }
                            if (nextSlot != null) {
                                // 125 s left gives m = 2 and sec = 5, so "2m 5s".
                                long deltaSec = (nextSlot.finishTimestamp - now) / 1000L;
                                long m = deltaSec / 60L;
                                long sec = deltaSec % 60L;
                                String deltaStr = m > 0 ? m + "m " + sec + "s" : sec + "s";
                                bundleSuffix = " §7(§e" + nextSlot.itemName + " §7done in §b" + deltaStr + "§7)";
                            }
                        }

                        // changed is already set, so the new notified flag gets saved and the
                        // alert does not fire again after a restart.
                        triggerAlerts(mc, s, slot, bundleSuffix, accUser, accProf, isCurrent);
                    }
                }
            }

            if (changed) {
                save();
            }
        }
    }

    /**
     * Three channels, each switched on by its own setting. The remote channel has its own, shorter
     * age limit.
     */
    private static void triggerAlerts(Minecraft mc, NornevioConfig.Settings s, ForgeSlot slot, String bundleSuffix, String accUser, String accProf, boolean isCurrent) {
        // A slot with no known item is named by its number, for example "Slot #2".
        String itemName = slot.itemName.isEmpty() ? "Slot #" + slot.slotIndex : slot.itemName;
        // Alerts for accounts other than the current one get a gray user and profile tag.
        String accPrefix = isCurrent ? "" : "§8[§b" + accUser + " - " + accProf + "§8] ";

        if (s.forgeChatWarning && mc.player != null) {
            // A clickable chat button that runs "/warp forge" and shows a hover hint.
            Component warpButton = Component.literal("§b§l[Click to Warp]")
                    .withStyle(style -> style
                            .withClickEvent(new ClickEvent.RunCommand("/warp forge"))
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal("§eClick to run /warp forge")))
                    );
            Component msg = Component.literal("§8[§6🔨 Forge§8] " + accPrefix + "§aYour §e" + itemName + " §ais ready at the Forge!" + bundleSuffix + " ")
                    .append(warpButton);
            mc.player.sendSystemMessage(msg);
        }

        if (s.forgeScreenWarning) {
            // Sets the HUD title and subtitle and plays a bell sound at volume and pitch 1.
            mc.gui.hud.setTitle(Component.literal("§6§lForge Item Ready!"));
            String subtitle = isCurrent ? "§e" + itemName + " §ais ready to collect!" : "§b[" + accUser + "] §e" + itemName + " §ais ready!";
            mc.gui.hud.setSubtitle(Component.literal(subtitle));
            mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BELL.value(), 1.0f, 1.0f));
        }

        if (s.forgeDiscordAlert) {
            // This 60 s window is stricter than the 3-minute one in onClientTick. A slot finished
            // 90 s ago still gets chat and title alerts but no remote message.
            long now = System.currentTimeMillis();
            // Don't send remote alerts for items finished over a minute ago
            if (slot.finishTimestamp > 0 && (now - slot.finishTimestamp) > 60000L) {
                return;
            }
            // Strips § color codes from the bundle note so the remote text is plain.
            String cleanBundle = ChatFormatting.stripFormatting(bundleSuffix);
            String userTag = isCurrent ? "" : " (" + accUser + " - " + accProf + ")";
            String discordMsg = "🔨 **[Forge Reminder]** Your **" + itemName + "**" + userTag + " is ready at the Forge!" + cleanBundle;
            sendDiscordAlertAsync(discordMsg, accUser);
        }
    }

    /**
     * Each alert gets its own thread, which POSTs {message, user} as JSON to the configured relay.
     * HttpClient.send only throws on errors such as timeouts, connection failures or a bad URI,
     * not on an error status, so only those trigger the single fallback attempt. Every error,
     * including one from the fallback, is swallowed.
     */
    private static void sendDiscordAlertAsync(String message, String username) {
        Thread t = new Thread(() -> {
            try {
                java.util.Map<String, String> payload = new java.util.HashMap<>();
                payload.put("message", message);
                payload.put("user", username);
                String json = GSON.toJson(payload);

                // The relay URL is read from the config on the worker thread, when the alert is
                // sent.
                String mainEndpoint = NornevioConfig.get().forgeRelayUrl + "/api/bot/forge-alert";
                try {
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(URI.create(mainEndpoint))
                            .header("Content-Type", "application/json")
                            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(json))
                            .timeout(java.time.Duration.ofSeconds(4))
                            .build();
                    HTTP_CLIENT.send(request, java.net.http.HttpResponse.BodyHandlers.discarding());
                } catch (Throwable ignored) {
                    // Retry once against the fallback endpoint
                    String fallbackEndpoint = NornevioConfig.get().forgeRelayFallbackUrl + "/api/bot/forge-alert";
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(URI.create(fallbackEndpoint))
                            .header("Content-Type", "application/json")
                            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(json))
                            .timeout(java.time.Duration.ofSeconds(4))
                            .build();
                    HTTP_CLIENT.send(request, java.net.http.HttpResponse.BodyHandlers.discarding());
                }
            } catch (Throwable ignored) {
            }
        });
        // The thread is named for this sender.
        t.setName("ForgeDiscordAlertThread");
        t.start();
    }

    /**
     * Sends {user, profileId, slots} on a new thread. slots is already a JsonElement tree, so Gson
     * embeds it as it is, and the first attempt and fallback follow the same pattern as the alert
     * sender.
     */
    public static void syncToServerAsync(String username, String profileId, JsonElement slots) {
        Thread t = new Thread(() -> {
            try {
                java.util.Map<String, Object> payload = new java.util.HashMap<>();
                payload.put("user", username);
                payload.put("profileId", profileId);
                payload.put("slots", slots);
                String json = GSON.toJson(payload);

                String mainEndpoint = NornevioConfig.get().forgeRelayUrl + "/api/forge/sync";
                try {
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(URI.create(mainEndpoint))
                            .header("Content-Type", "application/json")
                            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(json))
                            .timeout(java.time.Duration.ofSeconds(4))
                            .build();
                    HTTP_CLIENT.send(request, java.net.http.HttpResponse.BodyHandlers.discarding());
                } catch (Throwable ignored) {
                    // Retry once against the fallback endpoint
                    String fallbackEndpoint = NornevioConfig.get().forgeRelayFallbackUrl + "/api/bot/forge/sync";
                    java.net.http.HttpRequest request = java.net.http.HttpRequest.newBuilder()
                            .uri(URI.create(fallbackEndpoint))
                            .header("Content-Type", "application/json")
                            .POST(java.net.http.HttpRequest.BodyPublishers.ofString(json))
                            .timeout(java.time.Duration.ofSeconds(4))
                            .build();
                    HTTP_CLIENT.send(request, java.net.http.HttpResponse.BodyHandlers.discarding());
                }
            } catch (Throwable ignored) {
            }
        });
        t.setName("ForgeServerSyncThread");
        t.start();
    }

    /**
     * Lists the non-locked slots of every stored account in chat, marking the current account as
     * active.
     */
    public static void printForgeTimersToChat(Minecraft mc) {
        if (mc.player == null) return;

        String curKey = getCurrentAccountKey();

        synchronized (ForgeTimerManager.class) {
            // getCurrentSlots may add an empty entry for the current key while this is checked. If
            // only "alt:p1" is stored, that entry makes the size 2, so the listing goes on and the
            // empty lists are skipped.
            if (accountSlots.isEmpty() || (getCurrentSlots().isEmpty() && accountSlots.size() == 1)) {
                mc.player.sendSystemMessage(Component.literal("§8[§6🔨 Forge§8] §7No active Forge slots recorded yet. Open §eThe Forge §7GUI in Dwarven Mines to sync!"));
                return;
            }

            mc.player.sendSystemMessage(Component.literal("§6§l--------- 🔨 Dwarven Mines Forge Timers ---------"));

            for (java.util.Map.Entry<String, List<ForgeSlot>> entry : accountSlots.entrySet()) {
                String accKey = entry.getKey();
                List<ForgeSlot> slots = entry.getValue();
                // Skips accounts with no slots, including an entry just created by the check
                // above.
                if (slots.isEmpty()) continue;

                boolean isCurrent = accKey.equalsIgnoreCase(curKey);
                String[] parts = accKey.split(":");
                String accUser = parts.length > 0 ? parts[0] : "player";
                String accProf = parts.length > 1 ? parts[1] : "default";

                String header = "§e" + accUser + " §7(Profile: §b" + accProf + "§7)" + (isCurrent ? " §a[Active]" : "");
                mc.player.sendSystemMessage(Component.literal(header));

                for (ForgeSlot slot : slots) {
                    // Locked slots are hidden, and unlocked empty ones show as "Empty Slot".
                    if (slot.locked) continue;
                    String status = slot.getFormattedRemaining();
                    String name = slot.itemName.isEmpty() ? "Empty Slot" : slot.itemName;
                    mc.player.sendSystemMessage(Component.literal("  §7• §eSlot #" + slot.slotIndex + ": §f" + name + " §7- " + status));
                }
            }

            Component warpButton = Component.literal("§b§l[Click to Warp to Forge]")
                    .withStyle(style -> style
                            .withClickEvent(new ClickEvent.RunCommand("/warp forge"))
                            .withHoverEvent(new HoverEvent.ShowText(Component.literal("§eClick to warp to Forge")))
                    );
            mc.player.sendSystemMessage(Component.literal(" ").append(warpButton));
        }
    }

    /**
     * A linear search that returns the first slot with the number, or null.
     */
    private static ForgeSlot findSlot(List<ForgeSlot> list, int index) {
        for (ForgeSlot slot : list) {
            if (slot.slotIndex == index) {
                return slot;
            }
        }
        return null;
    }

    /**
     * "Slot #3" gives 3. A null text, no match, or digits that overflow int give the fallback.
     */
    private static int extractSlotNumber(String text, int fallback) {
        if (text == null) return fallback;
        Matcher m = SLOT_NUM_PATTERN.matcher(text);
        if (m.find()) {
            String g1 = m.group(1);
            String g2 = m.group(2);
            String numStr = g1 != null ? g1 : g2;
            try {
                return Integer.parseInt(numStr);
            } catch (Exception ignored) {
            }
        }
        return fallback;
    }

    // Returns 0 when done, -1 when unknown, otherwise the remaining seconds
    private static long parseRemainingSeconds(String text) {
        if (text == null || text.isEmpty()) return -1;
        // Only exactly "0s" in any case, or text containing "Ready" or "Finished", counts as done.
        if (text.equalsIgnoreCase("0s") || text.contains("Ready") || text.contains("Finished")) return 0;
        Matcher m = DURATION_PATTERN.matcher(text);
        if (m.find()) {
            long total = 0;
            String d = m.group(1);
            String h = m.group(2);
            String min = m.group(3);
            String s = m.group(4);
            if (d != null) total += Long.parseLong(d) * 86400L;
            if (h != null) total += Long.parseLong(h) * 3600L;
            if (min != null) total += Long.parseLong(min) * 60L;
            if (s != null) total += Long.parseLong(s);
            // A total of zero maps to -1, so "0m" counts as unknown, not done.
            if (total > 0) return total;
        }
        return -1;
    }

    /**
     * Writes all accounts in one go and creates the config folder first. FileWriter truncates the
     * file before writing, and any error is swallowed, leaving the changes only in memory.
     */
    private static synchronized void save() {
        try {
            FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(FILE)) {
                GSON.toJson(accountSlots, writer);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * An object root replaces the whole map. An array root is the older single-account list and is
     * filed under the current key, which falls back to "default:default" when no user or profile
     * is known yet. Read errors leave the map as it was.
     */
    private static synchronized void load() {
        if (!FILE.exists()) return;
        try (FileReader reader = new FileReader(FILE)) {
            JsonElement root = com.google.gson.JsonParser.parseReader(reader);
            // An empty file parses to JsonNull, which matches neither branch, so nothing is
            // loaded.
            if (root.isJsonObject()) {
                Type mapType = new com.google.gson.reflect.TypeToken<java.util.Map<String, List<ForgeSlot>>>() {}.getType();
                java.util.Map<String, List<ForgeSlot>> loadedMap = GSON.fromJson(root, mapType);
                if (loadedMap != null) {
                    accountSlots.clear();
                    accountSlots.putAll(loadedMap);
                }
            } else if (root.isJsonArray()) {
                // Older single-account format: a plain list of slots
                Type listType = new com.google.gson.reflect.TypeToken<List<ForgeSlot>>() {}.getType();
                List<ForgeSlot> loadedList = GSON.fromJson(root, listType);
                if (loadedList != null) {
                    accountSlots.clear();
                    accountSlots.put(getCurrentAccountKey(), loadedList);
                }
            }
        } catch (Throwable ignored) {
        }
        // Items that finished while offline count as already notified
        long now = System.currentTimeMillis();
        for (List<ForgeSlot> slots : accountSlots.values()) {
            for (ForgeSlot slot : slots) {
                // A slot whose time ran out 10 minutes before start-up becomes finished and
                // notified, so onClientTick stays silent about it.
                if (slot.finishTimestamp > 0 && now >= slot.finishTimestamp) {
                    slot.finished = true;
                    slot.notified = true;
                }
            }
        }
    }
}
