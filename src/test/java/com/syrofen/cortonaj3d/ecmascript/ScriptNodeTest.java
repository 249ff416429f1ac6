package com.syrofen.cortonaj3d.ecmascript;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.Scene;
import com.syrofen.cortonaj3d.core.View;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * Script nodes in ECMAScript (Rhino): initialize, eventIn functions, field access and eventOuts
 * that reach other nodes through routes.
 */
class ScriptNodeTest {
    static {
        System.setProperty("cortona.extraParsers", "StlTextParser,StlBinaryParser");
    }

    private Scene scene;
    private View view;

    private void load(String world) {
        Context context = new Context();
        view = new View(context);
        JPanel panel = new JPanel();
        panel.setSize(100, 100);
        view.setContainer(panel);
        scene = context.getScene();
        scene.read(new ByteArrayInputStream(world.getBytes(StandardCharsets.UTF_8)), "file:/script.wrl");
    }

    private void frames(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            Thread.sleep(30);
            scene.makeFrame(view);
        }
    }

    private <T> T field(String node, String field) {
        return ((Node) scene.getNodeByName(node)).getField(field);
    }

    @Test
    void scriptHandlesEventsAndSendsEventOuts() throws InterruptedException {
        load("#VRML V2.0 utf8\n"
            + "DEF T Transform { }\n"
            + "DEF C Coordinate { }\n"
            + "DEF TS TimeSensor { cycleInterval 2 loop TRUE }\n"
            + "DEF S Script {\n"
            + "  eventIn SFFloat set_fraction\n"
            + "  eventOut SFVec3f position_changed\n"
            + "  eventOut MFVec3f points_changed\n"
            + "  field MFFloat weights [1 2 3]\n"
            + "  field SFInt32 count 0\n"
            + "  field SFFloat last 0\n"
            + "  url \"ecmascript:\n"
            + "    function initialize() {\n"
            + "      position_changed = new SFVec3f(1, 2, 3).add(new SFVec3f(1, 0, 0)).multiply(2);\n"
            + "    }\n"
            + "    function set_fraction(f, t) {\n"
            + "      count = count + 1;\n"
            + "      last = f;\n"
            + "      var pts = new MFVec3f();\n"
            + "      for (var i = 0; i < weights.length; i++)\n"
            + "        pts[i] = new SFVec3f(weights[i], f, 0);\n"
            + "      points_changed = pts;\n"
            + "    }\n"
            + "  \"\n"
            + "}\n"
            + "ROUTE S.position_changed TO T.set_translation\n"
            + "ROUTE TS.fraction_changed TO S.set_fraction\n"
            + "ROUTE S.points_changed TO C.set_point\n");
        frames(4);

        // initialize() computed (1 2 3) + (1 0 0), times 2, and the route moved T there
        assertArrayEquals(new float[] {4, 4, 6}, this.<SFVec3f>field("T", "translation").value());

        // set_fraction ran once a frame with the TimeSensor's fraction
        int count = this.<SFInt32>field("S", "count").value();
        assertTrue(count >= 3, "count " + count);
        float last = this.<SFFloat>field("S", "last").value();
        assertEquals(this.<SFFloat>field("TS", "fraction_changed").value(), last);

        // the MFVec3f built from the MFFloat field reached the Coordinate
        MFVec3f points = field("C", "point");
        assertEquals(3, points.size());
        float[] p = new float[3];
        points.getAt(1, p);
        assertArrayEquals(new float[] {2, last, 0}, p);
    }

    @Test
    void scriptChangesOwnMultiValuedField() throws InterruptedException {
        load("#VRML V2.0 utf8\n"
            + "DEF S Script {\n"
            + "  field MFFloat values [1 2 3 4]\n"
            + "  field SFFloat sum 0\n"
            + "  url \"javascript:\n"
            + "    function initialize() {\n"
            + "      values.length = 2;\n"
            + "      values[1] = values[1] * 10;\n"
            + "      sum = values[0] + values[1];\n"
            + "    }\n"
            + "  \"\n"
            + "}\n");
        frames(2);

        MFFloat values = field("S", "values");
        assertArrayEquals(new float[] {1, 20}, values.value().toArray());
        assertEquals(21f, this.<SFFloat>field("S", "sum").value());
    }

    @Test
    void vrmlMatrixGivesBackAHalfTurn() throws InterruptedException {
        load("#VRML V2.0 utf8\n"
            + "DEF S Script {\n"
            + "  field SFRotation r 1 0 0 0\n"
            + "  url \"javascript:\n"
            + "    function initialize() {\n"
            + "      var m = new VrmlMatrix();\n"
            + "      m.setTransform(new SFVec3f(0, 0, 0), new SFRotation(0, 1, 1, 3.14159265));\n"
            + "      var q = new SFRotation();\n"
            + "      m.getTransform(new SFVec3f(), q);\n"
            + "      r = q;\n"
            + "    }\n"
            + "  \"\n"
            + "}\n");
        frames(2);

        // a half-turn about (0 1 1) comes back about the same axis
        float h = (float) Math.sqrt(0.5);
        assertArrayEquals(new float[] {0, h, h, (float) Math.PI}, this.<SFRotation>field("S", "r").getValue(), 1e-3f);
    }

    @Test
    void failingScriptLeavesTheOthersRunning() throws InterruptedException {
        load("#VRML V2.0 utf8\n"
            + "DEF BAD Script {\n"
            + "  field SFInt32 n 0\n"
            + "  url \"javascript: function initialize() { n = 1; undefinedFunction(); n = 2; }\"\n"
            + "}\n"
            + "DEF GOOD Script {\n"
            + "  field SFInt32 n 0\n"
            + "  url \"javascript: function initialize() { n = 7; }\"\n"
            + "}\n");
        frames(2);

        assertEquals(1, this.<SFInt32>field("BAD", "n").value());
        assertEquals(7, this.<SFInt32>field("GOOD", "n").value());
    }
}
