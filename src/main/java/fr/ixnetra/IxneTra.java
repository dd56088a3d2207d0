/*
 * Mod entry point: the constructor registers the server config spec, then wires listeners:
 * commands and the hologram lifecycle (start, stop, tick) on the game bus, client commands only on
 * a physical client, and network payloads on the mod bus.
 */
package fr.ixnetra;

import com.mojang.logging.LogUtils;

import fr.ixnetra.client.ClientCommandRegistration;
import fr.ixnetra.network.PayloadRegistration;
import fr.ixnetra.server.StatsCommands;
import fr.ixnetra.server.holo.HoloRegistry;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(IxneTra.MODID)
public class IxneTra {

    public static final String MODID = "ixnetra";
    public static final Logger LOGGER = LogUtils.getLogger();

    public IxneTra(IEventBus modEventBus, ModContainer modContainer) {
        // Registered as a SERVER config, so the toggles read by the Config accessors come from the
        // server side.
        modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
        // Commandes serveur
        NeoForge.EVENT_BUS.addListener(StatsCommands::register);
        // Hologrammes : démarrage, arrêt et tick du serveur
        NeoForge.EVENT_BUS.addListener(HoloRegistry::onServerStarted);
        NeoForge.EVENT_BUS.addListener(HoloRegistry::onServerStopping);
        NeoForge.EVENT_BUS.addListener(HoloRegistry::onServerTick);

        // Écran IxneTra : commandes clientes + enregistrement des payloads réseau.
        // RegisterClientCommandsEvent n'est déclenché que sur le client physique.
        if (FMLLoader.getDist().isClient()) {
            NeoForge.EVENT_BUS.addListener(ClientCommandRegistration::register);
        }
        // Payloads go on the mod bus and sit outside the client check, so both sides register the
        // same payloads.
        modEventBus.addListener(PayloadRegistration::register);
    }
}
