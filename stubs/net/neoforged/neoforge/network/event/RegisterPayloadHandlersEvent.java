// Stand-in for NeoForge (not the real loader): posted on the mod bus so mods register their packets.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public PayloadRegistrar registrar(String namespace) {
        return new PayloadRegistrar();
    }
}
