/*
 * Holds the runtime state behind one scene: the active renderer, lazily built services, the frame
 * clock, the field event queue, deferred script commits, dirty-node completion, animation of
 * time-dependent objects, field listeners, asynchronous node fetches and a table of named nodes.
 * postEvent queues field values in FIFO order, and processEvents applies them to their target
 * fields. It then settles routes, newly created scripts and dirty nodes, and repeats until no new
 * events appear. While a script runs between enterScript and leaveScript, willCommit defers field
 * commits into a set that the outermost leaveScript drains. generateTimeStamp sets the timestamp
 * and frame number that events, animation and listeners read until its next call. didClearScene
 * discards queued work and the script engine when the scene is dropped.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.api.CortonaEventListener;
import com.syrofen.cortonaj3d.api.LoadingEvent;
import com.syrofen.cortonaj3d.api.LoadingListener;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;
import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.FieldEventListener;
import com.syrofen.cortonaj3d.core.api.RendererException;
import com.syrofen.cortonaj3d.core.api.RouteException;
import com.syrofen.cortonaj3d.core.behaviours.TimeDependent;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.WeakMap;
import com.syrofen.cortonaj3d.ecmascript.ScriptEngine;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RenderKit;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;
import com.syrofen.cortonaj3d.vrml.nodes.Anchor;
import com.syrofen.cortonaj3d.vrml.nodes.Inline;
import com.syrofen.cortonaj3d.vrml.nodes.Script;

import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.security.AccessControlException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Keeps track of the global state and provides a number of Context specific services.
 */
public final class Context {
    /**
     * Context-local instance of J3D scene
     */
    private final Scene m_scene;
    /**
     * Transport service. Allocated on-demand
     */
    private Transport m_transport;
    /**
     * Image processing service. Allocated on-demand
     */
    private ImageWorkshop m_imageWorkshop;
    /**
     * Rendering service of the current renderer
     */
    private RenderKit m_renderWorkshop;
    /**
     * Index of current renderer
     */
    private int m_renderClass;
    /**
     * Shared global guard object.
     */
    public static Object globalGuard = new Object();

    /**
     * Number of frames to render agroup. 0 - do not redraw. 1 - redraw once.
     */
    private int m_needRedraw = 0;
    /**
     * Specifies how many times shall redraw request be honoured
     */
    private int m_redrawCount = 1;

    /**
     * Set of time dependent elements of the scene graph.
     */
    private TimeDependentReference m_timeDeps;
    /**
     * Nanotimer origin (ns)
     */
    private long m_nanoTimeOrig;
    /**
     * Wall clock origin (seconds) matching the nanotimer origin
     */
    private double m_secTimeOrig;
    /**
     * Timestamp (seconds) of the current frame.
     */
    private double m_timestamp = -1;
    /**
     * Sequential (typically integer, and incremented every redraw) number of current frame
     */
    private int m_frameNumber;
    /**
     * Queue of dirty nodes awaiting completion.
     */
    private NodeQueue m_dirtyNodes = new NodeQueue(null);
    /**
     * Nodes whose dirty fields are committed at the end of scripting cycle.
     */
    private final HashSet<Node> m_pendingCommits = new HashSet<Node>();
    /**
     * Controls pendingCommit iterator validity
     */
    private boolean m_intactPendingCommitSet = false;
    /**
     * <code>True</code> if commit is in progress. Set to prevent nested `commit' operations
     */
    private boolean m_insideEndUpdate = false;
    /**
     * Events are disabled while this counter is non-zero
     */
    private int m_disableEvents;
    /**
     * Script nesting depth. Commits are deferred while &gt; 0
     */
    private int m_eventCascade = 0;
    /**
     * Pool of event objects
     */
    private Event m_recycledEvents;
    /**
     * Head of event queue
     */
    private Event m_eventHead;
    /**
     * Tail of event queue
     */
    private Event m_eventTail;
    /**
     * Scripts waiting to be bootstrapped
     */
    private final ArrayT<Script> m_pendingScripts;
    /**
     * Map of named DSNodes in current scene. Should be invalidated whenever DEF/USE IDs change.
     */
    private WeakMap<String, Node> m_namedNodes = new WeakMap<String, Node>();
    /**
     * Set to false when m_namedNodes need to be recalculated
     */
    private boolean m_namedNodesValid = false;

    /**
     * An array with parser classes
     */
    private static Class[] m_parserClasses;

    static {
        // Parser classes are resolved once, when the class loads. If the built-in parser cannot be
        // found, or the parser base class cannot be found when extra parsers are named, the error
        // is logged and rethrown as CoreException, so initialization of Context itself fails.
        try {
            m_parserClasses = getParserClasses0();
        }
        catch (ClassNotFoundException e) {
            m_parserClasses = new Class[0];
            String message = "An error has occurred while enumerating parsers";
            Log.fatal(message, e);
            throw new CoreException(message, e);
        }
    }

    /**
     * Order matters here. The renderer is chosen while m_scene is still null, which is why
     * setCurrentRenderer checks the scene before notifying it. generateTimeStamp runs last because
     * its clock-reset branch reads the scene's viewer statistics.
     */
    public Context() {
        m_pendingScripts = new ArrayT<Script>();
        m_frameNumber = 1;
        m_recycledEvents = null;
        m_eventHead = m_eventTail = null;
        m_disableEvents = 0;
        m_timeDeps = null;
        m_renderWorkshop = null;
        // -1 means no renderer yet, so the setCurrentRenderer call below never takes its
        // same-index early return.
        m_renderClass = -1;
        m_transport = null;
        m_imageWorkshop = null;
        // Both clocks are sampled together, so later nanoTime spans in seconds can be added to
        // this wall-clock origin.
        long msTime = System.currentTimeMillis();
        long nsTime = System.nanoTime();
        m_secTimeOrig = 0.001 * (double)msTime;
        m_nanoTimeOrig = nsTime;
        // A missing or unknown renderer name yields -1, which falls back to the first available
        // renderer.
        int nRen = getRendererIndexFromVMArgs();
        if (nRen < 0)
            nRen = 0;
        setCurrentRenderer(nRen);
        m_scene = new Scene(this);
        generateTimeStamp();
    }

