/*
 * Object holding GL resources that its owner can release through destroy.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

interface Resource {
	void destroy();
}
