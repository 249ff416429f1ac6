package com.milaren.script;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.ConfigAPI;
import com.milaren.core.api.Manager;
import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.reader.DFParser;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.script.statement.SelectStatement;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plays a script of configuration steps, all at once or step by step:
 * 
 * <pre>
 * &lt;script version="1.0"&gt;
 *   &lt;load file="model.3df"/&gt;           loads a model file
 *   &lt;emptyworld/&gt;                       deletes all components
 *   &lt;insert toa=""/&gt;                    inserts a component and selects it
 *   &lt;select type="id|toa|rolepath|current" value="" number=""/&gt;   selects a component
 *   &lt;setvalue var="" value=""/&gt;         sets a variable of the selected component
 *   &lt;move x="" y="" z=""/&gt;              moves the selected component
 *   &lt;pick/&gt;                             picks the selected component
 *   &lt;delete/&gt;                           deletes the selected component
 * &lt;/script&gt;
 * </pre>
 */
public class ScriptPlayer {

	private static final Logger logger = LoggerFactory.getLogger(ScriptPlayer.class.getName());

	private final RuntimeEnvironment system;
	private final IModelFileLoader modelFileLoader;
	private final PrintStream echo;
	private Manager manager;
	private List<Tag> steps = new ArrayList<>();
	private int next = 0;
	private BaseComponent selected = null;

	/**
	 * @param echo
	 *            where each step is written before it runs, or null
	 */
	public ScriptPlayer(RuntimeEnvironment system, IModelFileLoader modelFileLoader, PrintStream echo) {
		this.system = system;
		this.modelFileLoader = modelFileLoader;
		this.echo = echo;
	}

	public void setManager(Manager manager) {
		this.manager = manager;
	}

	public Manager getManager() {
		return manager;
	}

	/** Sets the component the next steps act on. */
	public void setSelectedComponent(BaseComponent component) {
		this.selected = component;
	}

	/**
	 * Reads a script; it is played from its first step.
	 * 
	 * @param base
	 *            the URL relative file names are taken from, or null for the run base
	 * @return false if it cannot be read
	 */
	public boolean loadScript(Reader reader, URL base) {
		steps = new ArrayList<>();
		next = 0;
		selected = null;
		try {
			Tag root = new DFParser(reader, "script").parse().getFirstChild();
			if (root == null || !root.nameIs("script")) {
				logger.error("not a script: {}", root);
				return false;
			}
			for (Tag step : root)
				steps.add(step);
			this.base = base;
			return true;
		} catch (IOException e) {
			logger.error("could not read the script", e);
			return false;
		}
	}

	private URL base;

	public boolean hasNext() {
		return next < steps.size();
	}

	/**
	 * @return false if a step failed or nothing was left
	 */
	public boolean executeSingleStep() {
		if (!hasNext())
			return false;
		Tag step = steps.get(next++);
		if (echo != null)
			echo.println(step.toXML());
		try {
			return execute(step);
		} catch (RuntimeException e) {
			logger.error("script step failed: {}", step, e);
			return false;
		}
	}

	/**
	 * Plays the steps that are left.
	 * 
	 * @return false if a step failed
	 */
	public boolean executeRest() {
		boolean ok = true;
		while (hasNext())
			ok &= executeSingleStep();
		return ok;
	}

	/**
	 * Plays the script from its first step.
	 */
	public boolean executeAll() {
		next = 0;
		selected = null;
		return executeRest();
	}

	private boolean execute(Tag step) {
		String name = step.getName().toLowerCase();
		if (name.equals("load")) {
			URL url = url(step.getParameter("file"));
			if (url == null)
				return false;
			modelFileLoader.load3dfFile(url);
			return true;
		}
		if (manager == null) {
			logger.error("no manager to play '{}' on", name);
			return false;
		}
		ConfigAPI api = manager.getConfigAPI();
		switch (name) {
		case "emptyworld":
			manager.getConfiguration().clearConfiguration();
			selected = null;
			return true;
		case "insert":
			String id = api.insertComponent(step.getParameter("toa"));
			selected = id == null ? null : manager.getConfiguration().getStateHolder(id);
			return id != null;
		case "select":
			selected = SelectStatement.parse(step).select(manager.getConfiguration(), selected);
			return selected != null;
		case "setvalue":
			return selected != null && api.setValue(selected.getID(), step.getParameter("var"), step.getParameter("value"));
		case "move":
			return selected != null && api.moveComponent(selected.getID(),
					new float[] { ParserUtil.parseFloat(step.getParameter("x", "0")),
							ParserUtil.parseFloat(step.getParameter("y", "0")),
							ParserUtil.parseFloat(step.getParameter("z", "0")) });
		case "pick":
			manager.getConfiguration().componentPicked(selected);
			return true;
		case "delete":
			boolean ok = selected != null && api.deleteComponent(selected.getID());
			selected = null;
			return ok;
		default:
			logger.error("unknown script step <{}>", step.getName());
			return false;
		}
	}

	private URL url(String file) {
		if (file == null) {
			logger.error("no file given");
			return null;
		}
		try {
			if (base != null)
				return new URL(base, file);
		} catch (java.net.MalformedURLException e) {
			logger.error("not a valid file name: {}", file, e);
			return null;
		}
		return system.getURL(file);
	}
}
