package me.nornevio.bomboaddons.features.kuudra;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.NornevioRenderUtils;
import me.nornevio.bomboaddons.OrderedSubmitNodeCollector;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector4f;

public class KuudraStunKillHelper {

    // ── Reference point for offsetting pod positions while outside the belly ──
    public static final double ENTER_X = -161.0;
    public static final double ENTER_Y = 49.0;
    public static final double ENTER_Z = -186.0;

    // ── Pod enum ───────────────────────────────────────────────────────────────
    public enum StunPod {
        LEFT  ("Left Pod",   -153, 27, -173),
        RIGHT ("Right Pod",  -168, 27, -169),
        MIDDLE("Middle Pod", -156, 28, -157);

        public final String display;
        public final double x, y, z; // world coordinates

        StunPod(String display, double x, double y, double z) {
            this.display = display;
            this.x = x; this.y = y; this.z = z;
        }
    }

    // ── Internal state ─────────────────────────────────────────────────────────
    private static boolean stunner    = false;
    private static boolean inPhase3   = false;
    private static boolean inBelly    = false;

    // ── HUD "stun aim" labels, recomputed each frame by renderWorld ────────────
    public static class StunHUDText {
        public final String text;
        public final float x, y;
        public final int color;
        public StunHUDText(String text, float x, float y, int color) {
            this.text = text; this.x = x; this.y = y; this.color = color;
        }
    }
    /**
     * Shared with the HUD renderer and rebuilt each frame by renderWorld.
     */
    public static final List<StunHUDText> HUD_TEXTS = new ArrayList<>();

    // ── reset ──────────────────────────────────────────────────────────────────
    public static void reset() {
        stunner  = false;
        inPhase3 = false;
        inBelly  = false;
        HUD_TEXTS.clear();
    }

    // ── onRunStart ─────────────────────────────────────────────────────────────
    public static void onRunStart() {
        reset();
    }

    // ── onBallistaReady ────────────────────────────────────────────────────────
    public static void onBallistaReady() {
        inPhase3 = true;
    }

