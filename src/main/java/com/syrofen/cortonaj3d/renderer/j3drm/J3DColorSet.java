package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.ColorSet;

/**
 * The J3DColorSet class.
 */
final class J3DColorSet extends ColorSet {
}