    /* Parsers */

    private static Class[] getParserClasses0() throws ClassNotFoundException {
        // Extra parsers come from the comma-separated cortona.extraParsers system property. If
        // reading it throws, only the built-in parser is used.
        String extraParsers;
        try {
            extraParsers = System.getProperty("cortona.extraParsers");
        } catch (Exception e) {
            extraParsers = null;
        }

        ArrayT<Class> classes = new ArrayT<Class>();
        // The built-in parser enters the list first. If it is missing, ClassNotFoundException
        // propagates to the static initializer.
        classes.add(Class.forName("com.syrofen.cortonaj3d.core.io.VrmlParser"));
        if (extraParsers != null) {
            Class parserBase = Class.forName("com.syrofen.cortonaj3d.core.io.Parser");
            StringTokenizer tok = new StringTokenizer(extraParsers, ",");
            while (tok.hasMoreElements()) {
                String name = tok.nextToken();
                try {
                    // Names are simple class names resolved inside kParserPackage, a compile-time
                    // String constant, so it is usable here although it is declared further down.
                    // Classes that fail to load, that are the base class itself, or that do not
                    // extend it are skipped silently.
                    Class klass = Class.forName(kParserPackage + "." + name);
                    if (!klass.equals(parserBase) && parserBase.isAssignableFrom(klass))
                        classes.add(klass);
                } catch (Exception e) {
                }
            }
        }

        // Classes are ordered by their public static kParserPriority field, read reflectively,
        // with lower values first.
        if (classes.size() > 1)
            classes.sort(new Comparator<Class>() {
                private static final String kPriorityField = "kParserPriority";

                public int compare(Class o1, Class o2) {
                    int n1;
                    try {
                        n1 = ((Integer)o1.getField(kPriorityField).get(null)).intValue();
                    } catch (Exception e) {
                        // A class whose kParserPriority cannot be read is treated as having
                        // Integer.MAX_VALUE.
                        n1 = Integer.MAX_VALUE;
                    }

                    int n2;
                    try {
                        n2 = ((Integer)o2.getField(kPriorityField).get(null)).intValue();
                    } catch (Exception e) {
                        n2 = Integer.MAX_VALUE;
                    }

                    return n1 - n2;
                }
            });

        return classes.toArray(new Class[classes.size()]);
    }

    /**
     * Returns the shared array computed at class load.
     */
    static Class[] getParserClasses() {
        return m_parserClasses;
    }

    private static final String kParserPackage = "com.syrofen.cortonaj3d.core.io";

    /* Rendering */

    /**
     * Retrieves current rendering service.
     */
    public RenderKit getRenderWorkshop() {
        return m_renderWorkshop;
    }

    /**
     * Retrieves array of available renderers.
     */
    public String[] getAvailableRenderers() {
        return RenderKit.getAvailableRenderers();
    }

    /**
     * Retrieves index of current renderer in <code>getAvailableRenderers</code> array
     */
    public int getCurrentRenderer() {
        return m_renderClass;
    }

    /**
     * Switches rendering engine.
     */
    public void setCurrentRenderer(int index) {
        // Selecting the active renderer again does nothing: no reload and no redraw request.
        if (m_renderClass == index)
            return;

        String[] renderers = RenderKit.getAvailableRenderers();
        // An out-of-range index, including -1, ends in CoreException. A renderer that fails to
        // load throws RendererException and leaves the current renderer and index unchanged.
        if (index >= 0 && index < renderers.length) {
            RenderKit workshop = RenderKit.create(index);
            if (workshop == null)
                throw new RendererException(String.format("An error occurred while trying to load renderer \"%s\".",
                        renderers[index]));

            m_renderClass = index;
            m_renderWorkshop = workshop;
            // Renderers needing extra cycles raise the redraw count. For example,
            // getExtraRendererCycles() returning 2 gives m_redrawCount 3, so after setNeedRedraw,
            // clearNeedRedraw returns true for three calls.
            m_redrawCount = 1 + workshop.getExtraRendererCycles();

            if (m_imageWorkshop != null)
                m_imageWorkshop.whenRendererChanged();
            // m_scene is null when this runs from the constructor, so the scene hears only about
            // later switches.
            if (m_scene != null)
                m_scene.whenRendererChanged();
            setNeedRedraw();
            return;
        }

        throw new CoreException("The renderer index specified is invalid");
    }

    private int getRendererIndexFromVMArgs() {
        String renName;
        try {
            // The property holds a short renderer name that RenderKit maps to a full name. The
            // returned index is that name's position in getAvailableRenderers.
            renName = System.getProperty("cortona.renderer");
        }
        catch (AccessControlException ex) {
            /* Security policy prohibits reading the property */
            return -1;
        }
        // Every failure path returns -1: an unreadable property, an unset or empty value, an
        // unknown short name, or a full name absent from the available list.
        if (renName == null || renName.equals(""))
            return -1;

        String fullName = RenderKit.getRendererNameFromShortName(renName);
        if (fullName.equals(""))
            return -1;

        String[] avRens = getAvailableRenderers();
        for (int j = 0; j < avRens.length; j++) {
            if (avRens[j].equals(fullName))
                return j;
        }

        return -1;
    }

    /* Services */

