/*
 * Software-renderer image; only this package may construct it.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Image;

public final class SRImage extends Image
{
    SRImage()
    {
    }
}
