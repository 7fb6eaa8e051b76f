/*
 * Keeps the hunt's world-wide progression as SavedData, always stored in the overworld's data
 * storage whichever level asks. It holds a kill count from 0 to 10 (10 means defeated), the days
 * of the last death and spawn, a pause until a game time, a new-game-plus cycle, and one claimed
 * encounter kept alive by a heartbeat lease. It also holds an epoch that rises on each progression
 * change, so deaths reported for an older epoch are ignored. Days count from installedAtGameTime,
 * not from world day time. Each mutator calls setDirty so the storage writes the change on save.
 */
package net.cyledor.hollowsteve.world;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;
import net.cyledor.hollowsteve.entity.HollowStevePhase;

public class HollowSteveWorldState extends SavedData {
    private static final String DATA_ID = "hollowsteve_hollow_steve_state";
    /**
     * computeIfAbsent builds a state with the no-arg constructor when none is saved, and with
     * load() otherwise.
     */
    private static final Factory<HollowSteveWorldState> FACTORY = new Factory<>(
            HollowSteveWorldState::new,
            (tag, registries) -> load(tag),
            DataFixTypes.SAVED_DATA_RANDOM_SEQUENCES
    );

    private int killCount;
    private long lastDeathDay;
    private long lastSpawnDay;
    private long pausedUntilTime;
    private boolean defeated;
    private int newGamePlusCycle;
    /**
     * Null while no entity holds the encounter.
     */
    private UUID activeEncounterId;
    /**
     * Game time of the holder's last claim or refresh, compared against the lease.
     */
    private long activeEncounterHeartbeat;
    /**
     * -1 means unset; elapsedTicks fills it with the current game time on first use.
     */
    private long installedAtGameTime;
    private long progressionEpoch;

    public HollowSteveWorldState() {
        // A -1 day never equals a real day, which starts at 0, so neither the death-day nor the
        // spawn-day check blocks anything at first.
        this(0, -1L, -1L, 0L, false, 0, "", 0L, -1L, 0L);
    }

    public HollowSteveWorldState(int killCount, long lastDeathDay, long lastSpawnDay, long pausedUntilTime,
                                 boolean defeated, int newGamePlusCycle, String activeEncounterId,
                                 long activeEncounterHeartbeat, long installedAtGameTime, long progressionEpoch) {
        // Normalises input, so a saved count of 12 loads as 10 and forces defeated to true.
        this.killCount = Math.clamp(killCount, 0, 10);
        this.lastDeathDay = lastDeathDay;
        this.lastSpawnDay = lastSpawnDay;
        this.pausedUntilTime = pausedUntilTime;
        this.defeated = defeated || this.killCount >= 10;
        this.newGamePlusCycle = Math.max(0, newGamePlusCycle);
        this.activeEncounterId = parseUuid(activeEncounterId);
        this.activeEncounterHeartbeat = Math.max(0L, activeEncounterHeartbeat);
        this.installedAtGameTime = installedAtGameTime;
        this.progressionEpoch = Math.max(0L, progressionEpoch);
    }

    private static UUID parseUuid(String value) {
        try {
            // A blank or malformed string yields null, which drops the claim instead of failing
            // the load.
            return value.isBlank() ? null : UUID.fromString(value);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Missing keys read as 0, false or empty, so a save without installed_at_game_time counts days
     * from game time 0.
     */
    private static HollowSteveWorldState load(CompoundTag tag) {
        return new HollowSteveWorldState(
                tag.getInt("kill_count"),
                tag.getLong("last_death_day"),
                tag.getLong("last_spawn_day"),
                tag.getLong("paused_until_time"),
                tag.getBoolean("defeated"),
                tag.getInt("new_game_plus_cycle"),
                tag.getString("active_encounter_id"),
                tag.getLong("active_encounter_heartbeat"),
                tag.getLong("installed_at_game_time"),
                tag.getLong("progression_epoch")
        );
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("kill_count", killCount);
        tag.putLong("last_death_day", lastDeathDay);
        tag.putLong("last_spawn_day", lastSpawnDay);
        tag.putLong("paused_until_time", pausedUntilTime);
        tag.putBoolean("defeated", defeated);
        tag.putInt("new_game_plus_cycle", newGamePlusCycle);
        // Null is written as an empty string, which parseUuid reads back as null.
        tag.putString("active_encounter_id", activeEncounterId == null ? "" : activeEncounterId.toString());
        tag.putLong("active_encounter_heartbeat", activeEncounterHeartbeat);
        tag.putLong("installed_at_game_time", installedAtGameTime);
        tag.putLong("progression_epoch", progressionEpoch);
        return tag;
    }

    public static HollowSteveWorldState get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_ID);
    }

    public static long currentDay(ServerLevel level) {
        // Installed at 5000 with game time 53000 gives 48000 elapsed ticks, which is day 2 with
        // dayTime 0.
        return elapsedTicks(level) / 24000L;
    }

    public static long dayTime(ServerLevel level) {
        return elapsedTicks(level) % 24000L;
    }

    private static long elapsedTicks(ServerLevel level) {
        HollowSteveWorldState state = get(level);
        long now = level.getGameTime();
        // An unset install time, or one ahead of the clock, is set to now. Because this static
        // path changes the stored state, it marks it dirty.
        if (state.installedAtGameTime < 0L || state.installedAtGameTime > now) {
            state.installedAtGameTime = now;
            state.setDirty();
        }
        return now - state.installedAtGameTime;
    }