    private ScriptEngine m_ecmaScriptEngine = null;
    /**
     * Kept so a transport created later by getTransport gets it. setProxy also pushes it into an
     * existing transport.
     */
    private Proxy m_proxy;

    public ScriptEngine getEcmaScriptEngine() {
        // Built and initialized on first use. didClearScene shuts it down and clears the field, so
        // the first call after a scene clear builds a fresh engine.
        if (m_ecmaScriptEngine == null) {
            m_ecmaScriptEngine = new ScriptEngine(this);
            m_ecmaScriptEngine.initialize();
        }

        return m_ecmaScriptEngine;
    }

    public Transport getTransport() {
        if (m_transport == null) {
            m_transport = new Transport();
            if (m_proxy != null)
                m_transport.setProxy(m_proxy);
        }
        return m_transport;
    }

    /**
     * Clearing the field means a later getTransport creates a new transport and reapplies the
     * stored proxy.
     */
    public void shutdownTransport() {
        if (m_transport == null)
            return;

        m_transport.shutdown();
        m_transport = null;
    }

    public ImageWorkshop getImageWorkshop() {
        // Built lazily. A renderer switch notifies it only once it exists.
        if (m_imageWorkshop == null)
            m_imageWorkshop = new ImageWorkshop(this);
        return m_imageWorkshop;
    }

    /* Time management */

    public final void generateTimeStamp() {
        // The timestamp is the wall-clock origin plus the nanoTime span since the nanotimer
        // origin. deviation measures how far that span has drifted from the wall-clock time
        // elapsed since the same origin.
        long msTime = System.currentTimeMillis();
        long nsTime = System.nanoTime();
        double span = 1e-9 * (double)(nsTime - m_nanoTimeOrig);

        double now = 0.001 * (double)msTime;
        double deviation = span - (now - m_secTimeOrig);
        if (Math.abs(deviation) > 5.) {
            /* Clocks diverged too far: drop nanotimer and reset the origin. */
            m_timestamp = now;
            m_nanoTimeOrig = nsTime;
            m_secTimeOrig = now;
            // A jump of more than 5 seconds also clears the viewer statistics' frame marks, when
            // statistics exist.
            ViewerStatistics stat = m_scene.getViewerStatistics();
            if (stat != null)
                stat.clearFrameMarks();
        }
        else if (deviation > 4.0) {
            // Here the nanotimer is 4 to 5 seconds ahead of the wall clock. The timestamp advances
            // a fixed 5 ms from its previous value, and both origins are re-anchored so the next
            // span starts from it. Example: a previous timestamp of 100.000 at wall time 95.990
            // gives 100.005. While the gap stays above 4 seconds, each call adds only 5 ms, so
            // time never runs backwards; once the wall clock closes the gap, normal spans continue
            // from the anchored value.
            m_timestamp = m_timestamp + 5.0 * 0.001;
            m_secTimeOrig = now;
            m_nanoTimeOrig = nsTime - (long)((m_timestamp - m_secTimeOrig) * 1000000000);
        }
        else if (deviation < -4.0) {
            // Here the nanotimer lags the wall clock by 4 to 5 seconds. This frame still uses the
            // span, then the origins move so later timestamps run exactly 4 seconds behind wall
            // time. Example: with wall time 100 and deviation -4.5, this frame gets 95.5, and a
            // call 10 ms later gives 96.01.
            m_timestamp = m_secTimeOrig + span;
            m_secTimeOrig = now;
            m_nanoTimeOrig = nsTime + 4000000000L;
        }
        else {
            // With at most 4 seconds of drift, the nanotimer span alone decides the timestamp.
            m_timestamp = m_secTimeOrig + span;
        }

        // The frame number grows by one per timestamp, so code comparing it against a stored frame
        // sees a new value every frame.
        if (++m_frameNumber == 0) {
            /* Skip zero on integer overflow */
            m_frameNumber = 1;
        }
    }

    public final double getTimestamp() {
        return m_timestamp;
    }

    public final int getFrameNumber() {
        return m_frameNumber;
    }

    public final Scene getScene() {
        return m_scene;
    }

    public final Node createNode(String typeName) {
        return Node.createInstance(typeName, this);
    }

    /**
     * Calls nest, and each enterScript needs a matching leaveScript, because deferred commits
     * flush only when the depth returns to zero.
     */
    public final void enterScript() {
        m_eventCascade++;
    }

    public final void leaveScript() {
        // Only the outermost leave flushes. m_insideEndUpdate stops a leave reached from inside a
        // commit from starting a nested flush, though that leave still decrements the depth.
        if (--m_eventCascade != 0 || m_insideEndUpdate)
            return;

        m_insideEndUpdate = true;
        // If a commit runs a script that queues more nodes through willCommit,
        // m_intactPendingCommitSet is cleared. The inner loop then drops its iterator and the
        // outer loop takes a new one, repeating until the set stays empty.
        while (!m_pendingCommits.isEmpty()) {
            m_intactPendingCommitSet = true;
            for (Iterator<Node> it = m_pendingCommits.iterator(); ; ) {
                Node node = it.next();
                try {
                    // Each node leaves the set before it commits, so a commit that re-adds the
                    // same node makes it pending again. If remove throws, the iterator is treated
                    // as stale after this commit.
                    it.remove();
                }
                catch (Exception e) {
                    m_intactPendingCommitSet = false;
                }
                node.commitDirtyFields();
                if (!m_intactPendingCommitSet || !it.hasNext())
                    break;
            }
        }
        m_insideEndUpdate = false;
    }

    public final boolean isExecutingScript() {
        return m_eventCascade > 0;
    }

