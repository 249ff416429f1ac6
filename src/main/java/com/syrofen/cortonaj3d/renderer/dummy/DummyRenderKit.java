/*
 * Factory for the renderer objects of this package. Each method that calls new returns a fresh
 * instance, so separately requested objects never share fields. Several requests map onto one
 * class: both camera kinds give DummyCamera and both layer kinds give DummyLayer. isReady and
 * getRenderingSystem report fixed answers without inspecting any state.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobBackground;
import com.syrofen.cortonaj3d.renderer.api.RobBitmap;
import com.syrofen.cortonaj3d.renderer.api.RobColorSet;
import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobDirectionalLight;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobFog;
import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobLayer;
import com.syrofen.cortonaj3d.renderer.api.RobLineSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.api.RobOrthogonalCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPerspectiveCamera;
import com.syrofen.cortonaj3d.renderer.api.RobPointLight;
import com.syrofen.cortonaj3d.renderer.api.RobPointSet;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobSpotLight;
import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.renderer.api.RobView;

public class DummyRenderKit extends RenderKit {
	
	/**
	 * A new DummyAppearance per call, so changing one shape's material cannot affect another
	 * shape's appearance obtained from a separate call.
	 */
	@Override
	public RobAppearance newAppearance() {
		return new DummyAppearance();
	}

	@Override
	public RobBackground newBackground() {
		return new DummyBackground();
	}

	@Override
	public RobColorSet newColorSet() {
		return new DummyColorSet();
	}

	@Override
	public RobCoordSet newCoordSet3D() {
		return new DummyCoordSet();
	}

	@Override
	public RobDirectionalLight newDirectionalLight() {
		return new DummyDirectionalLight();
	}

	@Override
	public RobFog newFog() {
		return new DummyFog();
	}

	@Override
	public RobFaceSet newFaceSet3D() {
		return new DummyFaceSet();
	}

	@Override
	public RobLineSet newLineSet3D() {
		return new DummyLineSet();
	}

	@Override
	public RobPointSet newPointSet3D() {
		return new DummyPointSet();
	}

	/**
	 * newLayer3D and newLayer2D build the same class, so a caller cannot tell the two apart
	 * through is2D or is3D, which both report true.
	 */
	@Override
	public RobLayer newLayer3D() {
		return new DummyLayer();
	}

	@Override
	public RobLayer newLayer2D() {
		return new DummyLayer();
	}

	@Override
	public RobNormSet newNormSet() {
		return new DummyNormSet();
	}

	/**
	 * Orthogonal and perspective requests both return DummyCamera, which implements both
	 * interfaces, so the returned object also carries the setters of the other camera kind.
	 */
	@Override
	public RobOrthogonalCamera newOrthogonalCamera() {
		return new DummyCamera();
	}

	@Override
	public RobPerspectiveCamera newPerspectiveCamera() {
		return new DummyCamera();
	}

	@Override
	public RobPointLight newPointLight() {
		return null;
	}

	@Override
	public RobShape newShape() {
		return new DummyShape();
	}

	@Override
	public RobSpotLight newSpotLight() {
		return new DummySpotLight();
	}

	@Override
	public RobTexCoordSet newTexCoordSet() {
		return new DummyTexCoordSet();
	}

	@Override
	public RobImageTexture newImageTexture() {
		return new DummyImageTexture();
	}

	@Override
	public RobTransform newTransform() {
		return new DummyTransform();
	}

	@Override
	public RobView newView() {
		return new DummyView();
	}

	/**
	 * Reports readiness without any check, so callers never wait on or fail over this kit.
	 */
	@Override
	public boolean isReady() {
		return true;
	}

	/**
	 * The name is a fixed string, the same for every instance and every call.
	 */
	@Override
	public String getRenderingSystem() {
		return "dummy";
	}

	@Override
	public RobImage newImage() {
		return new DummyImage();
	}

	@Override
	public RobBitmap newBitmap() {
		return new DummyBitmap();
	}
}
