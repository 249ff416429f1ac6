/*
 * Custom unit that shows a text source either as plain text or as a tree of parsed tags, in a
 * split pane beside a column of two toggle buttons. The text comes from the exporter named by the
 * model constant "exporterid", or from the save/load manager's save data. One button flips the
 * source and refreshes; the other swaps the tree panel and the text panel on the right. init must
 * run first so the exporter id is read and the widgets exist before refresh fills them.
 */
package com.milaren.clientgui.ext;

import com.milaren.clientgui.GUIController;
import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.Component;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.Dataset;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * A sample custom unit that shows the output of an exporter, or the save data,
 * as text and as a tree.
 *
 * see also : {@link CustomUnit}
 *
 */
public class SampleCustomUnit extends CustomUnit
{
    private static final Logger logger = LoggerFactory.getLogger(SampleCustomUnit.class);

    private JPanel exportpanel = new JPanel();
    private JPanel treepanel = new JPanel();
    private JTextArea text = new JTextArea();
    private JToggleButton switchbutton = new JToggleButton();
    private JToggleButton sourcebutton = new JToggleButton();
    private JTree tree = new JTree();

    private JSplitPane split = new JSplitPane();

    /**
     * Used when the model data has no "exporterid" constant.
     */
    private String exporterid = "myexporter";

	/**
	 * Initializes
	 */
	@Override
	public void init()
	{
        logger.info("Dataset : {}", getModelData());

		// read the settings from the model data, if there is any
		if (getModelData() != null)
		{
			// Model data is optional; without it the default exporter id stays in place.
			initData(getModelData());
		}

		initGUI();
	}

	private void initGUI()
	{
		setLayout(new BorderLayout());

		setupExportPanel();
		setupTreePanel();

		// The tree panel is the first right-hand view, matching showAsTree starting as true.
		split.setRightComponent(treepanel);
		JPanel lefty = new JPanel();


		lefty.setLayout(new BoxLayout(lefty, BoxLayout.Y_AXIS));
		lefty.setBackground(Color.red);
		split.setLeftComponent(lefty);

		setupSwitchButton();
		lefty.add(switchbutton);

		setupSourceButton();
		lefty.add(sourcebutton);

		add(split, BorderLayout.CENTER);
	}

