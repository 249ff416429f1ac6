/*
 * Single-method contract for setting up a view's projection.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.View;

interface SRCamera {

	void prepareProjection(View view, double viewAngle, double screenRatio);
}
