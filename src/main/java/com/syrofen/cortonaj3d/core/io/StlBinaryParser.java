/*
 * Reads a binary STL stream into a Shape holding an Appearance, a grey emissive Material and an
 * IndexedFaceSet with its Coordinate. initialize must run first, because read uses the context and
 * the named-node map it stores. read validates the 80-byte header, the little-endian face count
 * and the whole first 50-byte face before creating any node. It then appends three new points per
 * face, indexes them sequentially and closes each face with -1. Normals are checked for finiteness
 * but discarded, and no vertex is shared between faces.
 */
package com.syrofen.cortonaj3d.core.io;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.ProtosCollection;
import com.syrofen.cortonaj3d.core.api.InvalidFileFormatException;
import com.syrofen.cortonaj3d.core.api.ParseException;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.vrml.nodes.Appearance;
import com.syrofen.cortonaj3d.vrml.nodes.Coordinate;
import com.syrofen.cortonaj3d.vrml.nodes.IndexedFaceSet;
import com.syrofen.cortonaj3d.vrml.nodes.Material;
import com.syrofen.cortonaj3d.vrml.nodes.Shape;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StlBinaryParser implements Parser
{
	public static final int kParserPriority = 1025;

    private static final int HEADER_SIZE = 80;
    private static final int FACE_DATA_SIZE = 50;
    /**
     * 134 bytes: the header, the 4-byte face count and one full face record, which is the least a
     * one-face file can hold.
     */
    private static final int MIN_FILE_SIZE = HEADER_SIZE + 4 + FACE_DATA_SIZE;
    
    private HashMap<String, Node> m_namedNodes;
	private Context m_context;

	@Override
	public void initialize(Context context, String baseURL)
	{
		m_namedNodes = new HashMap<String, Node>();
		m_context = context;
	}

	@Override
	public void read(InputStream in, String docURL, ArrayT<Node> nodes, ProtosCollection protos)
	{
	    int numFaces;
        // Sized for the header plus the first face; later faces are read into the first 50 bytes
        // of the same buffer.
        byte[] buff = new byte[MIN_FILE_SIZE];
        
        // Read file header and check signature
        try {
            in.mark(MIN_FILE_SIZE);                        
            // InputStream.read may return fewer bytes than asked for, so reading repeats until the
            // buffer is full or the stream ends.
            for (int i = 0; i < MIN_FILE_SIZE; ) {
                int n = in.read(buff, i, MIN_FILE_SIZE - i);
                if(n < 0)
                    throw new InvalidFileFormatException("Binary STL file is too small");
                i += n;
            }
            // Assembles four little-endian bytes into an int; e.g. 0C 00 00 00 gives 12 faces. A
            // count with the top bit set comes out negative and is rejected below.
            numFaces = (buff[80] & 0xFF)
                | ((buff[81] & 0xFF) << 8)
                | ((buff[82] & 0xFF) << 16)
                | ((buff[83] & 0xFF) << 24);
            
            if(numFaces <= 0)
                throw new InvalidFileFormatException("Number of faces should be positive");
            // The last two bytes of the first face record are its attribute byte count, which must
            // be zero.
            if(buff[MIN_FILE_SIZE - 2] != 0 || buff[MIN_FILE_SIZE - 1] != 0)
                throw new InvalidFileFormatException("Attribute byte count should be zero");
            // Checks all twelve floats of the first face, the normal and the three vertices,
            // before anything is built.
            for(int j=0; j<12*4; j+=4) {
                float f = getFloat(buff, HEADER_SIZE + 4 + j);
                if(Float.isInfinite(f) || Float.isNaN(f))
                    throw new InvalidFileFormatException("Floating-point number expected");
            }
        } catch (IOException ex) {
            throw new InvalidFileFormatException(ex);
        }
        
		// From here on, failures are reported as ParseException, while header failures above use
		// InvalidFileFormatException.
		try {
	        // Extract object name 
		    int p = 0;
		    // The name stops at the first byte below space; bytes above 127 are negative in Java
		    // and so are kept. A header that starts with a control byte yields no name.
		    for( ; p < HEADER_SIZE && (buff[p] >= ' ' || buff[p] < 0); p++);
		    String name = (p == 0 ? null : new String(buff, 0, p));
		    
	        // Create hierarchy 
			final Shape sh = (Shape)Node.createInstance("Shape", m_context);
			// The Shape joins the caller's list before the body is parsed, so it is already there
			// if a later face throws.
			nodes.add(sh);

			if(name != null) {
                sh.setName(name);
			    m_namedNodes.put(name, sh);                              
			}
			
			final Appearance app = (Appearance)Node.createInstance("Appearance", m_context);			
			sh.appearance.setValue(app);
			
			final Material mat = (Material)Node.createInstance("Material", m_context);
			app.material.setValue(mat);
			mat.emissiveColor.setValue(0.2f, 0.2f, 0.2f);
			
			final IndexedFaceSet ifs = (IndexedFaceSet)Node.createInstance("IndexedFaceSet", m_context);
			sh.geometry.setValue(ifs);			
			
			final Coordinate coord = (Coordinate)Node.createInstance("Coordinate", m_context);
			ifs.coord.setValue(coord);
						
			// Parse body; the first face is already in the buffer after the header
			float vec[] = new float[3];
			// Running vertex index; because no vertex is shared, face j uses indices 3j, 3j+1 and
			// 3j+2.
			int i = 0;	
			// The first face already sits at offset 84. p is reset to 0 at the end of each face,
			// which makes the next pass read a fresh record.
			p = HEADER_SIZE + 4;
	        for(int j = 0; j < numFaces; j++) {

                // From the second face on, p is 0, so the next 50-byte record is read into the
                // start of the buffer and p returns to 0 afterwards.
                if(p == 0) {
        			for( ; p < FACE_DATA_SIZE; ) {
        			    int n = in.read(buff, p, FACE_DATA_SIZE - p);
                        if(n < 0)
                            throw new InvalidFileFormatException("Unexpected end of file");    			    
        			    p += n;
        			}
        			p = 0;
                }
 
                // Normal vector is validated but not used
                for(int k=0; k<3*4; k+=4) {
                    float f = getFloat(buff, p + k);
                    if(Float.isInfinite(f) || Float.isNaN(f))
                        throw new ParseException("Floating-point number expected");
                }
                    			
    			// Offsets 12, 24 and 36 within the record hold the three vertices, each as three
    			// little-endian floats.
    			for(int q = 12; q<48; q+=12) {
    			    for(int k=0; k<3; k++) {
    			        vec[k] = getFloat(buff, p + q + k*4);
    		            if(Float.isInfinite(vec[k]) || Float.isNaN(vec[k]))
    		                throw new ParseException("Floating-point number expected");        			        
    			    }
    			    coord.point.add(vec);
                    ifs.coordIndex.add(i); i++;
    			}
                // -1 ends the face in coordIndex; e.g. the second face adds 3, 4, 5, -1.
                ifs.coordIndex.add(-1);

 				// Offset p+48 is the record's attribute count; for the first face, p is 84 and
 				// this re-checks bytes 132 and 133.
 				if(buff[p + FACE_DATA_SIZE - 2] != 0 || buff[p + FACE_DATA_SIZE - 1] != 0)
				    throw new ParseException("Attribute byte count should be zero");
                p = 0;
			}

			// Nodes are initialized leaf first, only after all points and indices have been added.
			coord.initialize();
			ifs.initialize();
			mat.initialize();
			app.initialize();
            sh.initialize();
		}
		catch (IOException ex) {
			throw new ParseException(ex);
		}
	}

	@Override
	public HashMap<String, Node> getNamedNodes()
	{
		return m_namedNodes;
	}

	/**
	 * Reinterprets four little-endian bytes at p as an IEEE 754 float; e.g. 00 00 80 3F yields
	 * 1.0f.
	 */
	private float getFloat(byte buff[], int p) throws IOException, ParseException
	{
		int bits = (buff[p] & 0xFF)
            | ((buff[p+1] & 0xFF) << 8)
            | ((buff[p+2] & 0xFF) << 16)
            | ((buff[p+3] & 0xFF) << 24);
		return Float.intBitsToFloat(bits);
	}
}
