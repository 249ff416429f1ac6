package com.syrofen.cortonaj3d.core.tessellator;

/**
 * Class for constructing triangle during triangulation. Use for separation of testing triangulation criteria and
 * for finding 'best' of two triangles
 */
class Triangle {
    private Contour contour;
    private int a;
    private int b;
    private int c;
    private boolean empty = true;
    private boolean ahead;
    private boolean goodAngle;
    private double cos;
    private double intersections;
    private boolean intersectionsComputed = false;
    
    Triangle(Contour contour) {
        this.contour = contour;
    }
    
    int getA() { return a; }
    int getB() { return b; }
    int getC() { return c; }

    /**
     * Returns true if triangle is valid
     * @return true if triangle is valid
     */
    boolean isValid() {
        // Any positive intersection score, even from a single touch, rejects the triangle.
        return !empty && ahead && goodAngle && getIntersections() == 0.;
    }

    /**
     * Checks whether the current triangle is better than the passed triangle
     * @param triangle triangle
     * @return true if the current triangle is better than the passed triangle 
     */
    boolean isBetterThan(Triangle triangle) {
        if (triangle.empty) // If there is no triangle information then the current triangle is better
            return true;
        
        // Checks in the following order and returns true if the current triangle is better than the passed triangle
        if (goodAngle && !triangle.goodAngle)
            return true;
        if(!goodAngle && triangle.goodAngle)
            return false;
        if (ahead && !triangle.ahead)
            return true;
        if (!ahead && triangle.ahead)
            return false;
        if (getIntersections() < triangle.getIntersections())
            return true;
        if (getIntersections() > triangle.getIntersections())
            return false;
        // Ahead triangles prefer the smaller cosine, the others the larger.
        return ahead == cos < triangle.cos; 
    }



    void setEmpty() {
        this.empty = true;
    }

    void setGoodAngle(float[] vecA, float[] vecB, float[] vecD, float[] vecE, float[] vecF) {
        // up is the sign of the cross product of the two edges and tells whether the angle at the
        // vertex is convex.
        boolean up = vecE[0] * vecD[1] - vecD[0] * vecE[1] > 0;
        goodAngle = insideAngle(vecD, vecE, up, vecA) && insideAngle(vecD, vecE, up, vecB) && insideAngle(vecD, vecE, up, vecF); 
    }

    void initialize(int a, int b, int c, double intersections) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.intersections = intersections;
        intersectionsComputed = false;
    }

    void improve(int a, int b, int c, Triangle triangle) {
        empty = false;
        this.a = a;
        this.b = b;
        this.c = c;
        // Copies the state of the given triangle, including its lazily computed intersection
        // score, so it is not computed again.
        intersections = triangle.intersections;
        intersectionsComputed = triangle.intersectionsComputed;
        ahead = triangle.ahead;
        goodAngle = triangle.goodAngle;
        cos = triangle.cos;
        contour = triangle.contour;
    }

    private double getIntersections() {
        if (!intersectionsComputed) {
            // The contour score is added to the base value passed to initialize, once per
            // initialize.
            intersections += contour.intersect(a, b, c);
            intersectionsComputed = true;
        }
        return intersections;
    }

    /**
     * Intersection of angle with a ray
     * @param vecD    first edge
     * @param vecE    2nd edge
     * @param up      True if the angle is convex
     * @param vec    vector of ray
     * @return  True if ray crosses angle
     */
    boolean insideAngle(float[] vecD, float[] vecE, boolean up, float[] vec) {
        boolean insideD = vec[0] * vecD[1] - vecD[0] * vec[1] >= 0;
        boolean insideE = vecE[0] * vec[1] - vec[0] * vecE[1] >= 0;
        // A convex angle needs the ray on the inner side of both edges; a reflex angle needs it
        // inside only one.
        return up ? insideD && insideE : insideD || insideE;
    }

    void setAhead(boolean ahead) {
        this.ahead = ahead;
    }

    void setCos(float[] vecA, float[] vecB) {
        cos = vecA[0] * vecB[0] + vecA[1] * vecB[1];
        double s = (vecA[0] * vecA[0] + vecA[1] * vecA[1]) * (vecB[0] * vecB[0] + vecB[1] * vecB[1]);
        // For a zero vector the raw dot product, which is zero, is kept.
        if (s != 0.)
            cos /= Math.sqrt(s);
    }
}
