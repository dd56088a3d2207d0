/*
 * Gathers a snapshot of one online player into a Report: live state, equipment, inventory, active
 * effects and cumulative statistics. Each row carries two visibility flags, one for the in-game
 * scope and one for the site scope, read from Config toggles. collect drives the whole pass: it
 * sets the teleport permission, fills the state list, appends groups in a fixed order, then adds
 * recorded-row counts derived from those groups. toJson and jsonString turn a finished Report into
 * a compact JSON object, and gzip and gunzip compress or restore payloads, handing back the input
 * bytes on any error.
 */
package fr.ixnetra.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.ixnetra.Config;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.stats.StatType;
import net.minecraft.stats.Stats;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Builds the stats report of a player : a "state" section and item / entity / plain based groups,
 * each row carrying a fallback text, a translation key and flags for the in-game and site scopes.
 * Also serialises the report to JSON and gzips payloads.
 */
public final class StatsService {

	/** A single stat line. {@code type} : item / entity / plain. */
	public record Row(String type, String icon, String trans, String fallback, String value, boolean game, boolean site) {
		/**
		 * Scope accessors over the game and site components; the recorded-count loop in collect
		 * and the JSON writer read the flags through these.
		 */
		public boolean inGame() {
			return game;
		}

		public boolean onSite() {
			return site;
		}
	}

	/**
	 * The id is a fixed short identifier such as "equip" or "killed_by", and rows keep the order
	 * the collector sorted them into.
	 */
	public record Group(String id, List<Row> rows) {
	}

	/** A full report : the state section + the groups. */
	public static final class Report {
		/**
		 * Set once from the target's profile name; state and groups start empty and are filled by
		 * collect, and canTp stays false unless collect sets it.
		 */
		public final String targetName;
		public final List<Row> state = new ArrayList<>();
		public final List<Group> groups = new ArrayList<>();
		public boolean canTp;

		public Report(String targetName) {
			this.targetName = targetName;
		}
	}

	/**
	 * Only static methods are exposed, so the class is never instantiated.
	 */
	private StatsService() {
	}

	/** Collects a fresh report for the target, as seen by the viewer. */
	public static Report collect(ServerPlayer target, ServerPlayer viewer, MinecraftServer server) {
		Report report = new Report(target.getGameProfile().getName());
		ServerLevel level = target.serverLevel();
		// Permission level 2 is checked once here and reused for canTp and for the per-scope
		// difficulty visibility.
		boolean viewerOp = viewer.hasPermissions(2);

		// Teleport to the last death : op viewer, last death display and actions enabled, and a recorded death.
		report.canTp = viewerOp
				&& Config.etat(Config.Ctx.GAME, "derniere_mort_actions")
				&& Config.etat(Config.Ctx.GAME, "derniere_mort")
				&& target.getLastDeathLocation().isPresent();

		// State section : one labeled value per state toggle.
		collectState(report, target, server, level, viewerOp);

		// Groups : equipment, effects, cumulative stats.
		collectEquipment(report, target);
		// Group order in the report, and so in the JSON, follows the call order: equipment and
		// inventory, then effects, then the cumulative stat groups.
		collectEffects(report, target);
		collectCumulativeStats(report, target, server);

		// "Stats enregistrees" : computed after the groups so it counts the rows each scope actually gets.
		int gCnt = 0, sCnt = 0;
		// A row flagged for both scopes counts in both totals; for example one game-only row plus
		// two rows in both scopes gives gCnt 3 and sCnt 2.
		for (Group g : report.groups) {
			for (Row r : g.rows()) {
				if (r.inGame()) gCnt++;
				if (r.onSite()) sCnt++;
			}
		}
		// Two separate rows share the same key, each flagged for a single scope, so each scope
		// shows its own count instead of a shared one.
		if (Config.etat(Config.Ctx.GAME, "stats_enregistrees")) {
			report.state.add(new Row("plain", "", "ixnetra.state.recorded", "Stats enregistrées",
					Integer.toString(gCnt), true, false));
		}
		if (Config.etat(Config.Ctx.SITE, "stats_enregistrees")) {
			report.state.add(new Row("plain", "", "ixnetra.state.recorded", "Stats enregistrées",
					Integer.toString(sCnt), false, true));
		}
		return report;
	}