    // ── onHumanCannonballPurchased ─────────────────────────────────────────────
    /** Marks the local player as stunner and optionally closes the open screen. */
    public static void onHumanCannonballPurchased() {
        stunner  = true;
        inPhase3 = true;

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null && s.kuudraCloseCannon) {
            Minecraft mc = Minecraft.getInstance();
            // The close is queued with execute so it runs on the client thread; nothing happens
            // when no screen is open.
            if (mc.player != null && mc.gui != null && mc.gui.screen() != null) {
                // Close on the client thread
                mc.execute(() -> mc.player.closeContainer());
            }
        }
    }

    // ── onPlayerEaten ──────────────────────────────────────────────────────────
    /** Checks whether the message names the local player; if so, they are in the belly. */
    public static void onPlayerEaten(String rawMessage) {
        // Any eat message marks phase 3. Only one containing the local name as a substring makes
        // this player stunner and in the belly.
        inPhase3 = true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || rawMessage == null) return;

        String ign = mc.player.getName().getString();
        if (rawMessage.contains(ign)) {
            stunner = true;
            inBelly = true;
        }
    }

    // ── onStunFinished ─────────────────────────────────────────────────────────
    public static void onStunFinished() {
        // stunner is left set, so beams keep showing until reset clears it.
        inPhase3 = false;
        inBelly  = false;
    }

    // ── renderWorld — draw pod beams + labels ──────────────────────────────────
    public static void renderWorld(LevelRenderContext context) {
        // Cleared before any early return, so labels vanish on the frame the waypoint is disabled
        // or the player leaves.
        HUD_TEXTS.clear();

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || !s.kuudraStunWaypoint) return;
        if (!KuudraUtils.inKuudra()) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Detect belly position by player coords
        double px = mc.player.getX();
        double pz = mc.player.getZ();
        // Both coordinates must cross the line together to change state; a mixed position, or one
        // exactly on -140 or -150, keeps the previous inBelly value.
        if (px < -140.0 && pz < -150.0) {
            inBelly = true;
        } else if (px > -140.0 && pz > -150.0) {
            inBelly = false;
        }

        // Only show during the stun phase
        boolean active = inPhase3
                || inBelly
                || stunner
                || KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.STUN;
        if (!active) return;

        // Determine which pods to show
        List<StunPod> toRender = new ArrayList<>();
        // Null falls back to Left Pod; any unrecognised value shows all three pods.
        String setting = s.kuudraStunPod != null ? s.kuudraStunPod : "Left Pod";

        if (setting.equalsIgnoreCase("Left Pod"))        toRender.add(StunPod.LEFT);
        else if (setting.equalsIgnoreCase("Right Pod"))  toRender.add(StunPod.RIGHT);
        else if (setting.equalsIgnoreCase("Middle Pod")) toRender.add(StunPod.MIDDLE);
        else { toRender.add(StunPod.LEFT); toRender.add(StunPod.RIGHT); toRender.add(StunPod.MIDDLE); }

        // Parse beam colour
        float r = 0f, g = 1f, b = 1f, a = 1f;
        int labelColor = 0xFF00FFFF;
        if (s.kuudraStunWaypointColor != null && s.kuudraStunWaypointColor.startsWith("#")) {
            try {
                // Digits after '#' are read as RRGGBB. If parsing fails, every default stays,
                // since nothing is assigned before the parse. Example: "#FF8000" gives r=1,
                // g≈0.502, b=0.
                int rgb = Integer.parseInt(s.kuudraStunWaypointColor.substring(1), 16);
                r = ((rgb >> 16) & 0xFF) / 255f;
                g = ((rgb >> 8)  & 0xFF) / 255f;
                b = ( rgb        & 0xFF) / 255f;
                // Alpha is always forced to 0xFF for the label, whatever the parsed value holds.
                labelColor = 0xFF000000 | rgb;
            } catch (Exception ignored) {}
        }

        // Camera position needed to convert world→render-relative coords
        Vec3 camPos = mc.gameRenderer.mainCamera().position();
        PoseStack poseStack = context.poseStack();
        OrderedSubmitNodeCollector orderedCollector = new OrderedSubmitNodeCollector(context.submitNodeCollector());

        for (StunPod pod : toRender) {
            double wx, wy, wz;
            AABB worldBox;

            if (inBelly) {
                // Inside the belly — use the real world coordinates already stored in the pod fields
                wx = pod.x; wy = pod.y; wz = pod.z;
                worldBox = new AABB(wx, wy, wz, wx + 1, wy + 1, wz + 1);
            } else {
                // Outside — add player-position offset so coordinates follow the player around
                double offsetX = mc.player.getX() - ENTER_X;
                double offsetY = mc.player.getY() - ENTER_Y;
                double offsetZ = mc.player.getZ() - ENTER_Z;
                wx = pod.x + offsetX;
                wy = pod.y + offsetY;
                wz = pod.z + offsetZ;
                worldBox = new AABB(wx, wy, wz, wx + 1, wy + 1, wz + 1);
            }

            // Render-relative position (camera-origin space used by PoseStack)
            double rx = (worldBox.minX + worldBox.maxX) * 0.5 - camPos.x;
            // The vertical value is the box bottom while x and z are the centre, so the beam and
            // label rise from the pod's base.
            double ry = worldBox.minY - camPos.y;
            double rz = (worldBox.minZ + worldBox.maxZ) * 0.5 - camPos.z;
            AABB relativeBox = new AABB(
                worldBox.minX - camPos.x, worldBox.minY - camPos.y, worldBox.minZ - camPos.z,
                worldBox.maxX - camPos.x, worldBox.maxY - camPos.y, worldBox.maxZ - camPos.z
            );

            // Box outline at world position
            final float fr = r, fg = g, fb = b, fa = a;
            orderedCollector.submitCustomGeometry(poseStack, RenderTypes.linesTranslucent(),
                (pose, vc) -> NornevioRenderUtils.drawBox(pose.pose(), vc, relativeBox, fr, fg, fb, fa, 2f));

            // Beacon beam
            orderedCollector.submitCustomGeometry(poseStack, RenderTypes.linesTranslucent(),
                (pose, vc) -> NornevioRenderUtils.drawBeaconBeam(poseStack, vc, rx, ry, rz, fr, fg, fb, 0.7f));

            String labelText = inBelly ? "§b" + pod.display : "§b" + pod.display + " Stun Aim";
            
            // Only draw text if it's within view and positioned 1.4 blocks above the pod
            Vector4f screenPos = new Vector4f((float)rx, (float)(ry + 1.4), (float)rz, 1.0f);
            // The model-view pose must be applied before the projection; swapping the two gives
            // wrong screen positions.
            screenPos.mul(poseStack.last().pose());
            screenPos.mul(context.levelState().cameraRenderState.projectionMatrix);
            
            // A non-positive w means the point is behind the camera, so no label is added.
            if (screenPos.w > 0.0f) {
                float x = screenPos.x / screenPos.w;
                float y = screenPos.y / screenPos.w;
                int w = mc.getWindow().getGuiScaledWidth();
                int h = mc.getWindow().getGuiScaledHeight();
                
                // NDC to Screen
                float screenX = (x + 1f) * 0.5f * w;
                float screenY = (1f - y) * 0.5f * h; // Invert Y
                
                HUD_TEXTS.add(new StunHUDText(labelText, screenX, screenY, labelColor));
            }
        }
    }

    // ── Backbone Hit Helper ──────────────────────────────────────────────────────

    /** Reports a backbone hit in chat with the held item and worn armour. */
    public static void onBackboneHit(String targetName) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        
        // Either setting's own location enables the report.
        boolean shouldRun = (s.kuudraBackboneHit && SkyblockUtils.isInKuudra()) || (s.backboneOnIsland && SkyblockUtils.isInPrivateIsland());
        if (!shouldRun) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack held = mc.player.getMainHandItem();
        String heldName = held.isEmpty() ? "Empty" : held.getHoverName().getString();

        String armorSummary = getArmorSummary(mc.player);

        mc.player.sendSystemMessage(Component.literal(
            "§8[§6Backbone§8] §aHit §e" + targetName + " §8| §7Holding: §f" + heldName + " §8| §7Armor: " + armorSummary
        ));

        if (s.kuudraBackboneSound && mc.getSoundManager() != null) {
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                SoundEvents.ARROW_HIT_PLAYER, 1.2f, 1.0f));
        }
    }

    private static String getArmorSummary(Player player) {
        ItemStack h = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack c = player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack l = player.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack b = player.getItemBySlot(EquipmentSlot.FEET);
        
        String hStr = h.isEmpty() ? "None" : h.getHoverName().getString();
        String cStr = c.isEmpty() ? "None" : c.getHoverName().getString();
        String lStr = l.isEmpty() ? "None" : l.getHoverName().getString();
        String bStr = b.isEmpty() ? "None" : b.getHoverName().getString();
        
        // Order is head, chest, legs, feet; empty slots show "None".
        return "§b[" + hStr + " / " + cStr + " / " + lStr + " / " + bStr + "§b]";
    }

}
