/*
 * Provides floating-point comparisons with a tolerance. eq, lt, le, gt and ge first try the exact
 * comparison and fall back to fcmp, which treats two values as equal when their difference lies
 * within a bound scaled to the binary exponent of the larger one. exponent and mantissa read the
 * IEEE 754 fields of a double from its raw bits, and getScaledEpsilon gives a similar
 * magnitude-scaled epsilon.
 */
package com.array.shared;

//##################################################
// Double operations
//##################################################

public class Dbl
{
    /**
     * 2^-52, the gap between 1.0 and the next larger double.
     */
    public static final double EPSILON       = 2.220446049250313e-16;
    private static final long BIT_MANTISSA          = 0x000FFFFFFFFFFFFFL;
    private static final long BIT_SIGN              = 0x8000000000000000L;
    private static final long BIT_EXPONENT          = 0x7FF0000000000000L;
    
    public static final boolean eq(double a, double b)
    {
        if (a == b) 
        {
            return true;
        }
        return fcmp(a,b) == 0;
    }
    
    public static final boolean lt(double a, double b)
    {
        // Returns false at once when a >= b; otherwise a counts as less only when it lies more
        // than the tolerance below b.
        if (a >= b) 
        {
            return false;
        }
        return fcmp(a,b) < 0;
    }
    
    public static final boolean le(double a, double b)
    {
        // Returns true at once when a <= b, and otherwise also when a exceeds b by no more than
        // the tolerance.
        if (a <= b) 
        {
            return true;
        }
        return fcmp(a,b) <= 0;
    }
    
    public static final boolean gt(double a, double b)
    {
        if (a <= b) 
        {
            return false;
        }
        return fcmp(a,b) > 0;
    }
    
    public static final boolean ge(double a, double b)
    {
        if (a >= b) 
        {
            return true;
        }
        return fcmp(a,b) >= 0;
    }
    
    public static final int exponent(double d) 
    {
        // Unbiased exponent, e.g. 3 for 8.0; zero and subnormals give -1023, and infinities and
        // NaN give 1024.
        long bits = Double.doubleToRawLongBits(d);
        int exp = (int) (((bits & BIT_EXPONENT) >> 52) - 1023);
        return exp;
    }
    
    public static final long mantissa(double d) 
    {
        long bits = Double.doubleToRawLongBits(d);
        // Subnormals have no implicit leading bit and are shifted left one place to match the
        // scale of normals, which get bit 52 added; the sign is applied by negation.
        long m = ((bits & BIT_EXPONENT) == 0) ?
          (bits & BIT_MANTISSA) << 1 :
          (bits & BIT_MANTISSA) | (1L << 52);
       return (bits & BIT_SIGN) == 0 ? m : -m;
    }

    public static final double getScaledEpsilon(double v)
    {
        // For 8.0 this gives 8 times EPSILON, the spacing of doubles at that size; infinities fall
        // back to EPSILON.
        if (v != Double.POSITIVE_INFINITY && v != Double.NEGATIVE_INFINITY)
        {
            int exponent = exponent(v);
            return EPSILON * Math.pow(2, exponent);
        }
        return EPSILON;
    }
    
    public static int fcmp(double x1, double x2) 
    {
        // Infinities are compared exactly first, since subtracting them would give NaN or
        // infinity.
        if (x1 == Double.POSITIVE_INFINITY) 
        {
            if (x2 == Double.POSITIVE_INFINITY) return 0; else return 1;
        }
        if (x2 == Double.POSITIVE_INFINITY) return -1;
        
        if (x1 == Double.NEGATIVE_INFINITY) 
        {
            if (x2 == Double.NEGATIVE_INFINITY) return 0; else return -1;
        }
        if (x2 == Double.NEGATIVE_INFINITY) return 1;

        // Find maximum exponent, +1 as a margin for rounding
        int exponent = 1 + exponent(Math.abs(x1) > Math.abs(x2) ? x1 : x2);

        // Scale resultant comparison by the epsilon
        double delta;
        // Use an int shift while it stays within range
        if (exponent >= 0 && exponent < 31)
        {
            delta = EPSILON * (1 << exponent);
        }
        else
        {
            delta = EPSILON * Math.pow(2, exponent);
        }
         
        // For 0.1+0.2 against 0.3 the larger exponent is -2, which the margin raises to -1, so
        // delta is EPSILON/2, about 1.1e-16; the difference of 5.6e-17 lies inside it, so the
        // result is 0.
        double difference = x1 - x2;
        if (difference > delta) return 1;
        if (difference < -delta) return -1; else return 0; // [-delta,delta] 
    }
}
