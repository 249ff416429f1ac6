/*
 * Parses VRML 2.0 text, plain or gzip-compressed, into nodes, prototypes and routes created
 * through a parent Context. read(InputStream) wraps the stream as UTF-8 text and checks the
 * header, then read(Reader) creates the lexer and repeatedly calls readStatements. readStatements
 * dispatches each statement to readRoute, readProto, readExternProto, readReference or readNode.
 * readNode reads field values by handing this parser to each Field, which calls back into the
 * FieldValueProvider getters here. A stack of Scope objects holds DEF names, prototypes and the
 * prototype being defined, and m_readProtoBody marks nodes that belong to a prototype body. A
 * Context must be supplied through the constructor or initialize before any read, because
 * read(Reader) calls it unconditionally.
 */
package com.syrofen.cortonaj3d.core.io;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.DynamicNodeTypeInfo;
import com.syrofen.cortonaj3d.core.Extendable;
import com.syrofen.cortonaj3d.core.ExternProtoNodeTypeInfo;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.FieldEntry;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.ProtoInstance;
import com.syrofen.cortonaj3d.core.ProtoNodeTypeInfo;
import com.syrofen.cortonaj3d.core.ProtosCollection;
import com.syrofen.cortonaj3d.core.api.CoreException;
import com.syrofen.cortonaj3d.core.api.InvalidFileFormatException;
import com.syrofen.cortonaj3d.core.api.ParseException;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.behaviours.ResourceUrl;
import com.syrofen.cortonaj3d.core.behaviours.SourcePositionAware;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.DoubleArray;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.PixelImage;
import com.syrofen.cortonaj3d.engine.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * VRML parser class.
 */
public final class VrmlParser implements FieldValueProvider, Parser {

    /**
     * Default parser priority.
     */
    public static final int kParserPriority = 1;
    /**
     * Created anew by each read(Reader); every getter pulls its tokens from it, and its lineno()
     * is the line reported in each ParseException.
     */
    private VrmlLexer m_lexer;

    // ----------- parent context ----------
    private Context m_context;
    /**
     * URL passed to the latest read, copied into every ResourceUrl node that read creates.
     */
    private String m_documentUrl;
    /**
     * Base for ResourceUrl nodes and for resolving EXTERNPROTO implementation URLs; it stays the
     * same across reads until initialize changes it.
     */
    private String m_baseUrl;

    // prototype scope --------
    private Scope m_scope;

    /**
     * One naming level. Type lookup in readNode walks outward through next, but DEF/USE and ROUTE
     * lookups use only the innermost scope's nodes map, so a name DEF'd outside a PROTO body
     * cannot be USE'd inside it.
     */
    private static final class Scope {
        public final HashMap<String, Node> nodes = new HashMap<String, Node>();

        // Prototype node type info, if the current scope
        // represents a prototype body or null otherwise
        public final ProtoNodeTypeInfo proto;
        /**
         * Prototypes declared at this level; readNode searches these before the enclosing levels,
         * so an inner declaration shadows an outer one of the same name.
         */
        public final ProtosCollection protos;
        public final Scope next;

        /**
         * Document-level scope. A null collection is replaced with an empty one so readNode can
         * call getItem on every scope without a null check.
         */
        public Scope(ProtosCollection protos, Scope next) {
            proto = null;
            this.protos = protos != null ? protos : new ProtosCollection();
            // This constructor links to the given scope, so the enclosing scope is searched from
            // here.
            this.next = next;
        }

        /**
         * Scope of a prototype body. It gets a fresh collection, so PROTOs declared inside the
         * body are visible only within that body.
         */
        public Scope(ProtoNodeTypeInfo proto, Scope next) {
            this.proto = proto;
            protos = new ProtosCollection();
            this.next = next;
        }
    }

    /**
     * Returns the innermost scope's map. read pushes a scope and does not pop it, so after a read
     * this holds that document's DEF names.
     */
    @Override
    public HashMap<String, Node> getNamedNodes() {
        return m_scope.nodes;
    }

    // ---------------------------------
    private ArrayT<Extendable> m_pendingExtendables = new ArrayT<Extendable>();
    /**
     * When set, each Bindable node and each prototype instance created by readNode is told to take
     * part in first-encountered auto binding.
     */
    private boolean m_enableBindableAutoBinding = false;
    /**
     * Consulted only by read(InputStream); the Reader and String overloads never look for a
     * header.
     */
    private boolean m_skipHeader = false;
    // true, while reading a body of the prototype
    private boolean m_readProtoBody = false;

