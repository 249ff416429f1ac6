/*
 * Loads an example model file from a folder named by a system property, or from a fixed default
 * folder, and writes its structure to the log. loadModel drives the walk. writeGroup recurses
 * through the group tree and calls writeVariable for each variable. writeVariable logs the type,
 * domain warnings and legal values, building the value text through formatValueList, formatList
 * and formatValue. Last come the assignable default assignments. A JavaWrapperException raised
 * while loading or walking is logged and ends the run early; main performs one run.
 */
package com.milaren.configit.mydebugger;

import com.milaren.configit.runtime.JavaWrapperException;
import com.milaren.configit.runtime.VTAssignment;
import com.milaren.configit.runtime.VTAssignmentAuthor;
import com.milaren.configit.runtime.VTGroup;
import com.milaren.configit.runtime.VTModel;
import com.milaren.configit.runtime.VTModelFactory;
import com.milaren.configit.runtime.VTType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.configit.runtime.VTValueState;
import com.milaren.configit.runtime.VTVariable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainForm {
    private static final Logger logger = LoggerFactory.getLogger(MainForm.class);
    
    /**
     * Folder of the native runtime libraries; no method in this class reads it.
     */
    public static final String PATH_TO_DLL="C:\\vendorapp\\lib\\Configit Runtime 5.6\\Bin\\";
    /**
     * Default model folder, used when the property named by EXAMPLE_SETTING is unset. loadModel
     * appends the file name directly, so the value must end with a separator.
     */
    public static final String PATH_TO_EXAMPLE="C:\\vendorapp\\lib\\Configit Runtime 5.6\\Bin\\..//Examples//MyDebugger//";
    /**
     * The setting that points at the folder of the example model on this machine; PATH_TO_EXAMPLE without it.
     */
    public static final String EXAMPLE_SETTING = "mydebugger.examples";
    /**
     * Null until loadModel has created it from the model file.
     */
    private VTModel model;

    public MainForm() {
        
    }

    

    public void loadModel() {
        d("mark 1");
        try {
            d("mark 2");

            // System.getProperty returns the default when the property is absent. With
            // -Dmydebugger.examples=D:/models/ the file read is D:/models/laptop.vtz.
            model = VTModelFactory.createFromVT(System.getProperty(EXAMPLE_SETTING, PATH_TO_EXAMPLE) + "laptop.vtz");


            d("mark 3 : " + model.getName());
            d("TESTMAP : " + model.getVarMap());

            // Recursively write the groups, their variables and subgroups
            writeGroup(model, "");

            // Write the assignable default assignments
            List<VTAssignment> assignments = model.getAssignments(VTValueState.Assignable, VTAssignmentAuthor.Default);
            // Runs only after the whole group tree has been written, so assignments appear last in
            // the log.
            writeAssignments(assignments);

        } catch(JavaWrapperException je) {
            // Only JavaWrapperException is handled here; any other exception leaves loadModel
            // before "mark OUT" is logged.
            d("ERROR : " +je);
        }

        d("mark OUT");
    }

    /**
     * Shorthand for an info-level log line, static so that main and every helper share the one
     * class logger.
     */
    public static void d(String text) {
        logger.info(text);
    }

    //------------------------------------------------------------------------------------------------
    // Writes a list of VTAssignments to the log
    //------------------------------------------------------------------------------------------------
    private void writeAssignments(List<VTAssignment> list) {
        // An empty list yields the single "No assignments" line, and the loop below then writes
        // nothing.
        if(list.size() == 0) {
            logger.info("No assignments");
        }
        for(VTAssignment assignment : list) {
            logger.info("Assignment : " + assignment);    
        } 
    }

//------------------------------------------------------------------------------------------------
    // Writes a group and its subgroups (and their subgroups.....)
    //------------------------------------------------------------------------------------------------
    private void writeGroup(final VTGroup grp, String indent) {

        // The group name is printed at the caller's indent, one step shallower than its subgroups.
        d("Group: " + indent + "> " + grp.getFullyQualifiedName());

        // - Write All Vars in group   
	for( final VTVariable variable : grp.getVarMap()) {
		writeVariable(variable, indent);
		            
        }
        
        // The indent grows only after this group's variables are written, so variables share their
        // group's indent and subgroups sit two spaces deeper. The root gets "", its children "  ",
        // their children "    ". Strings are immutable, so the caller's indent is unchanged.
        indent += "  ";
        
        // - Step down to all subgroups  
	for( final VTGroup group : grp.getSubGroups()) {
            writeGroup(group, indent);
        }
    }
    
    //------------------------------------------------------------------------------------------------
    // Writes the content of a vtVariable to the log
    //------------------------------------------------------------------------------------------------   
    private void writeVariable(VTVariable variable, String indent) {
        
        d(indent + "Var: " + variable.getName() + "(" + variable.getValueType() + ") ***");
        
        // - De-reference custom types
        if(variable.hasCustomType()) {
            // Custom-typed variables are expected to hold String values; any other type is logged
            // as an error, but the variable is still written.
            if(variable.getValueType() != VTType.String) {
                logger.error("Unexpected Valuetype for a customvariable. Expected 'String' but was '{}'", variable.getValueType());  
            }
            d(indent + "Var: " + variable.getName() + "(Customtype : " + variable.getCustomTypeName() + ") ***"); 
        } else {
            d(indent + "Var: " + variable.getName() + "(" + variable.getValueType() + ") ***");  
        }
        
        // - Warning for non enumerated domains
        if(variable.isIntervalValuesAllowed()) {
            d(indent + "WARN: Inteval values are allowed on " + variable.getName());
        }
        if(variable.isExtraValuesAllowed()) {
            d(indent + "WARN: Extra values are allowed on " + variable.getName());
        }
        
        // - Write the values
        d(indent + "     legals : " + formatValueList( variable, variable.getLegalValues( variable.getValues() )));

    }
    
    private String formatValueList(VTVariable var, List<VTValue> list) {
       
        List<String> strs = new ArrayList<>(list.size());
        // - Get the names and states of the values
        for(VTValue val : list) {
            // Each value is paired with the state the variable reports for that value.
            strs.add(formatValue(val, var.getState(val)));
        }

        return formatList(strs);
    }


    private String formatList(List<String> list) {
        // Items are joined with commas inside parentheses, so ["a : X", "b : Y"] becomes "(a : X,b
        // : Y)".
        StringBuffer buf = new StringBuffer("(");
        for(String val : list) {
            buf.append(val);
            buf.append(","); 
        }
        // The trailing comma is removed only when something was appended; an empty list gives
        // "()".
        if(!list.isEmpty()) {
            buf.delete(buf.length()-1, buf.length()); 
        }
        buf.append(")");
        return buf.toString();
    }

    private String formatValue(VTValue val, VTValueState status) {
        return val.getName() + " : " + status;
    }
    

/////////////////////////////////////////////////////////////////////////////////////////////////////
// test only
/////////////////////////////////////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
	  new MainForm().loadModel();
    }
}
