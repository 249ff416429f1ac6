/*
 * Provides the viewpoint node for the 2D SVG canvas. Binding turns the stored `Viewpoint` data
 * into the canvas rendering transform. The data's position is placed at the canvas centre, its
 * rotation is given in degrees, and its field of view is the visible width in scene units. The
 * transform is applied on the Swing event thread.
 */
package com.milaren.visual.batik;

import com.milaren.core.proto.Viewpoint;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.ViewpointListener;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.batik.graphic.GraphicElement;

import java.awt.geom.AffineTransform;

import javax.swing.SwingUtilities;

import org.apache.batik.swing.JSVGCanvas;

public class BatikViewpointNode extends BatikNode implements ViewpointNode {

    private final Viewpoint data;
    private final JSVGCanvas canvas;

    protected BatikViewpointNode(JSVGCanvas canvas, GraphicElement node, BatikController controller,
                                 Viewpoint viewPointData, String owner) {
        super(node, controller, owner);
        this.canvas = canvas;
        this.data = viewPointData;
    }

    @Override
    public Rotation getOrientation() {
        return null;
    }

    @Override
    public void setOrientation(Rotation rot) {
    }

    @Override
    public void observeViewpoint(ViewpointListener observer) {
    }

    @Override
    public void removeListener(ViewpointListener notUsed) {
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
    public void setBind(boolean flag) {
        // Unbinding does nothing, so the canvas keeps whatever rendering transform it had.
        if(!flag)
            return;

        Vector3f pos = data.getPosition();
        double targetCenterX = pos.x;
        // In xz mode the scene's z coordinate plays the role of the canvas's vertical axis.
        double targetCenterY = controller.xzHack() ? pos.z : pos.y;
        double rotation = Math.toRadians(data.getRotation());
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        double ratio = (double) canvasWidth / (double) canvasHeight;
        double targetWidth = data.getFov(); // the field of view is the visible width
        double targetHeight = targetWidth/ratio;
        // Example: a canvas 800 wide and 400 high with fov 100 gives ratio 2, targetHeight 50,
        // scale 8, and origo (400, 200), which is always the canvas centre.
        double scaleFactor = canvasWidth / targetWidth;
        double targetOrigoX = (targetWidth/2.0)*scaleFactor;
        double targetOrigoY = (targetHeight/2.0)*scaleFactor;

        AffineTransform translateToCenter = AffineTransform.getTranslateInstance(-targetCenterX, -targetCenterY);

        AffineTransform rotate = AffineTransform.getRotateInstance(-rotation);
        AffineTransform scale = AffineTransform.getScaleInstance(scaleFactor,scaleFactor);
        AffineTransform translateToOrigo = AffineTransform.getTranslateInstance(targetOrigoX, targetOrigoY);

        // Concatenated transforms apply to points right to left. A point is first shifted so the
        // viewpoint position is at 0, then rotated by minus the rotation, scaled, and moved to the
        // canvas centre. With the example above, the viewpoint position lands at (400, 200).
        final AffineTransform destination = new AffineTransform();
        destination.concatenate(translateToOrigo);
        destination.concatenate(scale);
        destination.concatenate(rotate);
        destination.concatenate(translateToCenter);

        // The canvas is a Swing component, so its transform is set on the event dispatch thread;
        // `destination` is final so the runnable can capture it.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                canvas.setRenderingTransform(destination);
            }
        });
    }
}
