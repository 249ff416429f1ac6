/*
 * Pushes a fixed table of name-value pairs, read once from the extra data table named parameters,
 * to the visual connector selected by the runtime viewer parameter.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.clientgui.GUIController;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualRegistry;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Action which sets parameters in visualization software
 */
public class SetVisualParametersAction extends ItemAction
{

    private static final Logger logger = LoggerFactory.getLogger(SetVisualParametersAction.class);

    private static final String TABLENAME_PARAMETER = "parameters";

    private Map<String,String> parameters;

    @Override
    public void init()
    {
        parameters = this.getData().getExtraData().getTableAsMap(TABLENAME_PARAMETER);
    }

    @Override
    public void execute()
    {

        // The viewer defaults to invisible when unset; if no connector is registered for it,
        // nothing is sent.
        final String viewer = GUIController.getInstance().getRuntimeEnvironment().getParameter("viewer","invisible");
        VisualConnector connector = VisualRegistry.getVisualConnector(viewer);

        if(connector==null)
        {
            return;
        }

        boolean allOk = true;
        for(Map.Entry<String,String> param : parameters.entrySet())
        {
            // The connector call sits left of && so every parameter is still sent after an earlier
            // one fails.
            allOk = connector.setVisualParameter(param.getKey(),param.getValue()) && allOk;
        }

    }


}
