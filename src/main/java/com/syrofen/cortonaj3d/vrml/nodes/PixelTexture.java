/*
 * Turns the packed int pixels of the image field into a byte image for a renderer texture, and
 * passes the two repeat flags to that texture as hint bits. A change to the image only marks the
 * node dirty and queues completeChanges, which rebuilds the texture once, while a repeat change
 * updates the hints at once. The texture is created lazily and dropped when the renderer changes.
 * After that, getRobThing rebuilds it and reports a last-modified value of 0.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Textural;
import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFImage;

import java.nio.ByteBuffer;

public class PixelTexture extends Node
    implements
    Textural
{
	public final SFImage image = new SFImage(0x3);
	public final SFBool repeatS = new SFBool(0, true);
	public final SFBool repeatT = new SFBool(0, true);
	private RobImageTexture m_rob;
	/**
	 * Frame number at which the texture was last rebuilt. It is 0 after a renderer change or after
	 * a lazy rebuild in getRobThing.
	 */
	private int m_lastModified = 0;
	/**
	 * Starts true so that the first completeChanges builds the texture.
	 */
	private boolean m_dirty = true;
	/**
	 * Shared by every instance, and each initFixedTypeInfo call replaces it.
	 */
	private static NodeTypeInfo _ti;

	@Override
	public void initFixedTypeInfo(){
		_ti = new NodeTypeInfo(this);
	}
	
	@Override
	public NodeTypeInfo getTypeInfo(){
		return _ti;
	}
	
	public PixelTexture(Context context){
		super(context);
		m_rob = context.getRenderWorkshop().newImageTexture();
	}

	/**
	 * Copies the pixels row by row into a new renderer image, using one layout per component
	 * count, then attaches the image to the texture. Any other component count returns before
	 * setImage, so the texture keeps its previous image.
	 */
	private void makeTexture(){
		int width = image.getWidth();
		int height = image.getHeight();
		int data[] = image.getData();
		RobImage robImage = getContext().getRenderWorkshop().newImage();

		// Convert int[] to byte[]
        ByteBuffer bytes;
        byte[] b;
		int i, j;
		byte pixel;
		int lineWidth;
        int cursor;
		switch (image.getComponentCount()){
			case 1:{
                // Rows are padded to a multiple of 4 bytes as (width + 3) & ~3, since + binds
                // tighter than &. Width 5 gives a stride of 8, and the bytes past width in each
                // row stay 0.
                lineWidth = width + 3 & ~3;
                bytes = ByteBuffer.allocate(lineWidth * height);
                b = bytes.array();
				for (i = 0; i < height; i++){
					for (j = 0; j < width; j++){
                        b[i * lineWidth + j] = (byte) data[i * width + j];
					}
				}
                robImage.initialize(width, height, 10, bytes, null);
				break;}
			case 2:{
                lineWidth = width * 2 + 3 & ~3;
                bytes = ByteBuffer.allocate(lineWidth * height);
                b = bytes.array();
				for (i = 0; i < height; i++){
                    cursor = i * lineWidth;
					for (j = 0; j < width; j++){
                        // With two components, bits 8 to 15 of each int are written first, then
                        // the low byte.
                        pixel = (byte) (data[i * width + j] >> 8 & 0xff);
                        b[cursor++] = pixel;
						pixel = (byte) (data[i * width + j] & 0xff);
                        b[cursor++] = pixel;
					}
				}
                robImage.initialize(width, height, 14, bytes, null);
				break;}
			case 3:{
                // Width 5 needs 15 bytes per row, which is padded to 16.
                lineWidth = width * 3 + 3 & ~3;
                bytes = ByteBuffer.allocate(lineWidth * height);
                b = bytes.array();
				int rgb;
				for (i = 0; i < height; i++){
                    cursor = i * lineWidth;
					for (j = 0; j < width; j++){
                        rgb = data[i * width + j];
                        // Bytes are written lowest first, so bits 0 to 7 of each int land at the
                        // lowest address of the pixel.
                        b[cursor++] = (byte) (rgb & 0xff);
                        b[cursor++] = (byte) ((rgb >> 8) & 0xff);
                        b[cursor++] = (byte) ((rgb >> 16) & 0xff);
					}
				}
                robImage.initialize(width, height, 5, bytes, null);
				break;}
			case 4:{
                // Four bytes per pixel already keep rows aligned to 4, so this case needs no
                // padding.
                bytes = ByteBuffer.allocate(width * height * 4);
                b = bytes.array();
				int rgba;
				for (i = 0; i < height; i++){
                    cursor = i * width * 4;
					for (j = 0; j < width; j++){
                        rgba = data[i * width + j];
                        b[cursor++] = (byte) (rgba & 0xff);
                        b[cursor++] = (byte) ((rgba >> 8) & 0xff);
                        b[cursor++] = (byte) ((rgba >> 16) & 0xff);
                        b[cursor++] = (byte) ((rgba >> 24) & 0xff);
					}
				}
                robImage.initialize(width, height, 6, bytes, null);
				break;
            }
			default:
				return;
		}
        robThing().setImage(robImage);
	}

	@Override
	public void whenFieldChanged(final Field field){
		// An image change only sets the flag. The conversion happens in completeChanges, so
		// several changes before it runs cost one rebuild.
		if (field == image){
			m_dirty = true;
		}else if (field == repeatS || field == repeatT){
			// repeatS maps to bit 1 and repeatT to bit 2, so both true gives 3.
			robThing().setHints(
                                      (repeatS.value() ? 1 : 0) |
									  (repeatT.value() ? 2 : 0));
			setNeedRedraw();
		}
		// Queued for every field change, including those that leave m_dirty false, in which case
		// completeChanges returns at once.
		enqueueCompleteChanges();
	}
	
	@Override
	public void completeChanges(){
		if (!m_dirty){
			return;
		}
		m_dirty = false;
		m_lastModified = getCurrentFrameNumber();
		makeTexture();
		// Hints are set here as well, because robThing may have created a texture object that
		// whenFieldChanged never gave hints to.
		robThing().setHints((repeatS.value() ? 1 : 0) | (repeatT.value() ? 2 : 0));
	}
	
	@Override
	public void whenRendererChanged(){
		if (m_rob != null){
            // The image is detached before the texture is dropped. m_rob stays null until robThing
            // or getRobThing creates one for the new renderer.
            m_rob.setImage(null);
			m_rob = null;
		}
		m_lastModified = 0;
	}
	
	/**
	 * Creates the texture on first use from the current render workshop, so callers of this method
	 * get a non-null object.
	 */
	private RobImageTexture robThing(){
		if (m_rob == null){
			m_rob = getRenderWorkshop().newImageTexture();
		}
		return m_rob;
	}

	@Override
	public RobTexture getRobThing(){
		// A missing texture forces a full rebuild through completeChanges, which creates it via
		// robThing. The last-modified value is then set back to 0, overriding the frame number
		// that completeChanges stored.
		if (m_rob == null){
			m_dirty = true;
			completeChanges();
			m_lastModified = 0;
		}
		return m_rob;
	}

	@Override
	public int getLastModified(){
		return m_lastModified;
	}
	
	@Override
	public int getOriginalWidth(){
		return image.value().getWidth();
	}
	
	@Override
	public int getOriginalHeight(){
		return image.value().getHeight();
	}

	@Override
  public Field field(final String name){
		// Picks a candidate by name length, and for length 7 by the last character, then requires
		// an exact match. Any other name, such as a length-5 name that is not image, yields null.
		// The reference check skips equals when the same string instance is passed.
		Field f = null;
		String fieldName = null;
		int nameLength = name.length();
		if (nameLength == 5){
			fieldName = "image";
			f = image;
		}else if (nameLength == 7){
			int c = (int) name.charAt(6);
			{
				if (c == 83){
					fieldName = "repeatS";
					f = repeatS;
				}else if (c == 84){
					fieldName = "repeatT";
					f = repeatT;
				}
			}
		}
		if (fieldName != null && fieldName != name && !fieldName.equals(name)){
			f = null;
		}
		return f;
	}
}
