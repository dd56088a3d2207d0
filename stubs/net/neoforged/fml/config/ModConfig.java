// Stand-in for NeoForge's FML (not the real loader): a registered config, its side and file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
    public enum Type { SERVER }
}
