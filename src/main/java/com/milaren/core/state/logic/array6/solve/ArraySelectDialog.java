/*
 * A modal Swing dialog reports that a var=value selection caused a contradiction and asks the user
 * to pick a new value for another named variable, or to skip or cancel. getChoice fills the effect
 * label and value list, centres the dialog on its first showing and then blocks on the modal
 * setVisible call. The dialog stays visible until a button or a double-click hides it. The
 * listeners write the shared choice field before hiding the dialog, and getChoice returns that
 * field once the call unblocks.
 */
package com.milaren.core.state.logic.array6.solve;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ArraySelectDialog implements RuleSelectDialog
{
	private static final String CONTRADICTION = "Contradiction";

	private JDialog dialog;
	private final JLabel effectLabel = new JLabel();
	private final JButton accept = new JButton("Accept");
	private final JButton skip = new JButton("Skip");
	private final JButton cancel = new JButton("Cancel");
	private final JList values = new JList();
	/**
	 * Result slot written by the listeners. getChoice resets it to cancel each time, so closing
	 * the window by its frame leaves cancel as the answer.
	 */
	private RuleChoice choice = RuleChoice.cancel();
	private String effectName;
	/**
	 * Set after the first centring. Later showings keep the dialog wherever it last was.
	 */
	private boolean centered;

	public ArraySelectDialog(String var, String value)
	{
		createDialog(cause(var, value));
	}
	
	private String cause(String var, String value)
	{
		return "Your selection: " + var + "=" + value + " caused a contradiction!"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	private String effect(String var)
	{
		return "To resolve this, \"" + var + "\" must be changed to one of the following values:"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void createDialog(String cause)
	{
		dialog = new JDialog();
		((JComponent) dialog.getContentPane()).setBorder(BorderFactory.createEmptyBorder(8, 12, 8, 12));
		dialog.setTitle(CONTRADICTION);
		// Modality makes setVisible(true) in getChoice block until a listener hides the dialog.
		// Only then is choice final.
		dialog.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);
		dialog.setLayout(new BorderLayout());
		dialog.add(BorderLayout.NORTH, getBanner(cause));
		dialog.add(BorderLayout.CENTER, new JScrollPane(values));
		dialog.add(BorderLayout.SOUTH, getButtons());

		addListeners();

		dialog.setSize(new Dimension(630, 300));
	}

	private void addListeners()
	{
		accept.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				accept();
			}
		});

		skip.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choice = RuleChoice.skip();
				dialog.setVisible(false);
			}
		});

		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				choice = RuleChoice.cancel();
				dialog.setVisible(false);
			}
		});

		values.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// A double-click on a list entry acts the same as pressing Accept.
				if (e.getClickCount() == 2)
				{
					accept();
				}
			}
		});
	}

	private JPanel getButtons()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panel.add(accept);
		panel.add(skip);
		panel.add(cancel);
		return panel;
	}

	private JPanel getBanner(String cause)
	{
		// Three rows: the cause text, an empty spacer label and the effect label, which getChoice
		// fills on each call.
		GridLayout gridLayout = new GridLayout(3, 1);
		JPanel panel = new JPanel(gridLayout);
		panel.add(new JLabel(cause));
		panel.add(new JLabel());
		panel.add(effectLabel);
		return panel;
	}

	public RuleChoice getChoice(RuleSelection selection)
	{
		// Clear any answer left over from an earlier showing before the dialog is shown again.
		choice = RuleChoice.cancel();
		effectName = selection.getName();
		effectLabel.setText(effect(effectName));
		values.setListData(selection.getValues().toArray());
		// Preselect the first value so Accept has something to return. With an empty list nothing
		// gets selected, and accept then records a null value.
		values.setSelectedIndex(0);
		centerDialog();
		dialog.setVisible(true);
		return choice;
	}

	private void centerDialog()
	{
		if (centered)
			return;
		Point p = null;
		Container parent = dialog.getParent();
		if (parent == null || parent.isShowing() == false)
		{
			// Move to screen center
			p = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.getCenterPoint();
		}
		else
		{
			// Move to center of parent
			p = new Point(parent.getLocationOnScreen().x + parent.getWidth()
					/ 2, parent.getLocationOnScreen().y + parent.getHeight()
					/ 2);
		}
		Dimension dim = dialog.getSize();
		// Shift from the centre point to the top-left corner. For example, a centre of (960,540)
		// and a size of 630x300 give (645,390).
		p.x -= dim.width / 2;
		p.y -= dim.height / 2;
		Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getMaximumWindowBounds();
		// Only the left and top edges are clamped, to the origin of the usable window area.
		if (p.x < b.x)
			p.x = b.x;
		if (p.y < b.y)
			p.y = b.y;

		dialog.setLocation(p.x, p.y);
		centered = true;
	}

	public void close()
	{
		dialog.setVisible(false);
		// After dispose the same instance can still be shown again through getChoice, because
		// Swing rebuilds the native window on the next setVisible.
		dialog.dispose();
	}

	private void accept()
	{
		// The cast expects the selection's values to be Strings.
		String value = (String) values.getSelectedValue();
		choice = new RuleChoice(effectName, value);
		dialog.setVisible(false);
	}

	public static void main(String arg[]) // Test
	{
		// Manual test: shows the dialog once with three values and prints a line only if a null
		// choice comes back.
		ArraySelectDialog d = new ArraySelectDialog("var", "value");
		List<String> l = Arrays.asList(new String[]{"v1", "v2", "v3"});
		RuleSelection selection = new RuleSelection("other", l);
		RuleChoice choice = d.getChoice(selection);
	    if (choice == null)
	    	System.out.println("Hej");
	}
}
