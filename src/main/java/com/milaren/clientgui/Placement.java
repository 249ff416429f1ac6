package com.milaren.clientgui;

import java.util.HashMap;
import java.util.Map;

/**
 * Placement as given by the model.
 */
public enum Placement {

    /**
     * Each constant carries the string used for it in the model; lookups go by that string.
     */
    HORIZONTAL("horizontal"),
    VERTICAL("vertical"),
    VERTICAL_MIX("verticalMix");
    private String modelPlacement;
    private static Map<String, Placement> map = new HashMap<String, Placement>();

    static {
        for (Placement item : values()) {
            map.put(item.modelPlacement, item);
        }
    }

    Placement(String modelPlacement) {
        this.modelPlacement = modelPlacement;
    }

    /**
     * Returns the placement for the given model string, or null if there is none.
     */
    public static Placement getPlacementFromModel(String placement) {
        return map.get(placement);
    }
}
