package com.milaren.visual;

import com.milaren.core.Manager;
import com.milaren.core.system.CommonRuntimeEnvironment;
import com.milaren.core.system.RuntimeEnvironment;

import java.awt.Window;
import java.lang.reflect.Constructor;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the program's manager on the shipped sample model with a viewer, in the order the
 * configurator does: the connector the "viewer" setting names is loaded, its view is shown in a
 * window (as the GUI's viewer unit does), then the manager reads the model and builds its world in
 * that view. Dialogs the viewer opens (no OpenGL here) are closed as a user pressing OK would; the
 * file dialogs of the GUI are left to the tests.
 */
public final class SampleViewer {

	private static Thread user;

	private SampleViewer() {
	}

	public static synchronized Manager start(String viewer) throws Exception {
		if (user == null) {
			user = new Thread(() -> {
				while (!Thread.currentThread().isInterrupted()) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && fileChooser(w) == null) {
							SwingUtilities.invokeLater(w::dispose);
						}
					}
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						return;
					}
				}
			}, "user");
			user.setDaemon(true);
			user.start();
		}
		VisualConnector connector = VisualRegistry.loadVisualConnector(viewer);
		if (connector.getVisualProvider() != null) {
			SwingUtilities.invokeAndWait(() -> {
				JFrame frame = new JFrame(viewer);
				frame.add(connector.getVisualProvider().getVisualizer());
				frame.setSize(400, 300);
				frame.setVisible(true);
			});
		}
		CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();
		Properties p = new Properties();
		p.setProperty(Manager.PARAM_DATAFILE, "sample/sample.3df");
		p.setProperty(Manager.PARAM_VIEWER, viewer);
		env.mergeProperties(p);
		// the program keeps one manager (Manager.getInstance); the tests make one for each viewer
		Constructor<Manager> make = Manager.class.getDeclaredConstructor(RuntimeEnvironment.class);
		make.setAccessible(true);
		Manager manager = make.newInstance(env);
		if (!manager.init()) {
			throw new IllegalStateException("the sample model could not be started with viewer " + viewer);
		}
		return manager;
	}

	/**
	 * @return the file chooser the dialog shows, or null
	 */
	public static JFileChooser fileChooser(Window w) {
		if (w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
				&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
			return (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
		return null;
	}

	/**
	 * Closes the viewer windows of the tests.
	 */
	public static synchronized void close() throws Exception {
		if (user != null) {
			user.interrupt();
			user = null;
		}
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JFrame) {
					w.dispose();
				}
			}
		});
	}
}