    public boolean canSpawn(ServerLevel level) {
        // All four must hold, so no spawn is allowed on the same counted day as the last death.
        return !this.defeated
                && this.killCount < 10
                && level.getGameTime() >= this.pausedUntilTime
                && currentDay(level) != this.lastDeathDay;
    }

    public boolean canForceDailyEncounter(ServerLevel level) {
        // A forced spawn also needs no spawn recorded yet today.
        return canSpawn(level)
                && currentDay(level) != this.lastSpawnDay;
    }

    public boolean hasActiveEncounter(ServerLevel level, long leaseTicks) {
        if (this.activeEncounterId == null) {
            return false;
        }

        long now = level.getGameTime();
        // With a lease of 200 and a heartbeat at 1000, time 1201 expires the claim. Resetting
        // lastSpawnDay lets canForceDailyEncounter allow another spawn today.
        if (now < this.activeEncounterHeartbeat || now - this.activeEncounterHeartbeat > leaseTicks) {
            this.activeEncounterId = null;
            this.activeEncounterHeartbeat = 0L;
            this.lastSpawnDay = -1L;
            this.setDirty();
            return false;
        }

        return true;
    }

    public boolean claimEncounter(ServerLevel level, UUID entityId, long leaseTicks) {
        // The holder refreshes its heartbeat at most every 100 ticks, so with leaseTicks under 100
        // its own claim can look expired to hasActiveEncounter between refreshes.
        if (this.activeEncounterId != null && this.activeEncounterId.equals(entityId)) {
            long now = level.getGameTime();
            if (now - this.activeEncounterHeartbeat >= 100L) {
                this.activeEncounterHeartbeat = now;
                this.setDirty();
            }
            return true;
        }

        // Another entity's live claim blocks this one. An expired claim is cleared here and then
        // taken over.
        if (hasActiveEncounter(level, leaseTicks)) {
            return false;
        }

        this.activeEncounterId = entityId;
        this.activeEncounterHeartbeat = level.getGameTime();
        this.setDirty();
        return true;
    }

    public void releaseEncounter(UUID entityId) {
        // Only the holder can release; any other ID is ignored.
        if (this.activeEncounterId != null && this.activeEncounterId.equals(entityId)) {
            this.activeEncounterId = null;
            this.activeEncounterHeartbeat = 0L;
            this.setDirty();
        }
    }

    public void recordSpawn(ServerLevel level) {
        this.lastSpawnDay = currentDay(level);
        this.setDirty();
    }

    public int getKillCount() {
        return this.killCount;
    }

    public long getLastDeathDay() {
        return this.lastDeathDay;
    }

    public long getLastSpawnDay() {
        return this.lastSpawnDay;
    }

    public boolean isDefeated() {
        return this.defeated;
    }

    public int getNewGamePlusCycle() {
        return this.newGamePlusCycle;
    }

    public long getProgressionEpoch() {
        return this.progressionEpoch;
    }

    public long getPausedUntilTime() {
        return this.pausedUntilTime;
    }

    public HollowStevePhase getCurrentPhase() {
        return HollowStevePhase.fromKillCount(this.killCount);
    }

    public int recordDeath(ServerLevel level, long encounterEpoch) {
        // Returns -1 when the epoch differs. Raising the epoch below means a second report for the
        // same encounter is also rejected.
        if (this.defeated || encounterEpoch != this.progressionEpoch) {
            return -1;
        }

        this.progressionEpoch++;
        this.killCount = Math.clamp(this.killCount + 1, 0, 10);
        this.lastDeathDay = currentDay(level);
        if (this.killCount >= 10) {
            this.defeated = true;
        }
        this.setDirty();
        return this.killCount;
    }

    public void setKillCount(int killCount) {
        // Raising the epoch voids deaths from encounters already running. Defeat is recomputed
        // both ways, so setting a count below 10 clears it.
        this.progressionEpoch++;
        this.killCount = Math.clamp(killCount, 0, 10);
        this.defeated = this.killCount >= 10;
        this.setDirty();
    }

    public void reset() {
        // Unlike startNewGamePlus, this also zeroes the cycle.
        this.newGamePlusCycle = 0;
        resetProgression();
    }

    public boolean startNewGamePlus(int maxCycles) {
        // Allowed only after defeat and below maxCycles; a maxCycles of 0 never allows it.
        if (!this.defeated || this.newGamePlusCycle >= maxCycles) {
            return false;
        }

        this.newGamePlusCycle++;
        resetProgression();
        return true;
    }

    private void resetProgression() {
        // Keeps newGamePlusCycle and installedAtGameTime, so day counting carries on across
        // resets.
        this.progressionEpoch++;
        this.killCount = 0;
        this.lastDeathDay = -1L;
        this.lastSpawnDay = -1L;
        this.pausedUntilTime = 0L;
        this.defeated = false;
        this.activeEncounterId = null;
        this.activeEncounterHeartbeat = 0L;
        this.setDirty();
    }

    public void pauseAfterPlayerKill(ServerLevel level, long ticks) {
        // Taking the max keeps a shorter pause from cutting an existing longer one.
        this.pausedUntilTime = Math.max(this.pausedUntilTime, level.getGameTime() + ticks);
        this.setDirty();
    }

    public void scheduleEncounterRetry(ServerLevel level, long ticks) {
        // Clears the claim and spawn day as an expired lease does, and also extends the pause.
        this.activeEncounterId = null;
        this.activeEncounterHeartbeat = 0L;
        this.lastSpawnDay = -1L;
        this.pausedUntilTime = Math.max(this.pausedUntilTime, level.getGameTime() + ticks);
        this.setDirty();
    }
}
