package fr.ixnetra;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration serveur du mod : quelles statistiques afficher,
 * dans le jeu (commande) et dans la page HTML.
 *
 * <p>Chaque interrupteur vaut {@code true} (ligne affichée) ou {@code false} (masquée).
 * Les sections regroupées ne sont incluses que si elles contiennent des données.</p>
 */
public final class Config {

    /** Destination d'affichage : rapport dans le jeu, ou page HTML « voir plus ». */
    public enum Ctx {
        /** Rapport dans le chat + écran IxneTra (commandes /ixnetra, /stats). */
        GAME,
        /** Page HTML « Voir plus de stats » (ouverte depuis l'écran IxneTra). */
        SITE
    }

    public static final ModConfigSpec SPEC;

    // ---- État courant du joueur (une ligne par donnée) ----
    private static final Map<Ctx, Map<String, ModConfigSpec.ConfigValue<Boolean>>> ETAT = new EnumMap<>(Ctx.class);
    // ---- Sections regroupées ----
    private static final Map<Ctx, Map<String, ModConfigSpec.ConfigValue<Boolean>>> GROUPES = new EnumMap<>(Ctx.class);
    // ---- Statistiques custom (clé = enum vanilla sans préfixe) ----
    private static final Map<Ctx, Map<String, ModConfigSpec.ConfigValue<Boolean>>> CUSTOM = new EnumMap<>(Ctx.class);
    // ---- Difficulté - valeurs : admin | true | false ----
    private static final Map<Ctx, ModConfigSpec.ConfigValue<String>> DIFFICULTE = new EnumMap<>(Ctx.class);
    // ---- Stats provenant d'autres mods ----
    private static final Map<Ctx, ModConfigSpec.ConfigValue<Boolean>> MODS = new EnumMap<>(Ctx.class);

    private Config() {}

    // ---------------------------------------------------------------------------------
    // Liste des statistiques custom réglables.
    // Toutes sont affichées par défaut sauf celles listées ci-dessous.
    // ---------------------------------------------------------------------------------
    private static final String[] CUSTOM_STATS = {
        "animals_bred", "aviate_one_cm", "bell_ring", "boat_one_cm", "clean_armor", "clean_banner",
        "clean_shulker_box", "climb_one_cm", "crouch_one_cm", "damage_absorbed", "damage_blocked_by_shield",
        "damage_dealt", "damage_dealt_absorbed", "damage_dealt_resisted", "damage_resisted", "damage_taken",
        "deaths", "drop", "eat_cake_slice", "enchant_item", "fall_one_cm", "fill_cauldron", "fish_caught",
        "fly_one_cm", "horse_one_cm", "inspect_dispenser", "inspect_dropper", "inspect_hopper",
        "interact_with_anvil", "interact_with_beacon", "interact_with_blast_furnace", "interact_with_brewingstand",
        "interact_with_campfire", "interact_with_cartography_table", "interact_with_crafting_table",
        "interact_with_furnace", "interact_with_grindstone", "interact_with_lectern", "interact_with_loom",
        "interact_with_smithing_table", "interact_with_smoker", "interact_with_stonecutter", "jump",
        "leave_game", "minecart_one_cm", "mob_kills", "open_barrel", "open_chest", "open_enderchest",
        "open_shulker_box", "pig_one_cm", "play_noteblock", "play_record", "play_time", "player_kills",
        "pot_flower", "raid_trigger", "raid_win", "ring_bell", "sleep_in_bed", "sneak_time", "sprint_one_cm",
        "strider_one_cm", "swim_one_cm", "talked_to_villager", "target_hit", "time_since_death",
        "time_since_rest", "total_world_time", "traded_with_villager", "trigger_trapped_chest", "tune_noteblock",
        "use_cauldron", "use_hopper", "walk_on_water_one_cm", "walk_one_cm", "walk_under_water_one_cm",
        "derniere_connexion" // virtuelle
    };

    /** Statistiques masquées par défaut dans le JEU (les autres y sont affichées). */
    private static final Set<String> CUSTOM_OFF_GAME = Set.of(
        "jump", "sneak_time", "time_since_rest", "total_world_time", "walk_one_cm"
    );

    // ---------------------------------------------------------------------------------
    // Groupes regroupés affichables (clé de réglage)
    // ---------------------------------------------------------------------------------
    private static final String[] GROUP_KEYS = {
        "equipement", "inventaire", "effets", "stats_custom",
        "blocs_mines", "objets_fabriques", "objets_utilises", "objets_casses",
        "objets_ramasses", "objets_laches", "entites_tuees", "tue_par"
    };
    private static final Map<String, Boolean> GROUP_DEF_GAME = new HashMap<>();
    static {
        for (String g : GROUP_KEYS) GROUP_DEF_GAME.put(g, true);
        // These puts must come after the loop, since the loop sets every group to true.
        GROUP_DEF_GAME.put("objets_utilises", false); // désactivé dans le JEU
        GROUP_DEF_GAME.put("objets_ramasses", false); // désactivé dans le JEU
    }

