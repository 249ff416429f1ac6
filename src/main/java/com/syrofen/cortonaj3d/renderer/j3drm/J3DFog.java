/*
 * Java 3D fog type that adds nothing to the core Fog it extends.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Fog;

final class J3DFog extends Fog
{
}
