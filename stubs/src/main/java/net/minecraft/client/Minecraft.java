// Stand-in for Minecraft: not the real thing.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.platform.WindowEventHandler;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ReloadInstance;

import org.lwjgl.glfw.GLFW;

/** The game: window, GUI, player and level, a task queue run on the game thread, ticks and frames. */
public class Minecraft implements WindowEventHandler {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final Options options = new Options();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer();
    public final LevelRenderer levelRenderer = new LevelRenderer();
    public final net.minecraft.client.renderer.entity.EntityRenderDispatcher entityRenderDispatcher = new net.minecraft.client.renderer.entity.EntityRenderDispatcher();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;

    private final ClientPacketListener connection = new ClientPacketListener(this);
    private final Window window;
    private final SoundManager soundManager = new SoundManager();
    private final User user;
    private final Thread gameThread = Thread.currentThread();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Set<Integer> heldKeys = new HashSet<>();
    /**
     * Always reports a partial tick of 0, unlike the game, whose tracker gives the fraction of the
     * current tick that has passed at each frame.
     */
    private final DeltaTracker deltaTracker = runsNormally -> 0f;
    private Overlay overlay;
    public double mouseX;
    public double mouseY;

    public Minecraft(File gameDirectory, String userName) {
        instance = this;
        this.gameDirectory = gameDirectory;
        this.user = new User(userName);
        // The window here starts at 1600 by 900, where the game's default window is 854 by 480.
        this.window = new Window(this, 1600, 900, "Minecraft (stand-in)", null);
        System.out.println("[window] " + (window.handle() != 0L ? "GLFW window created" : "no display: no window"));
        for (ModInitializer e : FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class)) {
            System.out.println("[loader] main " + e.getClass().getName());
            e.onInitialize();
        }
        for (ClientModInitializer e : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            System.out.println("[loader] client " + e.getClass().getName());
            e.onInitializeClient();
        }
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public User getUser() {
        return user;
    }

    public void setOverlay(Overlay overlay) {
        this.overlay = overlay;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == gameThread;
    }

    /** Runs the task now on the game thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** Runs the tasks other threads queued. */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }

    public Set<Integer> heldKeys() {
        return heldKeys;
    }

    public boolean hasControlDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public boolean hasShiftDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** Joins the world as {@code name}. */
    public void joinWorld(String name) {
        level = new ClientLevel();
        player = new LocalPlayer(this, name, connection);
        gameMode = new MultiPlayerGameMode(this);
        level.addEntity(player);
    }

    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen();
        if (old != null && old != screen) old.removed();
        gui.setScreen(screen);
        // A null screen only closes the open one here, whereas the game opens the title screen
        // instead when no level is loaded and the death screen when the player is dead.
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
            System.out.println("[screen] open " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        } else if (old != null) {
            System.out.println("[screen] closed");
        }
    }

    /** The player right-clicks with the held item. */
    public void startUseItem() {
        if (player != null && gameMode != null) gameMode.useItem(player, net.minecraft.world.InteractionHand.MAIN_HAND);
    }

    /** Starts a resource reload with the loading overlay over the game. */
    public void reloadResourcePacks(ReloadInstance reload) {
        setOverlay(new LoadingOverlay(this, reload, error -> System.out.println("[loader] resources reloaded"), false));
    }

    /** One client tick: queued tasks, the open screen, then the end-of-tick listeners. */
    public void tick() {
        runAllTasks();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    @Override
    public void framebufferSizeChanged() {
        System.out.println("[window] size " + window.getWidth() + "x" + window.getHeight());
        Screen screen = gui.screen();
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Draws one frame into an image: level, HUD, screen, overlay; what was drawn is returned as lines. */
    public BufferedImage renderFrame(List<String> out) {
        int w = window.getGuiScaledWidth();
        int h = window.getGuiScaledHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D bg = image.createGraphics();
        bg.setColor(new java.awt.Color(0x78A7FF));
        bg.fillRect(0, 0, w, h);
        bg.dispose();
        if (level != null) {
            for (String line : entityRenderDispatcher.renderAll(this)) out.add("[world] " + line);
            for (String line : levelRenderer.renderLevel()) out.add("[world] " + line);
        }
        List<GuiGraphicsExtractor.DrawnText> texts = new ArrayList<>();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image, texts);
        if (level != null) {
            for (HudElement element : HudElementRegistry.elements().values()) element.extractRenderState(graphics, deltaTracker);
        }
        int hudTexts = texts.size();
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderStateWithTooltipAndSubtitles(graphics, (int) mouseX, (int) mouseY, 0f);
        if (overlay != null) overlay.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0f);
        for (int i = 0; i < texts.size(); i++) {
            GuiGraphicsExtractor.DrawnText t = texts.get(i);
            out.add((i < hudTexts ? "[hud] " : "[screen] ") + t.x() + "," + t.y() + " " + t.text());
        }
        return image;
    }
}