    // ---------------------------------------------------------------------------------
    // Lignes d'état du joueur
    // ---------------------------------------------------------------------------------
    private static final String[] ETAT_KEYS = {
        "uuid", "gamemode", "dimension", "position", "heure", "temps_monde", "vie", "absorption",
        "faim", "armure", "experience", "elytres", "derniere_mort", "derniere_mort_actions",
        "succes", "biome", "stats_enregistrees",
        // masqués dans le JEU, affichés sur le SITE
        "repere", "air", "feu", "sprint", "nage", "vol", "reapparition"
    };
    private static final Map<String, Boolean> ETAT_DEF_GAME = new HashMap<>();
    static {
        for (String k : ETAT_KEYS) ETAT_DEF_GAME.put(k, true);
        // Every name here must also appear in ETAT_KEYS. A name that is missing from it gets a
        // default that no config entry ever reads.
        for (String off : new String[]{"repere", "air", "feu", "sprint", "nage", "vol", "reapparition"}) {
            ETAT_DEF_GAME.put(off, false);
        }
    }
    // Valeurs par défaut côté SITE : tout affiché, sauf la liste des actions de la dernière mort.
    private static final Map<String, Boolean> ETAT_DEF_SITE = new HashMap<>();
    static {
        for (String k : ETAT_KEYS) ETAT_DEF_SITE.put(k, true);
        ETAT_DEF_SITE.put("derniere_mort_actions", false);
    }

    static {
        // The default maps above are filled by earlier static blocks, so this block must stay
        // after them. Moving it up would make every lookup miss and fall back to true.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment(
            "===== IxneTra : configuration des statistiques affichées =====",
            "",
            "Deux destinations indépendantes :",
            "  JEU  = rapport dans le chat et écran IxneTra (/ixnetra, /stats).",
            "  SITE = page HTML 'Voir plus de stats' (bouton de l'écran IxneTra).",
            "",
            "Par défaut le JEU masque : repère, air, feu, sprint, nage, vol, point de",
            "réapparition, sauts, temps accroupi, dernier repos, monde ouvert, distance",
            "à pied, objets utilisés, objets ramassés.",
            "Le SITE les affiche toutes par défaut : c'est la page 'voir plus de stats'.",
            "Chaque interrupteur reste indépendant entre le jeu et le site."
        );

        // ---- État courant : deux contextes ----
        for (Ctx ctx : Ctx.values()) {
            // The same key names are used in both contexts, and this section name keeps them apart
            // in the config file. Renaming it moves the values to a new path.
            String name = (ctx == Ctx.GAME) ? "etat" : "etat_site";
            Map<String, Boolean> defs = (ctx == Ctx.GAME) ? ETAT_DEF_GAME : ETAT_DEF_SITE;
            Map<String, ModConfigSpec.ConfigValue<Boolean>> map = new HashMap<>();
            b.comment((ctx == Ctx.GAME)
                ? "===== [etat] — lignes affichées DANS LE JEU ====="
                : "===== [etat_site] — lignes affichées SUR LE SITE =====",
                "true = affichée / false = masquée.").push(name);
            for (String k : ETAT_KEYS) {
                // Both default maps are built from ETAT_KEYS, so the fallback true applies only if
                // a key is added here without going through those maps.
                map.put(k, b.define(k, defs.getOrDefault(k, true)));
            }
            b.comment("admin = administrateurs uniquement | true = tous | false = jamais");
            // Any string is accepted here. Values other than true or false are interpreted by
            // difficulteVisible, not rejected.
            DIFFICULTE.put(ctx, b.define("difficulte", "admin"));
            // Each pop must close the push for its context, or the next section would nest inside
            // this one.
            b.pop();
            ETAT.put(ctx, map);
        }

        // ---- Sections regroupées : deux contextes ----
        for (Ctx ctx : Ctx.values()) {
            String name = (ctx == Ctx.GAME) ? "groupes" : "groupes_site";
            Map<String, Boolean> defs = (ctx == Ctx.GAME) ? GROUP_DEF_GAME : null;
            Map<String, ModConfigSpec.ConfigValue<Boolean>> map = new HashMap<>();
            b.comment((ctx == Ctx.GAME)
                ? "===== [groupes] — sections affichées DANS LE JEU ====="
                : "===== [groupes_site] — sections affichées SUR LE SITE =====",
                "true = section incluse si elle contient des données / false = masquée.").push(name);
            for (String g : GROUP_KEYS) {
                // For SITE, defs is null, so the SITE check must be tested first. Otherwise
                // getOrDefault would throw a NullPointerException, and every SITE section defaults
                // to shown.
                boolean def = (ctx == Ctx.SITE) ? true : defs.getOrDefault(g, true);
                map.put(g, b.define(g, def));
            }
            // Interrupteur global pour les statistiques en provenance d'un autre mod.
            b.comment("Stats provenant d'autres mods (blocs/objets/entités/stats custom).");
            MODS.put(ctx, b.define("stats_mods_externes", true));
            b.pop();
            GROUPES.put(ctx, map);
        }

