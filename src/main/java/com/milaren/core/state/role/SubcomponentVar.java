/*
 * Role variable whose connection type is SUB; it adds nothing else to RoleVar and passes its
 * constructor arguments straight through.
 */
package com.milaren.core.state.role;

import com.milaren.core.ComponentState;
import com.milaren.core.StateVectorForComponent;
import com.milaren.core.connection.Connection;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.RoleVar;

public class SubcomponentVar extends RoleVar
{

    public SubcomponentVar(StateVectorForComponent state, StateData se,
            ComponentState owner)
    {
        super(state, se, owner);
    }

    @Override
    public Connection.ConnectionType getConnectionType()
    {
        return Connection.ConnectionType.SUB;
    }

}
