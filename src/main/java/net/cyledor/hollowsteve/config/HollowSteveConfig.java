/*
 * Holds the mod's settings as a tree of public fields that Gson maps to and from a JSON file in
 * the loader's config folder, with one shared instance that a successful load replaces whole. load
 * either writes defaults on first run or reads the file, fills any section left null with
 * defaults, clamps every numeric field into a fixed range, publishes the result and writes it
 * back. Writing it back adds keys missing from the file with their defaults and replaces
 * out-of-range values with the clamped ones. A revision counter rises after each successful load
 * so callers can notice a reload. On any failure the earlier instance stays and load returns
 * false.
 */
package net.cyledor.hollowsteve.config;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import net.cyledor.hollowsteve.HollowSteveMod;

public final class HollowSteveConfig
{
    /**
     * A default Gson writes compact single-line JSON and leaves out fields whose value is null.
     */
    private static final Gson GSON = new Gson();
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("hollowsteve.json");

    /**
     * Volatile so that an instance published by load on one thread is seen by readers on others.
     * It starts as defaults, and every assignment in load stores a non-null object, so get never
     * returns null, even before the first load.
     */
    private static volatile HollowSteveConfig instance = new HollowSteveConfig();
    /**
     * Starts at zero and is raised once per successful load, never on a failed one.
     */
    private static volatile long revision;

    /**
     * Gson matches these section names to top-level JSON keys. A key given as JSON null leaves the
     * section null, which repairMissingSections undoes.
     */
    public World world = new World();
    public Horror horror = new Horror();
    public Ai ai = new Ai();
    public Difficulty difficulty = new Difficulty();
    public Rewards rewards = new Rewards();
    public Environment environment = new Environment();
    public Endgame endgame = new Endgame();

    /**
     * Gson still calls this constructor reflectively. Because of that, the field initializers here
     * and in each section act as defaults for any key the file omits.
     */
    private HollowSteveConfig()
    {
    }

    /**
     * A reload swaps in a new object rather than editing this one. A caller that needs several
     * values from the same load should read them all through one returned reference.
     */
    public static HollowSteveConfig get()
    {
        return instance;
    }

    public static boolean load()
    {
        // Kept so that the catch block can roll back whatever this call assigned.
        HollowSteveConfig previous = instance;
        try
        {
            // First run: the defaults are written out and counted as a successful load. If that
            // write throws, the catch restores the previous instance and returns false.
            if (!Files.exists(PATH))
            {
                instance = new HollowSteveConfig();
                instance.validate();
                save();
                revision++;
                return true;
            }

            try (Reader reader = Files.newBufferedReader(PATH, StandardCharsets.UTF_8))
            {
                // Gson returns null for a file that is empty or only whitespace.
                HollowSteveConfig loaded = GSON.fromJson(reader, HollowSteveConfig.class);
                // An empty file is treated like a file with every key missing, so the result is
                // all defaults.
                loaded = loaded == null ? new HollowSteveConfig() : loaded;
                // Must come before validate, which reads every section and would throw
                // NullPointerException on a null one. The catch would then report the whole file
                // as unloadable.
                loaded.repairMissingSections();
                loaded.validate();
                // Published only after repair and clamping, so readers never see half-checked
                // values.
                instance = loaded;
            }

            // A failed write here only logs a warning. The in-memory configuration is already
            // valid, so the load still counts as a success.
            try
            {
                save();
            }
            catch (IOException exception)
            {
                HollowSteveMod.LOGGER.warn(
                        "Loaded {}, but could not write newly added options back to disk.",
                        PATH,
                        exception);
            }

            revision++;
            return true;
        }
        catch (IOException | RuntimeException exception)
        {
            // Unreadable files, malformed JSON and values Gson cannot convert (for example a
            // number too large for an int field) all end up here, as does a failed first-run
            // write. The instance is put back as it was.
            instance = previous;
            HollowSteveMod.LOGGER.error(
                    "Could not load {}. Keeping the last valid configuration.",
                    PATH,
                    exception);
            return false;
        }
    }

