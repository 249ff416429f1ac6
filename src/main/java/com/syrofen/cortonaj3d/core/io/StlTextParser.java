/*
 * Parses an ASCII STL document into one Shape whose IndexedFaceSet holds every facet vertex.
 * initialize must run first, because read adds the Shape to the map and uses the context it sets.
 * read checks the "solid" header and takes the rest of that line as the name. It then builds the
 * Shape, Appearance, Material, IndexedFaceSet and Coordinate chain, and fills points and indices
 * facet by facet. getNamedNodes returns the map that read fills.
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
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.HashMap;

public class StlTextParser implements Parser
{
	public static final int kParserPriority = 1024;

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
		String name;
		byte headerEnd = 0;

		// Read file header and check signature
		try {
			in.mark(6);			
			byte[] buff = new byte[6];
			// A single read may return fewer bytes than asked, so this loops until all six header
			// bytes arrive; a negative count means the stream ended early.
			for (int p = 0; p < 6; ) {
			    int n = in.read(buff, p, 6 - p);
                if(n < 0)
                    throw new InvalidFileFormatException("STL file is too small");			    
			    p += n;
			}
			
			// The sixth byte must be a control or space character, so a header like "solidx" is
			// rejected; that byte is kept to tell whether the header line has already ended.
			if(!new String(buff, 0, 5).equals("solid") || buff[5] < 0 || buff[5] > ' ')
				throw new InvalidFileFormatException("STL file header \"solid\" not found");
			headerEnd = buff[5];
		}
		catch (IOException ex) {
			throw new InvalidFileFormatException(ex);
		}

		try {
			StreamTokenizer tokzr = new StreamTokenizer(new InputStreamReader(in));
			tokzr.resetSyntax();
			// Every character above space forms part of a word and everything up to space
			// separates words, so numbers also arrive as words and are parsed with
			// Float.parseFloat.
			tokzr.wordChars(' ', 0xFF);
			tokzr.whitespaceChars(0, ' ');

			// The name is the rest of the header line; it may be empty or contain spaces.
			name = "";
			// When eol is significant the newline stops the loop, so "solid my part" followed by a
			// newline gives the name "my part".
			if (headerEnd != '\n') {
				tokzr.eolIsSignificant(true);
				while (tokzr.nextToken() == StreamTokenizer.TT_WORD)
					name = name.isEmpty() ? tokzr.sval : name + " " + tokzr.sval;
				tokzr.eolIsSignificant(false);
			}

			final Shape sh = (Shape)Node.createInstance("Shape", m_context);
			nodes.add(sh);

			sh.setName(name);
			m_namedNodes.put(name, sh);
			
			final Appearance app = (Appearance)Node.createInstance("Appearance", m_context);			
			sh.appearance.setValue(app);
			
			final Material mat = (Material)Node.createInstance("Material", m_context);
			app.material.setValue(mat);
			mat.emissiveColor.setValue(0.2f, 0.2f, 0.2f);
			
			final IndexedFaceSet ifs = (IndexedFaceSet)Node.createInstance("IndexedFaceSet", m_context);
			sh.geometry.setValue(ifs);
			
			final Coordinate coord = (Coordinate)Node.createInstance("Coordinate", m_context);
			ifs.coord.setValue(coord);

			float vec[] = new float[3];
			// i counts vertices across all facets and no point is shared, so two triangles give
			// coordIndex 0 1 2 -1 3 4 5 -1. pushBack returns the peeked word so verifyWord reads
			// it again.
			for (int i = 0; !getWord(tokzr).equals("endsolid"); ) {
				tokzr.pushBack();
				verifyWord(tokzr, "facet");

				// Normal vector is read but not used
				verifyWord(tokzr, "normal");
				getFloat(tokzr); getFloat(tokzr); getFloat(tokzr);

				verifyWord(tokzr, "outer");
				verifyWord(tokzr, "loop");
				// Any number of vertices per loop is accepted until "endloop".
				for (; !getWord(tokzr).equals("endloop"); ) {
					tokzr.pushBack();
					verifyWord(tokzr, "vertex");
					vec[0] = getFloat(tokzr);
					vec[1] = getFloat(tokzr);
					vec[2] = getFloat(tokzr);
					
					coord.point.add(vec);
					ifs.coordIndex.add(i); i++;

				}
				ifs.coordIndex.add(-1);

				verifyWord(tokzr, "endfacet");
			}

			// Nodes are initialized only after all points and indices are added, innermost first.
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

	private String getWord(StreamTokenizer tokzr) throws IOException, ParseException
	{
		// End of file is the only non-word token possible here, because eol reporting is switched
		// off after the header.
		if (tokzr.nextToken() != StreamTokenizer.TT_WORD)
			throw new ParseException("Unexpected end of file");
		return tokzr.sval;
	}

	private void verifyWord(StreamTokenizer tokzr, String word) throws IOException, ParseException
	{
		if (!getWord(tokzr).equals(word)) 
			throw new ParseException("\"" + word + "\" expected");	
	}

	private float getFloat(StreamTokenizer tokzr) throws IOException, ParseException
	{	
		// A word that is not a number raises NumberFormatException rather than ParseException.
		return Float.parseFloat(getWord(tokzr));
	}
}
