package com.syrofen.cortonaj3d.core.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.ProtosCollection;
import com.syrofen.cortonaj3d.core.api.InvalidFileFormatException;
import com.syrofen.cortonaj3d.core.api.ParseException;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;
import com.syrofen.cortonaj3d.vrml.nodes.Appearance;
import com.syrofen.cortonaj3d.vrml.nodes.Coordinate;
import com.syrofen.cortonaj3d.vrml.nodes.IndexedFaceSet;
import com.syrofen.cortonaj3d.vrml.nodes.Shape;
import com.syrofen.cortonaj3d.vrml.nodes.Transform;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The VRML97 and STL parsers as Scene.read runs them: initialize with the context, then read.
 */
class ParserTest {
    static {
        System.setProperty("cortona.extraParsers", "StlTextParser,StlBinaryParser");
    }

    private final Context context = new Context();

    private ArrayT<Node> read(Parser parser, InputStream in) {
        ArrayT<Node> nodes = new ArrayT<Node>();
        parser.initialize(context, "file:/test.wrl");
        parser.read(in, "file:/test.wrl", nodes, new ProtosCollection());
        return nodes;
    }

    private static InputStream text(String s) {
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsNodesDefUseAndProtoInstances() {
        VrmlParser parser = new VrmlParser();
        ArrayT<Node> nodes = read(parser, text("#VRML V2.0 utf8\n"
            + "PROTO Colored [ field SFColor color 1 0 0 ] {\n"
            + "  Shape { appearance Appearance { material Material { diffuseColor IS color } } geometry Box { } }\n"
            + "}\n"
            + "DEF T Transform { translation 1 2 3 children [\n"
            + "  Shape { appearance DEF A Appearance { material Material { } } geometry Sphere { radius 2 } }\n"
            + "  Shape { appearance USE A }\n"
            + "  DEF C Colored { color 0 1 0 }\n"
            + "] }\n"));

        assertEquals(1, nodes.size());
        Transform t = (Transform) nodes.getAt(0);
        assertSame(t, parser.getNamedNodes().get("T"));
        assertArrayEquals(new float[] {1, 2, 3}, t.translation.value());
        assertEquals(3, t.children.size());

        // USE gives the very node that DEF named
        Shape first = (Shape) t.children.getAt(0);
        Shape second = (Shape) t.children.getAt(1);
        assertSame(first.appearance.getUnwrappedValue(), second.appearance.getUnwrappedValue());
        assertSame(parser.getNamedNodes().get("A"), first.appearance.getUnwrappedValue());

        // a PROTO instance takes the value given for its field
        Node colored = t.children.getAt(2);
        assertEquals("Colored", colored.getTypeName());
        assertArrayEquals(new float[] {0, 1, 0}, ((SFColor) colored.getField("color")).value());
    }

    @Test
    void syntaxErrorReportsItsLine() {
        ParseException e = assertThrows(ParseException.class, () -> read(new VrmlParser(), text("#VRML V2.0 utf8\n"
            + "Transform {\n"
            + "  translation 1 2 }\n"
            + "}\n")));
        assertEquals(3, e.getLineNumber());
    }

    @Test
    void otherFormatsAreInvalidForEachParser() {
        String stl = "solid empty\nendsolid empty\n";
        assertThrows(InvalidFileFormatException.class, () -> read(new VrmlParser(), text(stl)));
        assertThrows(InvalidFileFormatException.class, () -> read(new StlTextParser(), text("#VRML V2.0 utf8\nGroup { }\n")));
        assertThrows(InvalidFileFormatException.class, () -> read(new StlBinaryParser(), text(stl)));
    }

    @Test
    void extendedProtosAreFoundByTheDocument() {
        ProtosCollection protos = new ProtosCollection();
        VrmlParser declaring = new VrmlParser();
        declaring.initialize(context, "file:/protos.wrl");
        declaring.read(text("#VRML V2.0 utf8\nPROTO Marker [ field SFFloat size 2 ] { Group { } }\n"),
            "file:/protos.wrl", new ArrayT<Node>(), protos);

        VrmlParser parser = new VrmlParser();
        parser.initialize(context, "file:/test.wrl");
        parser.extend(protos);
        ArrayT<Node> nodes = new ArrayT<Node>();
        parser.read(text("#VRML V2.0 utf8\nMarker { }\n"), "file:/test.wrl", nodes, new ProtosCollection());
        assertEquals("Marker", nodes.getAt(0).getTypeName());
    }

    @Test
    void protoEventOutTakesTheBodyValue() {
        ArrayT<Node> nodes = read(new VrmlParser(), text("#VRML V2.0 utf8\n"
            + "PROTO Moved [ eventOut SFVec3f moved ] { Transform { translation 1 2 3 translation_changed IS moved } }\n"
            + "Moved { }\n"));
        assertArrayEquals(new float[] {1, 2, 3}, ((SFVec3f) nodes.getAt(0).getField("moved")).value());
    }

    @Test
    void readsTextStlWhoseNameHasSpaces() {
        assertFaceSet(read(new StlTextParser(), text("solid two tris\n"
            + "facet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0 0\nvertex 0 1 0\nendloop\nendfacet\n"
            + "facet normal 0 0 1\nouter loop\nvertex 1 0 0\nvertex 1 1 0\nvertex 0 1 0\nendloop\nendfacet\n"
            + "endsolid two tris\n")), "two tris");
    }

    private static byte[] binaryStl(int faces, int attribute) {
        ByteBuffer b = ByteBuffer.allocate(84 + 50 * faces).order(ByteOrder.LITTLE_ENDIAN);
        b.put("tri".getBytes(StandardCharsets.US_ASCII));
        b.position(80);
        b.putInt(faces);
        float[][] v = {{0, 0, 0, 1, 0, 0, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 0, 1, 0}};
        for (int f = 0; f < faces; f++) {
            b.putFloat(0).putFloat(0).putFloat(1);
            for (float x : v[f])
                b.putFloat(x);
            b.putShort((short) attribute);
        }
        return b.array();
    }

    @Test
    void readsBinaryStl() {
        assertFaceSet(read(new StlBinaryParser(), new ByteArrayInputStream(binaryStl(2, 0))), "tri");
    }

    @Test
    void binaryStlWithAttributeBytesIsInvalid() {
        assertThrows(InvalidFileFormatException.class,
            () -> read(new StlBinaryParser(), new ByteArrayInputStream(binaryStl(2, 7))));
    }

    private static void assertFaceSet(ArrayT<Node> nodes, String name) {
        assertEquals(1, nodes.size());
        Shape shape = (Shape) nodes.getAt(0);
        assertEquals(name, shape.getName());
        assertEquals("Appearance", ((Appearance) shape.appearance.getUnwrappedValue()).getTypeName());
        IndexedFaceSet ifs = (IndexedFaceSet) shape.geometry.getUnwrappedValue();
        Coordinate coord = (Coordinate) ifs.coord.getUnwrappedValue();
        assertEquals(6, coord.point.size());
        assertArrayEquals(new int[] {0, 1, 2, -1, 3, 4, 5, -1}, ifs.coordIndex.value().toArray());
        float[] p = new float[3];
        coord.point.getAt(4, p);
        assertArrayEquals(new float[] {1, 1, 0}, p);
    }
}
