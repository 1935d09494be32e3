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
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class KuudraStunKillHelper {

    // Enter coordinates
    public static final double ENTER_X = -161;
    public static final double ENTER_Y = 49;
    public static final double ENTER_Z = -186;

    public enum StunPod {
        LEFT("Left Pod", -153, 27, -173),
        RIGHT("Right Pod", -168, 27, -169),
        MIDDLE("Middle Pod", -156, 28, -157);

        public final String display;
        public final double x, y, z;

        StunPod(String display, double x, double y, double z) {
            this.display = display;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    public static boolean testMode = false;

    public static boolean toggleTestMode() {
        testMode = !testMode;
        return testMode;
    }

    public static boolean isInStomach(Player p) {
        if (p == null) return false; // Guard null
        // The stomach is anywhere below y=55 within 40 blocks horizontally of the entry (1600 =
        // 40²). Height is not checked against a lower bound.
        if (p.getY() >= 55.0) return false;
        double dX = p.getX() - ENTER_X;
        double dZ = p.getZ() - ENTER_Z;
        return dX * dX + dZ * dZ <= 1600;
    }

    // State logic
    private static boolean stunner = false;
    private static boolean inPhase3 = false;
    private static boolean inBelly = false;

    public static class StunHUDText {
        public final String text;
        public final float x;
        public final float y;
        public final int color;

        public StunHUDText(String text, float x, float y, int color) {
            this.text = text;
            this.x = x;
            this.y = y;
            this.color = color;
        }
    }

    public static final List<StunHUDText> HUD_TEXTS = new ArrayList<>();

    public static void reset() {
        stunner = false;
        inPhase3 = false;
        inBelly = false;
        HUD_TEXTS.clear();
    }

    public static void onRunStart() {
        reset();
    }

    public static void onBallistaReady() {
        inPhase3 = true;
    }

    public static void onHumanCannonballPurchased() {
        stunner = true;
        inPhase3 = true;

        // Auto-close the Human Cannonball container if enabled
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s != null && s.kuudraCloseCannon) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.gui != null && mc.gui.screen() != null) {
                // Closing is queued on the client thread rather than done inside the purchase
                // callback.
                mc.execute(() -> mc.player.closeContainer());
            }
        }
    }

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

    /**
     * Clears all three flags, so the waypoints then depend only on the current phase or stomach
     * position.
     */
    public static void onStunFinished() {
        inPhase3 = false;
        inBelly = false;
        stunner = false;
    }

    /**
     * Rebuilds HUD_TEXTS from scratch every frame, so the overlay only shows labels projected in
     * the current frame. Returns early when disabled, outside Kuudra or inactive, which leaves the
     * list empty.
     */
    public static void renderWorld(LevelRenderContext context) {
        HUD_TEXTS.clear();

        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null || (!s.kuudraStunWaypoint && !testMode)) return;

        if (!KuudraUtils.inKuudra() && !testMode) return;

        final Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        final boolean inStomach = isInStomach(mc.player);
        // inBelly is overwritten every frame from the player's position, replacing whatever the
        // chat events set.
        inBelly = inStomach;

        final boolean isStunPhase = inPhase3 || KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.STUN;
        final boolean isEarlyPhase = KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.SUPPLIES ||
                                     KuudraSplitsManager.getCurrentPhase() == KuudraSplitsManager.Phase.BUILD;

        // Test mode or standing in the stomach always shows the waypoints. Otherwise they stay
        // hidden during the supplies and build phases, even when the player is the stunner.
        boolean active = testMode || inStomach ||
                (!isEarlyPhase && (stunner || isStunPhase));

        if (!active) return;

        List<StunPod> pods = new ArrayList<>();
        // A null setting falls back to the left pod. Any unrecognised value shows all three pods.
        String podSetting = s.kuudraStunPod != null ? s.kuudraStunPod : "Left Pod";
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

        float r = 0.0f, g = 1.0f, b = 1.0f, a = 1.0f;
        int colorInt = 0xFF00FFFF;
        // Only a "#"-prefixed hex value replaces the default cyan, and alpha stays 1. Example:
        // "#FF8000" gives r=1, g≈0.5, b=0 and colorInt 0xFFFF8000. A parse failure keeps the cyan
        // default.
        if (s.kuudraStunWaypointColor != null && s.kuudraStunWaypointColor.startsWith("#")) {
            try {
                int rgb = Integer.parseInt(s.kuudraStunWaypointColor.substring(1), 16);
                r = ((rgb >> 16) & 0xFF) / 255.0f;
                g = ((rgb >> 8) & 0xFF) / 255.0f;
                b = (rgb & 0xFF) / 255.0f;
                colorInt = 0xFF000000 | rgb;
            } catch (Exception e) {
                // Ignore parsing errors
            }
        }

        Vec3 camPos = mc.gameRenderer.mainCamera().position();
        PoseStack poseStack = context.poseStack();
        OrderedSubmitNodeCollector collector = new OrderedSubmitNodeCollector(context.submitNodeCollector());

        float pt = mc.getDeltaTracker().getGameTimeDeltaPartialTick(true);
        double px = Mth.lerp(pt, mc.player.xo, mc.player.getX());
        double py = Mth.lerp(pt, mc.player.yo, mc.player.getY());
        double pz = Mth.lerp(pt, mc.player.zo, mc.player.getZ());

        for (StunPod pod : pods) {
            AABB worldBox;
            // Test mode outside Kuudra puts a 1-block cube 4 blocks along the look direction,
            // starting half a block below eye height.
            if (testMode && !KuudraUtils.inKuudra()) {
                // Test mode outside Kuudra: place the box in front of the player
                Vec3 look = mc.player.getLookAngle();
                Vec3 front = new Vec3(
                        px + look.x * 4.0,
                        py + mc.player.getEyeHeight() - 0.5 + look.y * 4.0,
                        pz + look.z * 4.0
                );
                worldBox = new AABB(front.x - 0.5, front.y - 0.5, front.z - 0.5, front.x + 0.5, front.y + 0.5, front.z + 0.5);
            } else if (inStomach) {
                // Already in stomach, absolute coordinates are directly okay
                worldBox = new AABB(pod.x, pod.y, pod.z, pod.x + 1.0, pod.y + 1.0, pod.z + 1.0);
            } else {
                // Outside the stomach, shift the pod by the player's offset from the entry point
                double offsetX = px - ENTER_X;
                double offsetY = py - ENTER_Y;
                double offsetZ = pz - ENTER_Z;
                worldBox = new AABB(
                        pod.x + offsetX, pod.y + offsetY, pod.z + offsetZ,
                        pod.x + 1.0 + offsetX, pod.y + 1.0 + offsetY, pod.z + 1.0 + offsetZ
                );
            }


            // Camera-relative coordinates for rendering
            double rx = (worldBox.minX + worldBox.maxX) * 0.5 - camPos.x;
            double ry = worldBox.minY - camPos.y;
            double rz = (worldBox.minZ + worldBox.maxZ) * 0.5 - camPos.z;

            AABB relBox = new AABB(
                    worldBox.minX - camPos.x, worldBox.minY - camPos.y, worldBox.minZ - camPos.z,
                    worldBox.maxX - camPos.x, worldBox.maxY - camPos.y, worldBox.maxZ - camPos.z
            );

            // The lambdas below need effectively final copies of the colour values.
            float finalR = r;
            float finalG = g;
            float finalB = b;
            float finalA = a;

            // 1. Render world-space bounding box outline
            collector.submitCustomGeometry(
                    poseStack,
                    CustomRenderLayer.PRIMITIVE_LINES_NO_DEPTH,
                    (pose, vc) -> NornevioRenderUtils.drawBox(pose.pose(), vc, relBox, finalR, finalG, finalB, finalA, 3f)
            );

            // 2. Render internal volume filler
            collector.submitCustomGeometry(
                    poseStack,
                    CustomRenderLayer.PRIMITIVE_QUADS_NO_DEPTH,
                    (pose, vc) -> NornevioRenderUtils.drawFilledBox(
                            pose.pose(), vc,
                            (float) relBox.minX, (float) relBox.minY, (float) relBox.minZ,
                            (float) relBox.maxX, (float) relBox.maxY, (float) relBox.maxZ,
                            finalR, finalG, finalB, 0.2f
                    )
            );

            // 3. Render world-space floating text label
            String label = inStomach ? ("§b" + pod.display) : ("§b" + pod.display + " Stun Aim");
            NornevioRenderUtils.drawText(poseStack, collector, label, (float) rx, (float) (ry + 1.3), (float) rz, colorInt, 0.035f, true, true);

            // 4. Project the label position to screen coordinates for the HUD overlay
            Matrix4f modelView = new Matrix4f(poseStack.last().pose());
            Matrix4f projection = new Matrix4f(context.levelState().cameraRenderState.projectionMatrix);

            Vector4f clip = new Vector4f((float) rx, (float) (ry + 1.4), (float) rz, 1.0f);
            modelView.transform(clip);
            projection.transform(clip);

            // A small positive w drops points behind or nearly on the camera plane, where dividing
            // by w would flip or blow up the result.
            if (clip.w > 0.05f) {
                float ndcX = clip.x / clip.w;
                float ndcY = clip.y / clip.w;

                // The ±1.2 range keeps labels slightly past the screen edge instead of cutting
                // them off exactly at ±1.
                if (ndcX >= -1.2f && ndcX <= 1.2f && ndcY >= -1.2f && ndcY <= 1.2f) {
                    int screenWidth = mc.getWindow().getGuiScaledWidth();
                    int screenHeight = mc.getWindow().getGuiScaledHeight();
                    float screenX = (ndcX + 1.0f) * 0.5f * screenWidth;
                    // NDC y points up and GUI y points down, hence the flip. Example: ndcX=0,
                    // ndcY=0 maps to the screen centre.
                    float screenY = (1.0f - ndcY) * 0.5f * screenHeight;

                    HUD_TEXTS.add(new StunHUDText(label, screenX, screenY, colorInt));
                }
            }
        }
    }

    public static void onBackboneHit(String targetName) {
        NornevioConfig.Settings s = NornevioConfig.get();
        if (s == null) return;

        // A backbone hit is reported only in Kuudra or on the private island, and each needs its
        // own setting.
        boolean allow = (s.kuudraBackboneHit && SkyblockUtils.isInKuudra()) || (s.backboneOnIsland && SkyblockUtils.isInPrivateIsland());
        if (!allow) return;

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;

        ItemStack held = mc.player.getMainHandItem();
        String heldName = !held.isEmpty() ? held.getHoverName().getString() : "Empty";

        String armorSummary = getArmorSummary(mc.player);

        mc.player.sendSystemMessage(Component.literal(
                "§8[§6Backbone§8] §aHit §e" + targetName +
                        " §8| §7Holding: §f" + heldName +
                        " §8| §7Armor: " + armorSummary
        ));

        if (s.kuudraBackboneSound && mc.getSoundManager() != null) {
            mc.getSoundManager().play(
                    SimpleSoundInstance.forUI(
                            SoundEvents.ARROW_HIT_PLAYER, 1.2f, 1.0f
                    )
            );
        }
    }

    /**
     * Lists the armour as helmet / chest / legs / boots, using "None" for any empty slot.
     */
    private static String getArmorSummary(Player player) {
        ItemStack helmet = player.getItemBySlot(EquipmentSlot.HEAD);
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        ItemStack legs = player.getItemBySlot(EquipmentSlot.LEGS);
        ItemStack boots = player.getItemBySlot(EquipmentSlot.FEET);

        String h = !helmet.isEmpty() ? helmet.getHoverName().getString() : "None";
        String c = !chest.isEmpty() ? chest.getHoverName().getString() : "None";
        String l = !legs.isEmpty() ? legs.getHoverName().getString() : "None";
        String b = !boots.isEmpty() ? boots.getHoverName().getString() : "None";

        return "§b[" + h + " / " + c + " / " + l + " / " + b + "§b]";
    }
}
