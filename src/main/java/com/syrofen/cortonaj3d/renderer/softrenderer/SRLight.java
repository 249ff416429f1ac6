/*
 * Empty marker interface for software-renderer lights.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

interface SRLight
{
}
