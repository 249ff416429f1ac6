package com.syrofen.cortonaj3d.core.util;

/**
 * Stack of accumulated positions: each pushed local position is composed with the one below it,
 * and the bottom is the identity.
 */
public final class PosStack {
    private final ArrayT<float[]> m_stack = new ArrayT<float[]>();

    public PosStack() {
        m_stack.add(Pos.makeIdentity());
    }

    public void push(float[] pos) {
        float[] top = new float[12];
        Pos.posToBas(top(), pos, top);
        m_stack.add(top);
    }

    public void pop() {
        m_stack.popBack();
    }

    public float[] top() {
        return m_stack.getAt(m_stack.size() - 1);
    }
}
