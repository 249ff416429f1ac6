/*
 * Shows, in a debug panel, one line per build-info package with its module name, version, build
 * number, builder and timestamp in a scrollable, enlarged-font text area. The outer panel holds
 * one nested details sub-panel in its top grid cell. That sub-panel builds the text when
 * constructed and rebuilds it whenever its own updateState is called. The outer panel's
 * updateState does nothing, so refreshes go only through the sub-panel.
 */
package com.milaren.debuggui;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.core.api.BaseComponent;

import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AboutPanel extends DebugPanel {
	
	private List<DebugSubPanel> subPanels;
	
	AboutPanel(DebugUnit parent) {
		super(parent);
	}
	
	@Override
	protected void initGUI() {
		setLayout(panelLayout());
		
		DetailsSubPanel output = new DetailsSubPanel();
		add(output, panelConstraints(0,0));
		
		
		
	}

	private GridBagLayout panelLayout() {
		GridBagLayout layout = new GridBagLayout();
		layout.columnWidths = new int[]{350, 0};
		layout.rowHeights = new int[]{0, 0, 0, 0, 0};
		// The trailing Double.MIN_VALUE entries follow the GridBagLayout idiom; only column 0 and
		// row 2 take extra space, so the sub-panel in row 0 keeps its preferred height.
		layout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		layout.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
		return layout;
	}

	@Override
	void updateState(BaseComponent component) {
	}

	class DetailsSubPanel extends DebugSubPanel {
		private static final String TITLE = "Submodules";
		
		private final JTextArea text = new JTextArea(10, 30);

		
		/**
		 * Indices 1 to 5 follow the order getModuleInfo fills its list. For example, module core,
		 * version 1.2, build 7, user u and time t give "[core] : 1.2(7) Builder=u, time=t".
		 */
		private static final String PATTERN_MODULE 			 
								= "[%1$s] : %2$s(%3$s) Builder=%4$s, time=%5$s";
		
		public DetailsSubPanel() {
			super (TITLE);
			setLayout(myLayout());
			Font myfont = text.getFont().deriveFont(15.0f);
			text.setFont(myfont);
			
			// Filling the text at construction means the modules appear before any updateState
			// call.
			updateModules();
			
			add(new JScrollPane(text), multiConstraints(0, 1, 0, 1));
			
		}
		

		private LayoutManager myLayout() {
			GridBagLayout layout = new GridBagLayout();
			layout.columnWidths = new int[]{0, 0, 0};
			layout.rowHeights = new int[]{0, 0, 0};
			layout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
			layout.rowWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
			return layout;
		}
		

		@Override
		public void updateState(BaseComponent component) {
			updateModules();			
		}

		private void updateModules() {
			StringBuilder builder = new StringBuilder();
			for (BuildInfoProvider buildInfo : BuildInfoProvider.getCurrentPackages()) {
				Object[] info = getModuleInfo(buildInfo);
				// The Object[] is passed as the varargs array itself, so each list entry becomes
				// its own format argument.
				String string = String.format(PATTERN_MODULE, info );
				builder.append(string);
				builder.append("\n");
			}
			setText(builder.toString());
		}

		private Object[] getModuleInfo(BuildInfoProvider buildInfo) {
			List<String> list = new ArrayList<String>();
			list.add(buildInfo.getModuleName());
			list.add(buildInfo.getVersion());
			list.add(buildInfo.getBuildNumberForced());
			list.add(buildInfo.getUser());
			list.add(buildInfo.getTimestamp());
			return list.toArray();
		}
		

		public void setText(String string) {
			// No packages gives an empty builder, so the area shows this placeholder instead of a
			// blank.
			if (string == null || string.isEmpty()) {
				string = "EMPTY RESULT";
			}
			text.setText(string);
		}

		
		
		
		
	}
	
	
	
	
	
}
