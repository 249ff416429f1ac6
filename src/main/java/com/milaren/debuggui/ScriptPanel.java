/*
 * Provides a debug panel with one scripting sub-panel, where a script is typed in or opened from a
 * file, loaded into a ScriptPlayer, and then run to completion, stepped, or continued to the end.
 * The player is created lazily on the first load and reused afterwards. Run, Single step and Debug
 * do nothing until a load has created the player. A full run executes off the event thread in a
 * SimpleSwingWorker, with a start user-action event fired before it and a stop event after it.
 */
package com.milaren.debuggui;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.IOController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Manager;
import com.milaren.script.IModelFileLoader;
import com.milaren.script.ScriptPlayer;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

@SuppressWarnings("serial")
public class ScriptPanel extends DebugPanel {
	
	private List<DebugSubPanel> subPanels;
    
    public ScriptPanel(DebugUnit du) {
        super(du);
    }
        
    @Override
    protected void initGUI() {
        setLayout(panelLayout());
        DebugSubPanel script = new ScriptSubPanel();        
        
        subPanels = Arrays.asList(script);
        add(script,panelConstraints(0,0));
    }
    
    private GridBagLayout panelLayout() {
        GridBagLayout layout = new GridBagLayout();
        layout.columnWidths = new int[]{350,0};
        layout.rowHeights = new int[]{0, 0, 0, 0};
        layout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
        // Row 0 holds the scripting sub-panel and is the only row with weight, so it receives all
        // extra height.
        layout.rowWeights = new double[]{1.0, 0.0, 0.0, Double.MIN_VALUE};
        return layout;
    }
    
    void updateState(BaseComponent c) {
		for(DebugSubPanel sub: subPanels) {sub.updateState(c);}        
    }
    
    void shutDown() {
		for(DebugSubPanel sub: subPanels) {sub.shutDown();}        
    }

    
	private static class ScriptSubPanel extends DebugSubPanel {
		// scripting components
        private static final String TITLE = "Scripting";
		/**
		 * Pre-fills the text area with a minimal script.
		 */
		private static final String SCRIPT = "<script version=\"1.0\">\n  <emptyworld/>\n</script>";
        private final JButton run = new JButton("Run");
        private final JButton step = new JButton("Single step");
        private final JButton debug = new JButton("Debug");
        private final JButton read = new JButton("Read from textarea");
        private final JButton load = new JButton("Load from file");
        private final JTextArea textArea = new JTextArea(SCRIPT, 5, 30);
        /**
         * Stays null until the first load. After that the same player receives every later script.
         */
        ScriptPlayer scriptPlayer = null;
		
		public ScriptSubPanel() {
			super(TITLE);
	        setLayout(myLayout());
	        
	        add(run,componentConstraints(0,0));
	        add(step,componentConstraints(0,1));
	        add(debug,componentConstraints(0,2));
	        add(read,componentConstraints(1,0));
	        add(load,componentConstraints(1,1));
	        // The text area spans both columns in row 3, the only row of this layout with weight,
	        // so it grows with the panel.
	        add(new JScrollPane(textArea),multiConstraints(0,3,2,1));

			addListeners();
		}

        private LayoutManager myLayout() {
	        GridBagLayout layout = new GridBagLayout();
	        layout.columnWidths = new int[]{0, 0, 0};
	        layout.rowHeights = new int[]{0, 0, 0, 0, 0};
	        layout.columnWeights = new double[]{1.0, 1.0, Double.MIN_VALUE};
	        layout.rowWeights = new double[]{0.0, 0.0, 0.0, 1.0, Double.MIN_VALUE};
	        return layout;
		}

		private void addListeners() {
	        run.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                runScript();
	            }
	        });

	        step.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                singlestepScript();
	            }
	        });
	        
	        debug.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                debugScript();
	            }
	        });
	        
	        read.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                loadScript();
	            }
	        });

	        load.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent e) {
	                openScript();
	            }
	        });
		}
		
		public void updateState(BaseComponent c) {}

		/**
		 * Wraps the text area's contents in a StringReader and loads them into the player. The
		 * no-op loader only matters when this call creates the player.
		 */
		private void loadScript() {
	        String script = textArea.getText();
	        StringReader reader = new StringReader(script);
	        IModelFileLoader temp = new IModelFileLoader() {
				public void load3dfFile(URL url) {}
	        };
	        getScriptPlayer(temp).loadScript(reader, null);
		}
				
		private void openScript() {
	        IOController io = GUIController.getInstance().getIOController();
	        // The dialog returns the file's text, which is shown in the text area before being
	        // loaded the same way as typed text.
	        String script = io.openFileFromDialog("3DFacto Script File","sc"); 
	        textArea.setText(script);
	        StringReader reader = new StringReader(script);
	        IModelFileLoader temp = new IModelFileLoader() {
				public void load3dfFile(URL url) {}
	        };
	        getScriptPlayer(temp).loadScript(reader, null);
		}

		/**
		 * Builds the player from the manager's system on first use. Later calls return the
		 * existing player and ignore the loader passed in.
		 */
		private ScriptPlayer getScriptPlayer(IModelFileLoader temp) {
			if (scriptPlayer == null) {
            	Manager manager = GUIController.getInstance().getManager();
	            scriptPlayer = new ScriptPlayer(manager.getSystem(),temp, null);
	            scriptPlayer.setManager(manager);
	        }
			return scriptPlayer;
		}
	

        private void runScript() {
            // Without a loaded script there is no player, so the button does nothing.
            if (scriptPlayer == null) return;
    		SimpleSwingWorker doit = new SimpleSwingWorker() {
    			protected Void doInBackground(){
              		UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, 
              										UserAction.STATE_START,
              										ScriptSubPanel.this,
              										scriptPlayer);
              		GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
    	              // Points the player at the world's current component before executing every
    	              // step.
    	              scriptPlayer.setSelectedComponent(scriptPlayer.getManager().getWorld().getCurrentComponent());
    	              scriptPlayer.executeAll();
    	              UserAction u = new UserAction(UserAction.TYPE_SET_VALUE, 
    	                      UserAction.STATE_STOP,
    	                      ScriptSubPanel.this,
    	                      scriptPlayer);
    	              GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, u);
    				return null;
    			}
            };
            doit.execute();
        }

        private void singlestepScript() {
            // Executes only the next step of the loaded script, on the event thread.
            if (scriptPlayer != null) scriptPlayer.executeSingleStep();
        }

        private void debugScript() {
            // Executes the remaining steps of the loaded script, on the event thread, without the
            // start and stop events that runScript sends.
            if (scriptPlayer != null) scriptPlayer.executeRest();
        }

	}
	
}