    public static Path path()
    {
        return PATH;
    }

    /**
     * Callers can keep the value they last saw and compare it to this one; a larger value means at
     * least one load has succeeded since.
     */
    public static long revision()
    {
        return revision;
    }

    /**
     * Always writes the current instance, not a parameter, so it must run after instance holds the
     * object meant for disk. Missing parent folders are created first, and an existing file is
     * truncated.
     */
    private static void save() throws IOException
    {
        Files.createDirectories(PATH.getParent());
        try (Writer writer = Files.newBufferedWriter(PATH, StandardCharsets.UTF_8))
        {
            GSON.toJson(instance, writer);
        }
    }

    /**
     * Only top-level sections can be null here; each one is rebuilt from its defaults.
     */
    private void repairMissingSections()
    {
        if (world == null)
        {
            world = new World();
        }
        if (horror == null)
        {
            horror = new Horror();
        }
        if (ai == null)
        {
            ai = new Ai();
        }
        if (difficulty == null)
        {
            difficulty = new Difficulty();
        }
        if (rewards == null)
        {
            rewards = new Rewards();
        }
        if (environment == null)
        {
            environment = new Environment();
        }
        if (endgame == null)
        {
            endgame = new Endgame();
        }
    }

    /**
     * Each value is forced into its inclusive range. For example, huntStartDay 0 becomes 1 and 45
     * becomes 30, and a spawn chance of 1.5 becomes 1.0.
     */
    private void validate()
    {
        world.huntStartDay = clamp(world.huntStartDay, 1, 30);
        world.spawnCheckTicks = clamp(world.spawnCheckTicks, 20, 24000);
        world.firstEncounterGraceTicks = clamp(world.firstEncounterGraceTicks, 0, 24000);
        world.dailyEncounterDelayTicks = clamp(world.dailyEncounterDelayTicks, 0, 24000);
        world.playerKillPauseTicks = clamp(world.playerKillPauseTicks, 0, 720000);
        world.escapeRetryTicks = clamp(world.escapeRetryTicks, 0, 24000);
        world.encounterLeaseTicks = clamp(world.encounterLeaseTicks, 200, 24000);
        world.spawnChanceDay = clamp(world.spawnChanceDay, 0.0F, 1.0F);
        world.spawnChanceNight = clamp(world.spawnChanceNight, 0.0F, 1.0F);
        world.spawnChancePerPhase = clamp(world.spawnChancePerPhase, 0.0F, 1.0F);
        world.maxSpawnChance = clamp(world.maxSpawnChance, 0.0F, 1.0F);

        horror.introDelayTicks = clamp(horror.introDelayTicks, 0, 24000);
        // The upper bound is one below the 24000 used as a ceiling for most tick values here.
        horror.anomalyStartTicks = clamp(horror.anomalyStartTicks, 0, 23999);
        horror.apparitionsFirstDay = clamp(horror.apparitionsFirstDay, 0, 64);
        horror.apparitionsLaterDays = clamp(horror.apparitionsLaterDays, 0, 64);
        horror.apparitionDelayFirstDayTicks = clamp(horror.apparitionDelayFirstDayTicks, 20, 24000);
        horror.apparitionDelayLaterDaysTicks = clamp(horror.apparitionDelayLaterDaysTicks, 20, 24000);

        ai.targetMemoryTicks = clamp(ai.targetMemoryTicks, 0, 24000);
        ai.targetLostTicks = clamp(ai.targetLostTicks, 20, 24000);
        ai.jumpMinDistance = clamp(ai.jumpMinDistance, 1.0D, 32.0D);
        // The lower bound is the already clamped minimum, so the maximum can never be below it.
        // With jumpMinDistance 40 and jumpMaxDistance 10, the minimum becomes 32 and then the
        // maximum becomes 32. Swapping the two lines would break this.
        ai.jumpMaxDistance = clamp(ai.jumpMaxDistance, ai.jumpMinDistance, 64.0D);
        ai.jumpCooldownTicks = clamp(ai.jumpCooldownTicks, 1, 1200);
        ai.jumpWindupTicks = clamp(ai.jumpWindupTicks, 0, 40);
        ai.teleportWindupTicks = clamp(ai.teleportWindupTicks, 0, 40);
        ai.teleportDistance = clamp(ai.teleportDistance, 8.0D, 256.0D);
        ai.teleportFailureLimit = clamp(ai.teleportFailureLimit, 1, 20);
        ai.pursuitStuckTicks = clamp(ai.pursuitStuckTicks, 20, 24000);
        ai.ambushPhase = clamp(ai.ambushPhase, 1, 10);
        ai.stalkChanceDenominator = clamp(ai.stalkChanceDenominator, 1, 10000);
        ai.stalkMinDistance = clamp(ai.stalkMinDistance, 2.0D, 128.0D);
        ai.stalkMinTicks = clamp(ai.stalkMinTicks, 1, 1200);
        // Same ordering rule as the jump distances. stalkMinTicks can reach at most 1200, below
        // the 2400 cap, so the range never inverts.
        ai.stalkMaxTicks = clamp(ai.stalkMaxTicks, ai.stalkMinTicks, 2400);
        ai.stalkCooldownTicks = clamp(ai.stalkCooldownTicks, 0, 24000);
        ai.hearingMemoryTicks = clamp(ai.hearingMemoryTicks, 20, 24000);
        ai.blockBreakHearingRange = clamp(ai.blockBreakHearingRange, 0.0D, 256.0D);
        ai.blockUseHearingRange = clamp(ai.blockUseHearingRange, 0.0D, 256.0D);
        ai.itemUseHearingRange = clamp(ai.itemUseHearingRange, 0.0D, 256.0D);
        ai.sprintHearingRange = clamp(ai.sprintHearingRange, 0.0D, 256.0D);
        ai.sprintClueIntervalTicks = clamp(ai.sprintClueIntervalTicks, 1, 1200);
        ai.targetSwitchCooldownTicks = clamp(ai.targetSwitchCooldownTicks, 1, 24000);
        ai.aggroRange = clamp(ai.aggroRange, 4.0D, 256.0D);
        ai.damageAggroWeight = clamp(ai.damageAggroWeight, 0.0D, 100.0D);
        ai.blockBreakPhase = clamp(ai.blockBreakPhase, 1, 10);
        ai.vehicleBreakPhase = clamp(ai.vehicleBreakPhase, 1, 10);

        difficulty.healthMultiplier = clamp(difficulty.healthMultiplier, 0.1D, 20.0D);
        difficulty.damageMultiplier = clamp(difficulty.damageMultiplier, 0.0D, 20.0D);
        difficulty.speedMultiplier = clamp(difficulty.speedMultiplier, 0.1D, 4.0D);
        difficulty.healthPerExtraPlayer = clamp(difficulty.healthPerExtraPlayer, 0.0D, 4.0D);
        difficulty.damagePerExtraPlayer = clamp(difficulty.damagePerExtraPlayer, 0.0D, 1.0D);
        difficulty.maxHealthMultiplier = clamp(difficulty.maxHealthMultiplier, 1.0D, 20.0D);
        difficulty.maxDamageMultiplier = clamp(difficulty.maxDamageMultiplier, 1.0D, 5.0D);

        rewards.dropHeight = clamp(rewards.dropHeight, 2.0D, 24.0D);
        rewards.ringRadius = clamp(rewards.ringRadius, 0.5D, 8.0D);
        rewards.pickupDelayTicks = clamp(rewards.pickupDelayTicks, 0, 200);
        rewards.failSafeIntervalTicks = clamp(rewards.failSafeIntervalTicks, 20, 24000);

        environment.doorOpenPhase = clamp(environment.doorOpenPhase, 1, 10);
        environment.lightBreakPhase = clamp(environment.lightBreakPhase, 1, 10);
        environment.interactionCooldownTicks = clamp(environment.interactionCooldownTicks, 1, 1200);
        environment.maxLightsPerAction = clamp(environment.maxLightsPerAction, 0, 16);
        environment.nightmareChance = clamp(environment.nightmareChance, 0.0F, 1.0F);
        environment.nightmareDarknessTicks = clamp(environment.nightmareDarknessTicks, 0, 12000);
        environment.sleepTrapCooldownTicks = clamp(environment.sleepTrapCooldownTicks, 20, 24000);

        endgame.maxNewGamePlusCycles = clamp(endgame.maxNewGamePlusCycles, 0, 100);
        endgame.healthPerCycle = clamp(endgame.healthPerCycle, 0.0D, 5.0D);
        endgame.damagePerCycle = clamp(endgame.damagePerCycle, 0.0D, 1.0D);
        endgame.speedPerCycle = clamp(endgame.speedPerCycle, 0.0D, 0.25D);
        endgame.bossBarRange = clamp(endgame.bossBarRange, 8.0D, 512.0D);
    }

