package com.milaren.clientgui.locks;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.reader.LockData;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;

/**
 * Looks after implementing some functionality which is commonly across items.
 *
 */
public abstract class CommonItemLock extends GUILock implements DFGUI
{
    private static final String CONSTANT_DEFAULT = "default";

    // lock on this lock by default. This boolean will infact be used as the value to be returned by
    // shouldlock if there is no specific rule in the table.
    protected boolean lockByDefault = false;

    public CommonItemLock(LockData lockdata)
    {
        super(lockdata);
    }

    @Override
    public void init()
    {
        initData();

        // Only global-scope locks subscribe to GUI events; others are updated only when something
        // calls update, such as LockController.updateBehaviours.
        if (isGlobalScope())
        {
            GUIController.getInstance().addGUIListener(this);
        }
    }

    private void initData()
    {
        Dataset dataset = getExtraData();

        if (dataset == null)
        {
            return;
        }

        if (dataset.existConstant(CONSTANT_DEFAULT))
        {
            String tmp = dataset.getConstantValue(CONSTANT_DEFAULT);

            // Only a "lock" value (any case) turns the default on; any other value leaves it
            // false.
            if (tmp.equalsIgnoreCase(BEHAVIOUR_LOCK))
            {
                lockByDefault = true;
            }
        }

    }

    /**
     *
     * Whenever one of the relevant events occurs, update the lock.
     */
    @Override
    public final void eventFired(int eventType, Object object)
    {
        switch (eventType)
        {
        // Event types 0, 3 and 20 always re-evaluate; type 21 carries a UserAction and is filtered
        // by its state.
        case DFGUI.DFGUI_NEW_CURRENT:
        case DFGUI.DFGUI_NO_CURRENT:
        case DFGUI.DFGUI_RESET_WORLD:
            update();
            break;

        case DFGUI.DFGUI_USERACTION:
            // The cast assumes events of type 21 always carry a UserAction; any other object
            // throws ClassCastException.
            UserAction ua = (UserAction) object;
            // only user action states 2 and 3 trigger an update
            if (ua.state == UserAction.STATE_STOP || ua.state == UserAction.STATE_INSTANT)
            {
                update();
            }
            break;
        }
    }

    @Override
    public final void update()
    {
        BaseComponent comp = getMyComponent();
        boolean lock = shouldLock(comp);

        if (lock)
        {
            firelock();
        }
        else
        {
            fireunlock();
        }
    }

    private BaseComponent getMyComponent()
    {
        // A context component set through setContextComponent takes priority; without one, the
        // controller's current component is used.
        return (contextComponent == null) ? GUIController.getInstance().getCurrentComponent() : contextComponent;
    }

}
