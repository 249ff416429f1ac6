/*
 * Turns parsed `Tag` trees into `ActionData` objects. `parseGUIActions` collects the top-level
 * action definitions into an action set. `parseActionGeneral` chooses an action class from the tag
 * name and recurses into child tags for compound, clause, conditional and loop actions. A compound
 * that contains an old-style conditional is rebuilt by `modifyOldCompoundConditionalToNew` into a
 * conditional holding the condition and a "true" clause. Shared attributes (actiontype,
 * actionvalue, order) are read in `parseActionWithoutExtradata`, and the subtags of leaf actions
 * become an extra dataset.
 */
package com.milaren.clientgui.reader;

import com.milaren.clientgui.actions.ActionClassType;
import com.milaren.clientgui.actions.compound.CompoundAction;
import com.milaren.core.api.Dataset;
import com.milaren.core.proto.reader.ProtoReaderGeneral;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProtoReaderActions extends ProtoReaderGeneral {
    private static final Logger logger = LoggerFactory.getLogger(ProtoReaderActions.class.getName());

    GUIProto parseGUIActions(Tag whatstag) {
        ActionData action;
        ProtoSetData<ActionData> aset;

        aset = new ProtoSetData<ActionData>(GuiProtoType.GUI_ACTIONSET,"myactions");
        parseProto(aset,whatstag,"actiondefinitions");
        
        // Every child tag is tried. `parseActionGeneral` returns null for a non-action tag, and
        // such tags are logged and left out of the set rather than aborting the parse.
        for(Tag tag:whatstag) {
            action = parseActionDefinition(tag);
            if(action == null) {
                logger.error("Parser unable to parse action tag " + tag.getName() + ". Ignoring");
                continue;
            }
            aset.add(action);
        }
        return aset;
    }
    
    
    ActionData parseActionDefinition(Tag tag) {
        ActionData data = parseActionGeneral(tag);
        if(data == null)return data;
        
        parseProto(data,tag);
        return data;
    }
    
    public ActionData parseActionGeneral(Tag tag) {
        ActionData action;
        ActionData action2;
        if(tag.nameIs("frameaction")) {
            action = new ActionData(ActionClassType.GUIFRAME);
            parseAction(action,tag);
        } else if(tag.nameIs("systemaction")) {
            action = new ActionData(ActionClassType.SYSTEM);
            parseAction(action,tag);
        } else if(tag.nameIs("vbisaction")) {
            action = new ActionData(ActionClassType.VBIS);
            parseAction(action,tag);
        } else if(tag.nameIs("buttonaction")) {
            action = new ActionData(ActionClassType.ITEM);
            parseAction(action,tag);
        } else if(tag.nameIs("itemaction")) {
            action = new ActionData(ActionClassType.ITEM);
            parseAction(action,tag);
        } else if(tag.nameIs("actionref")) {
            action = new ActionData(ActionClassType.REFERENCE);
            parseAction(action,tag);
            // When no "refid" attribute is present, the action value becomes the reference. An
            // `<actionref actionvalue="x"/>` therefore refers to "x".
            String refid = tag.getParameter("refid",action.getActionValue());
            if(refid == null) {
                logger.error("Found an 'actionref' without a reference : {}",action); 
            }
            action.setReferenceID(refid);
        } else if(tag.nameIs("conditionaction") && tag.getSubtag("clause") == null && tag.getSubtag("condition") == null) {
            action = new ActionData(ActionClassType.CONDITIONAL);
            logger.warn("encountered a 'conditionaction' in an obsolete syntax. Attempting to mimick behaviour : {}", action); 
            parseAction(action,tag);
        } else if(tag.nameIs("compoundaction") || tag.nameIs("clause") || tag.nameIs("conditionaction") || tag.nameIs("loopaction")) {
            action = new ActionData(ActionClassType.COMPOUND);
            if(tag.nameIs("compoundaction")) {
                action.setActionType("composite");
            } else if(tag.nameIs("clause")) {
                action.setActionType("clause");
            } else if(tag.nameIs("conditionaction")) {
                action.setActionType("conditional");
            } else if(tag.nameIs("loopaction")) {
                action.setActionType("loop");
            } else {
                logger.error("DEVERROR - Missing type of compoundaction : {}",tag.getName()); 
                
            }
            
            boolean modifyOldConditionToNew = false;
            
            // Recurses into each child tag. Children that are not actions return null and are
            // skipped, so non-action subtags do not appear in the compound.
            for(Tag tag2 : tag) {
            	action2 = parseActionGeneral(tag2);
            	if(action2 != null) {
                    // A conditional child that did not come from a "condition" tag can only have
                    // come from the obsolete conditionaction branch. Its presence marks this
                    // compound for rewriting after parsing.
                    if(action2.getActionClass() == ActionClassType.CONDITIONAL && !tag2.nameIs("condition")) {
                        logger.trace(DebugController.TEST, "detected an old-style conditional. WIP to modify for new style");
                        modifyOldConditionToNew = true;
                    }
                    action.addAction(action2);
                }
            }
            action.sortActions();

            // The variant without extra data is used because a compound's subtags were already
            // consumed as child actions. It runs after `setActionType` above, so an "actiontype"
            // attribute on the tag overrides the type set from the tag name.
            parseActionWithoutExtradata(action,tag);

            if(action.getActionType() == CompoundAction.Type.CLAUSE) {
                // A clause without a "clausevalue" attribute gets "true".
                action.setClauseValue(tag.getParameter("clausevalue","true"));
            }
            
            if(modifyOldConditionToNew) {
                // The rebuilt action replaces the parsed one, which is discarded.
                return modifyOldCompoundConditionalToNew(action);
             }

        } else if(tag.nameIs("condition")) {
            action = new ActionData(ActionClassType.CONDITIONAL);
            parseAction(action,tag);
        } else if(tag.nameIs("action")) {
            action = parseAction(tag);
        } else {
            logger.trace(DebugController.TEST,"encountered a non-action tag : {}",tag);

            return null;
        }
        return action;
    }
    
    /**
     * Converts an old-style compound conditional into the new structure: a conditional
     * holding the condition followed by a "true" clause with the actions after it.
     * @param orgaction
     * @return
     */
    private ActionData modifyOldCompoundConditionalToNew(ActionData orgaction) {
        ActionData condition = null;
        // Example: children [cond, a, b] become a conditional containing cond followed by a clause
        // "true" holding a and b.
        ActionData newaction = new ActionData(ActionClassType.COMPOUND);

        newaction.setActionType("conditional");

        if(orgaction.getID() != null) {
            // The original id is not carried over to the new action, which is why this case is
            // logged.
            logger.error("attempting to upgrade conditional to new syntax. Encountered 'id'ed action, which is unhandled : " + orgaction);
        }

        ActionData action;
        ActionData clausetrue = new ActionData(ActionClassType.COMPOUND);
        clausetrue.setActionType("clause");
        clausetrue.setClauseValue("true");

        List<ActionData> before = new ArrayList<ActionData>();
        List<ActionData> after = new ArrayList<ActionData>();

        Iterator<ActionData> iter = orgaction.getActions().iterator();
        while(iter.hasNext()) {
            action = iter.next();
            // Each conditional child overwrites `condition`, so with two conditionals only the
            // last is kept. Actions between them go into `after`.
            if(action.getActionClass() == ActionClassType.CONDITIONAL) {
                condition = action;
            } else if(condition == null) {
                before.add(action);
            } else {
                after.add(action);
            }
        }

        // Actions before the condition are only logged. They are not added to the new action.
        if(before.size() > 0) {
            logger.error("COMPATIBILITY ISSUE - Attempting to modify for new syntax, but encountered an action before the condition : " + orgaction);
        }
        if(after.size() == 0) {
            logger.error("POTENTIAL MODEL ERROR (not critical) - weird model, no actions after the conditionaction : " + orgaction);
        }



        iter = after.iterator();
        while(iter.hasNext()) {
            action = iter.next();
            clausetrue.addAction(action);
        }

        newaction.addAction(condition);
        newaction.addAction(clausetrue);
        return newaction;

    }
    ActionData parseAction(Tag tag) {
        // No action class is passed here, unlike the tag-specific branches in
        // `parseActionGeneral`.
        ActionData data = new ActionData();
        parseAction(data,tag);
        return data;
    }
    void parseAction(ActionData data, Tag tag) {
        Dataset dataset = null;
        parseActionWithoutExtradata(data,tag);
        
        // Only tags with subtags get an extra dataset. Otherwise the extra data is left unset.
        if(tag.getNumberTags() > 0) {
            dataset = parseExtraData(tag);
            data.setExtraData(dataset);
        }
    }
    private void parseActionWithoutExtradata(ActionData data, Tag tag) {
        String param;

        param = tag.getParameter("actiontype");
        // The type is set only when the attribute exists, so an earlier type is kept when it is
        // missing. The action value, by contrast, is always assigned, even when null.
        if(param != null) {
            data.setActionType(param);
        }
        
        param = tag.getParameter("actionvalue");
        data.setActionValue(param);
        
        param = tag.getParameter("order");
        if(param != null) {
            data.setOrder(ParserUtil.parseInt(param));
        }

        parseProto(data,tag,"action");

    }
}
