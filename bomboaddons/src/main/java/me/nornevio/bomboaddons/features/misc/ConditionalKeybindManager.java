/*
 * Runs a configured chat command on a key press, but only when an area requirement and an optional
 * height ceiling are met, and also handles the subcommands that edit those settings. Two entry
 * points feed triggerKeybind: onClientTick drains presses of a KeyMapping, and onKeyPressed
 * compares a raw key code with a key name stored in the settings. triggerKeybind reads the shared
 * NornevioConfig settings on every call, debounces through the static lastTriggerTime, checks area
 * and then height, and queues the command on the client thread. handleCommand changes the same
 * settings, saves them and reports in chat, and its "test" argument calls triggerKeybind directly.
 */
package me.nornevio.bomboaddons.features.misc;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.BomboaddonsClient;
import me.nornevio.bomboaddons.ClickLogic;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Runs a configured command from a key press, but only when the area and height conditions in
 * NornevioConfig are met. It also handles the "/b ck" subcommands that edit those settings.
 */
public class ConditionalKeybindManager {

    /**
     * While this is null, onClientTick returns at once and only the raw key path can fire.
     */
    public static KeyMapping keyConditionalAction;
    /**
     * Millisecond time of the last successful fire, shared by every source, so the mapping and the
     * raw key reacting to one physical press fire only once.
     */
    private static long lastTriggerTime = 0;

    public static void onClientTick() {
        if (keyConditionalAction == null) return;
        // consumeClick yields true once per queued press, so the loop drains every press since the
        // last tick; the debounce lets at most one of them fire.
        while (keyConditionalAction.consumeClick()) {
            triggerKeybind("KeyMapping");
        }
    }

