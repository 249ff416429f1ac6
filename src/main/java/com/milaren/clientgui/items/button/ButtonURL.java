package com.milaren.clientgui.items.button;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.actions.GUIAction;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ButtonData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.Table;
import com.milaren.core.system.io.RemoteIO;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.remote.event.vbis.VBISListener;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.browse.BrowserLauncher;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *         The button that corresponds to the action "URL".
 *         This button actually will launch a browser with the url as defined in
 *         the data-given in the button.
 *         The following parameters can be send to the player :
 *         -- constant value
 *         -- var values. For reading the value that is selected for a
 *         componentcontext
 *         -- customdata - value that is found in one of the entries in the
 *         table 'customdata'
 *         -- control-values. Controlvalues can be read too.
 */
public class ButtonURL extends ItemButton implements VBISListener {

    /**
     * The URL comes from the "url" constant in extra data; the "parameters" table maps each query
     * name to a source marked by one of the prefixes below.
     */
    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.conf.awt.items.ButtonURL");

    // extradata - if given as a string, this is the only 'url'-element in the
    // extra data - if it is not given 'baseURI' will be null.
    private static final String URL_KEYWORD = "url";

    private static final String CONST_PREFIX = "const:";
    private static final String TABLENAME_PARAMETER = "parameters";

    // action-value keywords
    private static final String CLOSE_KEYWORD = "close";
    private static final String SAVE_KEYWORD = "save";
    private static final String CUSTOM_PREFIX = "customdata:";
    private static final String VAR_PREFIX = "var:";
    private static final String CTR_PREFIX = "control:";
    private static final String CONFIGURATION_KEYWORD = "configurationid";

    // data - what variables etc to use.
    // in the data-tag there is a table called parameters. The table defines
    // all those parameters (i.e. "variables", in game-language) that will be
    // sent to the player, with the desired name (again, in game-language).
    // since there are many ways in which one can define the content of this the following maps are defined
    private final Map<String, String> customs  = new HashMap<String, String>();
    private final Map<String, String> vars     = new HashMap<String, String>();
    private final Map<String, String> controls = new HashMap<String, String>();
    private final Map<String, String> constants = new HashMap<String, String>();

    // vbis/save sc
    boolean hasListener = false;
    private boolean hasBeenActivated = false;

    // The URL that should be called when button is activated.
    protected String baseURI;
    protected Table extraDataTable;

    // actionvalue
    private boolean closeafter = false;
    private boolean savefirst = false;

    // injected instances (hard-depends on these)
    private final BrowserLauncher browser;
    
    public ButtonURL(final BrowserLauncher browser, final ButtonData data) {
        super(data);
        
        this.browser = browser;        

        // register for the events fired by VBIS
        VBISEventGenerator.addListener(this);

        final String actionVal = data.getAction().getActionValue();
        resolveActionKeywords(actionVal);

        resolveExtraData(data.getExtraData());
    }

    private void resolveActionKeywords(final String actionVal) {
        if (actionVal == null) {
            return;
        }

        // The action value is a comma-separated list; only exact "close" and "save" are
        // recognised, so spaces after commas make a keyword unrecognised.
        final String[] strings = actionVal.split(",");
        for (final String keyword : strings) {
            if (keyword.equals(CLOSE_KEYWORD)) {
                this.closeafter = true;
            } else if (keyword.equals(SAVE_KEYWORD)) {
                this.savefirst = true;
            } else {
                logger.error("unrecognized action value {}. Legal values are {} and {}. On the button {}", keyword, SAVE_KEYWORD,
                        CLOSE_KEYWORD, getID());
            }
        }
    }

    private void resolveExtraData(final Dataset ds) {
        // first resolve the url-keyword
        this.baseURI = ds.getConstantValue(URL_KEYWORD);
        if (this.baseURI == null) {
            logger.error("Missing data {}. For the button {}. This means that the button will not work properly.", URL_KEYWORD,
                    getID());
            return;
        }

        if (ds.existTable(TABLENAME_PARAMETER)) {
            final Map<String, String> parameters = ds.getTableAsMap(TABLENAME_PARAMETER);
            initParameterLists(parameters);
        }

    }

