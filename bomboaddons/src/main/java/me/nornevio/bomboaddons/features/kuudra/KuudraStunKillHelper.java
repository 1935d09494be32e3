package me.nornevio.bomboaddons.features.kuudra;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import me.nornevio.bomboaddons.NornevioConfig;
import me.nornevio.bomboaddons.NornevioRenderUtils;
import me.nornevio.bomboaddons.OrderedSubmitNodeCollector;
import me.nornevio.bomboaddons.SkyblockUtils;
import me.nornevio.bomboaddons.kuudra.pearls.KuudraUtils;
import me.nornevio.bomboaddons.render.CustomRenderLayer;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Kuudra Stun Kill Helper
 * <ul>
 *   <li>3D waypoints for stun-kill spots in Kuudra (configurable: pod, color).</li>
 *   <li>Optional auto-close of the human cannonball inventory on purchase.</li>
 *   <li>Outside the stomach, the stun-aim waypoint is placed relative to the player's offset from the Kuudra room entrance.</li>
 *   <li>Backbone hit notifications with held item and armor summary.</li>
 * </ul>
 * Helpers for the Kuudra stunning and DPS phases.
 */
public class KuudraStunKillHelper {

    // Pod positions on the Kuudra platform
    /**
     * Fixed world coordinates. The .5 places each point at the centre of its block.
     */
    public static final Vec3 LEFT_POD  = new Vec3(-108.5, 39.0, -114.5);
    public static final Vec3 RIGHT_POD = new Vec3(-91.5,  39.0, -114.5);

    /** Entry point into the Kuudra room (used to map relative position for stun aim waypoint). */
    public static final double ENTER_X = -161.0;
    public static final double ENTER_Y = 49.0;
    public static final double ENTER_Z = -186.0;

    // ── Pod enum ───────────────────────────────────────────────────────────────
    /**
     * Pod coordinates: left pod, right pod, and middle pod.
     */
    public enum StunPod {
        LEFT ("Left Pod", -153, 27, -173),
        RIGHT("Right Pod", -168, 27, -169),
        MIDDLE("Middle Pod", -156, 28, -157);

        public final String display;
        public final double x, y, z;
        StunPod(String d, double x, double y, double z) { this.display = d; this.x = x; this.y = y; this.z = z; }
    }

    public static boolean testMode = false;

    public static boolean toggleTestMode() {
        testMode = !testMode;
        return testMode;
    }

    /**
     * Counts as inside only below y 55 and within 40 blocks horizontally of the entrance (1600 is
     * 40 squared). A player at (-131, 40, -186) is 30 blocks out, so 900 <= 1600 and the check
     * passes.
     */
    public static boolean isInStomach(Player player) {
        if (player == null) return false;
        double y = player.getY();
        // The stomach is anywhere below y=55 within 40 blocks horizontally of the entry (1600 =
        // 40²). Height is not checked against a lower bound.
        if (y >= 55) return false;
        double dx = player.getX() - ENTER_X;
        double dz = player.getZ() - ENTER_Z;
        return dx*dx + dz*dz <= 1600.0;
    }

    // ── Internal state ─────────────────────────────────────────────────────────
    /** True after ballista ready, cannonball purchase, or being eaten; cleared when the stun finishes. */
    private static boolean stunner = false;

    /** True from the stun segment start until the stun finishes. */
    private static boolean inPhase3 = false;

    /** True when player is inside Kuudra's stomach. */
    private static boolean inBelly = false;

    // ── reset ──────────────────────────────────────────────────────────────────
    /**
     * Clears the on-screen label list too, so no label from the last run stays drawn.
     */
    public static void reset() {
        stunner = false;
        inPhase3 = false;
        inBelly = false;
        HUD_TEXTS.clear();
    }

    // ── onRunStart ─────────────────────────────────────────────────────────────
    public static void onRunStart() {
        reset();
    }

    // ── onBallistaReady ────────────────────────────────────────────────────────
    public static void onBallistaReady() {
        // Keep marker active until stun fully finishes.
        inPhase3 = true;
        stunner = true;
    }

