package com.velvetia.statistics;

/**
 * RunningStat is a class that keeps running statistics on objects that are pushed into it.
 */
public class RunningStat {
    /**
     * Keeps count, mean and the sum of squared deviations so variance needs no stored samples.
     */
    private int count;
    private double oldMean;
    private double newMean;
    private double oldS;
    private double newS;
    private double min;
    private double max;
    
    public RunningStat() {
        count = 0;
        
        // Start values assume non-negative samples; a negative x never lowers max below 0.
        min = Integer.MAX_VALUE;
        max = 0;
    }
    
    void clear() {
        // Only resets count; the next push restarts mean and S, but min and max keep old values.
        count = 0;
    }
    
    public void push(double x)
    {
        count++;
        
        // Incremental update of mean and sum of squared deviations
        if (count == 1)
        {
            newMean = x;
            oldMean = x;
            oldS = 0;
        } else {
            // Welford update, e.g. samples 2 then 4: mean 2 then 3, S 0 then (4-2)*(4-3)=2.
            newMean  = oldMean + (x - oldMean) / count;
            newS     = oldS + (x - oldMean) * (x - newMean);
            
            // set up for next iteration
            oldMean = newMean;
            oldS    = newS;
        }
        
        min = Math.min(min,x);
        max = Math.max(max,x);
    }
    
    public int getCount() {
        return count;
    }
    
    public double getMean(){
        return (count > 0) ? newMean : 0.0;
    }
    
    public double getVariance(){
        // Sample variance with n-1; for 2 and 4 this gives 2/1 = 2.
        return ((count > 1) ? newS / (count - 1) : 0.0);
    }
    
    public double getStandardDeviation(){
        return Math.sqrt(getVariance());
    }
    
    public double getMax(){
        return max;
    }
    
    public double getMin(){
        return min;
    }
}