        // ---- Stats personnalisées vanilla : deux contextes ----
        for (Ctx ctx : Ctx.values()) {
            String name = (ctx == Ctx.GAME) ? "stats_custom_minecraft" : "stats_custom_minecraft_site";
            Map<String, ModConfigSpec.ConfigValue<Boolean>> map = new HashMap<>();
            b.comment((ctx == Ctx.GAME)
                ? "===== [stats_custom_minecraft] — stats personnalisées vanilla, JEU ====="
                : "===== [stats_custom_minecraft_site] — stats personnalisées vanilla, SITE =====",
                "true = affichée si le joueur en a une valeur / false = masquée.").push(name);
            for (String s : CUSTOM_STATS) {
                // Hidden only for GAME stats listed in CUSTOM_OFF_GAME. For example, "jump"
                // defaults to false for GAME and true for SITE, and "deaths" defaults to true for
                // both.
                boolean def = !(ctx == Ctx.GAME && CUSTOM_OFF_GAME.contains(s));
                map.put(s, b.define(s, def));
            }
            b.pop();
            CUSTOM.put(ctx, map);
        }

        SPEC = b.build();
    }

    // ---------------------------------------------------------------------------------
    // Accesseurs (un contexte par rendu)
    // ---------------------------------------------------------------------------------

    public static boolean etat(Ctx ctx, String key) {
        ModConfigSpec.ConfigValue<Boolean> v = ETAT.get(ctx).get(key);
        // An unknown key returns true, so a misspelled key in a caller shows the line instead of
        // hiding it. ETAT.get(ctx) is never null because the static block fills both contexts.
        return v == null || Boolean.TRUE.equals(v.get());
    }

    public static boolean groupe(Ctx ctx, String key) {
        ModConfigSpec.ConfigValue<Boolean> v = GROUPES.get(ctx).get(key);
        return v == null || Boolean.TRUE.equals(v.get());
    }

    public static boolean custom(Ctx ctx, String path) {
        ModConfigSpec.ConfigValue<Boolean> v = CUSTOM.get(ctx).get(path);
        return v == null || Boolean.TRUE.equals(v.get());
    }

    /** true si les stats provenant d'autres mods doivent être incluses pour ce contexte. */
    public static boolean mods(Ctx ctx) {
        ModConfigSpec.ConfigValue<Boolean> v = MODS.get(ctx);
        return v == null || Boolean.TRUE.equals(v.get());
    }

    /** La ligne « Difficulté » doit-elle s'afficher pour ce contexte ? */
    public static boolean difficulteVisible(Ctx ctx, boolean viewerOp) {
        ModConfigSpec.ConfigValue<String> v = DIFFICULTE.get(ctx);
        // A null value falls back to "admin". Lowercasing with Locale.ROOT means "TRUE" and
        // "False" also match, whatever the server locale is.
        String p = (v == null || v.get() == null) ? "admin" : v.get().toLowerCase(Locale.ROOT);
        return switch (p) {
            case "true" -> true;
            case "false" -> false;
            // Any other string, including a typo, behaves like "admin" and shows the line only to
            // operators.
            default -> viewerOp; // "admin"
        };
    }

    /** Nombre de lignes d'état actuellement affichées pour ce contexte. */
    public static long etatActives(Ctx ctx) {
        // This counts entries set to true in the live config, so it ignores the fallback to true
        // that etat applies to unknown keys.
        return ETAT.get(ctx).values().stream().filter(v -> Boolean.TRUE.equals(v.get())).count();
    }

    /** Nombre de sections regroupées actuellement affichées pour ce contexte. */
    public static long groupesActives(Ctx ctx) {
        return GROUPES.get(ctx).values().stream().filter(v -> Boolean.TRUE.equals(v.get())).count();
    }

    /** Nombre de stats custom actuellement affichées pour ce contexte. */
    public static long customActives(Ctx ctx) {
        return CUSTOM.get(ctx).values().stream().filter(v -> Boolean.TRUE.equals(v.get())).count();
    }

    /**
     * Same result as mods(ctx), including the fallback to true when no value is set.
     */
    public static boolean modsActif(Ctx ctx) {
        return mods(ctx);
    }
}
