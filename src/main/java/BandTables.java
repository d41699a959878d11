/**
 * The nine levels' layouts. Cells are {row, column} on the stage map (80 rows of 19 columns; row 0
 * is the top), and every table lists its entries from the bottom of the map upward, because each
 * is walked from its first entry as the view scrolls up. Columns stay within 0..11, which both
 * playfield widths reach.
 */
final class BandTables {
    /**
     * Hostages a level requires.
     */
    static final int[] requiredHostages = {2, 2, 2, 3, 3, 3, 4, 4, 4};

    /**
     * The boss's cell for levels 1-6; the stage three boss always appears at the map's top.
     */
    static final int[][] bandIndices = {
        {8, 4}, {8, 5}, {8, 3}, {6, 2}, {6, 3}, {6, 1}
    };

    /**
     * Levels alternate between the two hostage layouts: A on levels 1, 3, 5, 7 and 9, B on the
     * even ones.
     */
    private static final int[][] HOSTAGES_A = {{68, 3}, {56, 9}, {44, 5}, {31, 10}, {19, 2}};
    private static final int[][] HOSTAGES_B = {{66, 8}, {53, 2}, {41, 10}, {29, 4}, {17, 7}};
    static final int[][][] hostageTables = {
        HOSTAGES_A, HOSTAGES_B, HOSTAGES_A, HOSTAGES_B, HOSTAGES_A, HOSTAGES_B,
        HOSTAGES_A, HOSTAGES_B, HOSTAGES_A
    };

    /**
     * Ground objects per stage, and more of them from level 7 on.
     */
    static final int[][][] bigTables = {
        {{74, 1}, {62, 10}, {48, 2}, {35, 8}, {22, 1}, {12, 9}},
        {{73, 9}, {60, 1}, {47, 9}, {34, 2}, {21, 10}, {11, 3}},
        {{75, 5}, {61, 0}, {49, 11}, {36, 5}, {23, 0}, {13, 11}}
    };
    static final int[][] finalTable = {{70, 8}, {52, 3}, {38, 10}, {25, 6}};

    /**
     * Type 5 enemies on levels 1-3, with their headings: 0 right, 4 left, 6 up.
     */
    static final int[][][] bandPairs = {
        {{64, 1}, {46, 9}, {27, 5}},
        {{63, 9}, {45, 1}, {26, 6}},
        {{62, 1}, {43, 9}, {25, 4}}
    };
    /**
     * Each row gives the headings of the same level's bandPairs entries, in the same order.
     */
    static final int[][] modeFlags = {{0, 4, 6}, {4, 0, 6}, {0, 4, 6}};

    /**
     * Rows whose code spawns a formation of eight of type 1 or 2, three tanks (3) or one rising
     * enemy (4). The last row spawns only one enemy whatever its code, so it is a 4.
     */
    private static final int[] ROWS = {72, 61, 50, 39, 28, 17, 9};
    /**
     * All levels share the same spawn rows. lengths holds each row's code in the same order, so
     * the two must be equally long.
     */
    static final int[][] offsets = {ROWS, ROWS, ROWS, ROWS, ROWS, ROWS, ROWS, ROWS, ROWS};
    static final int[][] lengths = {
        {1, 3, 2, 4, 1, 3, 4}, {2, 4, 1, 3, 2, 3, 4}, {1, 3, 2, 3, 1, 4, 4},
        {2, 3, 1, 4, 2, 3, 4}, {1, 4, 2, 3, 1, 3, 4}, {2, 3, 1, 3, 2, 4, 4},
        {1, 3, 2, 4, 1, 3, 4}, {2, 4, 1, 3, 2, 3, 4}, {1, 3, 2, 3, 1, 4, 4}
    };

    /**
     * Ground gun enemies: 6 on every stage, 8 and 10 from stage two on, 9 on stage three.
     */
    private static final int[][] GUNS_1 = {{70, 6}, {58, 2}, {52, 10}, {37, 4}, {24, 9}, {14, 2}};
    private static final int[][] GUNS_2 = {{70, 6}, {58, 2}, {52, 10}, {37, 4}, {24, 9}, {14, 1}};
    private static final int[][] GUNS_3 = {
        {70, 6}, {58, 2}, {52, 10}, {37, 4}, {30, 1}, {24, 9}, {14, 2}
    };
    static final int[][][] shortTable = {
        GUNS_1, GUNS_1, GUNS_1, GUNS_2, GUNS_2, GUNS_2, GUNS_3, GUNS_3, GUNS_3
    };
    /**
     * widthCodes[level][i] is the type of gun i in shortTable[level], so each codes array matches
     * its gun table in length.
     */
    private static final int[] CODES_1 = {6, 6, 6, 6, 6, 6};
    private static final int[] CODES_2 = {6, 8, 10, 6, 8, 6};
    private static final int[] CODES_3 = {6, 8, 10, 9, 6, 8, 9};
    static final int[][] widthCodes = {
        CODES_1, CODES_1, CODES_1, CODES_2, CODES_2, CODES_2, CODES_3, CODES_3, CODES_3
    };

    /**
     * Flyers (type 7) on levels 4-9, indexed by level - 3, with their headings: 0 right, 2 down,
     * 4 left, 6 up.
     */
    private static final int[][] FLYERS = {{65, 0}, {54, 10}, {42, 4}, {33, 0}, {20, 6}};
    /**
     * There are six entries, one for each of levels 4-9, reached with level - 3.
     */
    static final int[][][] deltas = {FLYERS, FLYERS, FLYERS, FLYERS, FLYERS, FLYERS};
    private static final int[] FLYER_MODES = {0, 4, 2, 0, 6};
    static final int[][] flyerModeFlags = {
        FLYER_MODES, FLYER_MODES, FLYER_MODES, FLYER_MODES, FLYER_MODES, FLYER_MODES
    };

    /**
     * The percent of the level's enemies destroyed. killCount adds each destroyed enemy's type,
     * and the boss's 100, 200 or 300; the total is what the level's tables can yield.
     */
    static int computeRatio(int level, int killCount) {
        // This is the boss's share, (level % 3 + 1) * 100, so level index 0 starts from 100.
        int total = (level % 3 + 1) * 100;
        for (int i = 0; i < offsets[level].length; i++) {
            // Each kill adds its type, so a formation of eight of type 2 yields 16 and three tanks
            // yield 9.
            switch (lengths[level][i]) {
                case 1:
                case 2:
                    total += 8 * lengths[level][i];
                    break;
                case 3:
                    total += 3 * 3;
                    break;
                default:
                    total += 4;
                    break;
            }
        }
        if (level < 3) {
            total += 5 * bandPairs[level].length;
        } else {
            total += 7 * deltas[level - 3].length;
        }
        for (int i = 0; i < widthCodes[level].length; i++) {
            total += widthCodes[level][i];
        }
        // The percent is an integer, floored and capped at 100. Level index 0 totals 100 + 58 + 15
        // + 36 = 209, so the boss alone gives 10000 / 209 = 47.
        return Math.min(100, killCount * 100 / total);
    }
}
