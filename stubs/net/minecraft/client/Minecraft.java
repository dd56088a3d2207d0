// Stand-in for Minecraft 1.21.1 (not the real game): the client, its player, connection and open
// screen. Screens are laid out at a fixed GUI size and can be drawn to a PNG image.
package net.minecraft.client;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    public static final int GUI_WIDTH = 640, GUI_HEIGHT = 360, GUI_SCALE = 2;
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public LocalPlayer player;
    public Screen screen;
    private ClientPacketListener connection;

    public Minecraft(File gameDirectory, LocalPlayer player, ClientPacketListener connection) {
        this.gameDirectory = gameDirectory;
        this.player = player;
        this.connection = connection;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public ClientPacketListener getConnection() { return connection; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** Draws the open screen with the mouse at (mouseX, mouseY) and saves it as a PNG file. */
    public void saveScreen(File file, int mouseX, int mouseY) throws IOException {
        BufferedImage image = new BufferedImage(GUI_WIDTH * GUI_SCALE, GUI_HEIGHT * GUI_SCALE, BufferedImage.TYPE_INT_RGB);
        screen.render(new GuiGraphics(image, GUI_SCALE), mouseX, mouseY, 0.0F);
        ImageIO.write(image, "png", file);
    }
}
