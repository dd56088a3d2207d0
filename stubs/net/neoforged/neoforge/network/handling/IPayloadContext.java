// Stand-in for NeoForge (not the real loader): the context a packet is handled in.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

public interface IPayloadContext {
    /** Runs the task on the game's main thread. */
    CompletableFuture<Void> enqueueWork(Runnable task);
}