    /**
     * Upper bound applied first, then lower, so clamp(5, 20, 24000) gives 20. If min were ever
     * above max the result would be min.
     */
    private static int clamp(int value, int min, int max)
    {
        return Math.max(min, Math.min(max, value));
    }

    private static float clamp(float value, float min, float max)
    {
        // NaN would pass through Math.min and Math.max unchanged, and infinities would hit a
        // bound. The finite check sends every non-finite value to min instead, so positive
        // infinity for maxSpawnChance yields 0.0, not 1.0.
        return Float.isFinite(value) ? Math.max(min, Math.min(max, value)) : min;
    }

    private static double clamp(double value, double min, double max)
    {
        // Same rule as the float version: a non-finite value such as NaN for healthMultiplier
        // becomes the minimum, 0.1.
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : min;
    }

    /**
     * These defaults are what a new file receives, and each one already lies inside the range
     * validate enforces, so clamping leaves them unchanged.
     */
    public static final class World
    {
        public boolean huntEnabled = true;
        public boolean crossDimensionHunt = true;
        public boolean singleActiveEncounter = true;
        public int encounterLeaseTicks = 1200;
        public int huntStartDay = 3;
        public int spawnCheckTicks = 400;
        public int firstEncounterGraceTicks = 6000;
        public int dailyEncounterDelayTicks = 1800;
        public int playerKillPauseTicks = 2400;
        public int escapeRetryTicks = 200;
        /**
         * The four chance fields are clamped to the range 0.0 to 1.0, and maxSpawnChance gets no
         * extra check against the others.
         */
        public float spawnChanceDay = 0.06F;
        public float spawnChanceNight = 0.12F;
        public float spawnChancePerPhase = 0.012F;
        public float maxSpawnChance = 0.28F;
    }