	/**
	 * Each block first checks whether either scope enables the key, so the value is only computed
	 * when needed; addState then re-reads each scope to set the row's flags. State rows appear in
	 * the order of these checks.
	 */
	private static void collectState(Report report, ServerPlayer target, MinecraftServer server,
			ServerLevel level, boolean viewerOp) {
		List<Row> s = report.state;
		// The UUID row has no outer guard, but addState still drops it when "uuid" is off in both
		// scopes.
		addState(s, "uuid", "ixnetra.state.uuid", "UUID", target.getStringUUID());
		if (Config.etat(Config.Ctx.GAME, "gamemode") || Config.etat(Config.Ctx.SITE, "gamemode"))
			addState(s, "gamemode", "ixnetra.state.gamemode", "Mode de jeu",
					target.gameMode.getGameModeForPlayer().getLongDisplayName().getString());
		if (Config.etat(Config.Ctx.GAME, "dimension") || Config.etat(Config.Ctx.SITE, "dimension"))
			addState(s, "dimension", "ixnetra.state.dimension", "Dimension", level.dimension().location().toString());
		if (Config.etat(Config.Ctx.GAME, "position") || Config.etat(Config.Ctx.SITE, "position")) {
			BlockPos p = target.blockPosition();
			addState(s, "position", "ixnetra.state.position", "Position",
					String.format(Locale.ROOT, "x=%d  y=%d  z=%d", p.getX(), p.getY(), p.getZ()));
		}
		if (Config.etat(Config.Ctx.GAME, "repere") || Config.etat(Config.Ctx.SITE, "repere")) {
			// An arithmetic shift by 4 floors toward negative infinity, so x=37 gives chunk 2 and
			// x=-1 gives chunk -1.
			BlockPos p = target.blockPosition();
			addState(s, "repere", "ixnetra.state.position2", "Repère",
					"Chunk " + (p.getX() >> 4) + "," + (p.getZ() >> 4));
		}
		if (Config.etat(Config.Ctx.GAME, "biome") || Config.etat(Config.Ctx.SITE, "biome")) {
			Holder<Biome> biome = level.getBiome(target.blockPosition());
			// bid is null when the biome holder carries no registry key.
			ResourceLocation bid = biome.unwrapKey().map(ResourceKey::location).orElse(null);
			// Biome as a translatable marker, "?" when the biome has no key.
			String bKey = bid != null ? "biome." + bid.getNamespace() + "." + bid.getPath() : "";
			// With a key the value is the '$'-marked translation key, for example
			// "$biome.minecraft.plains"; without one it is "?".
			addState(s, "biome", "ixnetra.state.biome", "Biome",
					bKey.isEmpty() ? (bid != null ? bid.getPath() : "?") : loc(bKey));
		}
		if (Config.etat(Config.Ctx.GAME, "heure") || Config.etat(Config.Ctx.SITE, "heure")) {
			// A day is 24000 ticks and the clock maps tick 0 of a day to 00:00; for example
			// dayTime 30500 gives day 2 and clock 6500, so hh 6 and mm 500*60/1000 = 30, printed
			// "06:30 (jour 2)".
			long dayTime = level.getDayTime();
			long day = dayTime / 24000L + 1L;
			long clock = dayTime % 24000L;
			int hh = (int) (clock / 1000L);
			int mm = (int) ((clock % 1000L) * 60L / 1000L);
			addState(s, "heure", "ixnetra.state.time", "Heure", String.format(Locale.ROOT, "%02d:%02d (jour %d)", hh, mm, day));
		}
		// Total game time, with its day number computed the same way as the clock row.
		if (Config.etat(Config.Ctx.GAME, "temps_monde") || Config.etat(Config.Ctx.SITE, "temps_monde"))
			addState(s, "temps_monde", "ixnetra.state.tick", "Temps monde",
					String.format(Locale.ROOT, "%d ticks (jour %d)", level.getGameTime(), level.getGameTime() / 24000L + 1L));
		if (Config.etat(Config.Ctx.GAME, "vie") || Config.etat(Config.Ctx.SITE, "vie"))
			addState(s, "vie", "ixnetra.state.health", "Vie",
					String.format(Locale.ROOT, "%.1f / %.1f", target.getHealth(), target.getMaxHealth()));
		if (Config.etat(Config.Ctx.GAME, "absorption") || Config.etat(Config.Ctx.SITE, "absorption")) {
			float a = target.getAbsorptionAmount();
			// The absorption row is added only while the player has some absorption, even when the
			// key is enabled.
			if (a > 0)
				addState(s, "absorption", "ixnetra.state.absorption", "Absorption", String.format(Locale.ROOT, "%.1f", a));
		}
		if (Config.etat(Config.Ctx.GAME, "faim") || Config.etat(Config.Ctx.SITE, "faim"))
			addState(s, "faim", "ixnetra.state.hunger", "Faim",
					String.format(Locale.ROOT, "%d / 20  (saturation %.1f)", target.getFoodData().getFoodLevel(),
							target.getFoodData().getSaturationLevel()));
		if (Config.etat(Config.Ctx.GAME, "armure") || Config.etat(Config.Ctx.SITE, "armure"))
			addState(s, "armure", "ixnetra.state.armor", "Armure",
					Integer.toString(target.getArmorValue()));
		if (Config.etat(Config.Ctx.GAME, "experience") || Config.etat(Config.Ctx.SITE, "experience"))
			addState(s, "experience", "ixnetra.state.xp", "Expérience",
					String.format(Locale.ROOT, "Niveau %d — total %d (%.0f%% du niveau)", target.experienceLevel,
							target.totalExperience, target.experienceProgress * 100.0));
		if (Config.etat(Config.Ctx.GAME, "air") || Config.etat(Config.Ctx.SITE, "air"))
			addState(s, "air", "ixnetra.state.air", "Air",
					target.getAirSupply() + " / " + target.getMaxAirSupply() + " ticks");
		if (Config.etat(Config.Ctx.GAME, "feu") || Config.etat(Config.Ctx.SITE, "feu"))
			addState(s, "feu", "ixnetra.state.fire", "Feu",
					target.getRemainingFireTicks() > 0 ? target.getRemainingFireTicks() + " ticks restants" : "Non");
		if (Config.etat(Config.Ctx.GAME, "sprint") || Config.etat(Config.Ctx.SITE, "sprint"))
			addState(s, "sprint", "ixnetra.state.sprinting", "Sprint", yesNo(target.isSprinting()));
		if (Config.etat(Config.Ctx.GAME, "nage") || Config.etat(Config.Ctx.SITE, "nage"))
			addState(s, "nage", "ixnetra.state.swimming", "Nage", yesNo(target.isSwimming()));
		if (Config.etat(Config.Ctx.GAME, "vol") || Config.etat(Config.Ctx.SITE, "vol"))
			addState(s, "vol", "ixnetra.state.flying", "Vol (créatif)", yesNo(target.getAbilities().flying));
		if (Config.etat(Config.Ctx.GAME, "elytres") || Config.etat(Config.Ctx.SITE, "elytres"))
			addState(s, "elytres", "ixnetra.state.gliding", "Élytres", yesNo(target.isFallFlying()));
		if (Config.etat(Config.Ctx.GAME, "reapparition") || Config.etat(Config.Ctx.SITE, "reapparition")) {
			// A null respawn position means no personal spawn is set, shown as the world default
			// text.
			BlockPos rp = target.getRespawnPosition();
			if (rp != null) {
				ResourceKey<?> rd = target.getRespawnDimension();
				addState(s, "reapparition", "ixnetra.state.respawn", "Point de réapparition",
						String.format(Locale.ROOT, "%d, %d, %d (%s)", rp.getX(), rp.getY(), rp.getZ(), rd.location()));
			} else {
				addState(s, "reapparition", "ixnetra.state.respawn", "Point de réapparition", "Défaut (spawn du monde)");
			}
		}
		if (Config.etat(Config.Ctx.GAME, "derniere_mort") || Config.etat(Config.Ctx.SITE, "derniere_mort")) {
			Optional<GlobalPos> ld = target.getLastDeathLocation();
			if (ld.isPresent()) {
				BlockPos dp = ld.get().pos();
				addState(s, "derniere_mort", "ixnetra.state.lastdeath", "Dernière mort",
						String.format(Locale.ROOT, "%d, %d, %d (%s)", dp.getX(), dp.getY(), dp.getZ(),
								ld.get().dimension().location()));
			} else {
				addState(s, "derniere_mort", "ixnetra.state.lastdeath", "Dernière mort", "Aucune enregistrée");
			}
		}
		// Counts every advancement the server has loaded against those whose progress for the
		// target is complete.
		if (Config.etat(Config.Ctx.GAME, "succes") || Config.etat(Config.Ctx.SITE, "succes")) {
			int done = 0, total = 0;
			for (AdvancementHolder adv : server.getAdvancements().getAllAdvancements()) {
				total++;
				if (target.getAdvancements().getOrStartProgress(adv).isDone())
					done++;
			}
			addState(s, "succes", "ixnetra.state.advancements", "Succès", done + " / " + total);
		}
		// Game difficulty : visibility per scope decided by the config, given whether the viewer is op.
		boolean gDiff = Config.difficulteVisible(Config.Ctx.GAME, viewerOp);
		boolean sDiff = Config.difficulteVisible(Config.Ctx.SITE, viewerOp);
		if (gDiff || sDiff) {
			Difficulty d = level.getDifficulty();
			if (d != null) {
				// Builds a vanilla options key such as "options.difficulty.hard", sent '$'-marked
				// so the client translates it.
				String key = "options.difficulty." + d.name().toLowerCase(Locale.ROOT);
				Row r = new Row("plain", "", "ixnetra.state.difficulty", "Difficulté",
						loc(key), gDiff, sDiff);
				s.add(r);
			}
		}
	}

