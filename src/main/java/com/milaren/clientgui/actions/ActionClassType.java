/*
 * Maps each action class to two things: a factory that builds its GUIAction, and a parser for its
 * type names. A caller picks a constant, then calls createAction with parsed ActionData or
 * getActionType with a type string. Most constants delegate to a class-specific static create and
 * Type.parse. REFERENCE differs: it resolves a predefined action by the reference id through
 * ActionFactory and has no action type of its own.
 */
package com.milaren.clientgui.actions;

import com.milaren.clientgui.actions.compound.CompoundAction;
import com.milaren.clientgui.actions.condition.ConditionAction;
import com.milaren.clientgui.actions.frame.FrameAction;
import com.milaren.clientgui.actions.item.ItemAction;
import com.milaren.clientgui.actions.system.IORemoteAction;
import com.milaren.clientgui.actions.system.SystemAction;
import com.milaren.clientgui.reader.ActionData;
import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ActionClassType {
    ITEM {
        @Override
        public GUIAction createAction(ActionData data) {
            if (data.getItemAction() != null) {
                return ItemAction.create(data.getItemAction());
            } else {
                return ItemAction.create(data);
            }
        }

        @Override
        public ActionType getActionType(String typeName) {
            return ItemAction.Type.parse(typeName);
        }
    },
    SYSTEM {
        @Override
        public GUIAction createAction(ActionData data) {
            return SystemAction.create(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            return SystemAction.Type.parse(typeName);
        }
    },
    GUIFRAME {
        @Override
        public GUIAction createAction(ActionData data) {
            return FrameAction.create(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            return FrameAction.Type.parse(typeName);
        }
    },
    VBIS {
        @Override
        public GUIAction createAction(ActionData data) {
            // The deprecation is only logged, under the DEPRECATED marker, and an IORemoteAction
            // is still built from the same data, so old definitions keep working.
            logger.warn(DebugController.DEPRECATED, "The VBIS action is deprecated. Please use a systemaction with type VBISACTION instead");
            return IORemoteAction.create(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            return VbisAction.Type.parse(typeName);
        }
    },
    COMPOUND {
        @Override
        public GUIAction createAction(ActionData data) {
            return CompoundAction.create(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            return CompoundAction.Type.parse(typeName);
        }
    },
    CONDITIONAL {
        @Override
        public GUIAction createAction(ActionData data) {
            return ConditionAction.create(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            return ConditionAction.Type.parse(typeName);
        }
    },
    REFERENCE {
        @Override
        public GUIAction createAction(ActionData data) {
            // get the action from the model
            return getModelDefinedAction(data);
        }

        @Override
        public ActionType getActionType(String typeName) {
            // No type names exist for references, so any name given is logged and ignored, and an
            // empty anonymous ActionType is returned rather than null.
            logger.error("no actiontype meaningfull for this actionclass '{}'. Ignoring : {}", this, typeName);
            return new ActionType() {
            };
        }
    };
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.ActionClassType");

    /**
     * Each constant supplies its own body; the data's fields decide which concrete action class
     * comes back.
     */
    public abstract GUIAction createAction(ActionData data);

    public abstract ActionType getActionType(String typeName);

    /**
     * Only the reference id is taken from the data; the rest of it is not passed on, so the
     * returned action is built entirely from the model's predefined definition.
     */
    private static GUIAction getModelDefinedAction(ActionData data) {
        String actionref = data.getReferenceID();
        return ActionFactory.createPredefinedAction(actionref);
    }
}
