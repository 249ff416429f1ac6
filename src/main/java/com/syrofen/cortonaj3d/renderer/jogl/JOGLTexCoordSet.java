/*
 * Empty TexCoordSet subclass, giving the JOGL renderer its own texture-coordinate type.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.TexCoordSet;

final class JOGLTexCoordSet extends TexCoordSet {}