	/**
	 * Tracks which panel is on the right; each click of the view toggle flips it and puts the
	 * matching panel into the split.
	 */
	private boolean showAsTree = true;
	private void setupSwitchButton()
	{
		switchbutton.setBackground(Color.red);
		switchbutton.setText("Toggle view");
		switchbutton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showAsTree = !showAsTree;
				if (showAsTree)
				{
					split.setRightComponent(treepanel);
				}
				else
				{
					split.setRightComponent(exportpanel);
				}
			}
		});
	}

	/**
	 * True reads from the exporter, false from the save data; each click flips it and refreshes at
	 * once.
	 */
	private boolean sourceExporter = true;
	private void setupSourceButton()
	{
		sourcebutton.setBackground(Color.red);
		sourcebutton.setText("Toggle source");
		sourcebutton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				sourceExporter = !sourceExporter;

				refresh();
			}
		});
	}

	private void setupTreePanel()
	{
		treepanel.setLayout(new BorderLayout());
		treepanel.setBackground(Color.red);
		treepanel.setPreferredSize(new Dimension(400, 200));
		JScrollPane scroll = new JScrollPane(tree);
		scroll.setBackground(Color.blue);
		treepanel.add(scroll, BorderLayout.NORTH);
	}

	private void setupExportPanel()
	{
		exportpanel.setLayout(new BorderLayout());
		exportpanel.setBackground(Color.green);
		exportpanel.setPreferredSize(new Dimension(400, 200));
		JScrollPane scroll = new JScrollPane(text);
		scroll.setBackground(Color.blue);
		exportpanel.add(scroll, BorderLayout.NORTH);
	}

	private static final String CONSTANT_EXPORTERID = "exporterid";

	/**
	 * Reads the exporter id from the provided model data, if it is set there.
	 *
	 * @param data the model data
	 */
	private void initData(Dataset data)
	{
		// An id that names no exporter is still stored and only logged as an error; refresh later
		// returns early for it.
		if (data.existConstant(CONSTANT_EXPORTERID))
		{
			exporterid = data.getConstantValue(CONSTANT_EXPORTERID);

			// check if exporter does not exist -> write error
			if (!getExporterController().existExporter(exporterid))
			{
				logger.error("The exporter '{}' was not found in the model", exporterid);
			}
            else
            {
                logger.info("Found exporter '{}' ", exporterid);
            }
		}
	}

	/**
	 * Nothing to clean up here.
	 */
	@Override
	public void cleanUp()
	{
	}



	/**
	 * Refreshes the text and the tree from the selected source.
	 */
	@Override
	public void refresh()
	{
		logger.info("refresh called");
		// refresh export
		String sourcetext = null;
		// If the selected exporter no longer exists, refresh returns before touching the text or
		// the tree, so the previous content stays shown.
		if (sourceExporter)
		{
            // check exporter still exists
            if (!getExporterController().existExporter(exporterid)) return;

			sourcetext = getExporterController().runExporter(exporterid);
			updateTree(sourcetext);
		}
		else
		{
			// Reads the save data through the GUIController singleton rather than through this
			// unit's own controllers.
			sourcetext = GUIController.getInstance().getManager().getSaveLoadManager().getSaveData();
			updateTree(sourcetext);
		}
		// The text area gets the raw source even when parsing failed and the tree kept its old
		// model.
		text.setText(sourcetext);

		logger.info("refresh done : ");
	}

	private void createDomTree()
	{
		Configuration cfg = getConfiguration();
		DefaultMutableTreeNode root = createDomTreeNode(cfg);

		tree.setModel(new DefaultTreeModel(root));
		tree.validate();
	}


	private DefaultMutableTreeNode createDomTreeNode(Configuration cfg)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode("Root");
		for (Component component : cfg.getAllComponents())
		{
			DefaultMutableTreeNode subnode = toDomNode((GenericComponent)component);
			node.add(subnode);
		}


		return node;
	}

	/**
	 * Recursive: only ComponentState instances add children, and every other component becomes a
	 * leaf labelled with its ID.
	 */
	private DefaultMutableTreeNode toDomNode(GenericComponent comp)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(comp.getID());

		if (comp instanceof ComponentState)
		{
			ComponentState cs = (ComponentState)comp;
			for (Component subcomp : cs.getChildren())
			{
				DefaultMutableTreeNode subnode = toDomNode((GenericComponent)subcomp);
				node.add(subnode);
			}
		}

		return node;
	}

	private void updateTree(String string)
	{
		logger.info("updating tree");
		com.milaren.reader.Tag tag = toTag(string);

		if (tag == null) return;

		// Each parsed tag becomes a node labelled with its opening tag text, nested like the tag
		// hierarchy.
		DefaultMutableTreeNode root = createTreeNode(tag);

		tree.setModel(new DefaultTreeModel(root));
		tree.validate();

		validate();
	}
	/**
	 * Recursive: children are visited in the tag's iteration order, so the tree depth equals the
	 * tag nesting.
	 */
	private DefaultMutableTreeNode createTreeNode(com.milaren.reader.Tag tag)
	{
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(toString(tag));

		for (com.milaren.reader.Tag subtag : tag)
		{
			DefaultMutableTreeNode subnode = createTreeNode(subtag);
			node.add(subnode);
		}

		return node;
	}

	/**
	 * Builds the node label from the tag name and each parameter as key="value"; for example, a
	 * tag item with id=3 and children gives <item id="3">.
	 */
	private String toString(com.milaren.reader.Tag tag)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<" + tag.getName());
		for (String key: tag.getParameters().keySet())
		{
			String value = tag.getParameter(key);
			sb.append(" " + key + "=\"" + value + "\"");
		}
		if (tag.getFirstChild() == null)
			sb.append("\\>");
		else
			sb.append(">");
		return sb.toString();
	}

	private com.milaren.reader.Tag toTag(String string)
	{
		// Parses the whole string with DFParser. An IOException is logged as invalid xml and
		// yields null, which updateTree treats as nothing to show.
		DFParser parser = new DFParser(new StringReader(string), "Xmlifier");
		try
		{
			return parser.parse();
		}
		catch (IOException e)
		{
			logger.error("Invalid xml", e);
			return null;
		}
	}

	/**
	 * Only logs; nothing is refreshed while the unit is not showing.
	 */
	@Override
	protected void refreshNonShowing()
	{
		logger.info("refreshNonShowing called");
	}
}
