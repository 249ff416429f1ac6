/*
 * Keeps a face set's normals consistent with its coordinates and supplies per-vertex shading
 * records. The FaceSet setters track whether the current normals came from generateSelfNormals,
 * and discard those normals when the coordinates, the coordinate index, hint bits 2 and 4 or, for
 * isNPV sets, the crease angle change. CoordAtom caches a vertex's distance and direction to the
 * viewer. LightAtom accumulates diffuse and specular light, then blends in material, vertex colors
 * and fog, then converts the result to bytes. Flag bits make each LightAtom stage run once, and
 * every stage clears the flags of the stages after it.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobCoordSet;
import com.syrofen.cortonaj3d.renderer.api.RobFaceSet;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.renderer.util.Pos12d;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.syrofen.cortonaj3d.renderer.util.Vec3d;

public abstract class FaceSet extends Geometry implements RobFaceSet {

    /**
     * Defaults to π; setCreaseAngle passes every new value through Util.cut with bounds 0 and π.
     */
    private double m_creaseAngle = Math.PI;
    /**
     * True only after generateSelfNormals completes; any explicit normal setter resets it, which
     * lets the other setters tell generated normals from caller-supplied ones.
     */
    private boolean m_selfNormals = false;

    protected FaceSet() {
    }

    public void setHints(int hints, int mask) {
        // Only bits 2 and 4 of the hints are compared, so changing other bits keeps generated
        // normals; e.g. old hints 6 and new hints 2 differ and discard them.
        int oh = hints() & 6;
        super.setHints(hints, mask);
        int nh = hints() & 6;
        if (nh != oh)
            if (m_selfNormals) {
                // Going through the overridden setters with null also clears m_selfNormals.
                setNormSet(null);
                setNormalIndex(null, 0);
            }
    }

    public void setCoordSet(RobCoordSet coords) {
        super.setCoordSet(coords);
        // Caller-supplied normals survive a coordinate change; only generated ones are dropped,
        // since they were derived from the old coordinates.
        if (m_selfNormals) {
            setNormSet(null);
            setNormalIndex(null, 0);
        }
    }

    public void setCoordIndex(int[] index, int index_cnt) {
        super.setCoordIndex(index, index_cnt);
        if (m_selfNormals) {
            setNormSet(null);
            setNormalIndex(null, 0);
        }
    }

    public void setNormSet(RobNormSet norms) {
        super.setNormSet(norms);
        // Any outside assignment marks the normals as not generated, so later coordinate or hint
        // changes leave them in place.
        m_selfNormals = false;
    }

    public void setNormalIndex(int[] index, int index_cnt) {
        super.setNormalIndex(index, index_cnt);
        m_selfNormals = false;
    }

    /**
     * @see RobFaceSet#setCreaseAngle
     */
    public void setCreaseAngle(float angle) {
        m_creaseAngle = Util.cut(angle, 0, Math.PI);
        // Only isNPV sets discard generated normals here; for other sets a new crease angle keeps
        // the existing normals.
        if (m_selfNormals && isNPV()) {
            setNormSet(null);
            setNormalIndex(null, 0);
        }
    }

    public final float creaseAngle() {
        return (float) m_creaseAngle;
    }

    public final boolean isUnlit() {
        return is2D();
    }

    final boolean isEmpty() {
        // A face needs at least three coordinate indices, so a set with 0 to 2 indices counts as
        // empty.
        return !hasCoords() || coordIndexCount() < 3;
    }
    
    
    protected final void generateSelfNormals(RobNormSet norms) {
        // Without coordinates, neither the normals nor the flag are touched.
        if (!hasCoords())
            return;
        setNormSet(norms);
        NormalGenerator.generateNormals(this);
        // The flag is set last because setNormSet above clears it, as would any normal setter
        // called during generation.
        m_selfNormals = true;
    }

    
    
    
    
    
    
    public static final class CoordAtom extends Geometry.CoordAtom {

        // -- pseudo-flags

        private static final int V_CALCULATED = 1 << 6;

        // -- public data

        public double V[] = Vec3d.newVec(); // from the point to the viewer
        public double distance = 0; // from the point to the viewer

        // -- public data transfer

        public final void calcV() {
            if ((flags & V_CALCULATED) != 0)
                return;
            flags |= V_CALCULATED;
            // The viewer sits at the origin, so V = -cam / |cam|; e.g. cam (0,0,-5) gives distance
            // 5 and V (0,0,1). At distance 0, V keeps its previous value.
            distance = Vec3d.mod(cam);
            if (distance > 0)
                Vec3d.mul(V, cam, -1.0 / distance);
        }

        public static CoordAtom interpolate(CoordAtom c1, CoordAtom c2, double k) {
            // Identical endpoints return the shared instance instead of a copy.
            if (c1 == c2)
                return c1;
            CoordAtom res = new CoordAtom();
            CoordAtom.interpolate(res, c1, c2, k);
            // Cleared so the next calcV recomputes V from the interpolated cam instead of trusting
            // a copied flag.
            res.flags &= ~V_CALCULATED;
            return res;
        }
    }

    public static final class LightAtom extends Geometry.ColorAtom {

        // -- pseudo-flags

        public static final byte LIGHTED = 2;
        public static final byte BLENDED = 4;

        // -- public data

        public double sr = 0, sg = 0, sb = 0; // specularComponent(s)

        // -- translated

        public byte ar = 0, ag = 0, ab = 0;

        // -- public data transfer

        public static LightAtom interpolate(LightAtom c1, LightAtom c2, double k) {
            if (c1 == c2)
                return c1;
            LightAtom res = new LightAtom();
            // The AND keeps a stage marked only if both endpoints had completed it; the translated
            // bit is always dropped.
            res.flags = (byte) (c1.flags & c2.flags);
            // the interpolated colors still have to be translated
            res.flags &= ~1;
            if (res.flags != 0) {
                ColorAtom.interpolate(res, c1, c2, k);
                // Linear mix; e.g. k 0.25, c1.sr 0.2 and c2.sr 0.6 give 0.3.
                res.sr = c1.sr + k * (c2.sr - c1.sr);
                res.sg = c1.sg + k * (c2.sg - c1.sg);
                res.sb = c1.sb + k * (c2.sb - c1.sb);
            }
            return res;
        }

        public final void light(Geometry g, int face, int vert, CoordAtom coord, Layer layer, Appearance app, LightInfo lightParams) {
            if ((flags & LIGHTED) != 0)
                return;
            flags |= LIGHTED;
            // drop the blended and translated states
            flags &= ~(BLENDED | 1);
            double N[] = Vec3d.newVec(); // normal at the vertex
            g.normal(N, g.actualNormalIndex(face, vert));
            // The normal is renormalized after the transform, since that transform can scale it.
            Pos12d.vecToBas(N, layer.modelNorTrs(), N);
            Vec3d.norm(N, N);
            // -- illumination
            double L[] = Vec3d.newVec(); // from the vertex to the light
            double D[] = Vec3d.newVec(); // direction of the spot beam
            db = 0;
            dg = 0;
            dr = 0;
            float[] p = app.emissiveColor();
            // The specular accumulators start at the emissive color; blend later adds them to the
            // diffuse color when there is no texture.
            sr = p[0];
            sg = p[1];
            sb = p[2];
            for (int i = 0; i < lightParams.lights.size(); i++) {
                Light light = lightParams.lights.getAt(i);
                double lpos[] = lightParams.positions.getAt(i);
                double lnor[] = lightParams.normalTransforms.getAt(i);
                double k = 1.0; // attenuation factor
                if (!light.isDirectional()) {
                    Vec3d.copy(L, light.location());
                    Pos12d.pntToBas(L, lpos, L); // view space
                    Vec3d.sub(L, L, coord.cam);
                    double ddL = Vec3d.modSq(L);
                    // -- node range
                    double R2 = light.radius() * Pos12d.maxScale(lpos);
                    R2 *= R2;
                    if (ddL > R2)
                        continue;
                    double dL = Math.sqrt(ddL);
                    Vec3d.div(L, L, dL);
                    // -- node direction
                    if (light.isSpot()) {
                        SpotLight spot = (SpotLight) light;
                        Vec3d.copy(D, spot.direction());
                        Pos12d.vecToBas(D, lnor, D); // view space
                        Vec3d.norm(D, D);
                        // L points toward the light, so the vertex lies in the beam only when the
                        // beam direction and L point in opposite ways (negative product).
                        double a = Vec3d.prod(D, L);
                        if (a >= 0)
                            continue;
                        a = Math.acos(-a);
                        if (a >= spot.cutOffAngle())
                            continue;
                        // Between beamWidth and cutOffAngle, k ramps from 1 to 0; e.g. beamWidth
                        // 0.5, cutOff 1.0 and angle 0.75 give k 0.5.
                        if (a > spot.beamWidth())
                            k = (a - spot.cutOffAngle()) / (spot.beamWidth() - spot.cutOffAngle());
                    }
                    p = light.attenuation();
                    double att = p[0] + p[1] * dL + p[2] * ddL;
                    // Attenuation only dims: totals of 1 or less leave k unchanged.
                    if (att > 1)
                        k /= att;
                } else {
                    Vec3d.copy(L, ((DirectionalLight) light).direction());
                    Pos12d.vecToBas(L, lnor, L);
                    Vec3d.norm(L, L);
                    // from vertex to light
                    Vec3d.minus(L, L);
                }
                // The ambient term applies whatever the facing; the directional term adds only
                // when the normal faces the light.
                double K = (app.ambientIntensity() * light.ambientIntensity());
                double a = Vec3d.prod(N, L);
                if (a > 0)
                    K += light.intensity() * a;
                K *= k;
                p = light.color();
                dr += K * p[0];
                dg += K * p[1];
                db += K * p[2];
                // -- specular component
                if (app.isSpecular()) {
                    // Half vector: draft mode assumes the viewer along +z, while the full path
                    // adds coord.V, which calcV fills.
                    if (lightParams.isDraft) {
                        L[2] += 1;
                    } else {
                        Vec3d.add(L, L, coord.V);
                    }
                    a = Vec3d.prod(N, L);
                    // This continue skips only this light's specular term, which is the last work
                    // of the iteration.
                    if (a <= 0)
                        continue;
                    // Since N is unit length, dividing by |L| gives the cosine to the half vector;
                    // e.g. shininess 0.2 gives exponent 25.6.
                    a = k * light.intensity() * Math.pow(a / Vec3d.mod(L), 128 * app.shininess());
                    p = app.specularColor();
                    sr += a * p[0] * (double) light.color()[0];
                    sg += a * p[1] * (double) light.color()[1];
                    sb += a * p[2] * (double) light.color()[2];
                }
            }
        }

        public final void blend(Geometry g, int face, int vert, CoordAtom coord, LightAtom light, Layer layer, Appearance app) {
            if ((flags & BLENDED) != 0)
                return;
            flags |= BLENDED;
            // drop the translated state
            flags &= ~1;
            // -- base colors
            Texture tex = (Texture) app.texture();
            // Unlit path: the base color is used as is and the method returns before fog is
            // applied.
            if (light == null) {
                sr = sg = sb = 0;
                if (g.hasColors() && (tex == null || tex.isIntensity())) {
                    float[] p = g.colorSet().colors();
                    int i = 3 * g.actualColorIndex(face, vert);
                    dr = p[i];
                    dg = p[i + 1];
                    db = p[i + 2];
                } else {
                    if (tex == null) {
                        float[] p = app.emissiveColor();
                        dr = p[0];
                        dg = p[1];
                        db = p[2];
                    } else dr = dg = db = 1;
                }
                return;
            } else {
                // When light is this atom, the fields already hold the lighting computed by
                // light().
                if (light != this) {
                    dr = light.dr;
                    dg = light.dg;
                    db = light.db;
                    sr = light.sr;
                    sg = light.sg;
                    sb = light.sb;
                }
                // A non-intensity texture keeps the raw lighting as its modulation factor.
                if (tex == null || tex.isIntensity()) {
                    if (g.hasColors()) {
                        float[] p = g.colorSet().colors();
                        int i = 3 * g.actualColorIndex(face, vert);
                        dr *= p[i];
                        dg *= p[i + 1];
                        db *= p[i + 2];
                    } else {
                        float[] p = app.diffuseColor();
                        dr *= p[0];
                        dg *= p[1];
                        db *= p[2];
                    }
                }
            }
            // -- fogging support
            final Fog fog = layer.hasFog() ? (Fog) layer.fog() : null;
            if (tex == null) {
                // Without a texture, specular is folded into the diffuse color and cleared.
                dr += sr;
                dg += sg;
                db += sb;
                sr = sg = sb = 0;
                if (fog != null) {
                    float[] p = fog.color();
                    if (coord.distance < fog.range()) {
                        // Linear fog mix; e.g. f 0.25 and dr 0.8 give 0.6 plus 0.25 of the fog
                        // red.
                        double f = fog.factor(coord.distance);
                        double d = (1.0 - f);
                        dr = d * dr + f * p[0];
                        dg = d * dg + f * p[1];
                        db = d * db + f * p[2];
                    } else {
                        dr = p[0];
                        dg = p[1];
                        db = p[2];
                    }
                }
            } else {
                // With a texture, the modulation is dimmed by 1 − f, and the fog color goes into
                // the specular channel.
                if (fog != null) {
                    float[] p = fog.color();
                    if (coord.distance < fog.range()) {
                        double f = fog.factor(coord.distance);
                        double d = (1.0 - f);
                        dr *= d;
                        dg *= d;
                        db *= d;
                        sr = d * sr + f * p[0];
                        sg = d * sg + f * p[1];
                        sb = d * sb + f * p[2];
                    } else {
                        dr = dg = db = 0;
                        sr = p[0];
                        sg = p[1];
                        sb = p[2];
                    }
                }
            }
        }

        public final void translate(boolean diffuse, boolean specular) {
            // bit 1 marks the translated state
            if ((flags & 1) != 0)
                return;
            // With diffuse false, the diffuse bytes are zeroed instead of converted.
            if (diffuse)
                super.translate();
            else
                mr = mg = mb = 0;
            if (specular) {
                ar = Util.translateColor(sr);
                ag = Util.translateColor(sg);
                ab = Util.translateColor(sb);
            } else
                ar = ag = ab = 0;
            // Once set, later calls return early even with different arguments, keeping the
            // earlier bytes until light or blend clears the bit.
            flags |= 1;
        }
    }
}
