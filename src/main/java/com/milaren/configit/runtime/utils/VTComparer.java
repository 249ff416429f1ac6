/*
 * Compares lists of VTValue and collections of VTAssignment. Two value lists match when, after
 * optional filtering by name and optional sorting, they have the same size and each pair at the
 * same position has equal type and name; the comparator orders by type and then by name, so
 * sorting both lists lines up matching pairs. Assignments are turned into maps from variable name
 * to value names through AssignmentHelper, and the variable names that differ between the two
 * sides are collected.
 */
package com.milaren.configit.runtime.utils;

import com.milaren.configit.runtime.VTAssignment;
import com.milaren.configit.runtime.VTValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class VTComparer {

    /**
     * A null element sorts before any non-null one; otherwise type decides first and name breaks
     * ties.
     */
    private static Comparator<VTValue> valueComparator = new Comparator<VTValue>() {

        @Override
        public int compare(VTValue o1, VTValue o2) {
            if (o1 == null) return -1;
            if (o2 == null) return 1;

            int typeComparison = o1.getType().compareTo(o2.getType());
            if (typeComparison != 0) {
                return typeComparison;
            }

            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Calling the varargs overload with no filter makes filter an empty array, not null, so both
     * lists are copied through remove and the caller's lists are never reordered.
     */
    public static boolean equals(List<VTValue> values1, List<VTValue> values2) {
        return equals(values1, values2, false);
    }
    
    /**
     * Only the tails from each offset are compared, and they must be the same length. For example,
     * sizes 5 and 4 with offsets 2 and 1 both leave 3 elements, so values1[2..4] is checked
     * against values2[1..3].
     */
    public static boolean equals(List<VTValue> values1, List<VTValue> values2, int offset1, int offset2) {
        
        int size1 = values1.size();
        int size2 = values2.size();
        
        if (size1 - offset1 != size2 - offset2) {
            return false;
        }
        
        int n = size1 - offset1;

        return quickEquals(values1, values2, n, offset1, offset2);
    }

    public static boolean equals(List<VTValue> values1, List<VTValue> values2, boolean sort, String... filter) {
        
        final List<String> internalFilter = filter != null ? Arrays.asList(filter) : new ArrayList<String>();
        
        final List<VTValue> filtered1 = filter != null ? VTComparer.remove(values1, internalFilter) : values1;
        final List<VTValue> filtered2 = filter != null ? VTComparer.remove(values2, internalFilter) : values2;

        final int size1 = filtered1.size();
        final int size2 = filtered2.size();

        int deltaSize =  size1 - size2; 
        // Two lists that are empty after filtering count as not equal.
        if ((deltaSize != 0) || (size1 == 0)) {
            return false;
        }else {
            // When filter is null the filtered lists are the caller's own lists, so sorting
            // reorders them in place.
            if (sort) {            
                Collections.sort(filtered1, valueComparator);
                Collections.sort(filtered2, valueComparator);
            }
            
            return quickEquals(filtered1, filtered2);           
        }           
    }
    
    private static boolean quickEquals(List<VTValue> values1, List<VTValue> values2) {
        return quickEquals(values1, values2, values1.size(), 0, 0);
    }

    /**
     * Pairs are read at i plus each offset, and the loop stops at the first pair whose type or
     * name differs.
     */
    private static boolean quickEquals(List<VTValue> values1, List<VTValue> values2, int size, int offset1, int offset2) {
        for (int i = 0; i < size; i++) {
            VTValue value1 = values1.get(i+offset1);
            VTValue value2 = values2.get(i+offset2);
            if (!VTComparer.equals(value1, value2)) {
                return false;
            }
        }

        return true;
    }

    public static List<VTValue> remove(List<VTValue> values, List<String> filter) {
        List<VTValue> filtered = new ArrayList<VTValue>();
        for (VTValue value : values) {
            if (!filter.contains(value.getName())) {
                filtered.add(value);
            }
        }
        return filtered;
    }

    public static boolean equals(VTValue value1, VTValue value2) {
        return value1.getType().equals(value2.getType()) && value1.getName().equals(value2.getName());
    }

    public static boolean equals(VTValue value1, String value2) {
        return value1.getName().equals(value2);
    }

    public static boolean equals(VTAssignment assignment1, VTAssignment assignment2) {
        
        // A null on either side gives false, even when both are null.
        if ((assignment1 == null) || (assignment2 == null)) return false;
        
        // Each assignment is wrapped in a one-element list, and the two are equal only when no
        // variable differs.
        List<String> diff = findDifferences(Arrays.asList(assignment1), Arrays.asList(assignment2));
        
        return (diff.size() == 0);        
    }
    
    // Assignments are compared as maps, so their order does not matter.
    public static List<String> findDifferences(List<VTAssignment> assignments1, List<VTAssignment> assignments2) {
       
        List<String> diffList = new ArrayList<String>();
        
        Map<String,List<String>> assignmentMap1 = AssignmentHelper.getAssignments(assignments1);
        Map<String,List<String>> assignmentMap2 = AssignmentHelper.getAssignments(assignments2);
        
        // Difference of variables in each Set.
        List<String> varDifferences1;
        List<String> varDifferences2;
        
        // Intersection of Map variable names.
        List<String> varIntersection = new ArrayList<String>(assignmentMap1.keySet());
        
        // Find differences.
        varDifferences1 = new ArrayList<String>(assignmentMap1.keySet());
        varDifferences2 = new ArrayList<String>(assignmentMap2.keySet());
        // Removing each key set from the other leaves the variables that appear on only one side,
        // and each of them counts as a difference.
        varDifferences1.removeAll(assignmentMap2.keySet());
        varDifferences2.removeAll(assignmentMap1.keySet());
        diffList.addAll(varDifferences1);
        diffList.addAll(varDifferences2);
        
        // Find intersection.
        varIntersection.retainAll(assignmentMap2.keySet()); 
        
        // Go through intersection of variables and find differences in values.
        for (String var : varIntersection) {
            List<String> values1 = assignmentMap1.get(var);
            List<String> values2 = assignmentMap2.get(var);
                    
            // Values are different if not all values1 are present in values2 and vice-versa.
            if (!(values1.containsAll(values2) && values2.containsAll(values1)))
                diffList.add(var);
        }
        
        return diffList;
    }
}
