/*
 * Abstract software-renderer base for line sets; it adds nothing to LineSet.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.LineSet;

abstract class SRLineSet extends LineSet
{
}
