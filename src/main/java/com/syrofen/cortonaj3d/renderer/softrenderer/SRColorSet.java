/*
 * ColorSet subtype for this renderer that adds no members.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.ColorSet;

final class SRColorSet extends ColorSet {

}
