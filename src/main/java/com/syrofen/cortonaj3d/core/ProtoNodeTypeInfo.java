/*
 * Describes a prototype node type and stamps out working copies of its body for each instance.
 * Building the type follows an order: interface fields are declared, endInterface sizes the
 * association tables, then addAssociation links body node fields to interface fields, addRoute
 * records routes between body nodes and attachBody stores the body. createBody later deep-copies
 * the body for one ProtoInstance through createNode, which shares a per-copy node map with
 * createRoutes so associations and routes land on the clones. borrowImplementation lets this type
 * reuse the body, routes and associations of a bearer whose interface matchInterface accepted.
 */
package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.api.NodeFactory;
import com.syrofen.cortonaj3d.core.api.ProtoNodeException;
import com.syrofen.cortonaj3d.core.api.RouteException;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.behaviours.SourcePositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.MFNode;
import com.syrofen.cortonaj3d.vrml.fields.SFNode;

import java.util.HashMap;

public class ProtoNodeTypeInfo extends DynamicNodeTypeInfo
{
    /**
     * One route between two body nodes, kept in a singly linked list with the newest route at the
     * head and next pointing to older routes.
     */
    private static final class Connection
    {
        public final Node fromNode;
        public final FieldEntry fromField;
        public final Node toNode;
        public final FieldEntry toField;
        public final Connection next;

        //----------------------------------
        public Connection(Node fromNode, FieldEntry fromField, Node toNode, FieldEntry toField, Connection next)
        {
            this.fromNode = fromNode;
            this.fromField = fromField;
            this.toNode = toNode;
            this.toField = toField;
            this.next = next;
        }
        //----------------------------------
        public final boolean equals(Connection c)
        {
            // Compares all four endpoints by identity and ignores next, so two records describe
            // the same route exactly when these match.
            return (fromNode == c.fromNode)
                    && (fromField == c.fromField)
                    && (toNode == c.toNode)
                    &&(toField == c.toField);
        }
    }
    //==============================================================================
    private final class CopyContext
    {
        /**
         * Maps each prototype body node to its clone for one instance; a node reached twice
         * through shared references is cloned once, and routes are later mapped through it.
         */
        final HashMap<Node, Node> nodeMap = new HashMap<>();
        /**
         * Per interface field, the instance-side clone fields linked to it, collected during
         * cloning; assocFieldIndex holds how many slots of each row are filled.
         */
        final Field [][]assocFields;
        final int []assocFieldIndex;
        final ProtoInstance instance;

        CopyContext(ProtoInstance protoInstance)
        {
            // Rows mirror m_assocFields: a row exists only for interface fields that have
            // associations, sized to the prototype row's capacity, which may exceed its used
            // count.
            int count = m_assocFields.length;
            assocFields = new Field[count][];
            assocFieldIndex = new int[count];
            instance = protoInstance;

            for(int i = 0; i != count; i++)
            {
                if(m_assocFields[i] != null)
                    assocFields[i] = new Field[m_assocFields[i].length];
            }
        }
        //----------------------------------
        void addAssoc(int ifaceIndex, Field implField)
        {
            // Appends in order and advances the used count for that interface field.
            assocFields[ifaceIndex][assocFieldIndex[ifaceIndex]++] = implField;
        }
        //----------------------------------
        void commit()
        {
            for(int i = 0; i != assocFields.length; i++)
            {
                if(assocFields[i] != null)
                {
                    // Gives each interface field of the instance its collected clone fields
                    // together with the used count.
                    ProtoNodeTypeInfo.this.getField(i).get(instance)
                            .setAssocFields(assocFields[i], assocFieldIndex[i]);
                }
            }
        }
    }
    //==============================================================================
    private Connection      m_routes       = null;
    /**
     * Indexed by interface field position; row i holds the body fields associated with interface
     * field i, followed by null slots after growth. Allocated by endInterface.
     */
    private FieldEntry  [][]m_assocFields  = (FieldEntry[][]) null;
    /**
     * Parallel to m_assocFields: entry [i][j] is the body node that owns field [i][j].
     */
    private Node        [][]m_assocNodes   = (Node  [][]) null;
    private Node            m_body[]       = null;
    /**
     * Reverse lookup from a body node's own Field object to the interface entry it is associated
     * with; createNode consults it while copying each field.
     */
    private HashMap<Field, FieldEntry>
                            m_assocCache   = new HashMap<>();

