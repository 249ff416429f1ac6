/*
 * Describes a symmetric view frustum and the 2D viewport it projects onto. Each `set` overload
 * precomputes the field-of-view tangent and the sine and cosine of the four side planes. The plane
 * tests and distances then use only multiplies. `getPointProjection` maps a camera-space point to
 * viewport coordinates around the stored origin. The math treats points in front of the viewer as
 * having negative z. For example, (0,0,-1) lies inside every plane.
 */
package com.syrofen.cortonaj3d.core.util;

/** 3D math frustum. */
public final class Frustum
{
    private float m_width;
    private float m_height;
    private float m_fieldOfView;
    private float m_viewTan;

    private float m_verSin;
    private float m_verCos;
    private float m_horSin;
    private float m_horCos;

    private float m_originX;
    private float m_originY;

    public Frustum()
    {
        set(1.0f, 1.0f, (float)Math.PI / 4.0f);
    }

    public Frustum(float width, float height, float fieldOfView)
    {
        set(width, height, fieldOfView);
    }

    public boolean resize(float width, float height)
    {
        return set(width, height, m_fieldOfView);
    }

    public float getAspectRatio()
    {
        return m_height / m_width;
    }

    public boolean setFieldOfView(float value)
    {
        return set(m_width, m_height, value);
    }

    public boolean set(float originX, float originY, float width, float height, float fieldOfView)
    {
        // Returns false and skips the trig when nothing changed, so callers can use the result as
        // a dirty flag.
        if (m_width == width && m_height == height && m_fieldOfView == fieldOfView && m_originX == originX && m_originY == originY)
            return false;

        m_width = width;
        m_height = height;
        m_fieldOfView = fieldOfView;
        m_originX = originX;
        m_originY = originY;

        // Full-angle tangent: the viewport extent seen per unit of depth. With a field of view of
        // π/2 this is 2·tan(π/4) = 2.
        m_viewTan = 2.0f * (float)Math.tan(fieldOfView * 0.5f);
        // Focal distance at which the smaller viewport side exactly spans the field of view. For
        // example, 640x480 at π/2 gives 480/2 = 240.
        float focus = Math.min(width, height) / m_viewTan;
        if (focus == 0.0f)
            focus = 1.0f; // degenerate viewport: fall back to a unit focal distance

        // Split up horizontal- and vertical component of the frustum
        float kx = width * 0.5f;
        float ky = height * 0.5f;
        // The side planes pass through the eye and the viewport edges, so their normals come from
        // the right triangle (focus, half-extent). At 640x480 and π/2, vertical gives hyp ≈ 339.4
        // and sin = cos ≈ 0.707. Horizontal gives hyp = 400, sin 0.8 and cos 0.6.
        float hyp = (float)Math.sqrt(focus * focus + ky * ky);
        m_verSin = ky / hyp;
        m_verCos = focus / hyp;
        hyp = (float)Math.sqrt(focus * focus + kx * kx);
        m_horSin = kx / hyp;
        m_horCos = focus / hyp;

        return true;
    }

    public boolean set(float width, float height, float fieldOfView)
    {
        // Centres the origin in the viewport. `resize` and `setFieldOfView` go through here, so
        // they also reset any custom origin to the middle.
        return set(width * 0.5f, height * 0.5f, width, height, fieldOfView);
    }

    public float getFieldOfView()
    {
        return m_fieldOfView;
    }

    public float getViewTan()
    {
        return m_viewTan;
    }

    public float getLeftDist(float[] p)
    {
        // Signed distance to the left plane. It is negative outside, matching
        // `isOutsideLeftPlane`. p holds x, y, z at indices 0 to 2.
        return m_horCos * p[0] - m_horSin * p[2];
    }

    public float getRightDist(float[] p)
    {
        return -m_horCos * p[0] - m_horSin * p[2];
    }

    public float getDownDist(float[] p)
    {
        return m_verCos * p[1] - m_verSin * p[2];
    }

    public float getUpDist(float[] p)
    {
        return -m_verCos * p[1] - m_verSin * p[2];
    }

    public boolean isOutsideLeftPlane(float[] p)
    {
        return m_horCos * p[0] < m_horSin * p[2];
    }

    public boolean isOutsideRightPlane(float[] p)
    {
        return -m_horCos * p[0] < m_horSin * p[2];
    }

    public boolean isOutsideDownPlane(float[] p)
    {
        return m_verCos * p[1] < m_verSin * p[2];
    }

    public boolean isOutsideUpPlane(float[] p)
    {
        return -m_verCos * p[1] < m_verSin * p[2];
    }

    public boolean isOutsideLeftPlane(float[] p, int count)
    {
        // p packs count xyz triples. The result is true only when every point is outside, so count
        // 0 gives true. The first point on the inner side returns false at once.
        for (int i = 0; count-- != 0; i += 3)
            if (m_horCos * p[i] >= m_horSin * p[i + 2])
                return false;
        return true;
    }

    public boolean isOutsideRightPlane(float[] p, int count)
    {
        for (int i = 0; count-- != 0; i += 3)
            if (-m_horCos * p[i] >= m_horSin * p[i + 2])
                return false;
        return true;
    }

    public boolean isOutsideDownPlane(float[] p, int count)
    {
        // Starts at index 1 so that p[i] is y and p[i+1] is z of each triple.
        for (int i = 1; count-- != 0; i += 3)
            if (m_verCos * p[i] >= m_verSin * p[i + 1])
                return false;
        return true;
    }

    public boolean isOutsideUpPlane(float[] p, int count)
    {
        for (int i = 1; count-- != 0; i += 3)
            if (-m_verCos * p[i] >= m_verSin * p[i + 1])
                return false;
        return true;
    }

    public void getPointProjection(float[] point, float[] res)
    {
        // Recomputes the focal distance without the zero fallback used in `set`. Example: origin
        // (320,240), dist 240 and point (1,1,-2) give (440,120).
        float dist = Math.min(m_width, m_height) / m_viewTan;
        res[0] = m_originX - dist * (point[0] / point[2]);
        res[1] = m_originY  + dist * (point[1] / point[2]);
    }

    public void getPointProjection(float[] point, int[] res)
    {
        float dist = Math.min(m_width, m_height) / m_viewTan;
        // The int cast truncates toward zero rather than rounding.
        res[0] = (int)(m_originX - dist * (point[0] / point[2]));
        res[1] = (int)(m_originY + dist * (point[1] / point[2]));
    }

    public float getWidth()
    {
        return m_width;
    }

    public float getHeight()
    {
        return m_height;
    }

}
