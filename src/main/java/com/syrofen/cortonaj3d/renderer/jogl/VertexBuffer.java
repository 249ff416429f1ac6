/*
 * Keeps interleaved vertex attributes, plus an optional 32-bit index buffer, in OpenGL buffer
 * objects owned by one JOGLView. create() works out the per-vertex stride from the format flags,
 * allocates storage and registers with the view. beginUpdate() maps the buffers, vertices() and
 * indices() hand out the mapped memory for filling, and endUpdate() unmaps it. draw() points the
 * client arrays at byte offsets inside the bound buffer and issues an indexed or plain draw. Calls
 * go create, then beginUpdate, fill, endUpdate, then draw; outside a begin/end pair the mapped
 * buffers are null.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

final class VertexBuffer implements Resource {
    //
    // Data
    //
    public static final int COORD     = 0;
    public static final int TEXCOORD  = 1;
    public static final int NORMAL    = 2;
    public static final int DIFFUSE   = 3;
    public static final int SPECULAR  = 4;

    /**
     * Bits OR-ed into the vertex format; present attributes sit in this order within a vertex:
     * coord 3 floats, texcoord 2 floats, normal 3 floats, then diffuse and specular as 4 bytes
     * each.
     */
    public static final int COORD_FLAG      = 0x0001;
    public static final int TEXCOORD_FLAG   = 0x0002;
    public static final int NORMAL_FLAG     = 0x0004;
    public static final int DIFFUSE_FLAG    = 0x0008;
    public static final int SPECULAR_FLAG   = 0x0010;
    private static final int SIZE_OF_FLOAT  = 4;
    private static final int SIZE_OF_INT    = 4;

    private JOGLView      m_view         = null;
    private int           m_vertexFormat = 0;
    private int           m_stride       = 0;
    private int           m_vertexCount  = 0;
    private boolean       m_hasIndex     = false;
    private int           m_indexCount   = 0;

    /**
     * GL buffer names, [0] vertices and [1] indices when an index count was given; null while no
     * GL storage is held, which delete() and destroy() test.
     */
    private int[]         m_buffers      = null;

    private ByteBuffer    m_vertexBuf    = null;
    private IntBuffer     m_indexBuf     = null;
    /**
     * 256 can't equal any byte, so this value forces the next updateDiffuseAlpha to rewrite every
     * vertex.
     */
    private int           m_diffuseAlpha = 256;   // alpha is uninitialized


    //
    // Ctor
    //
    VertexBuffer(JOGLView view) {
        m_view = view;
    }


    //
    // API
    //
    final int vertexFormat() {
        return(m_vertexFormat);
    }

    final int vertexCount() {
        return(m_vertexCount);
    }

    final int indexCount() {
        return(m_indexCount);
    }

    /**
     * Earlier buffers are released first, so calling create again replaces the storage. Example:
     * COORD_FLAG|NORMAL_FLAG|DIFFUSE_FLAG gives a stride of 12 + 12 + 4 = 28 bytes, so 100
     * vertices take 2800 bytes.
     */
    final void create(int vertexFormat, int vertexCount, int indexCount, boolean dynamic) {
        delete();

        // params
        m_vertexFormat = vertexFormat;
        m_vertexCount = vertexCount;
        m_hasIndex = (indexCount > 0);
        m_indexCount = indexCount;
        m_diffuseAlpha = 256;   // alpha is uninitialized

        // stride
        m_stride = 0;
        if((m_vertexFormat & COORD_FLAG) != 0) {
            m_stride += 3 * SIZE_OF_FLOAT;
        }
        if((m_vertexFormat & TEXCOORD_FLAG) != 0) {
            m_stride += 2 * SIZE_OF_FLOAT;
        }
        if((m_vertexFormat & NORMAL_FLAG) != 0) {
            m_stride += 3 * SIZE_OF_FLOAT;
        }
        if((m_vertexFormat & DIFFUSE_FLAG) != 0) {
            m_stride += 4;
        }
        if((m_vertexFormat & SPECULAR_FLAG) != 0) {
            m_stride += 4;
        }

        // buffers
        m_buffers = new int[m_hasIndex ? 2 : 1];

        // vertices
        GL gl = m_view.gl();
        gl.glGenBuffers(m_buffers.length, m_buffers, 0);
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, m_buffers[0]);
        // Null data allocates the size without filling it; dynamic only picks the usage hint for
        // vertex data.
        gl.glBufferData(GL.GL_ARRAY_BUFFER, vertexCount * m_stride, null, dynamic ? GL.GL_DYNAMIC_DRAW : GL.GL_STATIC_DRAW);

        // indices
        if(m_hasIndex) {
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, m_buffers[1]);
            // Four bytes per index, matching GL_UNSIGNED_INT in draw().
            gl.glBufferData(GL.GL_ELEMENT_ARRAY_BUFFER, indexCount * 4, null, GL.GL_STATIC_DRAW);
        }

        m_view.registerResource(this);
    }

    /**
     * Does nothing when no buffers are held, which lets create() call it unconditionally.
     */
    final void delete() {
        if(m_buffers != null) {
            destroy();
            m_view.unregisterResource(this);
        }
    }

    /**
     * Index mapping is skipped when the buffer was created without indices; each mapping lasts
     * until endUpdate().
     */
    final void beginUpdate(boolean vertices, boolean indices) {
        GL gl = m_view.gl();

        if(vertices) {
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, m_buffers[0]);
            m_vertexBuf = gl.glMapBuffer(GL.GL_ARRAY_BUFFER, GL.GL_WRITE_ONLY);
        }

        if(indices && m_hasIndex) {
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, m_buffers[1]);
            m_indexBuf = gl.glMapBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, GL.GL_WRITE_ONLY).asIntBuffer();
        }
    }

    final void endUpdate() {
        GL gl = m_view.gl();

        // unmap & flush vertices
        if(m_vertexBuf != null) {
            // glUnmapBuffer acts on whatever is bound to the target, so the buffer is bound again
            // in case another bind happened while it was mapped.
            gl.glBindBuffer(GL.GL_ARRAY_BUFFER, m_buffers[0]);
            gl.glUnmapBuffer(GL.GL_ARRAY_BUFFER);
            m_vertexBuf = null;
        }

        // unmap & flush indices
        if(m_indexBuf != null) {
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, m_buffers[1]);
            gl.glUnmapBuffer(GL.GL_ELEMENT_ARRAY_BUFFER);
            m_indexBuf = null;
        }
    }

    final ByteBuffer vertices() {
        // The caller may overwrite colors through the returned buffer, so the cached alpha is
        // reset and the next updateDiffuseAlpha rewrites every vertex.
        m_diffuseAlpha = 256;       // alpha is undefined now
        return(m_vertexBuf);
    }

    final int stride() {
        return(m_stride);
    }

    /**
     * Sums the sizes of the present attributes stored before the requested one. The cases fall
     * through without break, each adding the next earlier attribute. Example with all five flags:
     * offset(SPECULAR) = 4 + 12 + 8 + 12 = 36.
     */
    final int offset(int which) {
        int off = 0;
        switch(which) {
        case SPECULAR:
            if((m_vertexFormat & DIFFUSE_FLAG) != 0) {
                off += 4;
            }
        case DIFFUSE:
            if((m_vertexFormat & NORMAL_FLAG) != 0) {
                off += 3 * SIZE_OF_FLOAT;
            }
        case NORMAL:
            if((m_vertexFormat & TEXCOORD_FLAG) != 0) {
                off += 2 * SIZE_OF_FLOAT;
            }
        case TEXCOORD:
            if((m_vertexFormat & COORD_FLAG) != 0) {
                off += 3 * SIZE_OF_FLOAT;
            }
        case COORD:
        default:
            break;
        }
        return(off);
    }

    final IntBuffer indices() {
        return(m_indexBuf);
    }

    /**
     * Each attribute array is either enabled or explicitly disabled, so state left by drawing
     * another buffer doesn't carry over. With the array buffer bound, the last pointer argument is
     * a byte offset into it. useDiffuse and useSpecular let the caller drop colors the format
     * holds.
     */
    final void draw(int mode, boolean useDiffuse, boolean useSpecular) {
        GL gl = m_view.gl();
        gl.glBindBuffer(GL.GL_ARRAY_BUFFER, m_buffers[0]);

        if((m_vertexFormat & COORD_FLAG) != 0) {
            gl.glEnableClientState(GL.GL_VERTEX_ARRAY);
            gl.glVertexPointer(3, GL.GL_FLOAT, m_stride, offset(VertexBuffer.COORD));
        }
        else {
            gl.glDisableClientState(GL.GL_VERTEX_ARRAY);
        }

        if((m_vertexFormat & TEXCOORD_FLAG) != 0) {
            gl.glEnableClientState(GL.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL.GL_FLOAT, m_stride, offset(VertexBuffer.TEXCOORD));
        }
        else {
            gl.glDisableClientState(GL.GL_TEXTURE_COORD_ARRAY);
        }

        if((m_vertexFormat & NORMAL_FLAG) != 0) {
            gl.glEnableClientState(GL.GL_NORMAL_ARRAY);
            gl.glNormalPointer(GL.GL_FLOAT, m_stride, offset(VertexBuffer.NORMAL));
        }
        else {
            gl.glDisableClientState(GL.GL_NORMAL_ARRAY);
        }

        if(useDiffuse && (m_vertexFormat & DIFFUSE_FLAG) != 0) {
            gl.glEnableClientState(GL.GL_COLOR_ARRAY);
            gl.glColorPointer(4, GL.GL_UNSIGNED_BYTE, m_stride, offset(VertexBuffer.DIFFUSE));
        }
        else {
            gl.glDisableClientState(GL.GL_COLOR_ARRAY);
        }

        if(useSpecular && (m_vertexFormat & SPECULAR_FLAG) != 0) {
            gl.glEnableClientState(GL.GL_SECONDARY_COLOR_ARRAY);
            gl.glSecondaryColorPointer(4, GL.GL_UNSIGNED_BYTE, m_stride, offset(VertexBuffer.SPECULAR));
        }
        else {
            gl.glDisableClientState(GL.GL_SECONDARY_COLOR_ARRAY);
        }

        if(m_hasIndex) {
            gl.glBindBuffer(GL.GL_ELEMENT_ARRAY_BUFFER, m_buffers[1]);
            gl.glDrawElements(mode, m_indexCount, GL.GL_UNSIGNED_INT, 0L);
        }
        else {
            gl.glDrawArrays(mode, 0, m_vertexCount);
        }
    }

    /**
     * Maps and unmaps on its own, so calling it between beginUpdate and endUpdate would end the
     * caller's update too. Byte 3 of each RGBA diffuse field is written: with stride 28 and
     * diffuse at 24, bytes 27, 55, 83 and so on.
     */
    final void updateDiffuseAlpha(byte alpha) {
        if((m_vertexFormat & DIFFUSE_FLAG) != 0 && m_diffuseAlpha != alpha) {
            m_diffuseAlpha = alpha;

            beginUpdate(true, false);
            m_vertexBuf.rewind();
            int pos = offset(DIFFUSE) + 3;
            for(int i = 0; i < m_vertexCount; ++i) {
                m_vertexBuf.position(pos);
                m_vertexBuf.put(alpha);
                pos += m_stride;
            }
            endUpdate();
        }
    }


    //
    // Resource
    //
    @Override
    public void destroy() {
        if(m_buffers != null) {
            m_view.gl().glDeleteBuffers(m_buffers.length, m_buffers, 0);
            m_buffers = null;
        }
    }

}
