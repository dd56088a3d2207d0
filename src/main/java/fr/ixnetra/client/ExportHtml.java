/*
 * Turns the JSON stats report into a standalone HTML page in an ixnetra-report folder under the
 * game directory, next to a copy of the style sheet bundled with the mod, then tries to show it in
 * the system browser. export handles the file I/O and chat feedback. buildHtml assembles the page
 * from sectionHtml and rowHtml, which filter rows with siteOnly, translate labels with localize
 * and pass all text through escape. Every export overwrites the same style.css and index.html, so
 * only the latest report is kept.
 */
package fr.ixnetra.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fr.ixnetra.IxneTra;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Génère une page HTML autonome à partir du rapport JSON reçu du serveur.
 */
public final class ExportHtml {
    /**
     * Day/month/year with 24-hour time, shown in the page header.
     */
    private static final DateTimeFormatter DATE_FMT =
        DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    private ExportHtml() {}

    /**
     * Steps run as directory, style sheet, page, browser; a failure at the directory or style
     * sheet step reports in chat and returns before index.html is written. Any exception is logged
     * and shown in chat, using toString when it has no message.
     */
    public static void export(Minecraft mc, JsonObject report, String target) {
        try {
            File dir = new File(mc.gameDirectory, "ixnetra-report");
            // exists is checked first because mkdirs returns false for a folder that is already
            // there.
            if (!dir.exists() && !dir.mkdirs()) {
                mc.player.displayClientMessage(
                    Component.translatable("ixnetra.gui.export_error",
                        "mkdir " + dir.getAbsolutePath()), false);
                return;
            }

            // Copier le CSS embarqué dans le jar à côté du HTML.
            File cssFile = new File(dir, "style.css");
            // The CSS is read from the mod's classpath resources so that the page's relative
            // style.css link resolves inside the export folder.
            try (InputStream in = IxneTra.class.getClassLoader().getResourceAsStream("assets/ixnetra/web/style.css")) {
                if (in == null) {
                    mc.player.displayClientMessage(
                        Component.translatable("ixnetra.gui.export_error", "style.css introuvable dans le jar"), false);
                    return;
                }
                byte[] css = in.readAllBytes();
                Files.write(cssFile.toPath(), css);
            }

            File indexFile = new File(dir, "index.html");
            String html = buildHtml(report, target);
            Files.write(indexFile.toPath(), html.getBytes(StandardCharsets.UTF_8));

            String path = indexFile.getAbsolutePath();
            // Tenter d'ouvrir le navigateur par défaut.
            boolean opened = openInBrowser(indexFile);
            if (opened) {
                mc.player.displayClientMessage(
                    Component.translatable("ixnetra.gui.export_done", path), false);
            } else {
                // Repli : afficher le chemin pour que le joueur l'ouvre manuellement.
                mc.player.displayClientMessage(
                    Component.translatable("ixnetra.gui.export_path", path), false);
            }
        } catch (Exception e) {
            IxneTra.LOGGER.error("Échec de l'export HTML IxneTra", e);
            mc.player.displayClientMessage(
                Component.translatable("ixnetra.gui.export_error",
                    e.getMessage() == null ? e.toString() : e.getMessage()), false);
        }
    }

    /**
     * Tente d'ouvrir le fichier via l'application par défaut, plusieurs stratégies
     * successives : Desktop.open, puis sous-processus natifs par OS.
     * Renvoie false si tout échoue (auquel cas l'appelant affiche le chemin).
     */
    static boolean openInBrowser(File file) {
        // Desktop is tried first; both an I/O failure and an unsupported open action fall through
        // to launching a platform command.
        if (Desktop.isDesktopSupported()) {
            try {
                Desktop.getDesktop().open(file);
                return true;
            } catch (IOException | UnsupportedOperationException ignored) {
                // fall through to OS-specific attempt
            }
        }
        // Locale.ROOT keeps the lowercasing independent of the user's locale; an absent os.name
        // becomes empty and lands on the xdg-open branch.
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String path = file.getAbsolutePath();
        try {
            ProcessBuilder pb;
            if (os.contains("win")) {
                pb = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", path);
            } else if (os.contains("mac")) {
                pb = new ProcessBuilder("open", path);
            } else {
                pb = new ProcessBuilder("xdg-open", path);
            }
            // Success means only that the helper process started; its exit status is not checked,
            // so a command that later fails still returns true.
            pb.start();
            return true;
        } catch (IOException e) {
            IxneTra.LOGGER.warn("Impossible d'ouvrir le rapport HTML {} : {}", path, e.toString());
            return false;
        }
    }

    /* ===================================================================
       HTML
       =================================================================== */