    /**
     * Initializes the parser with an empty parent context and a null base URL.
     */
    public VrmlParser() {

    }

    /**
     * Class constructor. Creates a new instance of parser.
     *
     * @param context Parent context
     * @param baseUrl Base URL value
     */
    public VrmlParser(Context context, String baseUrl) {
        // The scope stack starts empty; extend or the first read pushes the first level.
        m_context = context;
        m_baseUrl = baseUrl;
        m_scope = null;
    }

    /**
     * Adds the protos from the specified collection.
     *
     * @param protos Protos
     */
    public void extend(ProtosCollection protos) {
        // Pushes the given protos as a new outer level. read then pushes its own scope above it,
        // so types declared in the document are found before same-named types added here.
        m_scope = new Scope(protos, m_scope);

    }

    /**
     * Indicates to skip the first line header (i.e. #VRML V2.0 utf8) in the file
     */
    public void skipHeader() {
        m_skipHeader = true;
    }

    /**
     * Enables automatic binding of the first encountered bindable node.
     */
    public void enableBindableAutoBinding() {
        m_enableBindableAutoBinding = true;
    }

    /**
     * Gets the bindable node auto binding configuration value.
     *
     * @return true if auto binding enabled for the bindable nodes.
     */
    public boolean isBindableAutoBindingEnabled() {
        return m_enableBindableAutoBinding;
    }

    /**
     * Redefines the parent context and base URL values.
     *
     * @param context Parent context
     * @param baseUrl Base URL
     */
    @Override
    public void initialize(Context context, String baseUrl) {
        // Clearing the scope drops every prototype and DEF name left over from earlier reads and
        // extend calls.
        m_context = context;
        m_baseUrl = baseUrl;
        m_scope = null;
    }

    /**
     * Reads the data from the specified input stream using the specified reader.
     *
     * @param reader VRML data stream reader
     * @param url    VRML document URL
     * @param nodes  Top-level nodes list
     * @param protos Protos list
     */
    public void read(Reader reader, String url, ArrayT<Node> nodes, ProtosCollection protos) {

        // Kept only while reading; cleared in the finally block.
        m_nodes = nodes;
        // Each read pushes its own scope with the given protos, so PROTOs the document declares
        // are added to that collection.
        m_scope = new Scope(protos, m_scope);
        m_lexer = new VrmlLexer(reader);
        m_documentUrl = url;
        try {
            // Events are disabled and the dirty scope is entered before any node is created. The
            // finally block undoes both in reverse order even when a ParseException escapes
            // mid-file. readStatements returns at the first non-word token, so a stray top-level
            // '}' ends one call and the loop simply starts another; only TT_EOF ends the loop.
            m_context.disableEvents();
            m_context.enterDirtyScope();
            while (readStatements(m_nodes) != VrmlLexer.TT_EOF) ;
        } finally {
            m_context.exitDirtyScope();
            m_context.enableEvents();
            // Releases the caller's list so the parser keeps no reference to it after the read.
            m_nodes = null;
        }
    }

    /**
     * Reads the data from the specified VRML text.
     *
     * @param syntax VRML text
     * @param url    VRML document URL
     * @param nodes  Top-level nodes list
     * @param protos Protos list
     */
    public void read(String syntax, String url, ArrayT<Node> nodes, ProtosCollection protos) {
        // Goes straight to the Reader overload, so neither gzip detection nor the header check is
        // applied to the text.
        read(new StringReader(syntax), url, nodes, protos);
    }

    @Override
    public void read(InputStream is, String url, ArrayT<Node> nodes, ProtosCollection protos) {
        Reader reader;
        boolean headerPassed = false;

        try {
            // toParseException throws by itself; the throw keyword here only tells the compiler
            // that control ends.
            reader = createReader(is);
        } catch (IOException e) {
            throw toParseException(0, e);
        }

        // trying to find a valid VRML header
        try {
            // With m_skipHeader set, the stream is not inspected at all. Any failure inside this
            // try, including the exception thrown just below, leaves as
            // InvalidFileFormatException.
            headerPassed = m_skipHeader || passHeader(reader);
            if (!headerPassed) {
                throw new InvalidFileFormatException();
            }
        } catch (Exception e) {
            throw new InvalidFileFormatException(e);
        }

        if (!headerPassed) {
            String message = "The VRML file header not found or unsupported encoding type";
            if (Log.isWarnEnabled()) {
                Log.warn(String.format("%s %s", message, url));
            }
            throw new ParseException(m_lexer.lineno(), message);
        }

        // Errors are logged with the document URL and the lexer's current line, then rethrown
        // unchanged to the caller.
        try {
            read(reader, url, nodes, protos);
        } catch (ParseException e) {
            if (Log.isWarnEnabled()) {
                Log.warn(String.format("parsing error (%s:%d)", url, m_lexer.lineno()), e);
            }
            throw e;
        } catch (CoreException e) {
            if (Log.isWarnEnabled()) {
                Log.warn(String.format("parsing error (%s:%d)", url, m_lexer.lineno()), e);
            }
            throw e;
        }
    }