    public static void onKeyPressed(int keyCode) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.conditionalKeybindEnabled) return;
        if (s.conditionalKeybindKey == null || s.conditionalKeybindKey.isEmpty()) return;

        // A result of -1 is never treated as a match, so a key name that cannot be resolved never
        // fires.
        int targetCode = ClickLogic.getKeyCode(s.conditionalKeybindKey);
        if (targetCode != -1 && keyCode == targetCode) {
            triggerKeybind("CustomKey");
        }
    }

    public static boolean triggerKeybind(String source) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.conditionalKeybindEnabled) return false;

        // 1. Debounce (prevent double-firing within 400ms)
        long now = System.currentTimeMillis();
        // lastTriggerTime is only updated after every check passes, so rejected attempts do not
        // extend the window. For example, after a fire at 1000 ms, a press at 1300 is refused and
        // one at 1400 is allowed.
        if (now - lastTriggerTime < 400) return false;

        // 2. Check Area / Location
        String reqArea = s.conditionalKeybindArea != null ? s.conditionalKeybindArea.trim().toLowerCase() : "kuudra t5";
        boolean areaPass = false;

        // These words lift the area limit; the "Everywhere" that handleCommand stores lowercases
        // to "everywhere".
        if (reqArea.equals("everywhere") || reqArea.equals("any") || reqArea.equals("all") || reqArea.equals("none")) {
            areaPass = true;
        } else if (reqArea.contains("kuudra")) {
            boolean inKuudra = KuudraUtils.inKuudra() || "Kuudra".equalsIgnoreCase(BomboaddonsClient.currentArea);
            if (inKuudra) {
                // Tier 5 is required when the text contains a "5" or the T5-only flag is set; "any
                // kuudra" has neither, so only the flag decides for it.
                boolean requiresT5 = reqArea.contains("5") || reqArea.contains("t5") || s.conditionalKeybindKuudraT5Only;
                if (requiresT5) {
                    int tier = KuudraUtils.getKuudraTier();
                    areaPass = (tier == 5);
                } else {
                    areaPass = true; // Any Kuudra
                }
            }
        } else {
            // Match specific area name (e.g. "The Forest", "Crystal Hollows")
            String currentArea = SkyblockUtils.getLocation() != null ? SkyblockUtils.getLocation().toLowerCase() : "";
            // Substring match: a requirement of "forest" passes in "the forest". A null location
            // becomes empty, so any non-empty requirement fails there.
            areaPass = currentArea.contains(reqArea); 
        }

        if (!areaPass) return false;

        // 3. Check Height (Y condition)
        double playerY = mc.player.getY();
        // The ceiling is exclusive. With a maximum of 70, Y 69.9 passes and Y 70.0 blocks.
        if (s.conditionalKeybindCheckHeight && playerY >= s.conditionalKeybindMaxY) {
            return false;
        }

        // 4. All checks passed, execute command
        lastTriggerTime = now;
        // A null or blank command falls back to the built-in default.
        String cmd = s.conditionalKeybindCommand != null && !s.conditionalKeybindCommand.trim().isEmpty() 
                     ? s.conditionalKeybindCommand.trim() 
                     : "/b cd 100 /wd";

        // The lambda captures cmd and playerY from the check, so the notice shows the height at
        // which the conditions passed.
        mc.execute(() -> {
            BomboaddonsClient.executeTracked(cmd);
            if (s.conditionalKeybindNotify) {
                mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §aConditional keybind triggered: §e" + cmd + " §7(Y: " + String.format("%.1f", playerY) + ")"));
            }
        });

        return true;
    }

    /**
     * Keywords are matched case-insensitively on a lowercased copy, but stored values are cut from
     * the trimmed original, so they keep their case.
     */
    public static void handleCommand(String rawArgs) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        String args = rawArgs != null ? rawArgs.trim() : "";
        if (args.isEmpty() || args.equalsIgnoreCase("help") || args.equalsIgnoreCase("info")) {
            // The status line asks only KuudraUtils and ignores the currentArea fallback that
            // triggerKeybind also accepts, so the two can disagree.
            double curY = mc.player != null ? mc.player.getY() : 0;
            boolean inKuudra = KuudraUtils.inKuudra();
            int tier = KuudraUtils.getKuudraTier();
            String kuudraStatus = inKuudra ? "In Kuudra (T" + tier + ")" : "Not in Kuudra";

            mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §e§lConditional Keybind Settings:"));
            mc.player.sendSystemMessage(Component.literal("§7- Enabled: " + (s.conditionalKeybindEnabled ? "§aON" : "§cOFF")));
            mc.player.sendSystemMessage(Component.literal("§7- Command: §b" + s.conditionalKeybindCommand));
            mc.player.sendSystemMessage(Component.literal("§7- Location: §e" + s.conditionalKeybindArea + " §7(Current: " + kuudraStatus + ")"));
            mc.player.sendSystemMessage(Component.literal("§7- Height Condition: " + (s.conditionalKeybindCheckHeight ? "§aY < " + s.conditionalKeybindMaxY : "§cDisabled") + " §7(Current Y: §f" + String.format("%.1f", curY) + "§7)"));
            mc.player.sendSystemMessage(Component.literal("§7- Config Key: §6" + (s.conditionalKeybindKey != null ? s.conditionalKeybindKey : "NONE") + " §7(or bind in Controls menu)"));
            mc.player.sendSystemMessage(Component.literal("§7Commands: §b/b ck cmd <command> §7| §b/b ck y <height|off> §7| §b/b ck tier <t5|any|off> §7| §b/b ck toggle §7| §b/b ck test"));
            return;
        }

        String lower = args.toLowerCase();
        // "on" and "off" set the flag outright, and "toggle" flips it.
        if (lower.equals("toggle") || lower.equals("on") || lower.equals("off")) {
            if (lower.equals("on")) s.conditionalKeybindEnabled = true;
            else if (lower.equals("off")) s.conditionalKeybindEnabled = false;
            else s.conditionalKeybindEnabled = !s.conditionalKeybindEnabled;

            NornevioConfig.save();
            mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §7Conditional Keybind: " + (s.conditionalKeybindEnabled ? "§aEnabled" : "§cDisabled")));
            return;
        }

        if (lower.startsWith("cmd ") || lower.startsWith("command ")) {
            // Everything after the first space is kept, so "cmd /warp hub" stores "/warp hub". A
            // bare "cmd" has lost its trailing space to the trim and ends at the unknown-argument
            // reply.
            String newCmd = args.substring(args.indexOf(' ') + 1).trim();
            s.conditionalKeybindCommand = newCmd;
            NornevioConfig.save();
            mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §aCommand set to: §b" + newCmd));
            return;
        }

        if (lower.startsWith("y ") || lower.startsWith("height ")) {
            String val = args.substring(args.indexOf(' ') + 1).trim();
            if (val.equalsIgnoreCase("off") || val.equalsIgnoreCase("disable") || val.equalsIgnoreCase("none")) {
                s.conditionalKeybindCheckHeight = false;
                NornevioConfig.save();
                mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §aHeight condition disabled (will trigger at any height)."));
            } else {
                try {
                    // Any parsable double is accepted, negatives included, and setting a number
                    // also turns the height check on. The "off" words turn it off but leave the
                    // stored maximum as it was.
                    double y = Double.parseDouble(val);
                    s.conditionalKeybindMaxY = y;
                    s.conditionalKeybindCheckHeight = true;
                    NornevioConfig.save();
                    mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §aHeight condition set to: §eY < " + y));
                } catch (NumberFormatException e) {
                    mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §cInvalid height number: §e" + val));
                }
            }
            return;
        }

        if (lower.startsWith("tier ") || lower.startsWith("area ") || lower.startsWith("loc ")) {
            String val = args.substring(args.indexOf(' ') + 1).trim();
            // Known spellings map to one of three canonical names. Any other text is stored as it
            // stands and matched later as a location substring. The T5 flag is cleared in every
            // branch but the first, so an earlier T5 choice cannot keep forcing tier 5.
            if (val.equalsIgnoreCase("5") || val.equalsIgnoreCase("t5") || val.equalsIgnoreCase("kuudra 5") || val.equalsIgnoreCase("kuudra t5")) {
                s.conditionalKeybindArea = "Kuudra T5";
                s.conditionalKeybindKuudraT5Only = true;
            } else if (val.equalsIgnoreCase("any") || val.equalsIgnoreCase("kuudra")) {
                s.conditionalKeybindArea = "Any Kuudra";
                s.conditionalKeybindKuudraT5Only = false;
            } else if (val.equalsIgnoreCase("off") || val.equalsIgnoreCase("none") || val.equalsIgnoreCase("all") || val.equalsIgnoreCase("everywhere")) {
                s.conditionalKeybindArea = "Everywhere";
                s.conditionalKeybindKuudraT5Only = false;
            } else {
                s.conditionalKeybindArea = val;
                s.conditionalKeybindKuudraT5Only = false;
            }
            NornevioConfig.save();
            mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §aArea requirement set to: §e" + s.conditionalKeybindArea));
            return;
        }

        if (lower.equals("test")) {
            mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §7Testing conditional keybind manually..."));
            // The test runs the real checks, including the enabled flag and the 400 ms debounce,
            // so a test right after a fire reports failure. On success the command itself runs.
            boolean ran = triggerKeybind("ManualTest");
            if (!ran) {
                double curY = mc.player.getY();
                int tier = KuudraUtils.getKuudraTier();
                boolean inKuudra = KuudraUtils.inKuudra();
                // The Y limit is printed even when the height check is off.
                mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §cConditions NOT met! In Kuudra: " + inKuudra + " (T" + tier + "), Player Y: " + String.format("%.1f", curY) + " (Req: " + s.conditionalKeybindArea + ", Y < " + s.conditionalKeybindMaxY + ")"));
            }
            return;
        }

        // Reached by any argument that none of the branches above claimed.
        mc.player.sendSystemMessage(Component.literal("§8[§bNornevioAddons§8] §cUnknown argument: §e" + args + "§c. Use §b/b ck help§c."));
    }
}
