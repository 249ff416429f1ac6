/*
 * Transform whose flag, true from construction, is set again each time setWhichChoice runs.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Transform;

final class SRTransform extends Transform {

    private boolean m_choiceChanged = true;


    public void setWhichChoice(int choice) {
        super.setWhichChoice(choice);
        m_choiceChanged = true;
    }
}