    private NodeFactory     m_nodeFactory = null;

    //==============================================================================
    public ProtoNodeTypeInfo(String typeName)
    {
        // Every prototype type builds ProtoInstance nodes; the type name tells prototypes apart.
        super(ProtoInstance.class, typeName);
    }

    final NodeFactory getNodeFactory(final Context context)
    {
        // Created once; the context from the first call is kept, and later calls return the same
        // factory whatever context they pass.
        if(m_nodeFactory == null)
        {
            m_nodeFactory = new NodeFactory()
            {
                final Context m_context = context;

                //----------------------------------
                @Override
                public String getTypeName()
                {
                    return ProtoNodeTypeInfo.this.getTypeName();
                }
                //----------------------------------
                @Override
                public boolean isBuiltIn()
                {
                    return false;
                }
                //----------------------------------
                @Override
                public com.syrofen.cortonaj3d.core.api.Node createInstance()
                {
                    // Each call builds a new instance through this type with the captured context.
                    return ProtoNodeTypeInfo.this.createInstance(m_context);
                }
            };
        }
        return m_nodeFactory;
    }

    //==============================================================================
    @Override
    final Field makeCopy(Field field)
    {
        return field.makeProtoField();
    }

    //==============================================================================
    public final void endInterface()
    {
        // Must run after all interface fields are declared and before any addAssociation, which
        // indexes these tables by interface field position; rows start null.
        int count = getFieldCount();

        m_assocFields = new FieldEntry[count][];
        m_assocNodes  = new Node[count][];
    }

    //==============================================================================
    public final void addAssociation(Node implNode, FieldEntry implField, String interfaceFieldName)
    {
        // Interface names are matched exactly, so set_/_changed aliases are not accepted here.
        FieldEntry interfaceField = getFieldExact(interfaceFieldName);
        if(interfaceField == null)
            throw new ProtoNodeException(String.format(
                    "Bad field asscociation. Field \"%s\" not found in the prototype declaration",
                    interfaceFieldName));
        addAssociation(implNode, implField, interfaceField);
    }
    //==============================================================================
    public final void addAssociation(Node implNode, FieldEntry implField, FieldEntry interfaceField)
    {
        int i = indexOf(interfaceField);
        int j = 0;

        FieldEntry []assocFields = m_assocFields[i];
        Node       []assocNodes  = m_assocNodes[i];

        // Scans the row: j ends at the first null slot or at the row length, and an identical node
        // and field pair makes the call a no-op.
        if(assocFields != null)
        {
            for(;j < assocFields.length; j++)
            {
                if(assocFields[j] == null)
                    break;
                if((assocFields[j] == implField) && (assocNodes[j] == implNode))
                    return;
            }
        }

        //
        // check compatibility
        //
        if(interfaceField.type != implField.type)
            throw new ProtoNodeException("Cannot associate fields of different types.");

        final int ifaceCat = interfaceField.category;
        final int implCat = implField.category;

        // an exposed implementation field (category 3) accepts any interface category
        if((implCat == 3) || (ifaceCat == implCat))
        {
            // The first association gets a one-slot row; a full row grows by 4, giving lengths 1,
            // 5, 9, and the null slots left behind are what the scan above treats as the end.
            if(assocFields == null)
            {
                m_assocFields[i] = assocFields = new FieldEntry[1];
                m_assocNodes[i] = assocNodes  = new Node[1];
            }
            else if(j == assocFields.length)
            {
                FieldEntry newFields[] = new FieldEntry[j+4];
                System.arraycopy(assocFields, 0, newFields, 0, j);
                assocFields = newFields;
                m_assocFields[i] = assocFields;

                Node newNodes[] = new Node[j+4];
                System.arraycopy(assocNodes, 0, newNodes, 0, j);
                assocNodes = newNodes;
                m_assocNodes[i] = assocNodes;
            }
            assocFields[j] = implField;
            assocNodes[j] = implNode;

            // Keyed by the body node's own Field object, so createNode can find the interface
            // entry from the field it is copying.
            m_assocCache.put(implField.get(implNode), interfaceField);
        }
        else
        {
            throw new ProtoNodeException(String.format(
                    "Cannot associate %s from the prototype declaration with %s.",
                    Field.categoryName(ifaceCat),
                    Field.categoryName(implCat)));
        }
    }
    //==============================================================================
    public final void addRoute(Node fromNode, String fromEvent, Node toNode, String toEvent)
    {
        // Event names may be given with or without set_/_changed, as resolved by getEventOut and
        // getEventIn.
        FieldEntry sourceField = fromNode.getTypeInfo().getEventOut(fromEvent);
        FieldEntry targetField = toNode.getTypeInfo().getEventIn(toEvent);

        if(sourceField == null)
            throw new RouteException(String.format("Source eventOut not found \"%s\"", fromEvent));
        if(targetField == null)
            throw new RouteException(String.format("Destination eventIn not found \"%s\"", toEvent));

        if(sourceField.type != targetField.type)
            throw new RouteException("Field type mismatch");

        // Built before the duplicate scan so its equality check can be reused; on a duplicate the
        // record is dropped and m_routes stays unchanged.
        Connection c = new Connection(fromNode, sourceField, toNode, targetField, m_routes);

        for(Connection i = c.next; i != null; i = i.next)
        {
            if(i.equals(c))
                return;
        }
        m_routes = c;
    }