    /**
     * Sniffs the two gzip magic bytes and then resets the stream, so those bytes are read again
     * either by GZIPInputStream or as text. For example, a stream starting 1F 8B is decompressed.
     * When the first byte is not 1F, the && skips reading the second byte. The result is always
     * decoded as UTF-8, and the BufferedReader provides the mark support that passHeader needs.
     */
    private static Reader createReader(InputStream is) throws IOException {
        if (!is.markSupported()) {
            is = new BufferedInputStream(is);
        }

        // detect the gzip magic number
        is.mark(2);
        boolean compressed = is.read() == 0x1F && is.read() == 0x8B;
        is.reset();

        if (compressed) {
            is = new GZIPInputStream(is);
        }

        return new BufferedReader(new InputStreamReader(is, "UTF-8"));
    }

    /**
     * Accepts only the exact 15 characters "#VRML V2.0 utf8", compared case-sensitively. It
     * returns false when a single read yields fewer than 15 characters. On a match it rewinds, so
     * the lexer still sees the header text. The reader must support mark, as the one built by
     * createReader does.
     */
    public static boolean passHeader(Reader reader) throws IOException {
        char[] buff = new char[15];
        reader.mark(15);
        if (reader.read(buff) < 15) {
            return false;
        }
        reader.reset();
        if (!(new String(buff).equals("#VRML V2.0 utf8"))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean getBoolean() {
        // Any word is accepted. Boolean.parseBoolean ignores case, so TRUE gives true, while FALSE
        // or any other word gives false.
        if (nextToken() != VrmlLexer.TT_WORD) {
            throw new ParseException(m_lexer.lineno(), "Boolean expected");
        }
        return Boolean.parseBoolean(m_lexer.sval);
    }

    @Override
    public double getDouble() {
        // Passing true lets numeric tokens come back as words. A malformed number raises
        // NumberFormatException from parseDouble rather than ParseException.
        if (nextToken(true) != VrmlLexer.TT_WORD) {
            throw new ParseException(m_lexer.lineno(), "Double expected");
        }
        return Double.parseDouble(m_lexer.sval);
    }

    @Override
    public float getFloat() {
        if (nextToken(true) != VrmlLexer.TT_WORD) {
            throw new ParseException(m_lexer.lineno(), "Float expected");
        }
        return Float.parseFloat(m_lexer.sval);
    }

    // Parses a signed decimal, octal (leading "0") or hexadecimal ("0x") integer.
    private static int getInteger(String str) throws NumberFormatException {
        // Worked examples: "-0x1F" sets negative, skips "-" and "0x", parses "1F" in radix 16 to
        // 31 and returns -31. "010" is octal 8. A lone "0" stays decimal, because the octal branch
        // needs at least one more digit.
        int radix = 10;
        int index = 0;
        boolean negative = false;
        if (str.startsWith("-")) {
            negative = true;
            index++;
        } else if (str.startsWith("+")) {
            index++;
        }
        if (str.startsWith("0x", index) || str.startsWith("0X", index)) {
            index += 2;
            radix = 16;
        } else if (str.startsWith("0", index) && str.length() > 1 + index) {
            ++index;
            radix = 8;
        }
        // parseInt would accept a second sign, so "+-5" or "0x-5" is rejected here. A "-" at index
        // 0 stays allowed, because the check requires index > 0.
        if (index > 0 && str.startsWith("-", index)) {
            throw new NumberFormatException("Negative sign in wrong position");
        }
        int value;
        try {
            value = Integer.parseInt(str.substring(index), radix);
            if (negative) {
                value = -value;
            }
        } catch (NumberFormatException e) {
            // Fallback for values outside int range. "0xFFFFFFFF" overflows parseInt, so
            // Long.parseLong gives 4294967295, and the cast keeps the low 32 bits, giving -1.
            // Digits invalid for the radix, such as "08", fail both parses and throw
            // NumberFormatException.
            String constant = negative ? ("-" + str.substring(index)) : str.substring(index);
            value = (int) Long.parseLong(constant, radix);

        }
        return value;
    }

    @Override
    public int getInteger() {
        if (nextToken(true) != VrmlLexer.TT_WORD) {
            throw new ParseException(m_lexer.lineno(), "Integer expected");
        }
        return getInteger(m_lexer.sval);
    }

    @Override
    public void getDoubleArray(DoubleArray value, int tupleSize) {
        // Without '[' it reads exactly tupleSize numbers and stops, so "1 2 3 4" with tupleSize 3
        // takes 1 2 3 and leaves 4 unread. With '[' it reads numbers until the first other token,
        // which must be ']'.
        boolean oneItem = !skip('[');
        value.clear();
        while (nextToken(true) == VrmlLexer.TT_WORD) {
            value.add(Double.parseDouble(m_lexer.sval));
            if (oneItem && value.size() == tupleSize) {
                break;
            }
        }
        // In the bracketed form the count must be a multiple of tupleSize. For example, "[1 2 3
        // 4]" with tupleSize 3 fails, while "[]" is accepted and leaves the array empty.
        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.size() != tupleSize) {
            throw new ParseException(m_lexer.lineno(), "Double expected");
        } else if (value.size() % tupleSize != 0) {
            throw new ParseException(m_lexer.lineno(), "Double expected");
        }
    }

    @Override
    public void getFloatArray(FloatArray value, int tupleSize) {
        // Same rules as getDoubleArray: a single unbracketed tuple of exactly tupleSize floats, or
        // a bracketed list whose length is a multiple of tupleSize.
        boolean oneItem = !skip('[');
        value.clear();
        while (nextToken(true) == VrmlLexer.TT_WORD) {
            value.add(Float.parseFloat(m_lexer.sval));
            if (oneItem && value.size() == tupleSize) {
                break;
            }
        }
        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.size() != tupleSize) {
            throw new ParseException(m_lexer.lineno(), "Float expected");
        } else if (value.size() % tupleSize != 0) {
            throw new ParseException(m_lexer.lineno(), "Float expected");
        }
    }

