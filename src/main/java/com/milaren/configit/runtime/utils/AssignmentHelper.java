/*
 * Flattens VT assignments into plain strings: getAssignments builds a map from each variable name
 * to the names of its values, using getValues on each assignment's value list.
 */
package com.milaren.configit.runtime.utils;

import com.milaren.configit.runtime.VTAssignment;
import com.milaren.configit.runtime.VTAssignmentValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignmentHelper {
    public final static List<String> getValues(List<VTAssignmentValue> assignmentValues) {
        List<String> result = new ArrayList<String>();
        for (VTAssignmentValue element : assignmentValues) {
            result.add(element.getName());
        }
        return result;
    }
    
    public final static Map<String,List<String>> getAssignments(List<VTAssignment> assignments) {
        Map<String,List<String>> result = new HashMap<String,List<String>>();
        for (VTAssignment element : assignments) {
            // A variable named in several assignments keeps only the value list of the last one.
            result.put(element.getVariableName(), getValues(element.getValues()));
        }
        return result;
    }
}