    static String buildHtml(JsonObject report, String target) {
        // The buffer is presized for a typical report; the date uses the system default time zone
        // at the moment of export.
        StringBuilder sb = new StringBuilder(16_384);
        String date = ZonedDateTime.now().format(DATE_FMT);
        sb.append("<!DOCTYPE html>\n<html lang=\"fr\">\n<head>\n")
          .append("  <meta charset=\"UTF-8\">\n")
          .append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n")
          .append("  <title>IxneTra — ").append(escape(target)).append("</title>\n")
          .append("  <link rel=\"stylesheet\" href=\"style.css\">\n")
          .append("</head>\n<body>\n")
          .append("  <header>\n")
          .append("    <h1>IxneTra — Rapport de <span class=\"accent\">").append(escape(target)).append("</span></h1>\n")
          .append("    <p class=\"meta\">Généré le ").append(escape(date))
            .append(" · Affichage filtré par la configuration serveur (stats sur <code>true</code> uniquement)</p>\n")
          .append("  </header>\n")
          .append("  <main>\n");

        // The state block comes first; a missing "state" array counts as empty, and the block is
        // skipped when filtering leaves no rows.
        JsonArray state = report.has("state") ? siteOnly(report.getAsJsonArray("state")) : new JsonArray();
        if (!state.isEmpty()) {
            sb.append(sectionHtml(localize("ixnetra.grp.etat", "État actuel"), state));
        }

        // Groups follow in report order; each title is looked up as ixnetra.grp.<id> and falls
        // back to the raw id, so id combat with no translation shows "combat".
        JsonArray groups = report.has("groups") ? report.getAsJsonArray("groups") : new JsonArray();
        for (JsonElement g : groups) {
            JsonObject gj = g.getAsJsonObject();
            String id = gj.get("id").getAsString();
            JsonArray rows = siteOnly(gj.getAsJsonArray("rows"));
            if (rows.isEmpty()) continue;
            String title = localize("ixnetra.grp." + id, id);
            sb.append(sectionHtml(title, rows));
        }

        sb.append("  </main>\n")
          .append("  <footer>Rapport généré par le mod IxneTra (Minecraft 1.21.1 · NeoForge).</footer>\n")
          .append("</body>\n</html>\n");
        return sb.toString();
    }

    private static JsonArray siteOnly(JsonArray in) {
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject o = e.getAsJsonObject();
            // A row is kept when its "s" flag is absent or true and dropped when false, so rows
            // without the flag are still shown.
            boolean site = !o.has("s") || o.get("s").getAsBoolean();
            if (site) out.add(o);
        }
        return out;
    }

    private static String sectionHtml(String title, JsonArray rows) {
        StringBuilder sb = new StringBuilder();
        sb.append("    <section class=\"card\">\n")
          .append("      <h2>").append(escape(title)).append("</h2>\n")
          .append("      <ul class=\"rows\">\n");
        for (JsonElement e : rows) {
            JsonObject o = e.getAsJsonObject();
            sb.append(rowHtml(o));
        }
        sb.append("      </ul>\n")
          .append("    </section>\n");
        return sb.toString();
    }

    private static String rowHtml(JsonObject o) {
        String type = safe(o, "t", "plain");
        String iconId = safe(o, "i", "");
        String trans = safe(o, "y", "");
        String fallback = safe(o, "x", "");
        String value = safe(o, "v", "");
        // The label falls back from the translation to x and then to the icon id; with y
        // untranslated and x empty, the icon id becomes the name.
        String name = localize(trans, fallback.isEmpty() ? iconId : fallback);
        // A value starting with $ names a translation key: "$foo.bar" is looked up as foo.bar and
        // shows foo.bar when no translation exists.
        String displayValue = value.startsWith("$")
            ? localize(value.substring(1), value.substring(1))
            : value;

        StringBuilder sb = new StringBuilder();
        sb.append("        <li>");
        // Only item rows with an icon id get the coloured square; other rows carry just a name and
        // a value.
        if ("item".equals(type) && !iconId.isEmpty()) {
            // Carré teinté déterministe à la place de l'icône de l'item.
            String tint = colorFor(iconId);
            sb.append("<span class=\"ico\" style=\"--tint:").append(tint).append("\"></span>");
        }
        sb.append("<span class=\"name\">").append(escape(name)).append("</span>")
          .append("<span class=\"value\">").append(escape(displayValue)).append("</span>")
          .append("</li>\n");
        return sb.toString();
    }

    /**
     * A missing key, a JSON null and an empty string all yield def, so the result is empty only
     * when def is empty.
     */
    private static String safe(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return def;
        String s = e.getAsString();
        return s.isEmpty() ? def : s;
    }

    /**
     * I18n.get returns the key itself for an unknown translation, which is why equality with the
     * key selects the fallback; a null or empty key skips the lookup.
     */
    private static String localize(String key, String fallback) {
        if (key == null || key.isEmpty()) return fallback;
        String translated = I18n.get(key);
        return translated.equals(key) ? fallback : translated;
    }

    /** Couleur déterministe par id d'item, pour différencier visuellement les lignes. */
    private static String colorFor(String id) {
        // The mask keeps the low 24 bits of the hash as an RGB value and %06x zero-pads it: "a"
        // hashes to 97 and yields #000061, and the same id always gets the same colour.
        int h = id.hashCode() & 0xFFFFFF;
        return String.format("#%06x", h);
    }

    /**
     * Both quote characters are escaped, so the output fits in text and in attribute values alike;
     * null becomes an empty string.
     */
    private static String escape(String s) {
        if (s == null) return "";
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '&' -> sb.append("&amp;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
