/*
 * Base class for client GUI actions. It holds the ActionData the action was built from, an
 * optional external input, a result string, a ready flag and a Context that names the current
 * component and the component list. Subclasses implement init and execute, and Swing controls
 * trigger them through a lazily cached ActionListener that runs execute inside a worker between
 * start and stop user-action events. Contexts are layered: updateContext wraps the current context
 * to swap only the component, while the static createContext helpers build standalone contexts.
 * setData must come before the getters that read the data, since they dereference it directly.
 */
package com.milaren.clientgui.actions;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.clientgui.reader.ActionInput;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.system.io.ActionContext;
import com.milaren.util.debug.DebugController;
import com.milaren.utils.swingworker.SimpleSwingWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GUIAction {

    /**
     * Both values are looked up through the GUIController singleton at each call, so this context
     * always reflects whichever component is current when asked.
     */
    public static final Context DEFAULT_CONTEXT = new Context() {

        @Override
        public BaseComponent getComponent() {
            return GUIController.getInstance().getCurrentComponent();
        }

        @Override
        public List<? extends BaseComponent> getComponentList() {
            return GUIController.getInstance().getConfigurationAPI().getAllGenericComponents();
        }
    };
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.GUIAction");
    /**
     * Stays null until something calls setResultValue; nothing in this class clears it between
     * executions.
     */
    private String resultvalue = null;

    protected GUIAction() {
    }

    /*return the resultvalue of the current action
     * 
     */
    public final String getResultValue() {
        return resultvalue;
    }

    public final void setResultValue(String resultvalue) {
        this.resultvalue = resultvalue;
    }

    /**
     * Subclasses override this to tag the start and stop events fired by the Swing wrapper; the
     * default marks them as not defined.
     */
    protected int getUserActionType() {
        return UserAction.TYPE_NOTDEFINED;
    }
    /**
     * the original data object
     */
    private ActionData data;
    /**
     * the calling context
     */
    private Context currentContext = DEFAULT_CONTEXT;
    /**
     * the external input
     */
    private ActionInput input;

    public final void setData(ActionData data) {
        this.data = data;
    }

    public final ActionData getData() {
        return data;
    }

    /**
     * Requires setData first: with null data this throws a NullPointerException, as do getSupData,
     * getID, getActionType and getActionValue.
     */
    protected final boolean hasSupData() {
        return data.getExtraData() != null;
    }

    protected final Dataset getSupData() {
        return data.getExtraData();
    }

    public final String getID() {
        return data.getID();
    }

    public abstract ActionClassType getActionClass();

    public final ActionType getActionType() {
        return data.getActionType();
    }

    protected final String getActionValue() {
        return data.getActionValue();
    }
    private ActionListener swingActionWrapper = null;

    /**
     * Built on first request and then reused, so every control given this listener shares the same
     * wrapper instance.
     */
    public final ActionListener getSwingActionWrapper() {
        if (swingActionWrapper == null) {
            logger.trace(DebugController.MARK, "creating wrapper for : {}", this);
            swingActionWrapper = createDefaultSwingWrapper(this);
        }
        return swingActionWrapper;
    }

    public final void setSwingWrapperAction(ActionListener swingwrapper) {
        // Replacing an existing wrapper is allowed but logged as an error, because controls that
        // already received the old listener keep calling it.
        if (swingActionWrapper != null) {
            logger.error("swingwrapper already set. Allowed, but mismatch of listener may lead to unexpected results : " + this);
        }
        swingActionWrapper = swingwrapper;
    }

    private ActionListener createDefaultSwingWrapper(final GUIAction action) {
        return new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // The work runs in the worker's doInBackground rather than in actionPerformed
                // itself. The start event fires before execute and the stop event after it, both
                // with the same user-action type and the original Swing event.
                SimpleSwingWorker doit = new SimpleSwingWorker() {
                    @Override
                    protected Void doInBackground() {
                        int useractiontype = action.getUserActionType();
                        UserAction ua = new UserAction(useractiontype, UserAction.STATE_START, event, null);

                        GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
                        action.execute();

                        ua = new UserAction(useractiontype, UserAction.STATE_STOP, event, null);
                        GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
                        return null;
                    }
                };

                doit.execute();

            }
        };
    }

    public abstract void init();

    public abstract void execute();
    /**
     * indicates if this action is ready to work<br/>
     * default = true<br/> init can override it setReady(false)<br/> any
     * external change can override it
     */
    private boolean ready = true;

    protected final void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * set the input and force inputupdate
     */
    public final void setInput(ActionInput ai) {
        // The input is stored before the hook runs, so overrides of inputUpdated can read the new
        // value through getInput.
        input = ai;
        inputUpdated();
    }

    public final ActionInput getInput() {
        return input;
    }

    /**
     * override if an action want something done on an inputchange
     */
    protected void inputUpdated() {
        //nothing done here. descendants override it
    }

    public final Context getContext() {
        return currentContext;
    }

    /**
     * set a context to this action
     */
    public final void setContext(Context context) {
        currentContext = context;
    }

    /**
     * reset the action to its default context
     */
    public void resetContext() {
        currentContext = DEFAULT_CONTEXT;
    }

    /**
     * update the context of this action to use another current component used
     * for subactions
     */
    public final void updateContext(final BaseComponent comp) {
        // Example: starting from DEFAULT_CONTEXT, the new context reports comp as its component
        // but still asks the default context for the list. Calling this again wraps that wrapper
        // in turn, and resetContext discards the whole chain.
        Context current = getContext();
        Context newcontext = new UpdateContext(current) {
            @Override
            public BaseComponent getComponent() {
                return comp;
            }
        };
        setContext(newcontext);
    }

    public static final Context createContext(final BaseComponent comp, Context current) {
        // The result reports comp as its component and takes its component list from
        // DEFAULT_CONTEXT.
        Context newcontext = new UpdateContext(GUIAction.DEFAULT_CONTEXT) {
            @Override
            public BaseComponent getComponent() {
                return comp;
            }
        };
        return newcontext;

    }

    /**
     * Delegates both methods to the wrapped context, so subclasses override only what differs, as
     * updateContext does for the component.
     */
    public static class UpdateContext implements Context {

        private final GUIAction.Context base;

        protected UpdateContext(GUIAction.Context base) {
            this.base = base;
        }

        public BaseComponent getComponent() {
            return base.getComponent();
        }

        public List<? extends BaseComponent> getComponentList() {
            return base.getComponentList();
        }
    }

    public interface Context extends ActionContext {
    }

    public static final Context createContext(final BaseComponent comp) {
        // The component is fixed at creation, but the list is fetched from the default context on
        // every call.
        Context newcontext = new Context() {

            public BaseComponent getComponent() {
                return comp;
            }

            public List<? extends BaseComponent> getComponentList() {
                return DEFAULT_CONTEXT.getComponentList();
            }
        };
        return newcontext;
    }

    /**
     * Both values are fixed at creation, and compList is returned exactly as given.
     */
    public static final Context createContext(final BaseComponent baseComponent, final List<? extends BaseComponent> compList) {
        Context newcontext = new Context() {

            public BaseComponent getComponent() {
                return baseComponent;
            }

            public List<? extends BaseComponent> getComponentList() {
                return compList;
            }
        };
        return newcontext;
    }

    @Override
    public String toString() {
        // Actions built without ActionData are shown by class name, so logging them cannot fail on
        // missing data.
        if (getData() == null) {
            return "AutoAction-" + getClass();
        } else {
            return getData().toString();
        }
    }
}
