/*
 * Stat table for ten difficulty phases, chosen by kill count. Health, damage, speed, ranges and
 * teleport chance rise from row to row, while the attack cooldown falls.
 */
package net.cyledor.hollowsteve.entity;

public record HollowStevePhase(
        int phase,
        double maxHealth,
        double damage,
        double movementSpeed,
        double followRange,
        double attackRange,
        int attackCooldownTicks,
        float teleportChance) {

    private static final HollowStevePhase[] PHASES = {
            new HollowStevePhase(1, 42.0, 3.0, 0.26, 30.0, 3.25, 34, 0.04F),
            new HollowStevePhase(2, 58.0, 4.0, 0.285, 34.0, 3.55, 31, 0.07F),
            new HollowStevePhase(3, 78.0, 5.0, 0.315, 40.0, 3.90, 28, 0.10F),
            new HollowStevePhase(4, 105.0, 7.0, 0.350, 48.0, 4.25, 25, 0.15F),
            new HollowStevePhase(5, 140.0, 9.0, 0.390, 56.0, 4.70, 22, 0.22F),
            new HollowStevePhase(6, 185.0, 12.0, 0.430, 66.0, 5.15, 19, 0.30F),
            new HollowStevePhase(7, 255.0, 17.0, 0.500, 80.0, 5.85, 15, 0.44F),
            new HollowStevePhase(8, 330.0, 22.0, 0.560, 92.0, 6.55, 13, 0.54F),
            new HollowStevePhase(9, 410.0, 28.0, 0.630, 104.0, 7.25, 11, 0.64F),
            new HollowStevePhase(10, 520.0, 36.0, 0.700, 120.0, 8.00, 9, 0.75F)
    };

    public static HollowStevePhase fromKillCount(int killCount) {
        // Kill count 0 gives phase 1 and 4 gives phase 5. Negative counts clamp to phase 1 and
        // counts of 9 or more clamp to phase 10, so the array index stays between 0 and 9.
        return PHASES[Math.clamp(killCount + 1, 1, PHASES.length) - 1];
    }
}