	/** Adds a state row only when at least one scope has this key enabled. */
	private static void addState(List<Row> dest, String key, String trans, String fallback, String value) {
		// The row's flags are exactly the two per-scope values, so a key enabled only for the site
		// gives a site-only row.
		boolean g = Config.etat(Config.Ctx.GAME, key);
		boolean s = Config.etat(Config.Ctx.SITE, key);
		if (g || s)
			dest.add(new Row("plain", "", trans, fallback, value, g, s));
	}

	/**
	 * counts records each equipped item type. The inventory group later drops every type found
	 * here, so a held diamond sword hides all other diamond swords in the bag too. When the
	 * equipment group is off, counts stays empty and nothing is removed.
	 */
	private static void collectEquipment(Report report, ServerPlayer target) {
		// Items already shown as equipment are excluded from the inventory group to avoid duplicates.
		Map<Item, Integer> counts = new LinkedHashMap<>();

		boolean gEq = Config.groupe(Config.Ctx.GAME, "equipement");
		boolean sEq = Config.groupe(Config.Ctx.SITE, "equipement");
		if (gEq || sEq) {
			List<Row> equipped = new ArrayList<>();
			// Slots are read in a fixed order, but the rows are re-sorted by item id just after.
			for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND,
					EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
				ItemStack stack = target.getItemBySlot(slot);
				if (!stack.isEmpty()) {
					counts.merge(stack.getItem(), 1, Integer::sum);
					// Icon and fallback are both the item id; the value is durability for
					// damageable items, else the stack count.
					equipped.add(new Row("item", itemId(stack.getItem()), stack.getItem().getDescriptionId(),
							itemId(stack.getItem()), durabilityText(stack), gEq, sEq));
				}
			}
			equipped.sort(Comparator.comparing(Row::fallback));
			if (!equipped.isEmpty())
				report.groups.add(new Group("equip", equipped));
		}

