/*
 * Software-renderer fog; it adds nothing to the core Fog class.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Fog;

final class SRFog extends Fog
{
}
