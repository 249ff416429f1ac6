package com.milaren.clientgui.locks;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.reader.LockData;
import com.milaren.core.WorldComponent;
import com.milaren.core.api.BaseComponent;

/**
 * Lock on the condition of having an empty world.
 *
 */
public class LockOnEmptyWorld extends GUILock implements DFGUI
{
    public LockOnEmptyWorld(LockData lockdata)
    {
        super(lockdata);
    }

    @Override
    public void init()
    {
        // this lock always listens to GUI events, regardless of scope
        GUIController.getInstance().addGUIListener(this);
    }

    /**
     *
     * Locks or unlocks depending on the GUI event received.
     */
    @Override
    public void eventFired(int eventType, Object object)
    {
        switch (eventType)
        {
        case DFGUI.DFGUI_NEW_CURRENT:
            // unlock unless the event object is a world component
            if (!(object instanceof WorldComponent))
            {
                fireunlock();
            }
            break;

        case DFGUI.DFGUI_NO_CURRENT:
        // Events 3 and 20 lock unconditionally, without checking the component list.
        case DFGUI.DFGUI_RESET_WORLD:
            firelock();
            break;
        }
    }

    @Override
    public void update()
    {
        if (shouldLock())
        {
            firelock();
        }
        else
        {
            fireunlock();
        }
    }

    private boolean shouldLock()
    {
        // ASK THE CONFIG API FOR ALL ACTIVE COMPONENTS
        // THIS GIVES ALL ACTIVE NON-FILTERED COMPONENTS
        return GUIController.getInstance().getConfigurationAPI().getAllComponents().isEmpty();
    }

    @Override
    protected boolean shouldLock(BaseComponent ignore)
    {
        // The component is ignored; the decision depends only on the whole configuration.
        return shouldLock();
    }

}