    @Override
    public void getFloatTuple(float[] value) {
        // Fills value in order and returns as soon as value.length numbers are read. It takes no
        // brackets, and a non-number before the tuple is full is an error.
        int i = 0;
        while (nextToken(true) == VrmlLexer.TT_WORD) {
            value[i] = Float.parseFloat(m_lexer.sval);
            ++i;
            if (i == value.length) {
                return;
            }
        }
        throw new ParseException(m_lexer.lineno(), "Float expected");
    }

    @Override
    public void getPixelImage(PixelImage value) {
        // The header order is width, height, component count, followed by the pixel integers.
        int width = getInteger();
        int height = getInteger();
        int comp = getInteger();

        // The product is computed in long so it cannot wrap around. For example, 65536 x 65536 =
        // 2^32 exceeds Integer.MAX_VALUE and is rejected instead of overflowing to 0.
        if (width < 0 || height < 0 || (long) width * (long) height > Integer.MAX_VALUE) {
            throw new ParseException(m_lexer.lineno(), "Invalid image size");
        }
        if (comp < 0) {
            throw new ParseException(m_lexer.lineno(), "Invalid number of image components");
        }

        // resize and setComp run before data() is fetched, so the loop below fills the buffer
        // sized for the new dimensions.
        value.resize(width, height);
        value.setComp(comp);

        int[] data = value.data();

        int dataSize = data != null ? data.length : 0;

        // An image with no pixel buffer, or an empty one, reads no pixel tokens. Otherwise it
        // reads exactly as many integers as the buffer holds, in any of getInteger's bases, so hex
        // pixels such as 0xFF0000 are accepted.
        if (data != null && data.length > 0) {
            int i = 0;
            while (nextToken(true) == VrmlLexer.TT_WORD) {
                data[i] = getInteger(m_lexer.sval);
                ++i;
                if (i == dataSize) {
                    return;
                }
            }

            throw new ParseException(m_lexer.lineno(), "Integer expected");
        }
    }

