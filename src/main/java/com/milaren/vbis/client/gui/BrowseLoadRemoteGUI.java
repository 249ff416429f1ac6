/*
 * Swing dialog for listing remote configurations and loading one. The Browse button runs
 * `createAndSendBrowseRequest` inside a `SimpleSwingWorker`, which checks the fields and sends a
 * request through a new `BrowseHandler`. When `setPublishButtonEnabled(true)` is later called, the
 * tree is rebuilt from that handler's result. Picking a leaf stores its data element and enables
 * Load. Load saves the element's custom data, builds a `VbisConfig` from its id and stamp, sends
 * it with a `LoadHandler`, then calls `removeListenersAndShutdown`. `browseClient` and
 * `selectedDataElement` carry state between these steps.
 */
package com.milaren.vbis.client.gui;

import com.milaren.core.api.Manager;
import com.milaren.utils.swingworker.SimpleSwingWorker;
import com.milaren.vbis.client.gui.tree.DataElementNode;
import com.milaren.vbis.client.gui.tree.DataElementTreeModel;
import com.milaren.vbis.client.handlers.BrowseHandler;
import com.milaren.vbis.client.handlers.LoadHandler;
import com.milaren.vbis.client.properties.BrowseProperties;
import com.milaren.vbis.client.properties.CommonProperties;
import com.milaren.vbis.client.properties.LoadProperties;
import com.milaren.vbis.client.proto.data.ActionData;
import com.milaren.vbis.client.proto.data.GuiProperty;
import com.milaren.vbis.client.state.VbisConfig;

import defacto.vbis.common.net.IDataElement;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * GUI for handling browse/load configurations vbisactions
 * 
 * 
 */
public class BrowseLoadRemoteGUI extends RemoteGUI {

  private static final String BROWSE_TEXT = "Browse";
  private static final String LOAD_TEXT = "Load";
  /**
   * Disabled until a leaf in the tree is selected.
   */
  private final JButton loadRemoteButton = new JButton(LOAD_TEXT);
  
  private final JButton browseRemoteButton = new JButton(BROWSE_TEXT);
  /**
   * Placeholder root shown until a browse result arrives.
   */
  private final JTree browseTree = new JTree(new DefaultMutableTreeNode("NA"));
  private final JScrollPane treeScrollPane = new JScrollPane(browseTree);
  /**
   * Saved so `setBrowseTree` can put it back after `clearBrowseTree` has removed the selection
   * model.
   */
  private TreeSelectionModel defaultSelectionModel;
  
  private final ActionData actionData;
  
  /**
   * Set to the selected leaf's data; null when a non-leaf is selected.
   */
  private IDataElement selectedDataElement;
  
  /**
   * Replaced by each browse request; null until the first one is created.
   */
  private BrowseHandler browseClient;
  
