/*
 * Wraps a Piccolo PNode so the visual scene interfaces for transforms, switching, sensors and
 * shapes can drive it. Most setters check for the AWT event-dispatch thread and, when called from
 * another thread, repost themselves with invokeLater, so Piccolo state changes only on that
 * thread. String field tables are parsed and dispatched by field name onto the node, with
 * translation applied before any other field. Piccolo mouse events become callbacks on one
 * Pickable and one Dragable observer, run in order on a single-thread executor. Children are
 * returned as new wrappers around the same PNode children and share this wrapper's controller.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.reader.ParserUtil;
import com.milaren.util.Pickable;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.Dragable;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.SwitchNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;

import edu.umd.cs.piccolo.PLayer;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.event.PBasicInputEventHandler;
import edu.umd.cs.piccolo.event.PInputEvent;
import edu.umd.cs.piccolo.nodes.PImage;
import edu.umd.cs.piccolo.nodes.PPath;
import edu.umd.cs.piccolo.nodes.PText;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URI;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PiccoloNode implements TransformNode, SwitchNode, SensorNode, ShapeNode {


	/*
	 * ----------------------------------------------------------------------
	 * class data
	 * ----------------------------------------------------------------------
	 */
	
	private final static Logger logger = LoggerFactory.getLogger(PiccoloNode.class.getName());
	/**
	 * Lower-case enum name used as the key in the tables given to setFieldsTable; both the
	 * containsKey lookup and the equals test in the loop are case-sensitive.
	 */
	private static final String FIELD_TRANSLATION = PiccoloField.FieldName.TRANSLATION.name().toLowerCase();

	/*
	 * ----------------------------------------------------------------------
	 * instance data
	 * ----------------------------------------------------------------------
	 */

	protected PNode node = null;
	/**
	 * Supplies the factory for images and SVG URIs and the scale and axis switches used by
	 * translation and dragging. Both fields are set to null by release, so a released wrapper must
	 * not be used again.
	 */
	protected PiccoloController controller = null;

	/*
	 * ----------------------------------------------------------------------
	 * construction
	 * ----------------------------------------------------------------------
	 */

	static PiccoloNode wrapNode(PNode node, PiccoloController controller, String owner) {
		return new PiccoloNode(node, controller, owner);
	}

	/**
	 * owner is a label that appears only in nodeInfo text and log messages.
	 */
	protected PiccoloNode(PNode node, PiccoloController controller,
			String owner) {
		this.node = node;
		this.controller = controller;
		this.owner = owner;
	}

	
	/*
	 * ----------------------------------------------------------------------
	 * FIELDS
	 * ----------------------------------------------------------------------
	 */

	public final void setFieldsTable(final Map<String, String> fields) {
		// A null table does nothing.
		if(fields == null) {
			return;
		}

		// The whole table is reposted as one event, so its fields are applied together on the
		// dispatch thread.
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setFieldsTable(fields);
				}
			});
			return;
		}

		// Order is important: do translate, then other fields:
		if (fields.containsKey(FIELD_TRANSLATION)) {
			final String value = fields.get(FIELD_TRANSLATION);
			setField(PiccoloField.FieldName.TRANSLATION, value);
		}
		
		// Each remaining entry goes to the custom node when that node declares the name itself;
		// otherwise the name is parsed into a FieldName, and names for which parse gives null are
		// skipped.
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			final String fieldId = entry.getKey();
			if (fieldId.equals(FIELD_TRANSLATION)) {
				continue; // translate already done
			}
			final String value = entry.getValue();
			
			// Custom node fields win over built-in names, so a custom node that declares a name
			// such as a colour receives the raw string instead of the built-in handling.
			if(node instanceof CustomPNodeFactory.CustomPNode && 
					((CustomPNodeFactory.CustomPNode)node).hasField(fieldId)) {
				final CustomPNodeFactory.CustomPNode cpnode = ((CustomPNodeFactory.CustomPNode)node);
				cpnode.setField(fieldId, value);
			}
			else {
				final PiccoloField.FieldName field = PiccoloField.FieldName.parse(fieldId);
				if (field != null) {
					setField(field, value);
				}
			}
		}
	}

	/**
	 * Parses the string value according to the field and applies it to the node. Cases that need a
	 * particular node type log an error and leave the node unchanged. Malformed numbers make
	 * Float.parseFloat throw a NumberFormatException, on the dispatch thread when the call was
	 * reposted.
	 */
	final void setField(PiccoloField.FieldName field, String value) {
		
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setField(field, value);
				}
			});
			return;
		}
		
		switch (field) {
		case BOUNDSHEIGHT:
			float height;
			height = Float.parseFloat(value);
			logger.trace("Setting field boundsheight={} on {}", height, PiccoloNode.this);
			node.setHeight(height);
			break;
		case BOUNDSWIDTH:
			float width;
			width = Float.parseFloat(value);
			logger.trace("Setting field boundswidth={} on {}", width, PiccoloNode.this);
			node.setWidth(width);
			break;
		case NAME:
			node.setName(value);
			break;
		// The foreground colour becomes the stroke paint for paths and the text paint for text;
		// when parseColor returns null, nothing changes.
		case COLOR: {
			final Color color = parseColor(value);
			logger.trace("Setting field color={} on {}", color, PiccoloNode.this);
			
			if(color != null) {
				if(node instanceof PPath) {
					final PPath pnode = ((PPath)node);
					pnode.setStrokePaint(color);
				}
				else if(node instanceof PText) {
					final PText ptext = ((PText)node);
					ptext.setTextPaint(color);	
				}
				else {
					logger.error("color: Unsupported node: {}", node);
				}
			}
		} break;
		
		// setPaint is available on every PNode, so background colour needs no type check.
		case BGCOLOR: {
			final Color color = parseColor(value);
			logger.trace("Setting field bgcolor={} on {}", color, PiccoloNode.this);
			if(color != null) {
				node.setPaint(color);	
			}
		} break;

		case STROKEWIDTH:
			if (!(node instanceof PPath)) {
				logger.error("strokewidth: Not a path-node : " + node);
				break;
			}
			final PPath pnode = ((PPath)node);
			final float strokeWidth = Float.parseFloat(value);
			logger.trace("Setting field strokewidth={} on {}", strokeWidth, PiccoloNode.this);
			// The new BasicStroke uses Java2D's default caps and joins; only the width comes from
			// the value.
			pnode.setStroke(new BasicStroke(strokeWidth));
			break;
		// Image nodes load the image through the controller's factory; SVG nodes resolve the value
		// to a URI first, and a lookup that finds none is logged before the result is handed on.
		case FILE:
			if(node instanceof PImage) {
				final PImage imagenode = (PImage)node;
				imagenode.setImage(controller.getPNodeFactory().loadImage(value));
			}
			else if(node instanceof PSvgNode) {
				final PSvgNode svgNode = (PSvgNode)node;
				final URI uri = controller.getPNodeFactory().getUri(value);
				if(uri == null) {
					logger.error("No svg file named '{}' found for node '{}'", value, owner);
				}
				svgNode.setSvgURI(uri);
			} 
			else {
				logger.error("file: Not an image-node : " + node);
			}
			break;
        case TEXT:
                if (!(node instanceof PText)) {
                        logger.error("text: Not a text-node : " + node);
                        break;
                }
                logger.trace("Setting field text={} on {}", value, PiccoloNode.this);
                final PText textnode = (PText)node;
                textnode.setText(value);
                break;
        // Derives from the current font, so family and style are kept and only the size changes;
        // for example "14" on a 12-point plain font gives a 14-point plain font.
        case FONTSIZE:
			if (!(node instanceof PText)) {
				logger.error("fontsize: Not a text-node : " + node);
				break;
			}
			logger.trace("Setting field fontsize={} on {}", value,
					PiccoloNode.this);
			final float size = ParserUtil.parseFloat(value);
			final PText textnode2 = (PText) node;
			final Font font = textnode2.getFont();
			final Font derivedFont = font.deriveFont(size);
			textnode2.setFont(derivedFont);
			break;
        // Replaces the node's uniform scale rather than multiplying it.
        case SCALE:
			final float scale = Float.parseFloat(value);
			logger.trace("Setting field scale={}", scale);
			node.setScale(scale);
			break;

		// node.translate adds to the current offset instead of replacing it, so applying "(10,5)"
		// twice moves the node by 20,10. The value must hold at least two numbers.
		case TRANSLATION:
                logger.trace("Setting field translate={} on {}", value, PiccoloNode.this);
                float[] offsets = ParserUtil.parseFloats(value);
                node.translate(offsets[0], offsets[1]);
				break;
		// The value is in degrees and is converted to radians before the sign-flipping
		// setRotation; for example 90 becomes about 1.571 and the node receives about -1.571.
		case ROTATION: {
			logger.trace("Setting field rotation={} on {}", value, PiccoloNode.this);
			final float degrees = ParserUtil.parseFloat(value);
			setRotation((float)Math.toRadians(degrees));
		} break;
		// Uses switchOn's rule: -1 hides the node, 0 shows it, and any other number is logged and
		// shows it.
		case SWITCH: {
			logger.trace("Setting field switch={} on {}", value, PiccoloNode.this);
			final int switchNumber = ParserUtil.parseInt(value);
			switchOn(switchNumber);
			
		} break;
		default:
			break;
		}
	}

	/**
	 * Three integers give an opaque colour and four give one with alpha. The Color int
	 * constructors take components from 0 to 255 and throw IllegalArgumentException outside that
	 * range. Any other count is logged and yields null.
	 */
	private Color parseColor(String text) {
		final int[] values = ParserUtil.parseIntegers(text);
		
		if(values.length == 3) { // rgb
			return new Color(values[0], values[1], values[2]);
		}
		
		if(values.length == 4) { // rgba
			return new Color(values[0], values[1], values[2], values[3]);
		}
		
		logger.error("setField.parseColor - invalid color format : "+text);
		return null;
	}

	@Override
	public Object getNode() {
		return node;
	}
	
	/**
	 * Runs on the dispatch thread. shutdown lets observer callbacks that are already queued
	 * finish, but refuses new ones.
	 */
	@Override
	public final void release() {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					PiccoloNode.this.release();
				}
			});
			return;
		}
		
		exec.shutdown();
		controller = null;
		node = null;
	}

	
	@Override
	public VisualField getField(String fieldName, String fieldType) {
			// A null field name falls back to the colour field; fieldType is not used.
			String name = fieldName == null ? PiccoloField.FieldName.COLOR.toString() : fieldName;
			return new PiccoloField(this, name);
	}

	@Override
	public void setField(VisualNode value) {}
	
	private String nodeInfoString;

	@Override
	public String nodeInfo() {
		// The text is built once and cached, so it reflects the node and owner at the first call;
		// any failure while building it caches "NULL".
		if(nodeInfoString == null) {
			final StringBuffer sb = new StringBuffer(); 
			try {
				sb.append("type: ");
				sb.append(getNodeType());
				sb.append(", owner: ");
				sb.append(owner);
				nodeInfoString = sb.toString();
			} catch(Throwable e) {
				nodeInfoString = "NULL";
				logger.error("nodeInfo - Communicating error with Browser ", e);
			}
		}
		
		return nodeInfoString;
	}
	
	@Override
	public String toString() {
		return nodeInfo();
	}
	
	/**
	 * An exact PNode reports "Generic". Subclasses are matched with instanceof in this order, so a
	 * subclass of PText reports "Text", and any other type reports its simple class name.
	 */
	private String getNodeType() {
		if(node.getClass() == PNode.class) {
			return "Generic";
		}
				
		if (node instanceof PImage) {
			return "Image";
		}

		if (node instanceof PLayer) {
			return "Layer";
		}

		if (node instanceof PText) {
			return "Text";
		}
		
		return node.getClass().getSimpleName();
	}

	/*
	 * ----------------------------------------------------------------------
	 * semantic operations
	 * ----------------------------------------------------------------------
	 */
	
	@Override
	public void removeChild(VisualNode child) {
		// Children that wrap no node are ignored.
		if (child.getNode() != null) {
			removeVisualChild((PNode) child.getNode());
		}
	}
	
	private void removeVisualChild(final PNode pNode) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    removeVisualChild(pNode);
                }
            });
            return;
        }
        node.removeChild(pNode);
    }

	@Override
	public void addChild(VisualNode child) {
		// Assumes the child wraps a PNode; a child that wraps nothing is ignored.
		final PNode childNode = (PNode) child.getNode();
		if (childNode == null) {
			return;
		}

		addVisualChild(childNode);
	}

	private void addVisualChild(final PNode childNode) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    addVisualChild(childNode);
                }
            });
            return;
        }
        node.addChild(childNode);
    }

	
	/**
	 * Walks a path of child indices, one level per entry; for example {2,0} returns child 0 of
	 * child 2, and an empty array returns this wrapper.
	 */
	@Override
	public VisualNode getChild(int[] indices) throws Exception {
		final int length = indices.length;
		if (length == 0) {
			logger.trace(DebugController.MARK, "Called with empty list - done");
			return this;
		}

		int numberOfChildren = numberOfChildren();

		logger.trace(DebugController.MARK, "called with struct : {}", Arrays.toString(indices));
		logger.trace(DebugController.MARK, "This has {}", numberOfChildren);
		// Only the upper bound is checked here: with 3 children, index 3 fails because 3 < 3+1, so
		// the error is logged and null is returned.
		if (numberOfChildren < indices[0]+ 1) {
			logger.error("Invalid child number. Node=" + PiccoloNode.this + ", #children="
					+ numberOfChildren + ", ilist=" + Arrays.toString(indices));
			return null;
		}
		
		final VisualNode child = getChild(indices[0]);
		if(length == 1) {
			return child;
		} else {
			// Recurses with the rest of the path through the child wrapper, which is cast to
			// GroupingNode.
			final VisualNode grandChild = ((GroupingNode)child).getChild(Arrays.copyOfRange(indices, 1, length));
			// The intermediate wrapper is no longer needed once the deeper result exists, so it is
			// released; the returned wrapper holds its own references and is not affected.
			child.release();
			return grandChild;
		}
	}
	
	/**
	 * Reads the PNode child on the caller's thread without reposting, and labels the wrapper with
	 * its index and this owner.
	 */
	private VisualNode getChild(int index) {
		final PNode child = node.getChild(index);
		return wrapNode(child, controller, ("child " + index + " of " + owner));
	}
	
	@Override
	public int numberOfChildren() {
		return node.getChildrenCount();
	}
	

	/*
	 * ----------------------------------------------------------------------
	 * TRANSFORMATION
	 * ----------------------------------------------------------------------
	 */
	

	@Override
	public void setTranslation(final Vector3f pos) {
		// When scaleHack is on, a scaled copy is used so the caller's vector is left unchanged.
		// When xzHack is on, model x and z become screen x and y. For example, with hackedScale 2
		// and both switches on, (1,5,3) gives an offset of (2,6).
		Vector3f p = pos;
		
		if(controller.scaleHack()) {
			p = new Vector3f(pos);
			p.mul(controller.hackedScale());
		}
		
		if(controller.xzHack()) {
			setTranslation(p.x, p.z);
		}
		else {
			setTranslation(p.x, p.y);
		}
	}

	private void setTranslation(final float x, final float y) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setTranslation(x, y);
				}
			});
			return;
		}

		logger.trace("Setting with: ({},{}) on {}", VarargHelper.va(x, y, PiccoloNode.this));
		// setOffset places the node absolutely, unlike the TRANSLATION field, which moves it
		// relative to where it is.
		node.setOffset(x, y); 
	}

	@Override
	public void setRotation(final Rotation rotation) {
		// Only the angle is applied. A non-zero angle about a positive axis other than the one
		// facing the screen is logged, and the angle is still applied.
		float angle = rotation.angle;
		Vector3f axis = rotation.getAxis();
		
		logger.trace("AXIS: {}", axis);
		if(controller.xzHack()) {
			if(axis.z > 0 && angle != 0) {
				logger.error("NON-ZERO rotation around Z");
			}
			
		} else {
			if(axis.y > 0 && angle != 0) {
				logger.error("NON-ZERO rotation around Y");
			}
		}
		
		if(axis.x > 0 && angle != 0) {
			logger.error("NON-ZERO rotation around X");
		}
		
		setRotation(angle);
	}

	@Override
	public void setRotation(final float theta) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setRotation(theta);
				}
			});
			return;
		}

		logger.trace("Setting with: {} on {}", theta, PiccoloNode.this);
		// The sign is flipped, so a positive angle turns the node the opposite way to Piccolo's
		// own positive rotation.
		node.setRotation(-theta);
	}

	@Override
	public void setCenter(Vector3f center) {
		// Piccolo does not support center rotation
	}


	@Override
	public void setCoordinates(final CoordSys coord) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setCoordinates(coord);
				}
			});
			return;
		}
		
		// A single call on the UI-thread for the whole update,
		// instead of letting each method below schedule its own call on the UI-thread.
		
		setTranslation(coord.getPosition());
		// setCenter does nothing here, so only translation and rotation change the node.
		setCenter(coord.getCenter());
		setRotation(coord.getRotation());
	}

	/*
	 * ----------------------------------------------------------------------
	 * TRANSFORMATION - 2.
	 * ----------------------------------------------------------------------
	 */
	

	@Override
	public void setScale(Vector3f scale) {
		// Only the x component is used, as a uniform scale; y and z are ignored.
		setScale(scale.x);
	}
	
	private void setScale(final float scale) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setScale(scale);
				}
			});
			return;
		}

		node.setScale(scale);
	}

	/*
	 * ----------------------------------------------------------------------
	 * SWITCHING
	 * ----------------------------------------------------------------------
	 */
	@Override
	public void switchOn(final int number) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					switchOn(number);
				}
			});
			return;
		}

		// -1 hides the node and 0 shows it. Any other number is logged and still shows the node.
		if (number != -1 && number != 0) {
			logger.error("switchOn - unsupported method. Called with : "
					+ number);
			node.setVisible(true);
			return;
		}
		if (number == -1) {
			node.setVisible(false);
		} else {
			node.setVisible(true);
		}
	}
	

	
	/*
	 * ---------------------------------------------------------------------- SENSOR METHODS
	 * ----------------------------------------------------------------------
	 */

	private Pickable sensorOwner = null;
	/**
	 * Replaced by each observeTranslation call; drag events go only to the latest observer.
	 */
	private Dragable sensorMover = null;
	private MyInputListener myInputListener = null;
	/**
	 * Observer callbacks run on this single background thread, in event order, so slow observers
	 * do not block the event thread. The executor is shut down when the node is released.
	 */
	private final ExecutorService exec = Executors.newSingleThreadExecutor();
	private final String owner;
	
	@Override
	public void observeTouchTime(Pickable obs) {
		if (sensorOwner != null) { // Only 1 sensor
			return;
		}
		logger.trace("observeTouchTime : " + obs);
		sensorOwner = obs;
		initCallback();	
	}
	
	private void initCallback() {
		// The listener is created once and registered at most once, so each event is delivered
		// once.
		if(myInputListener == null) {
			myInputListener = new MyInputListener();
		}
			// Removing before adding stops the shared listener from being registered twice when
			// several observe methods are called.
			node.removeInputEventListener( myInputListener );
			node.addInputEventListener( myInputListener );
	}
	
	@Override
	public void observeIsOver(Pickable obs) {
		if (sensorOwner != null) { // Only 1 sensor
			return;
		}
		this.sensorOwner = obs;
		initCallback();
	}

	@Override
	public void observeTranslation(Dragable observer) {
		this.sensorMover = observer;
		initCallback();
	}
	
	@Override
	public void observeRotation(Dragable observer) {
		logger.error("Drag-rotation has not been implemented in the piccolo player");
	}
	@Override
	public void removeListening() {
		// Detaches the listener but keeps both observers; after that, only observeTranslation, or
		// an observe call made before any Pickable was set, registers the listener again.
		node.removeInputEventListener(myInputListener);		
	}

	/**
	 * Receives Piccolo events on the dispatch thread and passes each one to the executor, so
	 * observers run off that thread in event order. An event is marked handled only when an
	 * observer exists, so handlers that respect the flag skip only those events.
	 */
	private class MyInputListener extends PBasicInputEventHandler {
		@Override
		public void mousePressed(PInputEvent event) {
				logger.trace("mousePressed on owner={}, observer={}", owner, sensorOwner);	
				if(sensorOwner == null) {
					return;
				}
				
				final Runnable coreCaller = new Runnable() { 
					public void run() {
						sensorOwner.mousePressed(true, 0); 
					}
				};
				exec.execute(coreCaller);
				event.setHandled(true);
		}

		@Override
		public void mouseReleased(PInputEvent event) {
			logger.trace("mouseReleased on owner={}, observer={}", owner, sensorOwner);
			if(sensorOwner == null) {
				return;
			}
			
			final Runnable coreCaller = new Runnable() {
				public void run() {
					sensorOwner.mousePressed(false, 0);
				}
			};
			exec.execute(coreCaller);
			event.setHandled(true);
		}
		
		@Override
		public void mouseEntered(PInputEvent event) {
			logger.trace("mouseEntered on owner={}, observer={}", owner, sensorOwner);
			// Enter and exit events caused by a drag are swallowed, so dragging across nodes does
			// not toggle the over state.
			if(  event.getSourceSwingEvent().getID() == MouseEvent.MOUSE_DRAGGED ) {
				logger.trace("Ignoring mouseEntered during drag");
				event.setHandled(true);
				return;
			}
			
			if(sensorOwner == null) {
				return;
			}
			
			final Runnable coreCaller = new Runnable() {
				public void run() {
					sensorOwner.mouseOver(true, 0);
				}
			};
			exec.execute(coreCaller);
			event.setHandled(true);
		}
		
		@Override
		public void mouseExited(PInputEvent event) {
			 logger.trace("mouseExited on owner={}, observer={}", owner, sensorOwner);
				if(  event.getSourceSwingEvent().getID() == MouseEvent.MOUSE_DRAGGED ) {
					logger.trace("Ignoring mouseExited during drag");
					event.setHandled(true);
					return;
				}
				// With no Pickable the event is left unhandled for other handlers.
				if(sensorOwner == null) {
					return;
				}
				
				final Runnable coreCaller = new Runnable() {
					public void run() {
						sensorOwner.mouseOver(false, 0);
					}
				};
				exec.execute(coreCaller);
				event.setHandled(true);
		}

		@Override
		public void mouseClicked(PInputEvent event) {
			logger.trace("mouseClicked on owner={}, observer={}", owner, sensorOwner);
			// A click reaches the observer as pick, separately from the press and release
			// callbacks.
			if(sensorOwner == null) {
				return;
			}
			
			final Runnable coreCaller = new Runnable() {
				public void run() {
					sensorOwner.pick(0);
				}
			};
			exec.execute(coreCaller);
			event.setHandled(true);
		}
		
		@Override
		public void mouseDragged(PInputEvent event) {
			// Drags are reported only to the Dragable observer, never to the Pickable.
			if(sensorMover == null) {
				return;
			}
			
			final Point2D p = event.getPosition();
			logger.trace("Position={} on owner={}, mover={}", VarargHelper.va(p, owner, sensorMover));
			
			// Reverses setTranslation: the position is divided by hackedScale and, with xzHack,
			// screen y goes into model z. For example, with hackedScale 2 and position (40,10) the
			// observer gets {20,0,5}.
			final float x = controller.scaleHack() ? (float)p.getX() / controller.hackedScale() : (float)p.getX();
			final float y = controller.scaleHack() ? (float)p.getY() / controller.hackedScale() : (float)p.getY();
			// The unused model axis is left at 0.
			final float[] coord = controller.xzHack() ? new float[]{ x, 0, y } : new float[]{ x, y, 0 };

			final Runnable coreCaller = new Runnable() {
				public void run() {
					sensorMover.translation(coord);
				}
			};
			exec.execute(coreCaller);
			event.setHandled(true);
		}
	}
	
	/*
	 * ----------------------------------------------------------------------
	 * APPEARANCE
	 * ----------------------------------------------------------------------
	 */

	@Override
	public void setAppearance(final ShapeNode app) {
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setAppearance(app);
				}
			});
			return;
		}
		
		// The given appearance is ignored; a fixed translucent grey paint is applied
		node.setPaint(new Color(0.5F, 0.5F, 0.5F, 0.8F));
		
		// The appearance argument is never read.
		logger.error(DebugController.DEV,"Partially implemented method");
	}

	@Override
	public ShapeNode getAppearance() {
	      // Always returns null.
	      logger.error(DebugController.DEV,"Unsupported method");
		return null;
	}
	
	@Override
	public void setGeometry(ShapeNode geo) {
		logger.error(DebugController.DEV,"Unsupported method");
	}

	@Override
	public void setTexture(ShapeNode texture) {
		logger.error(DebugController.DEV,"Unsupported method");
	}

	@Override
	public void setText(final String text){
		if (!EventQueue.isDispatchThread()) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					setText(text);
				}
			});
			return;
		}
		
		// A text node takes the text directly; otherwise one PText child is created on first use
		// and reused through the textnode field on later calls.
		if(node instanceof PText) {
			textnode = (PText)node;
		}
		
		if(textnode == null) {
			textnode = new PText();
			node.addChild(textnode);
		}
		
		textnode.setText(text);
	}
	
	/**
	 * Either the node itself or the PText child created by setText; it stays null until setText is
	 * first called.
	 */
	private PText textnode;

    @Override
	public void setFeature(VisualFeature vFeature) {
        // Assumes a PiccoloFeature. Its colour is turned into a four-number string and applied
        // through setField, so it follows the same per-field rules as a field table entry.
        PiccoloFeature feature = (PiccoloFeature) vFeature;
        String fieldName = feature.getFieldName();

        PiccoloField.FieldName field = PiccoloField.FieldName.parse( fieldName );
        
        final Color color = feature.getColor();
        final String sColor = parseColor(color);
        setField(field, sColor);
	}

    /**
     * Always writes alpha, so parseColor takes the four-value branch; for example opaque red
     * becomes "(255,0,0,255)".
     */
    private String parseColor(Color c) {
    	return "(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() + ")";
    }
}
