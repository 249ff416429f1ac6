/*
 * Drives the Piccolo canvas camera as a viewpoint. Binding computes a single affine view transform
 * from the stored Viewpoint's position, rotation and field of view, and applies it to the camera.
 * The base class wraps the canvas camera itself, which is why setBind can cast node back to
 * PCamera. The other ViewpointNode methods return null or zero, and the setters ignore their
 * input.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.core.proto.Viewpoint;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.ViewpointListener;
import com.milaren.visual.ViewpointNode;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;

import java.awt.geom.AffineTransform;

public class PiccoloViewpointNode extends PiccoloNode implements ViewpointNode {
    private final Viewpoint data;
    private final PCanvas canvas;

    public PiccoloViewpointNode(PCanvas canvas, PiccoloController controller,
            Viewpoint viewpointData, String owner) {
        super(canvas.getCamera(), controller, owner);
        this.canvas = canvas;
        this.data = viewpointData;
    }
    
    @Override    
    public void setBind(boolean flag) {
        // Unbinding leaves the camera where it is; only binding moves it.
        if (!flag) {
            return;
        }
        
        // Change the current viewpoint
        Vector3f pos = data.getPosition();
        double targetCenterX = pos.x;
        // In xz mode the world z coordinate takes the screen's vertical role.
        double targetCenterY = 
                controller.xzHack() ? pos.z : pos.y;
        // The stored rotation is in degrees and is negated below, so the view turns opposite to
        // the viewpoint's direction.
        double rotation = Math.toRadians(data.getRotation());
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        double ratio = (double)canvasWidth / (double)canvasHeight;
        // The field of view is used as the visible world width, and the height follows from the
        // canvas aspect ratio.
        double targetWidth = data.getFov();
        double targetHeight = targetWidth / ratio;
        double scaleFactor = canvasWidth / targetWidth;
        // Worked example: a canvas of 800x600 with fov 40 gives ratio 1.333, targetHeight 30,
        // scaleFactor 20 and origo (400, 300); this works out to half the canvas size on each
        // axis, so the viewpoint position lands in the middle.
        double targetOrigoX = (targetWidth / 2) * scaleFactor;
        double targetOrigoY = (targetHeight / 2) * scaleFactor;
        
        // Move the point we want in center to 0,0
        AffineTransform translateToCenter = AffineTransform.getTranslateInstance(-targetCenterX, -targetCenterY);
        // Rotate around the center according to direction
        AffineTransform rotate = AffineTransform.getRotateInstance(-rotation);
        // Scale to fit viewport
        AffineTransform scale = AffineTransform.getScaleInstance(scaleFactor, scaleFactor);
        // Translate to the middle point
        AffineTransform translateToOrigo = AffineTransform.getTranslateInstance(targetOrigoX, targetOrigoY);

        // Pre-concatenate the transformations so they apply in the order listed
        AffineTransform destination = new AffineTransform();
        // A world point at the viewpoint position maps to 0,0, stays there under rotation and
        // scaling, and then ends at origo.
        destination.preConcatenate(translateToCenter);
        destination.preConcatenate(rotate);
        destination.preConcatenate(scale);
        destination.preConcatenate(translateToOrigo);

        // Apply transform
        PCamera cam = (PCamera) node;
        // A duration of 0 sets the view transform at once instead of animating it.
        cam.animateViewToTransform(destination, 0);
    }

    @Override
    public Rotation getOrientation() {
        return null;
    }

    @Override
    public void setOrientation(Rotation rot) {
    }

    @Override
    public Vector3f getPosition() {
        return null;
    }

    @Override
    public void setPosition(Vector3f pos) {
    }

    @Override
    public float getFieldOfView() {
        return 0;
    }

    @Override
    public void setFieldOfView(float fov) {
    }

    @Override
    public void observeViewpoint(ViewpointListener observer) {
    }

    @Override
    public void removeListener(ViewpointListener notUsed) {
    }
}