    private void initParameterLists(final Map<String, String> parameters) {
        for (final Map.Entry<String, String> each : parameters.entrySet()) {
            final String in = each.getKey();
            String out = each.getValue();
            if (out.startsWith(CUSTOM_PREFIX)) {
                // Everything after the first colon is kept, so "var:a:b" yields "a:b".
                out = out.substring(out.indexOf(":") + 1);
                this.customs.put(in, out);
            } else if (out.startsWith(VAR_PREFIX)) {
                out = out.substring(out.indexOf(":") + 1);
                this.vars.put(in, out);
            } else if (out.startsWith(CTR_PREFIX)) {
                out = out.substring(out.indexOf(":") + 1);
                this.controls.put(in, out);
            }
            else if(out.startsWith(CONST_PREFIX))
            {
            	out = out.substring(out.indexOf(":") + 1);
            	this.constants.put(in, out);
            }
            
            else {
                logger.error("Unrecognized keyword : " + out + " in the table " + TABLENAME_PARAMETER + " on the Button "
                        + getID() + " The only legal keywords are; " + CONST_PREFIX +"," + VAR_PREFIX + " and " + CUSTOM_PREFIX);
            }
        }
    }

    private String createParameterString() {
        final StringBuilder result = new StringBuilder();

        // Order of output: constants, custom data, controls, then vars; the same name can appear
        // more than once in the query.
        for (final Map.Entry<String, String> each : this.constants.entrySet()) {
        	addToParameterString(each.getKey(), each.getValue(), result);
        }
        
        for (final Map.Entry<String, String> each : this.customs.entrySet()) {
            final String key = each.getKey();
            final String value = super.getCustomDataValue(each.getValue());
            if (value != null) {
                addToParameterString(key, value, result);
            }
        }

        final BaseComponent genericComponent = getGenericComponent();
        if (genericComponent == null) {
            logger.error(
                    "No component found on the button {}. This means that no var values can be found and attached as parameters to the URL ",
                    getID());
            // Without a component, only constants and custom data are appended.
            return result.toString();
        }
        
        for (final Map.Entry<String, String> each : this.controls.entrySet()) {
            final String key = each.getKey();
            
            final String value = getStateValue(genericComponent, each.getValue());
            if (value != null) {
                addToParameterString(key, value, result);
            }
        }
        
        // vars as last since will not allow any other data to override the 'var'-data
        for (final Map.Entry<String, String> each : this.vars.entrySet()) {
            final String key = each.getKey();
            
            final String value = getVarValue(genericComponent, each.getValue());
            if (value != null) {
                addToParameterString(key, value, result);
            }
        }
        
        return result.toString();
    }

    private void addToParameterString(final String id, final String value, final StringBuilder result) {
    	if(value == null) {
			logger.error("No value found for the parameter {}", id);
		}

		// Parameters are joined with "&"; names and values are appended as they are, without URL
		// encoding.
		if (result.length() > 0) {
			result.append("&");
		}
		result.append(id).append("=").append(value);
    }

    private String getVarValue(final BaseComponent component, final String id) {
        final boolean exist = component.getStateVector().existVar(id);
        if (!exist) {
            logger.error("The varID {} do not exist on the component {} - on the Button {}", id, component.getFullTypeOfActor(),
                    getID());
            return null;
        }

        return component.getStateVector().getVar(id).getValue().getID();
    }

    private String getStateValue(final BaseComponent component, final String id) {
        final boolean exist = component.getStateVector().isAvailable(id);
        if (!exist) {
            logger.error("The control {} do not exist on the component {} - on the Button {}", id, component.getFullTypeOfActor(),
                    getID());
            return null;
        }

        return component.getStateVector().getControl(id).getValue().getID();
    }