    //==============================================================================
    public final void attachBody(Node[] nodes)
    {
        // The array is stored as given and serves as the template createBody copies for each
        // instance.
        m_body = nodes;
    }

    //==============================================================================
    public final boolean matchInterface(ProtoNodeTypeInfo bearer, HashMap<FieldEntry, FieldEntry> fieldMap)
    {
        final int count = getFieldCount();
        int i;

        // A match needs this type to have no more fields than the bearer, and each of its fields
        // must exist in the bearer with the same type and category.
        if(count > bearer.getFieldCount())
            return false;

        // Cleared up front; a failed match can leave the map partly filled.
        fieldMap.clear();

        for(i = 0; i < count; i++)
        {
            FieldEntry fe1 = getField(i);
            FieldEntry fe2 = bearer.getFieldExact(fe1.name);

            if(fe2 == null)
                return false;

            if((fe1.type != fe2.type) || (fe1.category != fe2.category))
                return false;

            // Keyed by the bearer's entry and giving this type's entry, the direction
            // borrowImplementation reads it in.
            fieldMap.put(fe2, fe1);
        }

        return true;
    }

    //==============================================================================
    public void borrowImplementation(ProtoNodeTypeInfo bearer, HashMap<FieldEntry, FieldEntry> fieldMap)
    {
        // Body and routes are shared by reference with the bearer; each instance still gets its
        // own clones in createBody.
        m_body = bearer.m_body;
        m_routes = bearer.m_routes;

        int i;
        FieldEntry fe, ifaceField;

        for(i = 0; i < bearer.getFieldCount(); i++)
        {
            fe = bearer.getField(i);

            // Bearer fields missing here are added with the bearer's default, matched fields take
            // the bearer's default value, and the map gains each added pair for the re-indexing
            // below.
            ifaceField = fieldMap.get(fe);
            if(ifaceField == null)
            {
                ifaceField = addField(fe.name, fe.defaultValue);
                fieldMap.put(fe, ifaceField);
            }
            else
                ifaceField.defaultValue.assign(fe.defaultValue);
        }

        // Rows are moved from the bearer's field positions to this type's positions; e.g. if
        // bearer field 0 maps to field 2 here, bearer row 0 becomes row 2. The row arrays
        // themselves are shared.
        final int n = bearer.m_assocFields.length;

        m_assocFields = new FieldEntry[n][];
        m_assocNodes = new Node[n][];

        for(i = 0; i < n; i++)
        {
            int k = indexOf(fieldMap.get(bearer.getField(i)));
            m_assocFields[k] = bearer.m_assocFields[i];
            m_assocNodes[k] = bearer.m_assocNodes[i];

            FieldEntry iface = getField(k);
            FieldEntry []impls = m_assocFields[k];
            Node []implNodes = m_assocNodes[k];

            if((impls != null) && (implNodes != null))
            {
                // Stops at the unused tail that addAssociation leaves null after growing.
                for(int m = 0; (m != impls.length) && (impls[m] != null); m++)
                    m_assocCache.put(impls[m].get(implNodes[m]), iface);
            }
        }
    }

