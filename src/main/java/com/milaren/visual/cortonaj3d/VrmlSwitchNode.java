package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.milaren.visual.SwitchNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A special group node where only one
 * of the children can be shown at a time
 */
public class VrmlSwitchNode extends VrmlGroupingNode implements SwitchNode {

    private static final Logger logger = LoggerFactory.getLogger("com.milaren.visual.cortonaj3d.VrmlSwitchNode");

    private static final String WHICHCHOICE = "whichChoice";

    protected VrmlSwitchNode(Node data, VrmlController controller) {
        super(data, controller);
    }

    /**
     * Sets the child-node to show
     */
    public void switchOn(int number) {
        if (controller.browserPresent() == false) return;
        // we allow a value of -1 that will switch off all childnodes
        int n = number < -1 ? -1 : number;

        // With 3 children the valid range is -1..2; 3 or above is logged and ignored.
        if (n > numberOfChildren() - 1) {
            logger.error("number out of range : {}/{}", n, numberOfChildren());
            return;
        }
        SFInt32 field = (SFInt32)node.getField(WHICHCHOICE);
        field.setValue(n);
    }

}
