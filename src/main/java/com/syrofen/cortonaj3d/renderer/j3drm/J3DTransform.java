package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.renderer.core.Transform;

import java.util.BitSet;

import javax.media.j3d.Group;
import javax.media.j3d.Switch;
import javax.media.j3d.TransformGroup;

/** Java3D implementation of Transform. Each attachment is a TransformGroup holding a
 * Switch whose children are shown according to the current choice.
 */
final class J3DTransform extends Transform implements J3DGraphObject {
    private J3DTransformAdapter m_adapter = new J3DTransformAdapter();
    /**
     * Holds one Switch per attach() call. The TransformGroups are tracked by the adapter.
     */
    private ArrayT<Switch> m_switches = new ArrayT<Switch>(1);
    private boolean m_choiceChanged = true;

    @Override
    public void setTransform(float[] matrix) {
        super.setTransform(matrix);
        m_adapter.setMatrix(matrix);
    }

    @Override
    public void setWhichChoice(int choice) {
        super.setWhichChoice(choice);
        m_choiceChanged = true;
    }

    /**
     * Returns the choice Switch, not the TransformGroup, so children are added beneath the switch
     * and can be filtered by choice.
     */
    Group attach(Group container_group, Object userData) {
        //create TransformGroup
        TransformGroup tg = new TransformGroup();
        tg.setPickable(false);
        tg.setCollidable(false);
        tg.setBoundsAutoCompute(false);
        tg.setBounds(null);
        tg.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        tg.setUserData(userData);
        m_adapter.attach(tg);

        // The switch starts with all children shown, which matches the case where nothing has a
        // choice id.
        Switch choice_sw = new Switch(Switch.CHILD_ALL);
        choice_sw.setPickable(false);
        choice_sw.setCollidable(false);
        choice_sw.setBoundsAutoCompute(false);
        choice_sw.setBounds(null);
        choice_sw.setCapability(Switch.ALLOW_SWITCH_READ);
        choice_sw.setCapability(Switch.ALLOW_SWITCH_WRITE);
        choice_sw.setCapability(Group.ALLOW_CHILDREN_READ);
        // The switch has no children yet; the next update() sets it once they are added.
        m_choiceChanged = true;

        m_switches.add(choice_sw);
        tg.addChild(choice_sw);
        container_group.addChild(tg);
        return choice_sw;
    }

    @Override
    public void detach() {
        m_adapter.detach();
        m_switches.clear();
    }

    @Override
    public void update(J3DView view, J3DLayer layer) {
        // The matrix is pushed on every update. The choice switches are refreshed only when the
        // choice has changed or a switch has been attached.
        m_adapter.update();
        if (!m_choiceChanged) {
            return;
        }
        for (int j = 0; j < m_switches.size(); j++) {
            Switch choice_sw = m_switches.getAt(j);
            updateSwitch(choice_sw);
        }
        m_choiceChanged = false;
    }

    //Update switch state
    private void updateSwitch(Switch choice_sw) {
        // A child's user data is an Integer choice id. Null means the child always shows. The loop
        // stops as soon as the result is known to be mixed.
        boolean all = true;
        boolean none = true;
        for (int i = 0; i < choice_sw.numChildren(); i++) {
            Integer family_id = (Integer)choice_sw.getChild(i).getUserData();
            if (family_id == null || family_id == whichChoice()) {
                none = false;
            } else {
                all = false;
            }
            if (!all && !none) {
                break;
            }
        }
        // CHILD_ALL and CHILD_NONE avoid a mask whenever every child agrees. A mask is built only
        // for a mixed set.
        if (all) {
            choice_sw.setWhichChild(Switch.CHILD_ALL);
        } else if (none) {
            choice_sw.setWhichChild(Switch.CHILD_NONE);
        } else {
            choice_sw.setWhichChild(Switch.CHILD_MASK);
            // Get actual mask. Create new if null
            BitSet child_mask = choice_sw.getChildMask();
            if (child_mask == null) {
                child_mask = new BitSet(choice_sw.numChildren());
            }
            // A child is visible if it has no choice id or its id equals whichChoice
            for (int i = 0; i < choice_sw.numChildren(); i++) {
                Integer family_id = (Integer)choice_sw.getChild(i).getUserData();
                boolean visible = ((family_id == null) || (family_id == whichChoice()));
                child_mask.set(i, visible);
            }
            choice_sw.setChildMask(child_mask);
        }
    }
}
