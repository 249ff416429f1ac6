package com.milaren.util;

/** Quicksort is a simple class that sorts an array of IPos objects. Internal Algorithm is the standard Quicksort.
 */
public class Quicksort {

    /* ********************************* Privat Methods *********************************************** */

    /** Do an exchange in an array of Objects.
     * @param A The array
     * @param i First pair
     * @param j Second pair
     */
    private static void exchange(IPos[] A, int i, int j) {
        IPos tmp = A[j];
        A[j] = A[i];
        A[i] = tmp;
    }

    /** Partition for Quicksort Algorithm.<br>
     * For internal use only!
     */
    private static int partition(IPos[] A, int l, int r) {
        // The first element is the pivot. The returned j splits the range into [l..j] and
        // [j+1..r], which both hold at least one element.
        IPos x = A[l];
        int i = l - 1;
        int j = r + 1;

        while (true) {
            j--;
            // A[j] is read before the bound check, and the pivot stops the scan in practice.
            while ((A[j].getPos() > x.getPos()) && (j >= l)) {
                j--;
            }
            do {
                i++;
            } while ((A[i].getPos() < x.getPos()) && (i <= r));
            if (i < j) {
                exchange(A, i, j);
            } else {
                return j;
            }
        }
    }

    /* ********************************** Public Methods ********************************************** */

    /** Quicksort a array of IPos objects
     * @param a The array of IPos objects
     * @param l The lower Range of sorting
     * @param r the upper Range of sorting
     */
    public static void quicksort(IPos[] a, int l, int r) {
        // l and r are inclusive, so sort a whole array with quicksort(a, 0, a.length - 1).
        if (l < r) {
            int q = partition(a, l, r);
            quicksort(a, l, q);
            quicksort(a, q + 1, r);
        }
    }


}
