/*
 * Renders a map of RunningStat values as a text table whose columns are chosen by a StatsFlag set.
 * The constructor measures each column once: for an enabled flag it formats every value with the
 * shared DecimalFormat, keeps the longest, and adds the width of the " ms" unit. The width never
 * drops below the header text. Those widths then drive the padding in formatHeaders,
 * formatStatistic and the banner edge. print sorts the keys and writes the banner followed by one
 * row per key.
 */
package com.velvetia.statistics;

import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class StatisticsPrinter<T extends Comparable<? super T>> {
    private final class Headers {
        public static final String Name = "Name";
        public static final String Avg = "Average";
        public static final String Min = "Minimum";
        public static final String Max = "Maximum";
        public static final String Var = "Variance";
        public static final String StdDev = "StdDev";
        public static final String Total = "Total";
        public static final String Count = "Count";
        public static final String MSec = " ms";
    }
    
    /**
     * Longest getter result in the collection, or 0 when it is empty; keys "a" and "abc" give 3.
     */
    private static final <O> int findLongestString(Collection<O> collection, Function<O, String> getter) {
        return collection.parallelStream().map(s -> getter.apply(s).length()).max(Integer::compare).orElse(0);
    }
    
    /**
     * A disabled column measures 0, so the constructor's Math.max leaves it at its header length.
     */
    private static final <E extends Enum<E>, O> int calcLength(EnumSet<E> flags, E flag, Collection<O> collection, Function<O, String> getter) {
        return flags.contains(flag) ? findLongestString(collection, getter) : 0;
    }
    
    private final EnumSet<StatsFlag> flags;
    private final Map<T, RunningStat> statistics;
    
    private final int keyLength;
    private final int cntLength;
    private final int avgLength;
    private final int minLength;
    private final int maxLength;
    private final int totLength;
    private final int varLength;
    private final int sdLength;
    private final int bannerWidth;
    private final DecimalFormat df;
    private final String hEdge;
    
    public StatisticsPrinter(DecimalFormat decimalFormat, Map<T, RunningStat> statistics, EnumSet<StatsFlag> flags) {
        this.df = decimalFormat;
        this.flags = flags;
        this.statistics = statistics;
        // The key column is at least 4 wide, the length of "Name", even when every key is shorter
        // or the map is empty.
        this.keyLength = Math.max(findLongestString(statistics.keySet(), k -> k.toString()), Headers.Name.length());
        
        Collection<RunningStat> values = statistics.values();
        
        // Count carries no unit, so unlike the other columns no " ms" width is added.
        cntLength = Math.max(calcLength(flags, StatsFlag.WITH_CNT, values, s -> df.format(s.getCount())), Headers.Count.length());
        // A mean of 123.25 formats as "123.25" (6 chars), plus 3 for " ms" gives 9, which beats
        // the 7 of "Average".
        avgLength = Math.max(calcLength(flags, StatsFlag.WITH_AVG, values, s -> df.format(s.getMean())) + Headers.MSec.length(), Headers.Avg.length());
        minLength = Math.max(calcLength(flags, StatsFlag.WITH_MIN, values, s -> df.format(s.getMin())) + Headers.MSec.length(), Headers.Min.length());
        maxLength = Math.max(calcLength(flags, StatsFlag.WITH_MAX, values, s -> df.format(s.getMax())) + Headers.MSec.length(), Headers.Max.length());
        varLength = Math.max(calcLength(flags, StatsFlag.WITH_VAR, values, s -> df.format(s.getVariance())) + Headers.MSec.length(), Headers.Var.length());
        sdLength = Math.max(calcLength(flags, StatsFlag.WITH_SD, values, s -> df.format(s.getStandardDeviation())) + Headers.MSec.length(), Headers.StdDev.length());
        // The total is recomputed as mean times count, since RunningStat is read here only through
        // those getters.
        totLength = Math.max(calcLength(flags, StatsFlag.WITH_TOT, values, s -> df.format(s.getMean() * s.getCount())) + Headers.MSec.length(), Headers.Total.length());
        
        int tempWidth = 0;
        // The first addend sees tempWidth 0 and adds no separator; each later one adds 3 for " |
        // ", so the sum is all seven widths plus 18.
        tempWidth += cntLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += avgLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += minLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += maxLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += varLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += sdLength + (tempWidth == 0 ? "" : " | ").length();
        tempWidth += totLength + (tempWidth == 0 ? "" : " | ").length();
        
        // The +7 adds the row's outer "| " and " |" and the separator after the key; the
        // banner only matches rows when all flags are on.
        bannerWidth = tempWidth + keyLength + 7;
        // Two corners plus bannerWidth - 2 dashes make the edge exactly bannerWidth long.
        hEdge = "+" + repeat("-", bannerWidth - 2) + "+";
    }
    
    /**
     * count is a double so floor and ceil results can be passed directly; the loop runs
     * ceil(count) times, and not at all for zero or less.
     */
    public static String repeat(String character, double count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(character);
        }
        return sb.toString();
    }
    
    private final String formatBanner(String bannerTitle) {
        int btWidth = bannerTitle.length();
        // The space inside the two bars is split with the odd extra on the right: bannerWidth 21
        // and "Statistics" (10) leave 9, giving 4 spaces left and 5 right.
        double deltaWidth = bannerWidth - btWidth - 2;
        
        String title = "|" + repeat(" ", Math.floor(deltaWidth / 2)) + bannerTitle + repeat(" ", Math.ceil(deltaWidth / 2)) + "|";
        String headers = formatHeaders();
        
        return hEdge + "\n" + title + "\n" + hEdge + "\n" + headers + "\n" + hEdge;
    }
    
    private final String formatHeaders() {
        String headers = "";
        
        // The name header is left-aligned and always present, so every enabled column after it
        // gets a " | " in front, right-aligned to its measured width.
        headers += "| " + postfixSpaces(Headers.Name, keyLength);
        
        if (flags.contains(StatsFlag.WITH_CNT)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Count, cntLength);
        if (flags.contains(StatsFlag.WITH_MIN)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Min, minLength);
        if (flags.contains(StatsFlag.WITH_MAX)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Max, maxLength);
        if (flags.contains(StatsFlag.WITH_AVG)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Avg, avgLength);
        if (flags.contains(StatsFlag.WITH_SD)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.StdDev, sdLength);
        if (flags.contains(StatsFlag.WITH_VAR)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Var, varLength);
        if (flags.contains(StatsFlag.WITH_TOT)) headers += (headers.isEmpty() ? "" : " | ") + prefixSpaces(Headers.Total, totLength);

        headers += " |";
        
        return headers;
    }
    
    /**
     * result starts empty, so the first enabled cell has no leading separator; print supplies the
     * one after the key.
     */
    private final String formatStatistic(RunningStat stats) {
        String MSec = Headers.MSec;
        int unitLength = MSec.length();
        String result = "";
        
        if (flags.contains(StatsFlag.WITH_CNT)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getCount()), cntLength);
        // The number is padded to the column width minus 3 and then " ms" is appended, so each
        // cell is exactly the column width.
        if (flags.contains(StatsFlag.WITH_MIN)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getMin()), minLength - unitLength) + MSec;
        if (flags.contains(StatsFlag.WITH_MAX)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getMax()), maxLength - unitLength) + MSec;
        if (flags.contains(StatsFlag.WITH_AVG)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getMean()), avgLength - unitLength) + MSec;
        if (flags.contains(StatsFlag.WITH_SD)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getStandardDeviation()), sdLength - unitLength) + MSec;
        if (flags.contains(StatsFlag.WITH_VAR)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getVariance()), varLength - unitLength) + MSec;
        if (flags.contains(StatsFlag.WITH_TOT)) result += (result.isEmpty() ? "" : " | ") + prefixSpaces(df.format(stats.getMean() * stats.getCount()), totLength - unitLength) + MSec;

        return result;
    }
    
    /**
     * Creates a String consisting of the given number of spaces
     *
     * @param length length of resulting string
     * @return String of spaces
     */
    public static String spaces(int length ) {
        
        // StringBuffer rejects a negative capacity, so callers must pass a width no smaller than
        // the text being padded.
        StringBuffer outputBuffer = new StringBuffer(length);
        for (int i = 0; i < length; i++){
            outputBuffer.append(" ");
        }
        return outputBuffer.toString();
    }
    
    /**
     * @param original  Item to manipulate
     * @param maxLength Length of the end result
     * @return Padded string
     */
    public static String prefixSpaces(Object original, int maxLength){
        // Appending "" turns any object into its toString text and null into "null";
        // prefixSpaces("12.5", 7) gives "   12.5".
        String _original = original + "";
        int length = maxLength - _original.length();
        return spaces(length) + _original;
    }
    
    /**
     * @param original  Item to manipulate
     * @param maxLength Length of the end result
     * @return Padded string
     */
    public static String postfixSpaces(Object original, int maxLength){
        // postfixSpaces("ab", 4) gives "ab  ".
        String _original = original + "";
        int length = maxLength - _original.length();
        return _original + spaces(length);
    }
    
    public void print(PrintStream stream) {
        // The keys are copied into a list so they can be sorted by their natural order without
        // touching the map. An empty map prints nothing, not even the banner.
        List<T> keys = statistics.keySet().stream().collect(Collectors.toList());
        if (keys.isEmpty()) {return;}
        
        Collections.sort(keys);
        
        stream.println(formatBanner("Statistics"));
        for (T key : keys) {
            // Each row is laid out as "| key | cells |", matching the bars that formatHeaders
            // places around the header line.
            String id = postfixSpaces(key, keyLength);
            String stats = formatStatistic(statistics.get(key));
            stream.println("| " + id + " | " + stats + " |");
        }
    }
}