		boolean gInv = Config.groupe(Config.Ctx.GAME, "inventaire");
		boolean sInv = Config.groupe(Config.Ctx.SITE, "inventaire");
		if (gInv || sInv) {
			Map<Item, Integer> bag = new LinkedHashMap<>();
			for (int i = 0; i < target.getInventory().getContainerSize(); i++) {
				ItemStack stack = target.getInventory().getItem(i);
				if (!stack.isEmpty())
					bag.merge(stack.getItem(), stack.getCount(), Integer::sum);
			}
			for (Map.Entry<Item, Integer> e : counts.entrySet())
				bag.remove(e.getKey());
			bag.entrySet().removeIf(e -> e.getValue() <= 0);
			if (!bag.isEmpty()) {
				List<Row> rows = new ArrayList<>();
				List<Map.Entry<Item, Integer>> entries = new ArrayList<>(bag.entrySet());
				// Sorted by item id string so the list order does not depend on slot positions.
				entries.sort(Comparator.comparing(e -> itemId(e.getKey())));
				for (Map.Entry<Item, Integer> e : entries) {
					String id = itemId(e.getKey());
					rows.add(new Row("item", id, e.getKey().getDescriptionId(), id,
							"x" + e.getValue(), gInv, sInv));
				}
				report.groups.add(new Group("inventory", rows));
			}
		}
	}

	/**
	 * When either scope enables effects, the group is always added, holding a placeholder row if
	 * no effect is active.
	 */
	private static void collectEffects(Report report, ServerPlayer target) {
		boolean g = Config.groupe(Config.Ctx.GAME, "effets");
		boolean s = Config.groupe(Config.Ctx.SITE, "effets");
		if (!g && !s)
			return;
		List<Row> rows = new ArrayList<>();
		for (MobEffectInstance inst : target.getActiveEffects()) {
			String descId = inst.getEffect().value().getDescriptionId();
			int amp = inst.getAmplifier();
			// Amplifier 0 shows no level, amplifier 1 shows " II". With amplifier 1 and 1830 ticks
			// the value is "II  •  01:31"; with amplifier 0 the trim leaves "•  01:31".
			String power = amp <= 0 ? "" : " " + toRoman(amp + 1);
			String dur = formatTicks(inst.getDuration());
			rows.add(new Row("plain", "", descId, descId, (power + "  •  " + dur).trim(), g, s));
		}
		if (rows.isEmpty()) {
			rows.add(new Row("plain", "", "ixnetra.effects.none", "Aucun effet actif", "—", g, s));
		} else {
			// Sorted by the effect's description id, which is also its fallback.
			rows.sort(Comparator.comparing(Row::fallback));
		}
		report.groups.add(new Group("effects", rows));
	}

	/**
	 * Reads the counter's raw stat map and routes each non-zero entry by stat type into one of
	 * nine lists. Entries whose type matches no branch are dropped. The lists are sorted, and the
	 * last-connection row is put first in the custom list. Only non-empty lists become groups, in
	 * a fixed order.
	 */
	private static void collectCumulativeStats(Report report, ServerPlayer target, MinecraftServer server) {
		ServerStatsCounter counter = target.getStats();
		List<Row> custom = new ArrayList<>();
		List<Row> mined = new ArrayList<>();
		List<Row> crafted = new ArrayList<>();
		List<Row> used = new ArrayList<>();
		List<Row> broken = new ArrayList<>();
		List<Row> picked = new ArrayList<>();
		List<Row> dropped = new ArrayList<>();
		List<Row> killed = new ArrayList<>();
		List<Row> killedBy = new ArrayList<>();

		for (Object2IntMap.Entry<Stat<?>> entry : counter.stats.object2IntEntrySet()) {
			Stat<?> stat = entry.getKey();
			int value = entry.getIntValue();
			if (value == 0)
				continue;
			StatType<?> type = stat.getType();
			// Uses the stat's own formatter, so distance or time stats come out in their units,
			// not as raw counts.
			String text = stat.format(value);

			// Custom stats need the stats_custom group in that scope, plus the per-stat toggle for
			// the minecraft namespace or the mods toggle for any other namespace.
			if (type == Stats.CUSTOM && stat.getValue() instanceof ResourceLocation rl) {
				// Vanilla custom stats follow their per-stat toggle; modded ones need the scope's mods toggle.
				boolean gg, ss;
				if (rl.getNamespace().equals("minecraft")) {
					gg = Config.groupe(Config.Ctx.GAME, "stats_custom") && Config.custom(Config.Ctx.GAME, rl.getPath());
					ss = Config.groupe(Config.Ctx.SITE, "stats_custom") && Config.custom(Config.Ctx.SITE, rl.getPath());
				} else {
					gg = Config.groupe(Config.Ctx.GAME, "stats_custom") && Config.mods(Config.Ctx.GAME);
					ss = Config.groupe(Config.Ctx.SITE, "stats_custom") && Config.mods(Config.Ctx.SITE);
				}
				if (!gg && !ss) continue;
				custom.add(statRowForCustom(rl, text, gg, ss));
			} else if (type == Stats.BLOCK_MINED && stat.getValue() instanceof Block block) {
				addRow(mined, flaggedBlockRow(block, text,
						Config.groupe(Config.Ctx.GAME, "blocs_mines"), Config.groupe(Config.Ctx.SITE, "blocs_mines")));
			} else if (type == Stats.ITEM_CRAFTED && stat.getValue() instanceof Item item) {
				addRow(crafted, flaggedItemRow(item, text,
						Config.groupe(Config.Ctx.GAME, "objets_fabriques"), Config.groupe(Config.Ctx.SITE, "objets_fabriques")));
			} else if (type == Stats.ITEM_USED && stat.getValue() instanceof Item item) {
				addRow(used, flaggedItemRow(item, text,
						Config.groupe(Config.Ctx.GAME, "objets_utilises"), Config.groupe(Config.Ctx.SITE, "objets_utilises")));
			} else if (type == Stats.ITEM_BROKEN && stat.getValue() instanceof Item item) {
				addRow(broken, flaggedItemRow(item, text,
						Config.groupe(Config.Ctx.GAME, "objets_casses"), Config.groupe(Config.Ctx.SITE, "objets_casses")));
			} else if (type == Stats.ITEM_PICKED_UP && stat.getValue() instanceof Item item) {
				addRow(picked, flaggedItemRow(item, text,
						Config.groupe(Config.Ctx.GAME, "objets_ramasses"), Config.groupe(Config.Ctx.SITE, "objets_ramasses")));
			} else if (type == Stats.ITEM_DROPPED && stat.getValue() instanceof Item item) {
				addRow(dropped, flaggedItemRow(item, text,
						Config.groupe(Config.Ctx.GAME, "objets_laches"), Config.groupe(Config.Ctx.SITE, "objets_laches")));
			} else if (type == Stats.ENTITY_KILLED && stat.getValue() instanceof EntityType<?> et) {
				addRow(killed, flaggedEntityRow(et, text,
						Config.groupe(Config.Ctx.GAME, "entites_tuees"), Config.groupe(Config.Ctx.SITE, "entites_tuees")));
			} else if (type == Stats.ENTITY_KILLED_BY && stat.getValue() instanceof EntityType<?> et) {
				addRow(killedBy, flaggedEntityRow(et, text,
						Config.groupe(Config.Ctx.GAME, "tue_par"), Config.groupe(Config.Ctx.SITE, "tue_par")));
			}
		}

		// Each list is sorted by its fallback text, the registry id for most rows.
		custom.sort(Comparator.comparing(Row::fallback));
		mined.sort(Comparator.comparing(Row::fallback));
		crafted.sort(Comparator.comparing(Row::fallback));
		used.sort(Comparator.comparing(Row::fallback));
		broken.sort(Comparator.comparing(Row::fallback));
		picked.sort(Comparator.comparing(Row::fallback));
		dropped.sort(Comparator.comparing(Row::fallback));
		killed.sort(Comparator.comparing(Row::fallback));
		killedBy.sort(Comparator.comparing(Row::fallback));

		// "Derniere connexion" : first row of the custom group, when the last-seen time is known.
		Row lastConn = lastConnectionRow(target, server);
		// Inserted after sorting so the last-connection row always stays at the head of the custom
		// group.
		if (lastConn != null) custom.add(0, lastConn);

		if (!custom.isEmpty()) report.groups.add(new Group("custom", custom));
		if (!mined.isEmpty()) report.groups.add(new Group("mined", mined));
		if (!crafted.isEmpty()) report.groups.add(new Group("crafted", crafted));
		if (!used.isEmpty()) report.groups.add(new Group("used", used));
		if (!broken.isEmpty()) report.groups.add(new Group("broken", broken));
		if (!picked.isEmpty()) report.groups.add(new Group("picked_up", picked));
		if (!dropped.isEmpty()) report.groups.add(new Group("dropped", dropped));
		if (!killed.isEmpty()) report.groups.add(new Group("killed", killed));
		if (!killedBy.isEmpty()) report.groups.add(new Group("killed_by", killedBy));
	}

	/**
	 * "Derniere connexion" as a row for the custom group : "dd/MM/yyyy (Nj)", only when the per-scope
	 * "stats_custom" group and the custom option "derniere_connexion" are both on. Returns null when the
	 * last-seen time cannot be determined.
	 */
	private static Row lastConnectionRow(ServerPlayer target, MinecraftServer server) {
		// Both the stats_custom group and the custom option "derniere_connexion" must be on for a
		// scope to see this row.
		boolean g = Config.groupe(Config.Ctx.GAME, "stats_custom") && Config.custom(Config.Ctx.GAME, "derniere_connexion");
		boolean s = Config.groupe(Config.Ctx.SITE, "stats_custom") && Config.custom(Config.Ctx.SITE, "derniere_connexion");
		if (!g && !s) return null;
		String value = lastConnectionValue(server, target);
		// An unknown last-seen time drops the row instead of showing a placeholder.
		if (value == null) return null;
		return new Row("plain", "", "ixnetra.custom.lastconn", "derniere_connexion", value, g, s);
	}

	/** The formatted "dd/MM/yyyy (Nj)" value, or null when the last-seen time is unknown. */
	private static String lastConnectionValue(MinecraftServer server, ServerPlayer target) {
		long lastSeen = findLastSeen(server, target);
		// Covers the -1 returned by findLastSeen and any zero or negative lastSeen.
		if (lastSeen <= 0L)
			return null; // unknown : skip rather than guess
		long now = System.currentTimeMillis();
		if (lastSeen > now)
			lastSeen = now; // clamp a future date
		// 86,400,000 ms make a day and integer division floors, so 3.5 days ago shows "3j". The
		// date is taken in the server's default time zone.
		long days = (now - lastSeen) / 86_400_000L;
		LocalDate date = Instant.ofEpochMilli(lastSeen).atZone(ZoneId.systemDefault()).toLocalDate();
		return date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " (" + days + "j)";
	}

	/**
	 * Epoch millis the player was last seen, or -1 : the {@code lastSeen} of their
	 * {@code usercache.json} entry, else the last modification time of their player-data file.
	 */
	private static long findLastSeen(MinecraftServer server, ServerPlayer target) {
		// Lower-cased so the usercache comparison ignores case.
		String uuidLower = target.getStringUUID().toLowerCase(Locale.ROOT);
		// usercache.json : in the world folder or its parent.
		try {
			Path world = server.getWorldPath(LevelResource.ROOT);
			Path parent = world.getParent();
			// The world folder is tried before its parent, and the first positive lastSeen wins;
			// any exception abandons the usercache step and falls through to the player-data
			// fallback.
			Path[] candidates = new Path[] {
					world.resolve("usercache.json"),
					parent == null ? null : parent.resolve("usercache.json") };
			for (Path p : candidates) {
				if (p == null || !Files.isReadable(p))
					continue;
				Long seen = readUsercacheLastSeen(p, uuidLower);
				if (seen != null && seen > 0L)
					return seen;
			}
		} catch (Exception ignored) {
		}
		// Fallback : last save of the player-data file.
		try {
			// The fallback uses the modification time of the player's .dat file, -1 when it cannot
			// be read.
			Path pd = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(target.getStringUUID() + ".dat");
			return Files.isReadable(pd) ? Files.getLastModifiedTime(pd).toMillis() : -1L;
		} catch (Exception ignored) {
			return -1L;
		}
	}

	/** The {@code lastSeen} of the usercache entry matching {@code uuidLower}, or null. */
	private static Long readUsercacheLastSeen(Path file, String uuidLower) {
		// Expects a top-level JSON array of objects. The first entry whose uuid matches decides
		// the result; later entries are not checked. Parse or read errors give null.
		try (BufferedReader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			JsonElement root = JsonParser.parseReader(reader);
			if (root == null || !root.isJsonArray())
				return null;
			for (JsonElement e : root.getAsJsonArray()) {
				if (!e.isJsonObject())
					continue;
				JsonObject o = e.getAsJsonObject();
				JsonElement u = o.get("uuid");
				if (u == null || !u.isJsonPrimitive() || !u.getAsString().toLowerCase(Locale.ROOT).equals(uuidLower))
					continue;
				JsonElement ls = o.get("lastSeen");
				// A matching entry without a primitive lastSeen returns null at once rather than
				// searching further.
				if (ls == null || !ls.isJsonPrimitive())
					return null;
				try {
					// A string primitive is parsed as a number; a non-numeric value throws and
					// yields null.
					return ls.getAsLong();
				} catch (Exception ignored) {
					return null;
				}
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Null rows come from flagged builders whose scopes all turned out off, and are skipped.
	 */
	private static void addRow(List<Row> dest, Row row) {
		if (row != null)
			dest.add(row);
	}

	/**
	 * Builds an item-typed row only when the corresponding per-scope group toggle is on AND the
	 * item's mod-source is allowed. Vanilla items always pass; modded items pass only when the
	 * scope's mods toggle is on.
	 */
	private static Row flaggedItemRow(Item item, String text, boolean gAllow, boolean sAllow) {
		// Vanilla is judged by the "minecraft:" prefix of the id, so the "minecraft:air" fallback
		// from itemId also counts as vanilla.
		String id = itemId(item);
		boolean vanilla = id.startsWith("minecraft:");
		boolean gg = gAllow && (vanilla || Config.mods(Config.Ctx.GAME));
		boolean ss = sAllow && (vanilla || Config.mods(Config.Ctx.SITE));
		if (!gg && !ss) return null;
		return new Row("item", id, item.getDescriptionId(), id, text, gg, ss);
	}

	/** Block-mined rows : items map when possible, otherwise plain with real block translation key. */
	private static Row flaggedBlockRow(Block block, String text, boolean gAllow, boolean sAllow) {
		// Blocks with an item form become item rows with an icon; blocks without one, whose asItem
		// is air, get a plain row with a "block.<namespace>.<path>" key and their id as fallback.
		Item it = block.asItem();
		if (it != Items.AIR)
			return flaggedItemRow(it, text, gAllow, sAllow);
		ResourceLocation bid = BuiltInRegistries.BLOCK.getKey(block);
		if (bid != null) {
			boolean vanilla = bid.getNamespace().equals("minecraft");
			boolean gg = gAllow && (vanilla || Config.mods(Config.Ctx.GAME));
			boolean ss = sAllow && (vanilla || Config.mods(Config.Ctx.SITE));
			if (!gg && !ss) return null;
			String key = "block." + bid.getNamespace() + "." + bid.getPath();
			return new Row("plain", "", key, bid.toString(), text, gg, ss);
		}
		return null;
	}

	private static Row flaggedEntityRow(EntityType<?> type, String text, boolean gAllow, boolean sAllow) {
		ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
		// An entity type without a registry key is treated as vanilla and falls back to its
		// toString as the name.
		boolean vanilla = id == null || id.getNamespace().equals("minecraft");
		boolean gg = gAllow && (vanilla || Config.mods(Config.Ctx.GAME));
		boolean ss = sAllow && (vanilla || Config.mods(Config.Ctx.SITE));
		if (!gg && !ss) return null;
		String name = id != null ? id.toString() : type.toString();
		return new Row("entity", "", type.getDescriptionId(), name, text, gg, ss);
	}

	private static Row statRowForCustom(ResourceLocation rl, String text, boolean g, boolean s) {
		// Builds the vanilla-style stat key, for example "stat.minecraft.jump" for minecraft:jump.
		String key = "stat." + rl.getNamespace() + "." + rl.getPath();
		return new Row("plain", "", key, rl.toString(), text, g, s);
	}

	private static String itemId(Item item) {
		ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
		// An item without a registry key is reported as "minecraft:air".
		return key != null ? key.toString() : "minecraft:air";
	}

	private static String durabilityText(ItemStack stack) {
		if (stack.isDamageableItem()) {
			// Shows durability remaining: max 250 with damage 40 gives "210 / 250".
			int left = stack.getMaxDamage() - stack.getDamageValue();
			return left + " / " + stack.getMaxDamage();
		}
		return "x" + stack.getCount();
	}

	private static String yesNo(boolean b) {
		return b ? "Oui" : "Non";
	}

	/**
	 * Levels 1 to 10 become Roman numerals; anything else, such as 11, stays decimal.
	 */
	private static String toRoman(int n) {
		return switch (n) {
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			case 4 -> "IV";
			case 5 -> "V";
			case 6 -> "VI";
			case 7 -> "VII";
			case 8 -> "VIII";
			case 9 -> "IX";
			case 10 -> "X";
			default -> Integer.toString(n);
		};
	}

	/** Formats a tick duration as "mm:ss" (or "Nh mm:ss" past one hour). */
	private static String formatTicks(int ticks) {
		// Negative durations clamp to zero and 20 ticks make a second; 90000 ticks give 4500 s,
		// printed "1h 15:00", while 1830 ticks give "01:31".
		int secs = Math.max(0, ticks) / 20;
		int h = secs / 3600;
		int m = (secs % 3600) / 60;
		int s = secs % 60;
		return h > 0 ? String.format(Locale.ROOT, "%dh %02d:%02d", h, m, s)
				: String.format(Locale.ROOT, "%02d:%02d", m, s);
	}

	/** Marks a translation key with a leading '$' so it can be told apart from plain text. */
	private static String loc(String translationKey) {
		// Values produced here, such as the biome and difficulty keys, start with '$' so the
		// client can translate them instead of showing the text as is.
		return "$" + translationKey;
	}

	/** Serialises the report to the network JSON object (keys kept short : t,i,y,x,v,g,s). */
	public static JsonObject toJson(Report report) {
		JsonObject root = new JsonObject();
		root.addProperty("target", report.targetName);
		// The export time is taken when the JSON is built, not when the report was collected.
		root.addProperty("exported", System.currentTimeMillis());
		root.addProperty("canTp", report.canTp);

		JsonArray state = new JsonArray();
		for (Row r : report.state)
			state.add(rowToJson(r));
		root.add("state", state);

		JsonArray groups = new JsonArray();
		for (Group g : report.groups) {
			JsonObject gj = new JsonObject();
			gj.addProperty("id", g.id());
			JsonArray rows = new JsonArray();
			for (Row r : g.rows())
				rows.add(rowToJson(r));
			gj.add("rows", rows);
			groups.add(gj);
		}
		root.add("groups", groups);
		return root;
	}

	private static JsonObject rowToJson(Row r) {
		JsonObject o = new JsonObject();
		// Row fields map to single-letter keys: t type, i icon, y key, x fallback, v value, g
		// in-game flag, s site flag.
		o.addProperty("t", r.type());
		o.addProperty("i", r.icon());
		o.addProperty("y", r.trans()); // translation key
		o.addProperty("x", r.fallback());
		o.addProperty("v", r.value());
		o.addProperty("g", r.inGame());
		o.addProperty("s", r.onSite());
		return o;
	}

	/** Gzips a byte array (returns the input unchanged on failure). */
	public static byte[] gzip(byte[] data) {
		// Closing the GZIP stream in try-with-resources writes the gzip trailer before the bytes
		// are read out; on failure the caller gets the input back and cannot tell it from
		// compressed output.
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try (GZIPOutputStream gz = new GZIPOutputStream(bos)) {
				gz.write(data);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	/** Gunzips a byte array (returns the input unchanged on failure). */
	public static byte[] gunzip(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Inflates in 4096-byte chunks; input that is not valid gzip throws and is returned
			// unchanged.
			try (GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(data))) {
				byte[] buf = new byte[4096];
				int n;
				while ((n = gz.read(buf)) > 0)
					bos.write(buf, 0, n);
			}
			return bos.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	/** The report serialised to a JSON string. */
	public static String jsonString(Report report) {
		// Compact single-line JSON from the same toJson output, export time included.
		return toJson(report).toString();
	}
}