    public final boolean willCommit(Field field) {
        // Outside any script, the caller is told to commit at once. Inside a script, the field is
        // marked dirty, its container joins the pending set for the outermost leaveScript, and
        // false tells the caller not to commit now; adding a node twice leaves one entry.
        if (m_eventCascade <= 0)
            return true;

        m_intactPendingCommitSet = false;
        field.setDirty();
        Node node = field.getContainer();
        m_pendingCommits.add(node);

        return false;
    }

    /**
     * A pending route change. fulfill adds or removes the bond from source to target according to
     * action, and next chains requests into a singly linked list.
     */
    private static class RouteRequest {
        private final Field source;
        private final Field target;
        private final boolean action;
        public final RouteRequest next;
        public final static boolean Add = true;
        public final static boolean Remove = false;

        public RouteRequest(Field source, Field target, boolean action, RouteRequest next) {
            this.source = source;
            this.target = target;
            this.action = action;
            this.next = next;
        }

        public void fulfill() {
            if (action == Remove)
                source.removeBond(target);
            else
                source.addBond(target);
        }
    }

    /**
     * Inserts a route between the fields specified.
     */
    public void addRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
        // Both ends are looked up by event name, and a missing end raises RouteException naming
        // that event. The fields must share a type, and the bond is added immediately rather than
        // queued.
        Field sourceField = fromNode.eventOut(fromEvent);
        Field targetField = toNode.eventIn(toEvent);
        if (sourceField == null)
            throw new RouteException(String.format("Source eventOut not found \"%s\"", fromEvent));
        if (targetField == null)
            throw new RouteException(String.format("Destination eventIn not found \"%s\"", toEvent));
        if (sourceField.getType() != targetField.getType())
            throw new RouteException("Field type mismatch");

