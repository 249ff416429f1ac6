/*
 * Ties a shape's appearance, geometry and site together by storing the three references exactly as
 * given. Each getter returns the object last passed to its setter, or null before any call.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.api.RobShapeSite;

class DummyShape implements RobShape {
	@Override
	public void setAppearance(RobAppearance value) {
		appearance_ = value;
	}

	@Override
	public RobAppearance appearance() {
		return appearance_;
	}

	@Override
	public void setGeometry(RobGeometry value) {
		geometry_ = value;
	}

	@Override
	public RobGeometry geometry() {
		return geometry_;
	}

	/**
	 * The site is only stored; nothing in this class calls back into it.
	 */
	@Override
	public void setSite(RobShapeSite site) {
		site_ = site;
	}

	@Override
	public RobShapeSite site() {
		return site_;
	}

	private RobAppearance appearance_;
	private RobGeometry geometry_;
	private RobShapeSite site_;
}