    //==============================================================================
    void createBody(ProtoInstance instance)
    {
        // A new copy context per instance, so clones are never shared between instances.
        final CopyContext copyContext = new CopyContext(instance);

        //
        // copy init values and setup communication with the prototype interface
        //
        Field []fields = instance.getExtraFields();
        if(fields != null)
        {
            final int fieldCount = fields.length;
            // Extra fields are the instance fields beyond the fixed ones; extra field i matches
            // type entry i + offset, e.g. with offset 2, extra field 0 uses entry 2.
            final int offset = getFixedFieldCount();

            for(int i = 0; i < fieldCount; i++)
            {
                final Field field = fields[i];
                // Only fields not yet marked value-read take the declared default here, and only
                // node-valued ones: SFNode and MFNode defaults are cloned through createNode,
                // using the same context as the body so a node in both is cloned once.
                if(!field.isValueRead())
                {
                    final FieldEntry fe = getField(i+offset);
                    if(fe.defaultValue != null)
                    {
                        // field type 6: SFNode, 15: MFNode
                        if(fe.type == 6)
                        {
                            ((SFNode)field).setValue(
                                createNode(((SFNode)fe.defaultValue).value(), copyContext));
                        }
                        else if(fe.type == 15)
                        {
                            final ArrayT<Node> src = ((MFNode)fe.defaultValue).value();
                            final ArrayT<Node> dst = ((MFNode)field).value();
                            dst.clear();
                            for(int j = 0; j != src.size(); j++)
                            {
                                dst.add(createNode(src.getAt(j), copyContext));
                            }
                        }
                    }
                }
            }
        }

        // Associations and routes are committed only when a body exists; with no body nodes
        // neither step runs.
        if((m_body != null) && (m_body.length > 0))
        {
            Node []body = new Node[m_body.length];
            for(int i = 0; i < body.length; i++)
            {
                body[i] = createNode(m_body[i], copyContext);
            }

            instance.attachBody(body);

            // Commit comes after cloning because the association rows are filled while body nodes
            // are cloned, and routes need nodeMap to hold every cloned node.
            copyContext.commit();
            createRoutes(copyContext);
        }
    }

