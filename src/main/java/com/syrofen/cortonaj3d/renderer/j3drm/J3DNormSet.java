/*
 * Subclasses NormSet in the Java 3D renderer package, adding no members.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.NormSet;

final class J3DNormSet extends NormSet {
}
