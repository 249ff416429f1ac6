package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Configuration;

/**
 * Anchor class represents an abstract link to a component
 * in order to tag SVG elements with a reference Id
 * to the component.
 */
public class Anchor {

    /** The identifier of this anchor */
    private String id;

    /** Creates an empty Anchor */
    Anchor () {
        // A default anchor has a null id, so a block that keeps it gets no click listener.
        this(null);
    }    

    /** Creates an Anchor with the specified identifier */        
    Anchor (final String id) {
        this.id = id;
    }

    /** @return the unique identifier for this anchor */
    String getId () {
        return this.id;
    }

    /** @return the corresponding component */
    BaseComponent getComponent () {
        final Configuration configuration = GUIController
                .getInstance()
                .getManager()
                .getConfiguration();
        // The lookup happens on every call, so the component reflects the current configuration
        // rather than the one present when the anchor was made.
        return configuration.getStateHolder(getId());
    }

    /** @return an informative String containing the anchor id */
    @Override
    public String toString () {
        return "Anchor[id=" + this.id + "]";
    }
    
}
