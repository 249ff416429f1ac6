/*
 * Abstract CoordSet subtype that adds no members.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.CoordSet;

abstract class SRCoordSet extends CoordSet {
}
