/*
 * Keeps a layer's size, background, fog and camera in fields that the getters return. Drawing,
 * layer start and finish, choice selection, transform pushes and pops, and the add methods for
 * shapes, lights and child layers do nothing and keep nothing. A scene pushed into this layer
 * therefore leaves no trace beyond its size, background, fog and camera.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobCamera;
import com.syrofen.cortonaj3d.renderer.api.RobFog;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobLight;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.renderer.api.RobView;

public class DummyLayer implements RobLayer {

	@Override
	public void resize(float sizeX, float sizeY) {
		x_ = sizeX;
		y_ = sizeY;
	}

	@Override
	public float sizeX() {
		return x_;
	}

	@Override
	public float sizeY() {
		return y_;
	}

	@Override
	public void setBackground(RobBackground background) {
		background_ = background;
	}

	@Override
	public RobBackground background() {
		return background_;
	}

	@Override
	public void setFog(RobFog fog) {
		fog_ = fog;
	}

	@Override
	public RobFog fog() {
		return fog_;
	}

	@Override
	public void setCamera(RobCamera camera) {

		camera_ = camera;
	}

	@Override
	public RobCamera camera() {

		return camera_;
	}

	/**
	 * Both is3D and is2D report true, which fits DummyRenderKit returning this one class from both
	 * newLayer3D and newLayer2D.
	 */
	@Override
	public boolean is3D() {
		return true;
	}

	@Override
	public boolean is2D() {
		return true;
	}

	@Override
	public void draw(RobView view) {

	}

	@Override
	public void startLayer() {

	}

	@Override
	public void finishLayer() {

	}

	@Override
	public void setChoice(int i) {

	}

	/**
	 * The transform is not kept on any stack, so popTransform needs no matching push and has
	 * nothing to remove.
	 */
	@Override
	public void pushTransform(RobTransform transform) {

	}

	@Override
	public void popTransform() {

	}

	@Override
	public void addShape(RobShape shape) {

	}

	@Override
	public void addLight(RobLight light) {

	}

	@Override
	public void addLayer(RobLayer layer) {

	}

	/**
	 * The size starts at zero on both axes until resize is called.
	 */
	private float x_ = 0;
	private float y_ = 0;
	private RobBackground background_;
	private RobFog fog_;
	private RobCamera camera_;
}
