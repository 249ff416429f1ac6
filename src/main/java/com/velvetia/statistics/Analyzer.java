package com.velvetia.statistics;

import java.text.DecimalFormat;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.Supplier;

import org.apache.commons.lang3.time.StopWatch;

/**
 * Methods implemented in the Analyzer are meant for measuring performance without affecting the performance of the executing code by burdens such as statistics tracking.
 * Coupled with the StatisticsPrinter, the Analyzer expels it's collected data to stdout.
 *
 * @param <T> You can use any object to identify a segment you want to analyze.
 * I recommend enums, string constants at worst.
 */
public class Analyzer<T extends Comparable<? super T>> {
    private final Map<T, RunningStat> performance_Statistics;
    private final Timer timer;
    private TimerTask printTask;
    private boolean isAnalyzing;
    private boolean persistStatistics;
    
    /**
     * One-shot task: prints a report once calls have been quiet for the delay, then cancels
     * itself.
     */
    private class TimerTick extends TimerTask {
        public void run() {
            cancel();
            if (isAnalyzing){
                EnumSet<StatsFlag> flags = EnumSet.of(
                        StatsFlag.WITH_CNT,
                        StatsFlag.WITH_MIN,
                        StatsFlag.WITH_MAX,
                        StatsFlag.WITH_AVG,
                        StatsFlag.WITH_TOT,
                        StatsFlag.WITH_SD
                );
                synchronized (performance_Statistics) {
                StatisticsPrinter<T> statsPrinter = new StatisticsPrinter<>(new DecimalFormat("#.##"), performance_Statistics, flags);
                statsPrinter.print(System.out);
                
                if (!persistStatistics){
                    // Off by default, since persistStatistics is always true here; when cleared,
                    // each report covers only calls since the last one.
                    performance_Statistics.clear();
                }
                }
            }
        }
    };
    
    public Analyzer() {
        performance_Statistics = new HashMap<>();
        timer = new java.util.Timer(true);
        isAnalyzing = false;
        persistStatistics = true;
    }
    
    public boolean isAnalyzing() {
        return isAnalyzing;
    }
    
    public void setAnalyzing(boolean analyse) {
        isAnalyzing = analyse;
    }
    
    public void analyzeMethod(T identifier, Runnable runnable){
        // A null runnable is timed as a no-op rather than throwing.
        analyzeMethod(identifier, () -> { if (runnable != null) runnable.run(); return null;});
    }
    
    public <Y> Y analyzeMethod(T identifier, Supplier<Y> function){
        // Each call pushes the report back, so it prints five seconds after the last measured
        // call.
        stopTimer();
        StopWatch watch = new StopWatch();
        Y result = null;
        
        // Timing is skipped when not analysing, but the timer is still rescheduled.
        if (isAnalyzing) watch.start();
        
        result = function.get();
        
        if (isAnalyzing) {
            watch.stop();
            long time = watch.getTime();
            // The map is a plain HashMap touched from the caller and the timer thread, so
            // access is locked on it.
            synchronized (performance_Statistics) {
            if (!performance_Statistics.containsKey(identifier)) {
                performance_Statistics.put(identifier, new RunningStat());
            }
            RunningStat stats = performance_Statistics.get(identifier);
            stats.push(time);
            }
        }
        
        startTimer();
        return result;
    }
    
    private void startTimer() {
        printTask = new TimerTick();
        timer.schedule(printTask, 5000);
    }
    
    private void stopTimer() {
        if (printTask != null) {
            printTask.cancel();
            timer.purge();
        }
    }
}