    //==============================================================================
    private Node createNode(Node node, CopyContext copyContext)
    {
        if(node == null)
            return null;

        // First check if we already have clone of the source node
        Node newNode = copyContext.nodeMap.get(node);
        // Returning the existing clone keeps shared references shared in the copy.
        if(newNode != null)
            return newNode;

        // Create new node
        newNode = node.getTypeInfo().createInstance(node.getContext());
        if(newNode == null) {
            throw new ProtoNodeException(String.format(
                    "An error has occurred while creating the \"%s\" node",
                    node.getTypeInfo()));
        }
        newNode.setName(node.getName());

        // Copy properties
        try {
            // Only nodes implementing ResourceUrl carry base and document URLs over; a failed cast
            // skips this step.
            final ResourceUrl src = (ResourceUrl)node;
            final ResourceUrl dst = (ResourceUrl)newNode;

            dst.setBaseUrl(src.getBaseUrl());
            dst.setDocumentUrl(src.getDocumentUrl());
        }
        catch(ClassCastException ignored) {
        }

        try {
            final SourcePositionAware src = (SourcePositionAware)node;
            final SourcePositionAware dst = (SourcePositionAware)newNode;

            final int []lineNum = src.getSourcePosition();
            if(lineNum != null) {
                // The position array is cloned so the copy does not share it with the source node.
                dst.setSourcePosition(lineNum.clone());
            }
        }
        catch(ClassCastException ignored) {
        }

        // Put the clone to the map
        copyContext.nodeMap.put(node, newNode);

        // The clone was registered in nodeMap just above, before its fields are copied, so a field
        // leading back to the source node reuses it instead of recursing again.
        final int count = node.getFieldCount();
        Field field;
        Field implField;

        for(int i = 0; i < count; i++)
        {
            field = node.field(i);
            implField = newNode.field(i);
            final int category = field.getCategory();

            // only fields that hold a value (category 0 or 3) are copied
            if(category == 0 || category == 3)
            {
                // Node-valued fields (type 6 SFNode, 15 MFNode) are deep-copied so the clone
                // refers to clones; other types copy the value with assign.
                switch(field.getType())
                {
                    case 6:
                    {
                        final Node value = createNode(((SFNode) field).value(), copyContext);
                        ((SFNode) implField).setValue(value);
                    }
                    break;
                    case 15:
                    {
                        final MFNode nodes = (MFNode) field;
                        Node []implNodes = new Node[nodes.size()];
                        for(int j = 0; j < nodes.size(); j++)
                            implNodes[j] = createNode(nodes.getAt(j), copyContext);
                        ((MFNode) implField).setValue(implNodes);
                    }
                    break;
                    default:
                        implField.assign(field);
                        break;
                }
            }

            // The value-read flag carries over whether or not the value was copied.
            if(field.isValueRead())
                implField.setValueRead();

            // A hit means this body field is associated with an interface field; the cached entry
            // locates its counterpart on the instance.
            FieldEntry ifaceFieldEntry = m_assocCache.get(field);
            if(ifaceFieldEntry != null)
            {
                int ifaceIndex = indexOf(ifaceFieldEntry);
                Field ifaceField = ifaceFieldEntry.get(copyContext.instance);

                // Linking happens once per clone field. For a field or exposed interface field
                // (category 0 or 3) the clone takes the instance's interface value and is marked
                // read; eventIn and eventOut interface fields only get the link.
                if(!implField.hasInterfaceField())
                {
                    switch(ifaceFieldEntry.category)
                    {
                        case 0:
                        case 3:
                            implField.assign(ifaceField);
                            implField.setValueRead();
                            break;
                    }

                    implField.setInterfaceField(ifaceField);
                    // Recorded for commit, which gives the instance's interface field its list of
                    // clone fields.
                    copyContext.addAssoc(ifaceIndex, implField);
                }
            }
        }
        //
        // Initialize the clone, then pass eventOut values to the interface
        //
        newNode.initialize();

        // This pass runs after initialize so that an eventOut's value after initialization is
        // copied to the matching interface field of the instance (category 2 only).
        for(int i = 0; i < count; i++)
        {
            field = node.field(i);
            implField = newNode.field(i);

            FieldEntry ifaceFieldEntry = m_assocCache.get(field);
            if(ifaceFieldEntry != null)
            {
                Field ifaceField = ifaceFieldEntry.get(copyContext.instance);

                if(implField.hasInterfaceField())
                {
                    switch(ifaceFieldEntry.category)
                    {
                        case 2:
                            ifaceField.assign(implField);
                            break;
                    }
                }
            }
        }
        return newNode;
    }
    //==============================================================================
    private void createRoutes(CopyContext copyContext)
    {
        // Each prototype route is replayed between clones: both endpoint nodes are mapped through
        // nodeMap, the stored entries are resolved on the clones, and the source field is bonded
        // to the target field.
        HashMap<Node, Node> nodeMap = copyContext.nodeMap;

        for(Connection c = m_routes; c != null; c = c.next)
        {
            Node fromNode = nodeMap.get(c.fromNode);
            Node toNode = nodeMap.get(c.toNode);

            Field fromField = c.fromField.get(fromNode);
            Field toField   = c.toField.get(toNode);

            fromField.addBond(toField);
        }
    }
}
