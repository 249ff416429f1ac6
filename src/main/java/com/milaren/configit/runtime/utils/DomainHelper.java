/*
 * Builds and recognises the one-value domain used for SAP input fields: createSAPContDomain wraps
 * a single VTOtherValue named by OTHER_VALUES, whose isAnyValue always reports true, and
 * isSAPContDomain decides which variables take that domain.
 */
package com.milaren.configit.runtime.utils;

import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.VTModelType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.configit.runtime.VTVariable;

import java.util.Arrays;
import java.util.List;

public class DomainHelper {
    protected static class VTOtherValue extends VTValue {

        public VTOtherValue(NObject nobj) {
            super(nobj);
        }
        
        @Override
        public boolean isAnyValue() {
            return true;
        }
        
        public static VTValue create() {
            return invokeCreateWithClass(VTOtherValue.class, OTHER_VALUES);
        }
    }

    public static final String OTHER_VALUES = "[Other values]";

    public static VTValue createOtherValue() {
        return VTOtherValue.create();
    }
    
    public static List<VTValue> createSAPContDomain() {
        VTValue value = createOtherValue();
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries in this
        // domain.
        return Arrays.asList(value);
    }
    
    public static boolean isSAPContDomain(VTVariable variable, VTModelType modelType) {
        String showAs = variable.getShowAs();
        // The show-as test is exact and case-sensitive, and an SAP model type is required as well.
        return showAs.equals("InputField") && (modelType == VTModelType.SAP);
    }    
}
