/*
 * Runs two client-side debug commands: one injects a fake chat line or title into the local
 * client, the other reports or overrides the detected area. Chat and title text have & turned into
 * § before use. Titles are also passed to Pearls.onTitleReceived, so title-driven logic reacts as
 * if the server had sent them. Area overrides go into SkyblockUtils' simulated area fields and are
 * copied into BomboaddonsClient's current area fields; Kuudra overrides also set the config tier
 * and push the splits and stun/kill managers into the chosen phase, which a reset undoes.
 */
package me.nornevio.bomboaddons.features.misc;

import java.util.Locale;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.BomboaddonsClient;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.features.kuudra.KuudraSplitsManager;
import me.nornevio.bomboaddons.features.kuudra.KuudraStunKillHelper;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;
import me.nornevio.bomboaddons.kuudra.pearls.Pearls;
import me.nornevio.bomboaddons.util.IChatComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class SimCommandHelper {

    public static void handleSimCommand(String messageText) {
        Minecraft mc = Minecraft.getInstance();
        // Both handlers reply through the player's system messages, so without a player the
        // command silently does nothing.
        if (mc.player == null) return;

        if (messageText == null || messageText.trim().isEmpty()) {
            mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Usage: §b/b sim <message>§7 or §b/b sim title:<title>"));
            mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Example: §f/b sim [NPC] Elle: Phew! The Ballista is finally ready! It should be strong enough to tank Kuudra's blows now!"));
            return;
        }

        String raw = messageText.trim();

        // Handle title simulation (supports & color codes)
        if (raw.toLowerCase(Locale.ROOT).startsWith("title:")) {
            // The prefix check ignores case and 6 is the length of "title:", so "TITLE: &cHi"
            // becomes "§cHi" after trimming and colour conversion.
            String titleText = raw.substring(6).trim();
            // Convert & color codes to §
            titleText = titleText.replace('&', '§');
            // The title goes to Pearls' title handler before the HUD shows it, so any logic keyed
            // on titles runs just as it would for a real one.
            Pearls.onTitleReceived(titleText);
            // Also update the displayed title
            if (mc.gui != null && mc.gui.hud != null) {
                mc.gui.hud.setTitle(Component.literal(titleText));
            }
            mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Simulated Title: §r" + titleText));
            return;
        }

        // Handle chat simulation (supports & color codes)
        String formatted = raw.replace('&', '§');
        // Add directly to the local chat
        if (mc.gui != null && mc.gui.hud != null && mc.gui.hud.getChat() != null) {
            // The mixin accessor is preferred when the chat widget implements IChatComponent, with
            // addClientSystemMessage as the fallback; if the hud or chat is null the message is
            // dropped without any feedback.
            if (mc.gui.hud.getChat() instanceof IChatComponent chatAccessor) {
                chatAccessor.nornevio$addMessage(Component.literal(formatted));
            } else {
                mc.gui.hud.getChat().addClientSystemMessage(Component.literal(formatted));
            }
        }
    }

    public static void handleAreaCommand(String arg) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        
        if (arg == null || arg.trim().isEmpty()) {
            // With no argument the handler only reports state; sim is checked just for null, to
            // tag the output as simulated.
            String loc = SkyblockUtils.getLocation();
            String sub = SkyblockUtils.getSubArea();
            String sim = SkyblockUtils.getSimulatedArea();
            
            // Kuudra is assumed when either the Kuudra detector says so or the location string
            // equals "Kuudra" ignoring case.
            boolean inKuudra = KuudraUtils.inKuudra() || "Kuudra".equalsIgnoreCase(loc);
            
            if (inKuudra) {
                int tier = KuudraUtils.getKuudraTier();
                // A null or empty sub area is reported as p1.
                String phaseStr = sub != null && !sub.isEmpty() ? sub : "p1";
                String msg = "§8[§3Nornevio§8] §7Current Area: §aKuudra §7(Tier: §eT" + tier + "§7, SubArea: §b" + phaseStr + "§7)";
                if (sim != null) msg += " §e[SIMULATED]";
                mc.player.sendSystemMessage(Component.literal(msg));
                mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Tip: Use §b/b area t5 p1§7..§bp5§7 to simulate phases."));
            } else {
                String displayArea = loc != null ? loc : "Unknown";
                // A sub area of "None" is hidden, so location "Hub" with sub area "Village" prints
                // "Hub (Village)".
                if (sub != null && !sub.isEmpty() && !sub.equalsIgnoreCase("None")) {
                    displayArea += " (" + sub + ")";
                }
                if (sim != null) displayArea += " §e[SIMULATED]";
                
                mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Current Area: §a" + displayArea));
            }
        } else {
            String trimmed = arg.trim();
            // Any of these four words ignoring case triggers the reset.
            if (trimmed.equalsIgnoreCase("clear") || trimmed.equalsIgnoreCase("reset") || trimmed.equalsIgnoreCase("off") || trimmed.equalsIgnoreCase("none")) {
                SkyblockUtils.setSimulatedArea(null);
                SkyblockUtils.setSimulatedSubArea(null);
                // currentArea is restored from serverArea, but the sub area is cleared rather than
                // restored.
                BomboaddonsClient.currentArea = BomboaddonsClient.serverArea;
                BomboaddonsClient.currentSubArea = null;
                NornevioConfig.Settings s = NornevioConfig.get();
                // Tier 0 is written to the config instead of any earlier value.
                if (s != null) s.kuudraTiers = 0;
                
                // Both managers are reset so no simulated run or stun state lingers after the
                // override is removed.
                KuudraSplitsManager.reset();
                KuudraStunKillHelper.onStunFinished();
                
                String current = SkyblockUtils.getLocation();
                mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Area simulation §cdisabled§7. Current real area: §a" + current));
            } else {
                // Parse args: "t5 p1", "kuudra t5 p1", "Kuudra t4 p2", etc.
                String[] parts = trimmed.split("\\s+");
                // Each token is matched in lower case and later matches overwrite earlier ones, so
                // "t4 t5" gives tier 5; tokens that match nothing are ignored for Kuudra
                // detection.
                Integer kuudraTier = null;
                String kuudraPhase = null;
                boolean explicitKuudra = false;
                
                for (String p : parts) {
                    String lower = p.toLowerCase(Locale.ROOT);
                    if (lower.matches("^t[1-5]$")) {
                        // The regex limits the digit to 1 through 5, so getNumericValue returns
                        // exactly that tier.
                        kuudraTier = Character.getNumericValue(lower.charAt(1));
                    } else if (lower.matches("^p[1-5]$") || lower.equals("supplies") || lower.equals("build") || 
                               lower.equals("stun") || lower.equals("kill") || lower.equals("dps") || lower.equals("ended")) {
                        // Word aliases collapse to p1 through p5, so "dps" becomes "p4" and
                        // "supplies" becomes "p1".
                        kuudraPhase = normalizePhase(lower);
                    } else if (lower.equals("kuudra")) {
                        explicitKuudra = true;
                    }
                }
                
                // Determine if this is a Kuudra sim
                if (kuudraTier != null || kuudraPhase != null || explicitKuudra) {
                    // Default missing values if only one is provided
                    int finalTier = kuudraTier != null ? kuudraTier : 5;
                    // Missing parts fall back to tier 5 and phase p1: "kuudra" alone gives T5 p1,
                    // and "p3" alone gives T5 p3.
                    String finalPhase = kuudraPhase != null ? kuudraPhase : "p1";
                    
                    // Set simulated area + sub area
                    SkyblockUtils.setSimulatedArea("Kuudra");
                    SkyblockUtils.setSimulatedSubArea(finalPhase);
                    
                    // Update client area state
                    BomboaddonsClient.currentArea = "Kuudra";
                    BomboaddonsClient.currentSubArea = finalPhase;
                    
                    // Set config tier to match the simulation
                    NornevioConfig.Settings s = NornevioConfig.get();
                    if (s != null) {
                        // The simulated tier holds until /b area reset brings the joined tier back.
                        s.kuudraTiers = finalTier;
                    }
                    
                    // Initialize managers for the simulated phase
                    switch (finalPhase) {
                        // Each case fires the manager events that lead into that phase, e.g. p2
                        // simulates a supply placement with count 6 under the local player's name.
                        // finalPhase is always p1 through p5 here, so there is no default case.
                        case "p1": // Supplies
                            KuudraSplitsManager.onRunStart();
                            KuudraStunKillHelper.onRunStart();
                            break;
                        case "p2": // Build
                            KuudraSplitsManager.onSupplyPlaced(6, mc.player.getName().getString());
                            KuudraStunKillHelper.onRunStart();
                            break;
                        case "p3": // Stun
                            KuudraSplitsManager.onBuildComplete();
                            KuudraStunKillHelper.onBallistaReady();
                            break;
                        case "p4": // Kill
                            KuudraSplitsManager.onKuudraStunned();
                            KuudraStunKillHelper.onStunFinished();
                            break;
                        case "p5": // Ended
                            KuudraSplitsManager.onKuudraDefeated();
                            KuudraStunKillHelper.onStunFinished();
                            break;
                    }
                    
                    mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Area forced to: §aKuudra §7(Tier: §eT" + finalTier + "§7, SubArea: §b" + finalPhase + "§7) §8(use '§b/b area reset§8' to restore)"));
                } else {
                    // Generic area simulation
                    SkyblockUtils.setSimulatedArea(trimmed);
                    // The generic branch sets only the simulated area, leaving the sub area,
                    // client area fields, tier and managers as they were; the whole trimmed
                    // argument, spaces included, becomes the area name.
                    mc.player.sendSystemMessage(Component.literal("§8[§3Nornevio§8] §7Area forced to: §a" + trimmed + " §8(use '§b/b area reset§8' to restore auto-detection)"));
                }
            }
        }
    }

    /**
     * Maps phase tokens and their word aliases to canonical p1 through p5 and returns any other
     * input unchanged, though the caller only passes tokens that already matched.
     */
    private static String normalizePhase(String s) {
        switch (s.toLowerCase(Locale.ROOT)) {
            case "p1": case "supplies": return "p1";
            case "p2": case "build": return "p2";
            case "p3": case "stun": return "p3";
            case "p4": case "kill": case "dps": return "p4";
            case "p5": case "ended": return "p5";
            default: return s;
        }
    }
}