    public static final class Horror
    {
        public boolean anomaliesEnabled = true;
        public boolean apparitionsEnabled = true;
        public boolean affectCreativePlayers = true;
        public int introDelayTicks = 1800;
        public int anomalyStartTicks = 1800;
        public int apparitionsFirstDay = 7;
        public int apparitionsLaterDays = 4;
        public int apparitionDelayFirstDayTicks = 2400;
        public int apparitionDelayLaterDaysTicks = 3000;
    }

    public static final class Ai
    {
        public int targetMemoryTicks = 200;
        public int targetLostTicks = 300;
        public double jumpMinDistance = 4.0D;
        public double jumpMaxDistance = 10.0D;
        public int jumpCooldownTicks = 40;
        public int jumpWindupTicks = 7;
        public int teleportWindupTicks = 8;
        public double teleportDistance = 36.0D;
        public int teleportFailureLimit = 3;
        public int pursuitStuckTicks = 200;
        public int ambushPhase = 7;

        /**
         * Clamped to at least 1, so the field is never zero after validate.
         */
        public int stalkChanceDenominator = 70;
        public double stalkMinDistance = 12.0D;
        public int stalkMinTicks = 45;
        /**
         * The default of 89 is at or above stalkMinTicks (45), so the default pair passes the
         * ordered clamp unchanged.
         */
        public int stalkMaxTicks = 89;
        public int stalkCooldownTicks = 160;

