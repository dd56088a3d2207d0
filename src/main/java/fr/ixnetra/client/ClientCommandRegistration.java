package fr.ixnetra.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;

/**
 * Enregistrement des commandes clientes IxneTra.
 */
public final class ClientCommandRegistration {

    private ClientCommandRegistration() {}

    public static void register(RegisterClientCommandsEvent event) {
        final CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The "/ixnetra" and "/stats" literals are registered separately with the same handler,
        // so both behave identically.
        dispatcher.register(
            Commands.literal("ixnetra")
                .executes(ClientCommandRegistration::openGuiForSelf));
        dispatcher.register(
            Commands.literal("stats")
                .executes(ClientCommandRegistration::openGuiForSelf));
    }

    private static int openGuiForSelf(CommandContext<CommandSourceStack> context) {
        Minecraft mc = Minecraft.getInstance();
        // The screen is not opened here. The request is forwarded to the server as the "ixnetra
        // gui" command.
        if (mc.getConnection() != null) {
            mc.getConnection().sendCommand("ixnetra gui");
        } else if (mc.player != null) {
            mc.player.displayClientMessage(Component.translatable("ixnetra.chat.not_connected"), true);
        }
        // Success is returned even when nothing was sent.
        return 1;
    }
}
