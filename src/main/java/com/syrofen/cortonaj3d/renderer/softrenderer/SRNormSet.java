package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.NormSet;

/**
 * Defines directions of vectors that are normal to vertexes or faces.
 */
final class SRNormSet extends NormSet
{
}
