package com.syrofen.cortonaj3d.renderer.util;

/**
 * Tables of reciprocals scaled to fixed point, used to turn a division into a lookup for divisors
 * below 0x2000.
 */
public class DivTab {
    public final static int DivDim = 0x2000;
    public static int[] DivTab5 = new int[DivDim];
    public static int[] DivTab4;
    public final static double d5 = 1.04856E06;
    public final static double d4 = 0xffff;            // 16 bits

    static {
        DivTab5[0] = 0;
        DivTab4 = new int[DivDim];
        DivTab4[0] = 0;
        // At i = 0 the double division gives infinity, which the int cast turns into
        // Integer.MAX_VALUE, so the loop starts at 1 and keeps the zeros stored above.
        for (int i = 1; i < DivDim; i++) {
            double k = i;
            DivTab5[i] = (int) (d5 / k);
            // For example i = 16 gives 0xffff / 16 = 4095.
            DivTab4[i] = (int) (d4 / k);
        }
    }
}