        public boolean hearingEnabled = true;
        public int hearingMemoryTicks = 200;
        public double blockBreakHearingRange = 32.0D;
        public double blockUseHearingRange = 24.0D;
        public double itemUseHearingRange = 20.0D;
        public double sprintHearingRange = 12.0D;
        public int sprintClueIntervalTicks = 20;

        public boolean multiplayerAggroEnabled = true;
        public int targetSwitchCooldownTicks = 100;
        public double aggroRange = 96.0D;
        public double damageAggroWeight = 2.0D;

        public boolean blockBreakingEnabled = true;
        public int blockBreakPhase = 4;
        public boolean vehicleBreakingEnabled = true;
        public int vehicleBreakPhase = 3;
        public boolean breakModdedVehicles = false;
    }

    public static final class Difficulty
    {
        public double healthMultiplier = 1.0D;
        public double damageMultiplier = 1.0D;
        public double speedMultiplier = 1.0D;
        public double healthPerExtraPlayer = 0.55D;
        public double damagePerExtraPlayer = 0.08D;
        public double maxHealthMultiplier = 3.5D;
        /**
         * Clamped to the range 1.0 to 5.0; maxHealthMultiplier is clamped to the range 1.0 to
         * 20.0.
         */
        public double maxDamageMultiplier = 1.32D;
    }

    public static final class Rewards
    {
        public boolean enabled = true;
        public boolean allOnlinePlayers = true;
        public boolean includeCreative = true;
        public boolean includeSpectators = true;
        public double dropHeight = 6.0D;
        public double ringRadius = 1.5D;
        public int pickupDelayTicks = 20;
        public boolean failSafeEnabled = true;
        public int failSafeIntervalTicks = 200;
    }

    public static final class Environment
    {
        public boolean respectMobGriefing = true;
        public boolean respectMobSpawning = true;
        public boolean protectBlockEntities = true;
        public boolean breakModdedBlocks = false;

        public boolean doorOpeningEnabled = true;
        public int doorOpenPhase = 2;
        public boolean lightBreakingEnabled = true;
        public int lightBreakPhase = 7;
        public int interactionCooldownTicks = 40;
        public int maxLightsPerAction = 2;
        public boolean nightmaresEnabled = true;
        public boolean preventSleeping = true;
        public boolean sleepCreeperEnabled = true;
        public boolean sleepMessagesEnabled = true;
        public int sleepTrapCooldownTicks = 200;
        /**
         * Clamped to the range 0.0 to 1.0; the default 1.0 is the upper bound.
         */
        public float nightmareChance = 1.0F;
        public boolean nightmaresBeforeHuntOnly = false;
        public int nightmareDarknessTicks = 80;
    }

    public static final class Endgame
    {
        public boolean bossBarEnabled = true;
        public double bossBarRange = 96.0D;
        public boolean bossBarDarkensScreen = false;
        public boolean finalAdvancementEnabled = true;
        public boolean newGamePlusEnabled = true;
        /**
         * Zero is allowed here; the upper bound is 100.
         */
        public int maxNewGamePlusCycles = 10;
        public double healthPerCycle = 0.25D;
        public double damagePerCycle = 0.10D;
        /**
         * Clamped to the range 0.0 to 0.25; healthPerCycle and damagePerCycle use upper bounds of
         * 5.0 and 1.0.
         */
        public double speedPerCycle = 0.02D;
    }
}