  /**
   * The request is sent from the worker's `doInBackground`.
   */
  private final ActionListener browseListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
          SimpleSwingWorker doit = new SimpleSwingWorker() {
              @Override
              protected Void doInBackground() {
                  createAndSendBrowseRequest();
                  return null;
              }
          };
          doit.execute();
      }
  };

  private final ActionListener loadListener = new ActionListener() {
      public void actionPerformed(ActionEvent event) {
          SimpleSwingWorker doit = new SimpleSwingWorker() {
              @Override
              protected Void doInBackground() {
                  createAndSendLoadRequest();
                  return null;
              }
          };
          doit.execute();
      }
  };

  private final TreeSelectionListener selectionListener = new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent e) {
          handleTreeSelection();
      }      
  };
  
  /**
   * Constructor
   *
   * @param manager        the manager
   * @param common         common properties
   * @param actionFields   list of vbisaction configurationfields
   * @param actionData     the vbisaction data
   */
  public BrowseLoadRemoteGUI(Manager manager,
                             CommonProperties common,
                             Collection<ActionFieldObject> actionFields,
                             ActionData actionData) {
      super(manager, common, actionFields);
      this.actionData = actionData;
      
      createGui();
  }

  private void createGui() {
      // Set title of frame
      setTitle("Remote Configuration Browse/Load Dialog");
      setDefaultCloseOperation();

      browseRemoteButton.addActionListener(browseListener);
      addButton(browseRemoteButton);

      // Stays disabled until `handleTreeSelection` finds a leaf.
      loadRemoteButton.setEnabled(false);
      loadRemoteButton.addActionListener(loadListener);
      addButton(loadRemoteButton);

      defaultSelectionModel = browseTree.getSelectionModel();
      // Single selection, so one element at a time decides what Load uses.
      defaultSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
      
      // Starts with the placeholder and no selection model, so nothing can be selected yet.
      clearBrowseTree();
      browseTree.addTreeSelectionListener(selectionListener);

      treeScrollPane.setPreferredSize(new Dimension(250, 100));

      addPanelLeft(treeScrollPane);

      // Draw the gui
      super.drawGui(); /*call the superclass to draw the gui*/
      
      // The icon comes from the dialog-title property's image path, and only when that property is
      // enabled.
      if (actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).isEnabled()) {
          setIconImages(getImages(actionData.getGuiProperty(GuiProperty.Type.DIALOG_TITLE).getImagePath()));
      }
  }
  
  public void setPublishButtonEnabled(boolean enable) {
      //publish button in this case is the browse button.
      browseRemoteButton.setEnabled(enable);
      
      //The browse results may be empty (e.g. if the user cancelled), so the
      //tree is refreshed from the handler's result once the button is enabled again
      if (enable) {
          // Runs on every enable, whether or not a new browse has finished, and reads
          // `browseClient`.
          updateBrowseTree();
      }
  }
  
  protected void shutdown() {
      browseRemoteButton.removeActionListener(browseListener);
      loadRemoteButton.removeActionListener(loadListener);
      browseTree.removeTreeSelectionListener(selectionListener);
  }
  
  /**
  * Method that polls the user for data based on the name and type of the vbisaction
  * fields.
  */
  protected void createAndSendBrowseRequest() {
    // On invalid fields nothing is sent and the previous `browseClient` is kept.
    if (!validateActionFields()) {
        return;
    }

    // build the browse properties from the common properties and the property field values
    BrowseProperties properties = new BrowseProperties(getCommon(), getPropertyFieldValues());
    
    browseClient = new BrowseHandler(getManager(), properties);
    // Session values are stored before the request goes out.
    storeSessionValues();
    browseClient.createAndSend(actionData, getCustomFieldValuesAsCustomDatums());
  }

  protected void createAndSendLoadRequest() {
      //first we save the currently selected tree element's custom info
      //since it's contained in the result from a browse request, which is
      //used to display the tree.
      storeSelectionCustomData();
      // Relies on `selectedDataElement` being non-null, which `handleTreeSelection` ensures
      // whenever it enables Load.
      VbisConfig configuration = configurationFromSelection();
      LoadProperties properties = new LoadProperties(getCommon(), getPropertyFieldValues());
      LoadHandler load = new LoadHandler(getManager(), properties);
      load.createAndSend(configuration);
      removeListenersAndShutdown();
  }

  private VbisConfig configurationFromSelection() {
      // Both properties are cast to `String` and passed on as id and timestamp.
      String id = (String) selectedDataElement.getElementProperty("meta_configid");
      String time = (String) selectedDataElement.getElementProperty("meta_stamp");
      
      return new VbisConfig(id, time);
  }
  
  private void storeSelectionCustomData() {
      Object fields = selectedDataElement.getElementProperty("meta_custom_data");
      // Only a `Map` value is stored; any other value is ignored, and the unchecked cast assumes
      // `String` keys and values.
      if (fields != null && fields instanceof Map) {
          Map<String, String> customFields = (Map<String, String>) fields;
          storeSessionValues(customFields);
      }
  }
  
  private void updateBrowseTree() {
      Map<String, Object> mapTree = browseClient.getResult();
      // An empty result puts back the unselectable placeholder tree.
      if (mapTree.isEmpty()) {
          clearBrowseTree();
          return;
      }

      TreeModel model = DataElementTreeModel.createTreeModel(mapTree);
      setBrowseTree(model);
  }
  
  private void clearBrowseTree() {
      // With a null selection model, nodes cannot be selected.
      browseTree.setSelectionModel(null);
      browseTree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode("NA")));
  }
  
  private void setBrowseTree(TreeModel model) {
      browseTree.setModel(model);
      browseTree.setSelectionModel(defaultSelectionModel);
      repaint();
  }
  
  private void setLoadEnabled(boolean b) {
      loadRemoteButton.setEnabled(b);
  }
  
  protected void handleTreeSelection() {
      // A null node, for instance when the selection is cleared, returns early and leaves the
      // previous element and Load state as they were.
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)browseTree.getLastSelectedPathComponent();
      if (node == null) {
          return;
      }
      
      Object nodeInfo = node.getUserObject();
      if (node.isLeaf()) {
          // Leaf nodes are expected to hold a `DataElementNode`; any other user object fails the
          // cast.
          DataElementNode dataElement = (DataElementNode)nodeInfo;
          selectedDataElement = dataElement.getData();
          setLoadEnabled(true);
      } else {
          selectedDataElement = null;
          setLoadEnabled(false);
      }
  }
}