    private void execute(final String configid) {
        fireStateStop(); // stop the stateindicator-update !

        final String uriString = createUriString(configid);
        if (uriString == null) {
            logger.error("unable to create the URI on 'buttonURL' : {}", getID());
            return;
        }

        this.browser.browse(uriString);
        // Cleared so later save events do not launch the browser again until the next click.
        this.hasBeenActivated = false;

        if (this.closeafter) {
            // Closing exits the whole JVM, not just this window.
            closeWindow();
        }
    }

    private String createUriString(final String configid) {
        if (this.baseURI == null) {
            return null;
        }

        String uriString = this.baseURI;

        String parameterString = createParameterString();
        // With no other parameters this yields "&configurationid=<id>", which still starts with
        // "&" after the "?".
        if (configid != null) {
            parameterString += "&" + CONFIGURATION_KEYWORD + "=" + configid;
        }

        // Length above 1 means at least one character such as "a" or "&x" was built; an empty
        // string leaves the URL without "?".
        if (parameterString.length() > 1) {
            uriString += "?" + parameterString;
        }

        return uriString;
    }

    private void fireStateStop() {
        final UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, this, null);
        fireUserActionEvent(ua);
    }

    private void closeWindow() {
        System.exit(0);

    }

    @Override
    public void buttonActivated(final ActionEvent e) {
        final SimpleSwingWorker doit = new SimpleSwingWorker() {
            @Override
            protected Void doInBackground() {
                final UserAction start = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START,
                        ButtonURL.this, null);
                ButtonURL.this.fireUserActionEvent(start);

                try {
                    executeAction();
                } catch (final Exception ex) {
                    logger.error("ButtonURL caught unexpected exception . Button id =  " + getID(), ex);
                    // The stop event is only fired here on failure; on success execute fires it
                    // through fireStateStop.
                    final UserAction stop = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP,
                            ButtonURL.this, null);
                    ButtonURL.this.fireUserActionEvent(stop);
                }

                return null;
            }
        };
        doit.execute();
    }

    @Override
    protected boolean executeAction() {
        // Marks that save events arriving from now on belong to this click.
        this.hasBeenActivated = true;
        
        if(!this.savefirst) {
            execute(null);
            return true;
        }
        
        final RemoteIO remoteIO = GUIController.getInstance().getVbisController();
        if (remoteIO == null) {
            logger.error("vbis not available");
            return false; // this check occurs on the external thread (the swingworker), so thread won't suspend
        }
        
        // Saving finishes asynchronously; the browser is launched later from eventFired when the
        // save-finished event (type 23) arrives.
        remoteIO.execute("save_selector", GUIAction.createContext(getGenericComponent()));
        // now, after having finished the saving, the VBISListener-interface
        // will be notified when saving is finished, and valid data is available
        // the saving-sequence will continue in the method 'eventFired'
        
        return true;
    }
    
    // Continues the save-first sequence: once the configuration has been saved,
    // the configuration id is appended to the url and the browser is launched.
    @Override
    public void eventFired(final int type, final VBISEvent event) {
        if(!this.savefirst) {
            return;
        }
        // Ignores saves not started by this button, since every ButtonURL is registered as a
        // listener.
        if(!this.hasBeenActivated) {
            return;
        }
        
        if(super.isLocked()) {
            setEnabledWrapper(false);
            return;
        }
        
        switch (type) {
            case 22: { // save started
                setEnabledWrapper(false);
                break;
            }
            case 23: { // save finished
                logger.trace(DebugController.TEST, "ButtonURL got a vbis save stop event");
                setEnabledWrapper(true);

                final RemoteIO remoteIO = GUIController.getInstance().getVbisController();
                final String configID = remoteIO.getConfigurationId();
                // An empty or missing id means the save gave nothing to link to, so the browser is
                // not opened.
                if (configID != null && !configID.equalsIgnoreCase("")) {
                    execute(configID);
                }
                else {
                    logger.error("No ConfigID Recieved . For the button {}", getID());
                }

                break;
            }
        }
    }

    @Override
    public void reset() {
    }
}