        sourceField.addBond(targetField);
    }

    /**
     * Immediately removes a route between the fields specified.
     */
    public void removeRoute(Node fromNode, String fromEvent, Node toNode, String toEvent) {
        // Lookup failures raise the same RouteException messages as addRoute, and the bond is
        // removed at once.
        Field sourceField = fromNode.eventOut(fromEvent);
        Field targetField = toNode.eventIn(toEvent);
        if (sourceField == null)
            throw new RouteException(String.format("Source eventOut not found \"%s\"", fromEvent));
        if (targetField == null)
            throw new RouteException(String.format("Destination eventIn not found \"%s\"", toEvent));

        sourceField.removeBond(targetField);
    }

    public void recalculateRoutes() {
        // The list is detached before any request runs, so requests queued during fulfilment wait
        // for the next call. Requests run from the head along next.
        if (m_routeRequests != null) {
            RouteRequest request = m_routeRequests;
            m_routeRequests = null;
            do {
                request.fulfill();
            } while ((request = request.next) != null);
        }
    }

    private RouteRequest m_routeRequests;

    /**
     * Finishes remaining tasks for scripts created recently. 
     */
    public void bootstrapScripts() {
        // The pending list is copied and emptied before bootstrapping, so a script vitalized
        // during another's bootstrap waits for the next call instead of altering the array being
        // walked. Dirty nodes produced while bootstrapping are completed afterwards.
        if (!m_pendingScripts.isEmpty()) {
            Script[] scripts = m_pendingScripts.toArray(Script.class);
            m_pendingScripts.flush();

            for (int i = 0; i < scripts.length; i++)
                scripts[i].bootstrap();

            m_dirtyNodes.completeChanges(); // Complete changes made while bootstrapping
        }
    }

    public void vitalizeScript(Script script) {
        // A script already pending is not added again, so it bootstraps once per batch.
        if (!m_pendingScripts.contains(script))
            m_pendingScripts.add(script);
    }

    public final void disableEvents() {
        // A counter rather than a flag, so disable/enable pairs nest. Events count as enabled only
        // when every disable has been matched by an enable.
        ++m_disableEvents;
    }

    public final void enableEvents() {
        --m_disableEvents;
    }

    public final boolean isEventsEnabled() {
        return m_disableEvents == 0;
    }

    public final void enterDirtyScope() {
        // Dirty scopes form a stack of queues linked through getNext. Nodes enqueued inside a
        // scope wait until exitDirtyScope.
        m_dirtyNodes = new NodeQueue(m_dirtyNodes);
    }

    public final void exitDirtyScope() {
        // The scope is popped before its nodes complete, so nodes dirtied during completion go to
        // the enclosing queue, not the one being drained.
        NodeQueue scope = m_dirtyNodes;
        m_dirtyNodes = scope.getNext();
        scope.completeChanges();
    }

    public final void enqueueDirtyNode(Node node) {
        // The node joins the innermost open scope.
        m_dirtyNodes.enqueue(node);
    }

    public final void postEvent(Field target, Field value) {
        Event event;
        // Events are reused from a free list instead of being allocated per post. Each is stamped
        // with the current frame timestamp and appended at the tail, so processing follows posting
        // order.
        if (m_recycledEvents != null) {
            event = m_recycledEvents;
            m_recycledEvents = event.m_next;
            event.init(target, value, m_timestamp);
            event.m_next = null;
        } else {
            event = new Event(target, value, m_timestamp);
        }

        if (m_eventHead == null)
            m_eventHead = event;
        else
            m_eventTail.m_next = event;
        m_eventTail = event;
    }

    private Event getEvent() {
        // Takes from the head. Clearing the tail when the queue empties keeps postEvent's
        // empty-queue test on m_eventHead correct.
        Event event = m_eventHead;
        if (event != null) {
            m_eventHead = event.m_next;
            if (m_eventHead == null)
                m_eventTail = null;
        }
        return event;
    }

    private void recycleEvent(Event event) {
        // The event becomes the new head of the free list, linked to the previous pool head.
        event.recycle(m_recycledEvents);
        m_recycledEvents = event;
    }

    public final boolean processEvents() {
        // With nothing queued, pending dirty nodes are completed first, because completing them
        // may post events. A false result means no event was processed.
        if (m_eventHead == null) {
            m_dirtyNodes.completeChanges();
            if (m_eventHead == null)
                return false;
        }

        Event event;
        while ((event = getEvent()) != null) {
            do {
                // Values go to the field returned by topmost() on the target. The containing node
                // is queued for completion instead of being completed per event.
                Field target = event.getTarget().topmost();
                target.setOpaqueValue(event.getValue());
                target.getContainer().enqueueCompleteChanges();
                recycleEvent(event);
            } while ((event = getEvent()) != null);
            // Once the queue drains, routes, new scripts and dirty nodes are settled. Any of these
            // may post further events, so the outer loop repeats until a full pass leaves the
            // queue empty.
            recalculateRoutes();
            bootstrapScripts();
            m_dirtyNodes.completeChanges();
        }

        return true;
    }

    /**
     * Time dependent elements are registered in a linked list.
     */
    private static final class TimeDependentReference extends WeakReference<TimeDependent> {
        /**
         * Reference to next list element (or <b>null</b> for last element) 
         */
        public TimeDependentReference next;

        /**
         * Creates a new element and chains it to list
         */
        public TimeDependentReference(TimeDependent tdep, TimeDependentReference next) {
            // The weak reference lets a registered time-dependent object be collected; the list
            // holds only the reference.
            super(tdep);
            this.next = next;
        }
    }

    /**
     * Queue of dirty nodes awaiting completion.
     */
    private static final class NodeQueue {
        /**
         * Nodes are chained through their own next-dirty link, set by setNextDirty and read by
         * detachNextDirty. m_next is the enclosing scope's queue.
         */
        private Node m_head;
        private Node m_tail;
        private final NodeQueue m_next;

        NodeQueue(NodeQueue next) {
            m_next = next;
        }

        NodeQueue getNext() {
            return m_next;
        }

        public void enqueue(Node item) {
            // Appends at the tail, so completion runs in enqueue order.
            if (m_head == null)
                m_head = item;
            else
                m_tail.setNextDirty(item);
            m_tail = item;
        }

        public void completeChanges() {
            Node item;
            // The loop runs until dequeue finds the queue empty, so nodes enqueued on this queue
            // during completion are handled in the same call.
            while ((item = dequeue()) != null)
                item.completeChanges();
        }

        public void clear() {
            while (dequeue() != null) ;
        }

        private Node dequeue() {
            Node item = m_head;
            if (item != null) {
                // The head's next-dirty link, detached from it, supplies the new head.
                m_head = item.detachNextDirty();
                if (m_head == null)
                    m_tail = null;
            }

            return item;
        }
    }

    /**
     * Adds specified time-dependent class instance to the context's list of timers
     */
    protected void registerTimeDependent(TimeDependent tdep) {
        // New registrations go to the front, so animation runs newest first.
        m_timeDeps = new TimeDependentReference(tdep, m_timeDeps);
    }

    /**
     * Runs `animate' methods of all time-dependent instances registered in the context,
     * dropping those already collected.
     */
    public void animateTimeDependents() {
        TimeDependentReference previous = null;
        // previous tracks the last live element, so cleared references are unlinked in the same
        // pass, and a cleared head advances m_timeDeps. Each live element is animated with the
        // current frame timestamp.
        for (TimeDependentReference i = m_timeDeps; i != null; i = i.next) {
            TimeDependent tdep = i.get();
            if (tdep != null) {
                tdep.animate(m_timestamp);
                previous = i;
            } else {
                if (previous == null)
                    m_timeDeps = i.next;
                else
                    previous.next = i.next;
            }
        }
    }

    /**
     * Performs repetitive tasks
     */
    protected void performPeriodicalTasks() {
        // The transport does its periodic work only once it has been created.
        if (m_transport != null)
            m_transport.execute();
    }

    protected void didClearScene() {
        // Drops the old scene's timers, pending commits, queued events and pending scripts. Dirty
        // nodes are discarded without completion.
        m_timeDeps = null;
        m_pendingCommits.clear();
        m_dirtyNodes.clear();
        m_eventHead = null;
        m_eventTail = null;
        m_pendingScripts.clear();

        // The engine is shut down and forgotten, so the next scene's scripts get a new one through
        // getEcmaScriptEngine.
        if (m_ecmaScriptEngine != null) {
            m_ecmaScriptEngine.shutdown();
            m_ecmaScriptEngine = null;   
        }

        if (m_imageWorkshop != null)
            m_imageWorkshop.reinitialize();

        // The named-node table is rebuilt at once from the scene's layer children.
        invalidateNamedNodes();
        validateNamedNodes();
    }

    /**
     * Clears current scene and establishes new roots
     */
    public final void replaceWorld(ArrayT<Node> rootNodes) {
        m_scene.replaceWorld(rootNodes);
    }

    public final void createVrmlFromString(String syntax, boolean useSceneProtos, ArrayT<Node> res) {
        m_scene.createVrmlFromString(syntax, useSceneProtos, res);
    }

    public final MFNode createVrmlFromString(String syntax, boolean useSceneProtos) {
        // The parsed nodes are written into the MFNode's own value list, which is returned.
        MFNode res = new MFNode(3);
        m_scene.createVrmlFromString(syntax, useSceneProtos, res.value());
        return res;
    }

    public final void createVrmlFromUrl(ArrayT<String> url, LoadingListener listener) {
        // The fetcher starts inside the scene's monitor. Its constructor registers it in
        // m_fetchers and starts the fetch.
        synchronized (m_scene) {
            new VrmlFetcherImpl(url, listener);
        }
    }

    /**
     * Field listener paired with its user data
     */
    private static class ListenerWithUserData {
        final FieldEventListener listener;
        final Object userData;

        ListenerWithUserData(FieldEventListener listener, Object userData) {
            this.listener = listener;
            this.userData = userData;
        }
    }

    /**
     * Surrogate (proxy) node that receives field changes on behalf of field listeners. 
     */
    private class SurrogateNode extends Node {

        /**
         * Internal node owning one receiver field per observed field. Each receiver is bonded to
         * its observed field, so value changes reach it and trigger whenFieldChanged, which
         * forwards them to that receiver's listeners.
         */
        SurrogateNode() {
            super(Context.this);
        }

        @Override
        public void initFixedTypeInfo() {
        }

        @Override
        public NodeTypeInfo getTypeInfo() {
            // The surrogate has no type description, and asking for one throws.
            throw new UnsupportedOperationException();
        }

        @Override
        protected void whenFieldChanged(Field field) {
            // m_sinks is keyed by receiver field. Each listener gets the receiver field, the
            // current frame timestamp and its own userData. Arrays fill from the front, and the
            // first null ends the list.
            ListenerWithUserData[] sinks = m_sinks.get(field);
            for (int i = 0; i < sinks.length; ++i) {
                ListenerWithUserData sink = (sinks[i]);
                if (sink == null)
                    break;
                sink.listener.onFieldValueChanged(field, Context.this.m_timestamp, sink.userData);
            }
        }

        @Override
        public Field field(String name) {
            // Returns null for every name, so the surrogate exposes no fields by name.
            return null;
        }

        public void advise(Field listenee, FieldEventListener listener, Object userData) {
            if (m_fields == null)
                m_fields = new HashMap<Field, Field>();

            // Another listener on an already observed field reuses that field's receiver. A
            // listener registered twice keeps its first userData.
            Field receiver = m_fields.get(listenee);
            if (receiver != null) {
                ListenerWithUserData[] sinks = m_sinks.get(receiver);
                int i = 0;
                while (sinks[i] != null) {
                    if (sinks[i].listener == listener)
                        return; // Already advised

                    if (++i >= sinks.length)
                        break;
                }

                // When every slot is used, i equals the length and the array doubles. For example,
                // a fifth listener finds four slots taken and gets slot 4 of a new eight-slot
                // array.
                if (i == sinks.length) {
                    // Enlarge
                    ListenerWithUserData[] newSinks = new ListenerWithUserData[sinks.length * 2];
                    System.arraycopy(sinks, 0, newSinks, 0, sinks.length);
                    sinks = newSinks;
                    m_sinks.put(receiver, sinks);
                }

                sinks[i] = new ListenerWithUserData(listener, userData);
            } else {
                // Create new receiver
                receiver = Field.createInstance(listenee.getType());

                // The new receiver has the listenee's type and belongs to this node, so its
                // changes reach whenFieldChanged. It is bonded to the listenee, and its listener
                // array starts with four slots.
                receiver.setContainer(this);
                receiver.setValueRead();
                m_fields.put(listenee, receiver);
                listenee.addBond(receiver);

                ListenerWithUserData[] sinks = new ListenerWithUserData[4];
                sinks[0] = new ListenerWithUserData(listener, userData);
                m_sinks.put(receiver, sinks);
            }
        }

        public boolean unadvise(Field listenee, FieldEventListener listener) {
            if (m_fields == null)
                return false;

            // Returns false when the field was never observed or the listener is not among its
            // sinks.
            Field receiver = m_fields.get(listenee);
            if (receiver == null)
                return false;

            ListenerWithUserData[] sinks = m_sinks.get(receiver);
            for (int i = 0; i < sinks.length; i++) {
                if (sinks[i] == null)
                    break;
                if (sinks[i].listener == listener) {
                    // k locates the first empty slot after i, and later listeners shift left by
                    // one to keep the array gap-free. Example: removing A from [A,B,C,null] moves
                    // B and C to slots 0 and 1 and clears slot 2.
                    int j = i + 1;
                    int k;
                    for (k = j; k < sinks.length; k++) {
                        if (sinks[k] == null)
                            break;
                    }

                    if (k > j) {
                        System.arraycopy(sinks, j, sinks, i, k - j);
                        sinks[k - 1] = null;
                    } else if (i > 0) {
                        sinks[i] = null;
                    } else {
                        listenee.removeBond(receiver);
                        m_sinks.remove(receiver);
                        m_fields.remove(listenee);
                    }

                    return true;
                }
            }

            return false;
        }

        /**
         * Maps each observed field to its receiver.
         */
        private HashMap<Field, Field> m_fields = new HashMap<Field, Field>();
        /**
         * Maps each receiver to its null-terminated listener array.
         */
        private HashMap<Field, ListenerWithUserData[]> m_sinks = new HashMap<Field, ListenerWithUserData[]>();
    }

    /**
     * Created by the first adviseFieldListener and shared by all later listeners.
     */
    private SurrogateNode m_eventProxy;

    protected void adviseFieldListener(Field listenee, FieldEventListener listener, Object userData) {
        if (m_eventProxy == null) {
            m_eventProxy = new SurrogateNode();
            // initialize runs once, when the surrogate is created, before any receiver is
            // attached.
            m_eventProxy.initialize();
        }

        m_eventProxy.advise(listenee, listener, userData);
    }

    protected void unadviseFieldListener(Field listenee, FieldEventListener listener) {
        // Unadvising before any advise does nothing.
        if (m_eventProxy != null)
            m_eventProxy.unadvise(listenee, listener);
    }

    public void whenAnchorClicked(Anchor anchor) {
        ArrayT<String> urls = anchor.url.value();
        ArrayT<String> parameters = anchor.parameter.value();
        // Only a non-empty url list starts a scene load, resolved against the anchor's base URL.
        if (!urls.isEmpty())
            loadScene(anchor.getBaseUrl(), urls, parameters);
    }

    public void loadScene(String baseUrl, ArrayT<String> urls, ArrayT<String> parameters) {
        // Loading is handed to the scene with the base URL and url list.
        m_scene.load(baseUrl, urls);
    }

    private CortonaEventListener getCortonaEventListener() {
        return m_cortonaEventListener;
    }

    public void setCortonaEventListener(CortonaEventListener listener) {
        m_cortonaEventListener = listener;
    }

    /**
     * Fetches in flight. Each fetcher adds itself when constructed and removes itself through
     * unregister when it completes, fails or is cancelled.
     */
    private final ArrayT<VrmlFetcherImpl> m_fetchers = new ArrayT<VrmlFetcherImpl>();

    /**
     * Helper class that implements asynchronous node fetching (through `createVrmlFromUrl')
     */
    private final class VrmlFetcherImpl extends VrmlFetcher {
        private LoadingListener m_listener;
        private final String m_url;

        /**
         * Loading event reported to the listener
         */
        private final class Event extends LoadingEvent {
            /**
             * Filled from the loaded node list for Success events, and null for every other
             * status.
             */
            private final com.syrofen.cortonaj3d.core.api.Node[] m_nodes;
            private final int m_status;
            private final int m_progress;
            private final Throwable m_lastError;

            Event(ArrayT<Node> nodes) {
                // Inside this fetcher, Event names this LoadingEvent subclass, not the context's
                // queued field events. Success events carry progress 100 and no error.
                super(Context.this.m_scene);
                int count = nodes.size();
                m_nodes = new com.syrofen.cortonaj3d.core.api.Node[count];
                for (int i = 0; i != count; i++)
                    m_nodes[i] = nodes.getAt(i);
                m_status = LoadingEvent.Success;
                m_progress = 100;
                m_lastError = null;
            }

            Event(int status, int progress) {
                super(Context.this.m_scene);
                m_nodes = null;
                m_status = status;
                m_progress = progress;
                m_lastError = null;
            }

            Event(int status, int progress, Throwable lastError) {
                super(Context.this.m_scene);
                m_nodes = null;
                m_status = status;
                m_progress = progress;
                m_lastError = lastError;
            }

            public int getStatus() {
                return m_status;
            }

            public int getProgress() {
                return m_progress;
            }

            public void cancelLoading() {
                // Cancelling from an event cancels the whole fetcher, which reports Cancelled
                // before unregistering.
                VrmlFetcherImpl.this.cancel();
            }

            public com.syrofen.cortonaj3d.core.api.Node[] getNodes() {
                return m_nodes;
            }

            public String getUrl() {
                return m_url;
            }

            public Throwable getLastError() {
                return m_lastError;
            }
        }

        /**
         * Starts the fetch operation and reports its start to the listener
         */
        VrmlFetcherImpl(ArrayT<String> url, LoadingListener listener) {
            // Only the first URL is kept for getUrl; the whole list goes to fetch. The fetcher
            // joins m_fetchers before fetching, so a failure can unregister it.
            super(Context.this, Context.this.m_scene.getBaseUrl());
            m_url = url.getAt(0);
            m_listener = listener;
            m_fetchers.add(this);
            try {
                fetch(url);
                if (m_listener != null)
                    m_listener.onProgressChanged(new Event(LoadingEvent.Loading, 0));
            }
            catch (Exception e) {
                // Any exception or error thrown while starting is reported as an Error event with
                // progress 0 and is not rethrown. The listener parameter is used here because
                // unregister has already cleared m_listener.
                unregister();
                if (listener != null)
                    listener.onProgressChanged(new Event(LoadingEvent.Error, 0, e));
            }
            catch (Error e) {
                unregister();
                if (listener != null)
                    listener.onProgressChanged(new Event(LoadingEvent.Error, 0, e));
            }
        }

        /**
         * Cancels ongoing fetch operation
         */
        @Override
        public void cancel() {
            // Cancelled is reported before unregister clears m_listener, and the base cancel runs
            // after that.
            if (m_listener != null)
                m_listener.onProgressChanged(new Event(LoadingEvent.Cancelled, 0));
            unregister();
            super.cancel();
        }

        @Override
        protected void whenCompleted(String url, ArrayT<Node> nodes, ProtosCollection protos) {
            // The Success event with the nodes goes out first, then unregister silences any later
            // status.
            if (m_listener != null)
                m_listener.onProgressChanged(new Event(nodes));
            unregister();
        }

        @Override
        protected void whenFetchComplete(int status) {
            // Reaching this point is always reported as an Error event carrying the fetcher's last
            // error; the status chooses only the progress value.
            if (m_listener != null) {
                // A fetch that ends with STATUS_FILENOTFOUND reports 0 percent progress; any other
                // ending status reports 100.
                int progress = (status != Transport.STATUS_FILENOTFOUND) ? 100 : 0;
                m_listener.onProgressChanged(new Event(LoadingEvent.Error, progress, getLastError()));
            }
            unregister();
        }

        /**
         * Translates transport status changes into loading events. 
         */
        @Override
        public final void onLoadingStatusChanged(long id, int status, int percentsLoaded) {
            if (m_listener != null) {
                // A completed transfer is still reported as Loading, since the Success event with
                // nodes comes from whenCompleted. Statuses not listed leave eventStatus at -1 and
                // send nothing.
                int eventStatus = -1;
                switch (status) {
                    case Transport.STATUS_IN_WAITING:
                    case Transport.STATUS_IN_PROGRESS:
                        eventStatus = LoadingEvent.Loading;
                        break;

                    case Transport.STATUS_COMPLETED:
                        eventStatus = LoadingEvent.Loading;
                        break;

                    case Transport.STATUS_CANCELLED:
                        eventStatus = LoadingEvent.Cancelled;
                        break;

                    case Transport.STATUS_ERROR:
                    case Transport.STATUS_FILENOTFOUND:
                        eventStatus = LoadingEvent.Error;
                        break;
                }
                if (eventStatus != -1)
                    m_listener.onProgressChanged(new Event(eventStatus, percentsLoaded, getLastError()));
            }
        }

        private void unregister() {
            // Clearing m_listener makes every later callback of this fetcher silent.
            m_fetchers.remove(this);
            m_listener = null;
        }
    }

    private CortonaEventListener m_cortonaEventListener;

    public void setProxy(Proxy proxy) {
        // Stored for transports created later and applied at once to an existing one.
        m_proxy = proxy;
        if (m_transport != null)
            m_transport.setProxy(m_proxy);
    }

    void didLoadScene(int status, final Exception error) {
        // The anonymous SceneLoadedEvent captures the final severity and the error. Without a
        // listener nothing is reported, but the redraw request below still runs.
        if (m_cortonaEventListener != null) {
            int severity;
            switch (status) {
                case Transport.STATUS_COMPLETED:
                    // STATUS_COMPLETED maps to Success without an error and to Error with one.
                    // STATUS_CANCELLED maps to Warning, and any other status maps to Error.
                    severity = (error == null) ? SceneLoadedEvent.Success : SceneLoadedEvent.Error;
                    break;

                case Transport.STATUS_CANCELLED:
                    severity = SceneLoadedEvent.Warning;
                    break;

                default:
                    severity = SceneLoadedEvent.Error;
            }

            final int loadedSeverity = severity;
            SceneLoadedEvent event = new SceneLoadedEvent(m_scene) {
                public int getStatus() {
                    return loadedSeverity;
                }

                @Override
                public Exception getError() {
                    return error;
                }
            };

            m_cortonaEventListener.onCortonaEvent(event);
        }
        setNeedRedrawForJ3DHack();
    }

    final void invalidateNamedNodes() {
        // Only marks the table stale, so the next getNodeByName walks the scene again.
        m_namedNodesValid = false;
    }

    final Node getNodeByName(String name) {
        // A stale table is rebuilt lazily on lookup.
        if (!m_namedNodesValid)
            validateNamedNodes();
        return m_namedNodes.get(name);
    }

    final void setNamedNodes(Map<String, Node> nodes) {
        // A fresh map replaces the old one. Passing null leaves it empty and stale, so the next
        // lookup rebuilds it from the scene.
        clearNamedNodes();
        if (nodes != null) {
            m_namedNodes.putAll(nodes);
            m_namedNodesValid = true;
        } else
            m_namedNodesValid = false;
    }

    private void clearNamedNodes() {
        // A new map is created instead of the old one being emptied in place.
        m_namedNodes = new WeakMap<String, Node>();
    }

    private void validateNamedNodes() {
        clearNamedNodes();
        // The walk starts from the children of the scene's layer. seen stops any node from being
        // visited twice, so nodes reached along several paths, or through cycles, are handled
        // once.
        Set<Node> seen = new HashSet<Node>();
        ArrayT<Node> nodes = m_scene.getLayer().children.value();
        for (int i = 0; i < nodes.size(); ++i) {
            Node node = nodes.getAt(i);
            if (node != null)
                validateNamedNodes(node, seen);
        }
        m_namedNodesValid = true;
    }

    private void validateNamedNodes(Node node, Set<Node> seen) {
        if (!seen.add(node))
            return;

        String name = node.getName();
        // Only nodes with a non-empty name enter the table.
        if (name != null && !name.isEmpty())
            m_namedNodes.put(name, node);

        // The contents of Inline nodes are not searched, so names inside them cannot be found
        // through this table.
        if (node instanceof Inline)
            return;

        NodeTypeInfo ti = node.getTypeInfo();
        int fieldCount = ti.getFieldCount();
        for (int j = 0; j < fieldCount; j++) {
            FieldEntry fe = ti.getField(j);
            // Only fields passing the category test are followed. Those whose type code matches
            // are read as MFNode or SFNode, and each non-null child is walked recursively.
            if (fe.category == 0 || fe.category == 3) {
                if (fe.type == 15) {
                    ArrayT<Node> nodes = ((MFNode)node.field(j)).value();
                    for (int k = 0; k < nodes.size(); ++k) {
                        Node n = nodes.getAt(k);
                        if (n != null)
                            validateNamedNodes(n, seen);
                    }
                } else if (fe.type == 6) {
                    Node n = ((SFNode)node.field(j)).value();
                    if (n != null)
                        validateNamedNodes(n, seen);
                }
            }
        }
    }

    /* Forced redraw */

    public void setNeedRedrawForJ3DHack() {
        // Applies only to renderers with extra cycles. For example, m_redrawCount 2 requests 6
        // redraws, while a count of 1 leaves m_needRedraw untouched.
        if (m_redrawCount > 1)
            m_needRedraw = 3 * m_redrawCount;
    }

    public void setNeedRedraw() {
        // Requests m_redrawCount redraws, replacing any count still pending, including a larger
        // one set by the hack.
        m_needRedraw = m_redrawCount;
    }

    boolean clearNeedRedraw() {
        // Each true result consumes one requested redraw. The result is false once the count is
        // zero.
        if (m_needRedraw == 0)
            return false;

        --m_needRedraw;
        return true;
    }
}