    // ── onHumanCannonballPurchased ─────────────────────────────────────────────
    /** Marks the local player as stunner and optionally closes the open screen. */
    public static void onHumanCannonballPurchased() {
        stunner = true;
        inPhase3 = true;

        // Auto-close the Human Cannonball container if enabled
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null && s.kuudraCloseCannon) {
            Minecraft mc = Minecraft.getInstance();
            // The close is queued with execute so it runs on the client thread; nothing happens
            // when no screen is open.
            if (mc.player != null && mc.gui != null && mc.gui.screen() != null) {
                // This runs on the client thread and closes whatever screen is open, not only the
                // cannonball shop.
                mc.execute(() -> mc.player.closeContainer());
            }
            return;
        }
    }

    // ── onPlayerEaten ──────────────────────────────────────────────────────────
    /**
     * Any eat message starts the stun segment. Only a message containing the local player's name,
     * matched as a substring, marks them as stunner and in the belly.
     */
    public static void onPlayerEaten(String raw) {
        // Phase 3 is marked even when the player or message is missing. The stunner state only
        // needs the player's own name to appear anywhere in the message.
        inPhase3 = true;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || raw == null) return;
        String ign = mc.player.getName().getString();
        if (raw.contains(ign)) {
            stunner = true;
            inBelly = true;
        }
    }

    // ── onStunFinished ─────────────────────────────────────────────────────────
    /**
     * Clears all three flags, so the waypoints then depend only on the current phase or stomach
     * position.
     */
    public static void onStunFinished() {
        inPhase3 = false;
        inBelly = false;
        stunner = false;
    }

    // ── HUD "stun aim" labels, recomputed each frame by renderWorld ────────────
    public static class StunHUDText {
        public final String text;
        public final float x, y;
        public final int color;
        public StunHUDText(String text, float x, float y, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    /** Shared with the HUD renderer and rebuilt each frame by renderWorld. */
    public static final List<StunHUDText> HUD_TEXTS = new ArrayList<>();

    // ── renderWorld — draw pod beams + labels ──────────────────────────────────
    /**
     * Rebuilds HUD_TEXTS from scratch every frame, so the overlay only shows labels projected in
     * the current frame. Returns early when disabled, outside Kuudra or inactive, which leaves the
     * list empty.
     */
    public static void renderWorld(LevelRenderContext context) {
        // Cleared before any early return, so labels vanish on the frame the waypoint is disabled
        // or the player leaves.
        HUD_TEXTS.clear();

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || (!s.kuudraStunWaypoint && !testMode)) return;

        // Only render stun waypoints while in Kuudra/subarea unless test mode is active.
        if (!KuudraUtils.inKuudra() && !testMode) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        // Detect belly position by player coords

        boolean inStomach = isInStomach(mc.player);
        // Recomputed each frame from position, so this overrides what onPlayerEaten set.
        inBelly = inStomach;
        boolean isStunPhase = inPhase3 || KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.STUN;
        boolean isEarlyPhase = (KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.SUPPLIES
                || KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.BUILD) && !inPhase3;

        // Test mode or standing in the stomach always shows the waypoints. Otherwise they stay
        // hidden during the supplies and build phases, even when the player is the stunner.
        boolean active = testMode || inStomach ||
                (!isEarlyPhase && (stunner || isStunPhase));

        if (!active) return;
        // Determine which pods to show
        List<StunPod> pods = new ArrayList<>();
        // A missing setting means the left pod. Any value other than the three pod names shows all
        // three pods.
        String podSetting = (s.kuudraStunPod != null) ? s.kuudraStunPod : "Left Pod";
        if (podSetting.equalsIgnoreCase("Left Pod")) {
            pods.add(StunPod.LEFT);
        } else if (podSetting.equalsIgnoreCase("Right Pod")) {
            pods.add(StunPod.RIGHT);
        } else if (podSetting.equalsIgnoreCase("Middle Pod")) {
            pods.add(StunPod.MIDDLE);
        } else {
            pods.add(StunPod.LEFT);
            pods.add(StunPod.RIGHT);
            pods.add(StunPod.MIDDLE);
        }

        float r = 0, g = 1, b = 1, a = 1;
        int colorInt = 0xFF00FFFF;
        // Only a "#"-prefixed hex value replaces the default cyan, and alpha stays 1. Example:
        // "#FF8000" gives r=1, g≈0.5, b=0 and colorInt 0xFFFF8000. A parse failure keeps the cyan
        // default.
        if (s.kuudraStunWaypointColor != null && s.kuudraStunWaypointColor.startsWith("#")) {
            try {
                // Digits after '#' are read as RRGGBB. If parsing fails, every default stays,
                // since nothing is assigned before the parse. Example: "#FF8000" gives r=1,
                // g≈0.502, b=0.
                int rgb = Integer.parseInt(s.kuudraStunWaypointColor.substring(1), 16);
                r = ((rgb >> 16) & 0xFF) / 255f;
                g = ((rgb >> 8) & 0xFF) / 255f;
                b = (rgb & 0xFF) / 255f;
                // Alpha is always forced to 0xFF for the label, whatever the parsed value holds.
                colorInt = 0xFF000000 | rgb;
            } catch (Exception ignored) {
                // Ignore parsing errors
            }
        }
        // Camera position needed to convert world→render-relative coords
        Vec3 camPos = mc.gameRenderer.mainCamera().position();
        PoseStack poseStack = context.poseStack();
        OrderedSubmitNodeCollector collector = new OrderedSubmitNodeCollector(context.submitNodeCollector());

        // Interpolated player position for smooth rendering between ticks
        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        double px = Mth.lerp(pt, mc.player.xo, mc.player.getX());
        double py = Mth.lerp(pt, mc.player.yo, mc.player.getY());
        double pz = Mth.lerp(pt, mc.player.zo, mc.player.getZ());

        for (StunPod pod : pods) {
            double rx, ry, rz;
            // Half-size, so each marker is a 0.3 block cube.
            float hs = 0.15f;

            // All offsets below are camera-relative, because the world is drawn around the camera.
            if (testMode && !KuudraUtils.inKuudra()) {
                // Test mode outside Kuudra: place the box in front of the player
                Vec3 look = mc.player.getLookAngle();
                // In first person the camera sits at the eyes, so the look vector scaled by 4 is
                // already camera-relative. In third person the camera is elsewhere, so a world
                // point is built first and camPos is subtracted.
                if (mc.options.getCameraType().isFirstPerson()) {
                    rx = look.x * 4.0;
                    ry = look.y * 4.0;
                    rz = look.z * 4.0;
                } else {
                    Vec3 front = new Vec3(px + look.x * 4.0, py + mc.player.getEyeHeight() - 0.5 + look.y * 4.0,
                            pz + look.z * 4.0);
                    rx = front.x - camPos.x;
                    ry = front.y - camPos.y;
                    rz = front.z - camPos.z;
                }
            } else if (inStomach) {
                // Already in stomach, absolute coordinates are directly okay
                rx = pod.x + 0.5 - camPos.x;
                ry = pod.y + 0.5 - camPos.y;
                rz = pod.z + 0.5 - camPos.z;
            } else {
                // Relative waypoint mapping for outside position.
                Vec3 selected = new Vec3(pod.x + 0.5, pod.y + 0.5, pod.z + 0.5);
                Vec3 playerPos = new Vec3(px, py, pz);
                Vec3 enterPos = new Vec3(ENTER_X, ENTER_Y, ENTER_Z);
                
                // Project the waypoint as if it were in the same spot relative to our entry point.
                Vec3 aimWorld = selected.add(playerPos.subtract(enterPos));
                
                // Relative to Camera
                rx = aimWorld.x - camPos.x;
                ry = aimWorld.y - camPos.y;
                rz = aimWorld.z - camPos.z;
            }

            // Regular box outline
            AABB box = new AABB(rx - hs, ry - hs, rz - hs, rx + hs, ry + hs, rz + hs);
            // Copies for the lambdas, since r, g and b are reassigned and can't be captured
            // directly.
            float fr = r, fg = g, fb = b, fa = a;
            // 1. Render world-space bounding box outline
            collector.submitCustomGeometry(
                    poseStack,
                    CustomRenderLayer.PRIMITIVE_LINES_NO_DEPTH,
                    (pose, vc) -> NornevioRenderUtils.drawBox(pose.pose(), vc, box, fr, fg, fb, fa, 3f)
            );

            // 2. Render internal volume filler
            collector.submitCustomGeometry(
                    poseStack,
                    CustomRenderLayer.PRIMITIVE_QUADS_NO_DEPTH,
                    (pose, vc) -> NornevioRenderUtils.drawFilledBox(pose.pose(), vc,
                            (float) box.minX, (float) box.minY, (float) box.minZ,
                            (float) box.maxX, (float) box.maxY, (float) box.maxZ,
                            fr, fg, fb, 0.2f)
            );

            // Beacon beam
            collector.submitCustomGeometry(poseStack, RenderTypes.linesTranslucent(),
                (pose, vc) -> NornevioRenderUtils.drawBeaconBeam(poseStack, vc, rx, ry, rz, fr, fg, fb, 0.7f));

            // 3. Render world-space floating text label
            String label = inStomach ? ("§b" + pod.display) : ("§b" + pod.display + " Stun Aim");
            // The world label sits 1.3 above the box. The HUD anchor below uses 1.4.
            NornevioRenderUtils.drawText(poseStack, collector, label,
                    (float) rx, (float) (ry + 1.3), (float) rz, colorInt, 0.035f, true, true);

            // 4. Project the label position to screen coordinates for the HUD overlay
            Matrix4f modelView = new Matrix4f(poseStack.last().pose());
            Matrix4f projection = new Matrix4f(context.levelState().cameraRenderState.projectionMatrix);
            Vector4f clip = new Vector4f((float) rx, (float) (ry + 1.4), (float) rz, 1.0f);
            modelView.transform(clip);
            projection.transform(clip);

            // Rejects points behind or almost at the camera, where dividing by w would flip or
            // blow up the position.
            if (clip.w > 0.05f) {
                float ndcX = clip.x / clip.w;
                float ndcY = clip.y / clip.w;
                // The ±1.2 range keeps labels slightly past the screen edge instead of cutting
                // them off exactly at ±1.
                if (ndcX >= -1.2f && ndcX <= 1.2f && ndcY >= -1.2f && ndcY <= 1.2f) {
                    int screenWidth = mc.getWindow().getGuiScaledWidth();
                    int screenHeight = mc.getWindow().getGuiScaledHeight();
                    float screenX = (ndcX + 1.0f) * 0.5f * screenWidth;
                    // NDC y grows upward while GUI y grows downward, hence the flip. At ndcY = 1
                    // the label lands at screenY = 0.
                    float screenY = (1.0f - ndcY) * 0.5f * screenHeight;
                    HUD_TEXTS.add(new StunHUDText(label, screenX, screenY, colorInt));
                }
            }
        }
    }

    // ── Backbone Hit Helper ──────────────────────────────────────────────────────
    /**
     * Called when the player hits an entity.
     * Shows hit details in the player's chat if enabled for Kuudra or the private island.
     */
    public static void onBackboneHit(String targetName) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;
        
        // Either route enables the log: kuudraBackboneHit inside Kuudra, or backboneOnIsland on a
        // private island.
        boolean allow = (s.kuudraBackboneHit && SkyblockUtils.isInKuudra()) ||
                        (s.backboneOnIsland && SkyblockUtils.isInPrivateIsland());
        if (!allow) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        // Get details
        ItemStack held = mc.player.getMainHandItem();
        // An empty main hand reads "Empty", while empty armor slots read "None".
        String heldName = !held.isEmpty() ? held.getHoverName().getString() : "Empty";
        
        // Armor details (summary)
        String armorSummary = getArmorSummary(mc.player);

        // Show as a client-side system message
        mc.player.sendSystemMessage(Component.literal("§8[§6Backbone§8] §aHit §e" + targetName + " §8| §7Holding: §f" + heldName + " §8| §7Armor: " + armorSummary));

        // Play sound if enabled
        if (s.kuudraBackboneSound) {
            if (mc.getSoundManager() != null) {
                mc.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(
                        net.minecraft.sounds.SoundEvents.ARROW_HIT_PLAYER, 1.2f, 1.0f));
            }
        }
    }

    /**
     * Lists the armour as helmet / chest / legs / boots, using "None" for any empty slot.
     */
    private static String getArmorSummary(Player player) {
        ItemStack helmet = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.HEAD);
        ItemStack chest = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST);
        ItemStack legs = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.LEGS);
        ItemStack boots = player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.FEET);
        String h = !helmet.isEmpty() ? helmet.getHoverName().getString() : "None";
        String c = !chest.isEmpty() ? chest.getHoverName().getString() : "None";
        String l = !legs.isEmpty() ? legs.getHoverName().getString() : "None";
        String b = !boots.isEmpty() ? boots.getHoverName().getString() : "None";

        // Order is helmet / chest / legs / boots.
        return "§b[" + h + " / " + c + " / " + l + " / " + b + "§b]";
    }
}
