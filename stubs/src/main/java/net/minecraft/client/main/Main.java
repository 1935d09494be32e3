// Stand-in for Minecraft: not the real thing.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.cubemob.MagmaCube;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

import org.lwjgl.glfw.GLFW;

/**
 * Starts the game and plays it from an input script on standard input, one action a line ({@code #}
 * starts a comment). Output lines are tagged: [chat], [server], [title], [sound], [hud], [screen],
 * [world], [clipboard], [browser], [entity], [window].
 */
public final class Main {
    private final Minecraft mc;
    private int nextContainerId = 1;
    private int reloadTicks = -1;

    private Main(Minecraft mc) {
        this.mc = mc;
    }

    public static void main(String[] args) throws Exception {
        String user = "Player";
        String apiDir = null;
        int apiPort = 25590;
        // Only --username, --api and --api-port are read, each with the value after it, and other
        // arguments are skipped; Minecraft's Main parses its full option set and then starts the
        // window and render loop.
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) user = args[i + 1];
            if (args[i].equals("--api")) apiDir = args[i + 1];
            if (args[i].equals("--api-port")) apiPort = Integer.parseInt(args[i + 1]);
        }
        if (apiDir != null) standin.webapi.ApiServer.start(java.nio.file.Path.of(apiDir).toAbsolutePath(), apiPort);
        Minecraft mc = new Minecraft(new File(".").getAbsoluteFile(), user);
        Main game = new Main(mc);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        // There is no game loop here: each non-empty line that is not a comment is one action, a
        // line that throws is printed with its stack trace and the next line still runs, and
        // queued tasks are drained after every line.
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                game.run(line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + line + ": " + e);
                e.printStackTrace(System.out);
            }
            mc.runAllTasks();
        }
        mc.getWindow().close();
        System.out.println("[game] end of input");
        System.out.flush();
        // Exits as soon as standard input ends, whereas Minecraft keeps running until the player
        // quits.
        System.exit(0);
    }

    private void run(String line) throws Exception {
        if (line.startsWith("/")) {
            ensurePlayer();
            mc.player.connection.sendCommand(line.substring(1));
            return;
        }
        String verb = line.split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
        String rest = line.length() > verb.length() ? line.substring(verb.length()).strip() : "";
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (verb) {
            case "chat" -> {
                ensurePlayer();
                mc.player.connection.handleSystemChat(Component.literal(rest.replace('&', '\u00A7')), false);
            }
            case "title" -> {
                ensurePlayer();
                mc.player.connection.setTitleText(Component.literal(rest.replace('&', '\u00A7')));
            }
            case "tick" -> {
                int n = a.length > 0 ? Integer.parseInt(a[0]) : 1;
                for (int i = 0; i < n; i++) tick();
            }
            case "wait" -> {
                long end = System.currentTimeMillis() + Long.parseLong(a[0]);
                while (System.currentTimeMillis() < end) {
                    mc.runAllTasks();
                    Thread.sleep(10);
                }
                mc.runAllTasks();
            }
            case "player" -> {
                if (mc.player == null || !mc.player.getScoreboardName().equals(a[0])) mc.joinWorld(a[0]);
                if (a.length >= 4) mc.player.setPos(d(a[1]), d(a[2]), d(a[3]));
                System.out.println("[entity] player " + a[0] + " at " + mc.player.blockPosition().toShortString());
            }
            case "tp" -> {
                ensurePlayer();
                mc.player.setPos(d(a[0]), d(a[1]), d(a[2]));
                if (a.length >= 4) mc.player.setYRot((float) d(a[3]));
                if (a.length >= 5) mc.player.setXRot((float) d(a[4]));
            }
            case "item" -> {
                ensurePlayer();
                mc.player.getInventory().setItem(Integer.parseInt(a[0]), stack(a, 1));
            }
            case "select" -> {
                ensurePlayer();
                mc.player.getInventory().setSelectedSlot(Integer.parseInt(a[0]));
            }
            case "entity" -> spawn(a);
            case "remove" -> mc.level.removeEntity(Integer.parseInt(a[0]));
            case "use" -> interact(a, true);
            case "attack" -> interact(a, false);
            case "useitem" -> {
                ensurePlayer();
                mc.startUseItem();
            }
            case "open" -> openContainer(Integer.parseInt(a[0]), rest.substring(a[0].length()).strip().replace('&', '\u00A7'));
            case "slot" -> {
                if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> s)) throw new IllegalStateException("no container open");
                s.getMenu().getSlot(Integer.parseInt(a[0])).set(stack(a, 1));
            }
            case "click" -> mc.mouseHandler.onClick(d(a[0]), d(a[1]), a.length > 2 ? Integer.parseInt(a[2]) : 0, modifiers());
            case "clickslot", "hoverslot" -> {
                if (!(mc.gui.screen() instanceof AbstractContainerScreen<?> s)) throw new IllegalStateException("no container open");
                double[] at = s.slotCenter(s.getMenu().getSlot(Integer.parseInt(a[0])));
                if (verb.equals("hoverslot")) mc.mouseHandler.onMove(at[0], at[1]);
                else mc.mouseHandler.onClick(at[0], at[1], a.length > 1 ? Integer.parseInt(a[1]) : 0, modifiers());
            }
            case "hover" -> mc.mouseHandler.onMove(d(a[0]), d(a[1]));
            case "drag" -> {
                Screen screen = mc.gui.screen();
                MouseButtonInfo info = new MouseButtonInfo(0, modifiers());
                screen.mouseClicked(new MouseButtonEvent(d(a[0]), d(a[1]), info), false);
                screen.mouseDragged(new MouseButtonEvent(d(a[2]), d(a[3]), info), d(a[2]) - d(a[0]), d(a[3]) - d(a[1]));
                screen.mouseReleased(new MouseButtonEvent(d(a[2]), d(a[3]), info));
                mc.mouseX = d(a[2]);
                mc.mouseY = d(a[3]);
            }
            case "key" -> {
                int key = keyCode(a[0]);
                mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_PRESS, new KeyEvent(key, 0, modifiers()));
                mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_RELEASE, new KeyEvent(key, 0, modifiers()));
            }
            case "keydown" -> {
                int key = keyCode(a[0]);
                mc.heldKeys().add(key);
                mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_PRESS, new KeyEvent(key, 0, modifiers()));
            }
            case "keyup" -> {
                int key = keyCode(a[0]);
                mc.heldKeys().remove(key);
                mc.keyboardHandler.keyPress(mc.getWindow().handle(), GLFW.GLFW_RELEASE, new KeyEvent(key, 0, modifiers()));
            }
            case "type" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) rest.codePoints().forEach(cp -> screen.charTyped(new CharacterEvent(cp, modifiers())));
            }
            case "scroll" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) screen.mouseScrolled(d(a[0]), d(a[1]), 0, d(a[2]));
            }
            case "close" -> {
                Screen screen = mc.gui.screen();
                if (screen != null) screen.onClose();
            }
            case "fullscreen" -> {
                // Without a display there is no window to switch: printWindow says so.
                if (mc.getWindow().handle() != 0L) {
                    mc.getWindow().toggleFullScreen();
                    mc.getWindow().updateFullscreenIfChanged();
                }
                printWindow();
            }
            case "window" -> printWindow();
            case "reload" -> {
                // Minecraft's reload progress follows the real loading work; here it is paced by
                // script ticks, rising by a fifth per tick, so after 2 ticks progress is 0.4 and
                // after 5 the overlay sees it done.
                reloadTicks = 0;
                mc.reloadResourcePacks(new ReloadInstance() {
                    @Override
                    public float getActualProgress() {
                        return Math.min(1f, reloadTicks / 5f);
                    }

                    @Override
                    public boolean isDone() {
                        return reloadTicks >= 5;
                    }
                });
            }
            case "frame" -> {
                List<String> out = new ArrayList<>();
                mc.renderFrame(out);
                out.forEach(System.out::println);
            }
            case "screenshot" -> {
                File file = new File(a[0]);
                ImageIO.write(mc.renderFrame(new ArrayList<>()), "png", file);
                System.out.println("[screenshot] " + file.getPath());
            }
            default -> System.out.println("[error] unknown verb: " + verb);
        }
    }

    private void tick() {
        if (reloadTicks >= 0) reloadTicks++;
        mc.tick();
        if (mc.player != null) mc.player.connection.handlePongResponse(System.currentTimeMillis());
    }

    private void ensurePlayer() {
        if (mc.player == null) mc.joinWorld(mc.getUser().getName());
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }

    private int modifiers() {
        int mods = 0;
        if (mc.hasShiftDown()) mods |= GLFW.GLFW_MOD_SHIFT;
        if (mc.hasControlDown()) mods |= GLFW.GLFW_MOD_CONTROL;
        if (mc.heldKeys().contains(GLFW.GLFW_KEY_LEFT_ALT) || mc.heldKeys().contains(GLFW.GLFW_KEY_RIGHT_ALT)) mods |= GLFW.GLFW_MOD_ALT;
        return mods;
    }

    /** GLFW code of a key name such as {@code escape}, {@code a}, {@code left_control} or {@code f1}. */
    static int keyCode(String name) {
        try {
            Field f = GLFW.class.getField("GLFW_KEY_" + name.toUpperCase(Locale.ROOT));
            return f.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("unknown key " + name);
        }
    }

    /** An item stack from script words: skyblock id at {@code from}, then count and key=value options. */
    private static ItemStack stack(String[] a, int from) {
        String id = a[from];
        int count = 1;
        Map<String, String> opts = new HashMap<>();
        for (int i = from + 1; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            if (eq > 0) opts.put(a[i].substring(0, eq), a[i].substring(eq + 1).replace('_', ' ').replace("\\ ", "_").replace('&', '\u00A7'));
            else count = Integer.parseInt(a[i]);
        }
        if (id.equals("air") || id.equals("empty")) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(Items.byId(opts.getOrDefault("type", "paper").replace(' ', '_')), count);
        CompoundTag tag = new CompoundTag();
        if (!id.equals("-")) tag.putString("id", id);
        // Any other key=value goes into the item's custom data, e.g. uuid=...
        opts.forEach((k, v) -> {
            if (!k.equals("name") && !k.equals("lore") && !k.equals("type")) tag.putString(k, v);
        });
        if (!tag.toString().equals("{}")) stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        if (opts.containsKey("name")) stack.set(DataComponents.CUSTOM_NAME, Component.literal(opts.get("name")));
        if (opts.containsKey("lore")) {
            List<Component> lines = new ArrayList<>();
            for (String l : opts.get("lore").split("\\|")) lines.add(Component.literal(l));
            stack.set(DataComponents.LORE, new ItemLore(lines));
        }
        return stack;
    }

    private void spawn(String[] a) {
        ensurePlayer();
        String type = a[0];
        Map<String, String> opts = new HashMap<>();
        for (int i = 5; i < a.length; i++) {
            int eq = a[i].indexOf('=');
            opts.put(eq > 0 ? a[i].substring(0, eq) : a[i], eq > 0 ? a[i].substring(eq + 1).replace('_', ' ').replace('&', '\u00A7') : "true");
        }
        Entity e = switch (type) {
            case "armor_stand" -> new ArmorStand();
            case "magma_cube" -> new MagmaCube();
            case "player" -> new Player(opts.getOrDefault("name", "Player"));
            default -> new LivingEntity(EntityType.byId(type));
        };
        e.setId(Integer.parseInt(a[1]));
        e.setPos(d(a[2]), d(a[3]), d(a[4]));
        if (opts.containsKey("name") && !(e instanceof Player)) e.setCustomName(Component.literal(opts.get("name")));
        if (opts.containsKey("invisible")) e.setInvisible(true);
        // Hypixel's NPCs are players whose UUID is of version 2.
        if (opts.containsKey("npc")) e.setUUID(new java.util.UUID(0x2000L, 0x8000000000000000L));
        if (e instanceof LivingEntity living) {
            if (opts.containsKey("maxhp")) living.getMaxHealthAttribute().setBaseValue(d(opts.get("maxhp")));
            living.setHealth(opts.containsKey("hp") ? (float) d(opts.get("hp")) : living.getMaxHealth());
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                String item = opts.get(slot.name().toLowerCase(Locale.ROOT));
                if (item != null) living.setItemSlot(slot, new ItemStack(Items.byId(item.replace(' ', '_'))));
            }
        }
        if (opts.containsKey("dead") && e instanceof LivingEntity dying) dying.setHealth(0f);
        mc.level.addEntity(e);
        StringBuilder sb = new StringBuilder("[entity] " + type + "#" + e.getId() + " at " + e.blockPosition().toShortString());
        if (e.hasCustomName()) sb.append(" \"").append(e.getCustomName().getString()).append('"');
        if (e instanceof LivingEntity living) sb.append(" health ").append(living.getHealth()).append('/').append(living.getMaxHealth());
        System.out.println(sb);
    }

    private void interact(String[] a, boolean use) {
        ensurePlayer();
        Entity target = mc.level.getEntity(Integer.parseInt(a[0]));
        if (target == null) throw new IllegalArgumentException("no entity " + a[0]);
        InteractionResult result = use
                ? UseEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target)
                : AttackEntityCallback.EVENT.invoker().interact(mc.player, mc.level, InteractionHand.MAIN_HAND, target);
        if (result == InteractionResult.PASS) System.out.println("[server] " + (use ? "use" : "attack") + " entity " + target.getId());
    }

    private void openContainer(int rows, String title) {
        ensurePlayer();
        // The menu is created locally, with ids counting up from 1; in the game a container menu
        // comes from the server's open-screen packet.
        ChestMenu menu = new ChestMenu(nextContainerId++, mc.player.getInventory(), new SimpleContainer(rows * 9), rows);
        mc.player.containerMenu = menu;
        mc.setScreenAndShow(new ContainerScreen(menu, mc.player.getInventory(), Component.literal(title)));
    }

    private void printWindow() {
        long h = mc.getWindow().handle();
        if (h == 0L) {
            System.out.println("[window] no window");
            return;
        }
        GLFW.glfwPollEvents();
        int[] x = new int[1], y = new int[1], w = new int[1], hh = new int[1];
        GLFW.glfwGetWindowPos(h, x, y);
        GLFW.glfwGetWindowSize(h, w, hh);
        boolean decorated = GLFW.glfwGetWindowAttrib(h, GLFW.GLFW_DECORATED) == GLFW.GLFW_TRUE;
        boolean exclusive = GLFW.glfwGetWindowMonitor(h) != 0L;
        System.out.println("[window] fullscreen=" + mc.getWindow().isFullscreen() + " decorated=" + decorated + " exclusive=" + exclusive
                + " pos=" + x[0] + "," + y[0] + " size=" + w[0] + "x" + hh[0]);
    }
}