    @Override
    public void getIntArray(IntArray value, int packSize) {
        // Same rules as getFloatArray, but values go through getInteger(String), so octal and hex
        // tokens are allowed and packSize plays the role of tupleSize.
        boolean oneItem = !skip('[');
        value.clear();
        while (nextToken(true) == VrmlLexer.TT_WORD) {
            value.add(getInteger(m_lexer.sval));
            if (oneItem && value.size() == packSize) {
                break;
            }
        }
        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.size() != packSize) {
            throw new ParseException(m_lexer.lineno(), "Integer expected");
        } else if (value.size() % packSize != 0) {
            throw new ParseException(m_lexer.lineno(), "Integer expected");
        }
    }

    @Override
    public String getQuotedString() {
        // For a '"' token the lexer leaves the string's content in sval.
        if (nextToken() != '"') {
            throw new ParseException(m_lexer.lineno(), "Quoted string expected");
        }
        return m_lexer.sval;
    }

    @Override
    public Node getNode() {
        // A word token picks the form: NULL gives null, USE looks up a DEF name, and anything
        // else, including DEF, is read as a node.
        return getNode(getString());
    }

    private Node getNode(String token) {
        if (token.equals("NULL")) {
            return null;
        } else if (token.equals("USE")) {
            return readReference();
        } else {
            return readNode(token);
        }
    }

    @Override
    public void getQuotedStringArray(ArrayT<String> value) {
        // An unbracketed value must be exactly one string, while a bracketed list may hold any
        // number of strings, including none.
        boolean oneItem = !skip('[');
        value.clear();
        while (nextToken() == '"') {
            value.add(m_lexer.sval);
            if (oneItem) {
                break;
            }
        }
        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.isEmpty()) {
            throw new ParseException(m_lexer.lineno(), "Quoted string expected");
        }
    }

    @Override
    public void getQuotedStringArray(ArrayT<String> value, SourcePositionAware spa) {
        // Records the source line of each string for spa. lineNums doubles when full, so it can be
        // longer than the list: three strings in brackets give a length-4 array whose last slot
        // stays 0.
        boolean oneItem = !skip('[');
        int[] lineNums = new int[oneItem ? 1 : 4];
        value.clear();
        int lineNum = m_lexer.lineno();
        while (nextToken() == '"') {
            if (value.size() >= lineNums.length) {
                int[] old = lineNums;
                lineNums = new int[old.length * 2];
                System.arraycopy(old, 0, lineNums, 0, old.length);
            }
            lineNums[value.size()] = lineNum;
            value.add(m_lexer.sval);
            if (oneItem) {
                break;
            }
            // Skipping whitespace before reading lineno makes the recorded line the one where the
            // next string starts, not where the previous one ended.
            skipWhitespaces();
            lineNum = m_lexer.lineno();
        }

        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.isEmpty()) {
            throw new ParseException(m_lexer.lineno(), "Quoted string expected");
        }

        spa.setSourcePosition(lineNums);
    }

    @Override
    public void getNodeArray(ArrayT<Node> value) {
        // Each element is a word handled by getNode, so "[NULL Shape {}]" yields two entries, the
        // first null. Without brackets exactly one node is read.
        boolean oneItem = !skip('[');
        value.clear();
        while (nextToken() == VrmlLexer.TT_WORD) {
            value.add(getNode(m_lexer.sval));
            if (oneItem) {
                break;
            }
        }

        if (!oneItem && m_lexer.ttype != ']') {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"]\" expected");
        } else if (oneItem && value.isEmpty()) {
            throw new ParseException(m_lexer.lineno(), "Node expected");
        }
    }

    /**
     * Wraps the IOException into a ParseException and throws it.
     *
     * @param e       IOException instance
     * @param lineNum Approximate line number
     * @return never returns normally
     */
    public static ParseException toParseException(int lineNum, IOException e) {
        // Logs the cause and then throws. The return type exists only so callers can write "throw
        // toParseException(...)".
        String message = "An error has occurred while reading VRML file";

        if (Log.isWarnEnabled()) {
            Log.warn(message, e);
        }

        throw new ParseException(lineNum, message, e);
    }

    /**
     * Reads a token with number recognition off; the numeric getters use the overload below with
     * true. IOException is turned into ParseException at the current line.
     */
    private int nextToken() {
        try {
            return m_lexer.nextToken(false);
        } catch (IOException e) {
            throw toParseException(m_lexer.lineno(), e);
        }
    }

    private int nextToken(boolean allowNumbers) {
        try {
            return m_lexer.nextToken(allowNumbers);
        } catch (IOException e) {
            throw toParseException(m_lexer.lineno(), e);
        }
    }

    /**
     * True when the next token is ch and has been consumed. I/O failures become ParseException.
     */
    private boolean skip(int ch) {
        try {
            return m_lexer.skip(ch);
        } catch (IOException e) {
            throw toParseException(m_lexer.lineno(), e);
        }
    }

    private boolean skip(String token) {
        try {
            return m_lexer.skip(token);
        } catch (IOException e) {
            throw toParseException(m_lexer.lineno(), e);
        }
    }

    private void skipWhitespaces() {
        try {
            m_lexer.skipWhitespacesAndComments();
        } catch (IOException e) {
            throw toParseException(m_lexer.lineno(), e);
        }
    }

    /**
     * Requires a word token; identifiers, keywords and field names are all read through here.
     */
    private String getString() {
        if (nextToken() != VrmlLexer.TT_WORD) {
            throw new ParseException(m_lexer.lineno(), "Syntax error");
        }
        return m_lexer.sval;
    }

    /**
     * Reads statements until a token that is not a word, and returns that token's type: TT_EOF at
     * end of file or '}' at the end of a proto body.
     */
    private int readStatements(ArrayT<Node> nodes) {
        // if end of file reached
        if (nextToken() == VrmlLexer.TT_EOF) {
            // EOF before any statement is the normal end of the document.
            return VrmlLexer.TT_EOF;
        }

        // if unexpected token found
        if (m_lexer.ttype != VrmlLexer.TT_WORD) {
            // The first token must be a word. Inside a prototype body this is reached only after
            // readProto has ruled out an empty "{}".
            throw new ParseException(m_lexer.lineno(), "Syntax error");
        }

        // The switch on length narrows which keywords need an equals check. Inside a do-while,
        // continue jumps to the loop condition, so each keyword handler is followed by reading the
        // next token.
        do {
            String str = m_lexer.sval;
            switch (str.length()) {
                case 5:
                    if (str.equals("ROUTE")) {
                        readRoute();
                        continue;
                    } else if (str.equals("PROTO")) {
                        readProto();
                        continue;
                    }
                    break;
                case 11:
                    if (str.equals("EXTERNPROTO")) {
                        readExternProto();
                        continue;
                    }
                    break;
                case 3:
                    if (str.equals("USE")) {
                        nodes.add(readReference());
                        continue;
                    }
                    break;
                case 4:
                    if (str.equals("NULL")) {
                        // A top-level NULL is consumed and adds nothing to nodes.
                        continue;
                    }
                    break;
            }

            // Every other word, including DEF, starts a node, and readNode reports unknown type
            // names.
            nodes.add(readNode(str));
        } while (nextToken() == VrmlLexer.TT_WORD);

        // Returns the terminating token: '}' closes a prototype body, TT_EOF ends the document,
        // and any other non-word token is returned as it is.
        return m_lexer.ttype;
    }

    /**
     * Nodes DEF'd from here on go into the new scope, and ROUTEs and IS associations attach to ti.
     */
    private void enterScope(ProtoNodeTypeInfo ti) {
        Scope scope = new Scope(ti, m_scope);
        m_scope = scope;
    }

    /**
     * Restores the enclosing scope. The scope must have been pushed by enterScope or by the
     * constructor path.
     */
    private void exitScope() {
        m_scope = m_scope.next;
    }

    /**
     * Expected syntax is PROTO name [ category type name [default]... ] { body }. kNone stands for
     * "closed by '}'", so an empty body counts as correctly closed.
     */
    private void readProto() {
        final int kNone = '}';

        String className = getString();
        if (!skip('[')) {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"[\" expected");
        }

        // read the prototype interface
        ProtoNodeTypeInfo typeInfo = new ProtoNodeTypeInfo(className);
        // The scope is entered before the interface is read, so DEF names inside SFNode default
        // values belong to the prototype, not the document.
        enterScope(typeInfo);

        // save the current state
        boolean wasReadingProtoBody = m_readProtoBody;
        // Saved and restored so that a PROTO nested inside another body resumes proxy mode after
        // it, while default-value nodes in the interface are created as ordinary nodes.
        m_readProtoBody = false;

        while (!skip(']')) {
            int category = Field.categoryID(getString());
            int type = Field.typeID(getString());
            String name = getString();
            FieldEntry fe = typeInfo.addField(name, type, category);
            // Only entries whose category carries an initial value read one from the file; the
            // others are just a declaration.
            if (fe.hasInitialValue()) {
                fe.defaultValue.readValue(this);
            }
        }

        typeInfo.endInterface();

        // read the prototype body
        if (!skip('{')) {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"{\" expected");
        }

        // The body is read only when it is not "{}". readStatements then returns the token that
        // stopped it, which must be '}'; EOF, for example, fails the check further down.
        int closure = kNone;
        if (!skip('}')) {
            // read the body only in a case it
            // is not empty - i.e. "{}"
            m_readProtoBody = true;
            ArrayT<Node> nodes = new ArrayT<Node>();
            closure = readStatements(nodes);
            typeInfo.attachBody(nodes.toArray(Node.class));
        } else {
            Log.warn(String.format("Empty prototype body (\"%s\")", className));
        }

        // restore the state
        m_readProtoBody = wasReadingProtoBody;
        // The scope is left before the prototype is registered, so it goes into the enclosing
        // level and later siblings can instantiate it. Inside its own body the name is not yet
        // registered, so readNode cannot resolve it there through this prototype.
        exitScope();

        if (closure != kNone) {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"}\" expected");
        }

        m_scope.protos.add(typeInfo);
    }

    /**
     * Like readProto, but the interface has no default values and there is no body: a URL list
     * follows, either bracketed or a single quoted string, and is resolved against m_baseUrl.
     */
    private void readExternProto() {
        String className = getString();
        if (!skip('[')) {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"[\" expected");
        }

        // read the prototype interface
        ExternProtoNodeTypeInfo typeInfo = new ExternProtoNodeTypeInfo(className);
        // save the current state
        boolean wasReadingProtoBody = m_readProtoBody;
        m_readProtoBody = false;

        while (!skip(']')) {
            int category = Field.categoryID(getString());
            int type = Field.typeID(getString());
            String name = getString();
            typeInfo.addField(name, type, category);
        }

        typeInfo.endInterface();

        // restore the state
        m_readProtoBody = wasReadingProtoBody;

        // read URLs
        ArrayT<String> url = new ArrayT<String>();
        getQuotedStringArray(url);
        typeInfo.setImplementationUrl(m_baseUrl, url);

        // cortona extensions are not registered in the scope
        if (!typeInfo.isCortonaExtension()) {
            m_scope.protos.add(typeInfo);
        }

    }

    private void readRoute() {

        // Commits extra fields of extendable nodes that are still open, so a ROUTE inside such a
        // node's body can refer to a field it has just declared.
        extendPendingExtendables();

        // Expected syntax is fromNode.field TO toNode.field. Both names are looked up only in the
        // innermost scope, so they must be DEF'd in the same document or prototype body.
        Node fromNode = m_scope.nodes.get(getString());
        if (fromNode == null) {
            throw new ParseException(m_lexer.lineno(), "Bad ROUTE statement. Source node not found.");
        }
        if (!skip('.')) {
            throw new ParseException(m_lexer.lineno(), "Bad ROUTE syntax. <NodeName>.<FieldName> expected.");
        }
        String fromField = getString();
        if (!getString().equals("TO")) {
            throw new ParseException(m_lexer.lineno(), "Bad ROUTE syntax. TO expected");
        }
        Node toNode = m_scope.nodes.get(getString());
        if (toNode == null) {
            throw new ParseException(m_lexer.lineno(), "Bad ROUTE statement. Target node not found.");
        }
        if (!skip('.')) {
            throw new ParseException(m_lexer.lineno(), "Bad ROUTE syntax. <NodeName>.<FieldName> expected.");
        }
        String toField = getString();
        // Inside a prototype body the route is recorded on the prototype type info; at document
        // level it links the two nodes directly.
        if (m_scope.proto == null) {
            Node.addRoute(fromNode, fromField, toNode, toField);
        } else {
            m_scope.proto.addRoute(fromNode, fromField, toNode, toField);
        }
    }

    private Node readReference() {
        String nodeName = getString();
        // Only the innermost scope is searched, and if a name was DEF'd twice, the later node is
        // returned.
        Node node = m_scope.nodes.get(nodeName);
        if (node == null) {
            throw new ParseException(m_lexer.lineno(), "A reference to the unknown node.");
        }
        return node;
    }

    /**
     * Accepts either "Type { ... }" or "DEF name Type { ... }".
     */
    private Node readNode(String className) {
        String nodeName = null;

        final String kString = "DEF";

        if (className.equals(kString)) {
            nodeName = getString();
            className = getString();
        }

        if (!skip('{')) {
            throw new ParseException(m_lexer.lineno(), "Syntax error: \"{\" expected.");
        }

        // ----------------------------------------------------
        Node instance = null;
        DynamicNodeTypeInfo extendable = null;

        NodeTypeInfo ti = null;
        // Scopes are searched innermost first, so a prototype shadows a native type of the same
        // name. Only when none matches does the context create a native node.
        for (Scope s = m_scope; s != null; s = s.next) {
            ti = s.protos.getItem(className);
            if (ti != null) {
                instance = ti.createInstance(m_context);
                break;
            }
        }

        if (instance == null) {
            // native nodes
            instance = m_context.createNode(className);
            if (instance == null) {
                throw new ParseException(m_lexer.lineno(), String.format("Unknown node type \"%s\"", className));
            }

            ti = instance.getTypeInfo();

            // Extendable nodes go onto a stack. Nested extendable nodes read inside field values
            // push and pop in nested order, so the popBack below always removes this node's entry.
            if (instance instanceof Extendable) {
                m_pendingExtendables.add((Extendable) instance);
                extendable = (DynamicNodeTypeInfo) ti;
            }
        } else {
            // configure bindable auto binding
            // for each prototype instance
            if (m_enableBindableAutoBinding) {
                ((ProtoInstance) instance).enableBindableAutoBinding();
            }
        }

        // Nodes in a prototype body are marked as proxies and, further down, are not initialized.
        if (m_readProtoBody) {
            instance.setProxy();
        }

        // The name is registered before the fields are read, so a ROUTE in this node's own body
        // can refer to it. A repeated name overwrites the earlier mapping, and an empty name is
        // ignored.
        if (nodeName != null && nodeName.isEmpty() == false) {
            instance.setName(nodeName);
            m_scope.nodes.put(nodeName, instance);
        }

        // assign resource attributes
        if (instance instanceof ResourceUrl) {
            ResourceUrl ru = (ResourceUrl) instance;
            ru.setDocumentUrl(m_documentUrl);
            ru.setBaseUrl(m_baseUrl);
        }

        if (m_enableBindableAutoBinding && instance instanceof Bindable) {
            Bindable bindable = (Bindable) instance;
            bindable.setFirstEncounteredCandidate(true);
        }

        // Fields are read until '}'. ROUTE statements may appear between fields.
        while (!skip('}')) {
            String str = getString();
            if (str.equals("ROUTE")) {
                readRoute();
                continue;
            }

            FieldEntry fi = ti.getField(str);
            // For an extendable node an unknown word is taken as the category of an extra field
            // declaration; for other nodes it is an error.
            if (fi == null) {
                if (extendable == null) {
                    throw new ParseException(m_lexer.lineno(), String.format("Field \"%s\" not found.", str));
                }

                // extra field declaration: <category> <type> <name> [value | IS <name>]
                int category = Field.categoryID(str);
                int type = Field.typeID(getString());
                str = getString();
                // An IS association adds the field without reading a value. Otherwise only
                // categories 0 and 3 read a value into a fresh default field, and the others add a
                // bare declaration.
                if (skip("IS")) {
                    fi = extendable.addField(str, type, category);
                    readFieldAssociation(instance, fi);
                } else {
                    if (category != 0 && category != 3) {
                        fi = extendable.addField(str, type, category);
                    } else {
                        Field defaultValue = Field.createInstance(type, category);
                        defaultValue.readValue(this);
                        defaultValue.setValueRead();
                        fi = extendable.addField(str, defaultValue);
                    }
                }
            } else {
                // On a known field, IS binds it to the prototype interface. Otherwise only
                // categories 0 and 3 read a value; for any other category nothing is read, and the
                // next token is taken as the next field name.
                if (skip("IS")) {
                    readFieldAssociation(instance, fi);
                } else {
                    int category = fi.category;
                    if (category == 3 || category == 0) {
                        Field field = fi.get(instance);
                        field.readValue(this);
                        field.setValueRead();
                    }
                }
            }
        }

        // Commits this node's extra fields only after all of its declarations have been read.
        if (extendable != null) {
            m_pendingExtendables.popBack().commitExtraFields();
        }

        // initializing the new node
        if (m_readProtoBody == false) {
            instance.initialize();
        }

        return instance;
    }

    /**
     * IS is valid only while a prototype is being defined, and that includes nodes in the
     * prototype's interface default values. Pending extra fields are committed first, so fe exists
     * on its node when the association is recorded.
     */
    private void readFieldAssociation(Node node, FieldEntry fe) {
        if (m_scope.proto == null) {
            throw new ParseException(m_lexer.lineno(),
                                        "Unexpected field association outside the prototype definition scope.");
        }
        extendPendingExtendables();
        String ifaceFieldName = getString();
        m_scope.proto.addAssociation(node, fe, ifaceFieldName);
    }

    /**
     * Commits each pending node without removing it from the list; readNode pops it, and commits
     * again, when its body closes.
     */
    private void extendPendingExtendables() {
        for (int i = 0; i < m_pendingExtendables.size(); ++i) {
            m_pendingExtendables.getAt(i).commitExtraFields();
        }
    }

    /**
     * The caller's top-level node list, set only during read(Reader).
     */
    private ArrayT<Node> m_nodes;
}
