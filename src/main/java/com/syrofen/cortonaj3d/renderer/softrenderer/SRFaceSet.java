/*
 * Abstract FaceSet subtype that adds no members.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.FaceSet;

abstract class SRFaceSet extends FaceSet {
}
