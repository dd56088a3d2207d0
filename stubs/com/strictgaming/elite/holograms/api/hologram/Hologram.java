// Stand-in for the Elite Holograms mod (not the real one): a text hologram in the world. It is not
// drawn here: update() prints its lines, so that what it shows can be read.
package com.strictgaming.elite.holograms.api.hologram;

import java.util.ArrayList;
import java.util.List;

public class Hologram {
    private final String id;
    private final List<String> lines = new ArrayList<>();
    private boolean spawned;

    public Hologram(String id) {
        this.id = id;
    }

    public boolean isSpawned() { return spawned; }

    public void spawn() { spawned = true; }

    public void setLines(List<String> newLines) {
        lines.clear();
        lines.addAll(newLines);
    }

    public List<String> getLines() { return lines; }

    public void update() {
        for (String line : lines) System.out.println("[hologram " + id + "] " + line);
    }
}
