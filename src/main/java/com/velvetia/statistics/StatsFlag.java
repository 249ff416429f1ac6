/*
 * Selects which statistic columns StatisticsPrinter measures and prints; ALL_OPTS holds every
 * flag.
 */
package com.velvetia.statistics;

import java.util.EnumSet;

enum StatsFlag {
    WITH_CNT,
    WITH_AVG,
    WITH_MIN,
    WITH_MAX,
    WITH_TOT,
    WITH_VAR,
    WITH_SD;
    
    public static final EnumSet<StatsFlag> ALL_OPTS = EnumSet.allOf(StatsFlag.class);
}
