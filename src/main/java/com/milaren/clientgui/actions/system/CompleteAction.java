/*
 * Runs the completer named in the action value through the injected CompleteController and stores
 * the outcome as this action's result value, optionally showing a dialog through the injected
 * DialogController. init checks that the completer exists and supports do, is or both. It then
 * reads the mode and dialog settings from the sup data and resolves the default mode, so a ready
 * action runs do, is, isdo or dois. execute runs the completer, fetches its message holder, and
 * stores either a dialog's answer or the plain boolean.
 */
package com.milaren.clientgui.actions.system;

import com.milaren.clientgui.DialogController;
import com.milaren.core.api.Dataset;
import com.milaren.core.complete.CompleteController;
import com.milaren.core.complete.MessageHolder;
import com.milaren.core.complete.Severity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A complete action runs complete methods for a specified completer.
 * Modes: do, is, isdo, dois, default
 * 
 * default: dependent on the completer. Behaves like do, if do is supported, or like is, if do is not supported.
 * do, is: specified behavior
 * dois, isdo: explicit order requested. If the completer does not support one of the two behaviors, acts like the other one.
 * The mode should be specified in the completetype constant.
 * 
 * Optional constants:
 * okdialogid: id of the dialog to show in case of complete success. Enables the ok dialog.
 * faildialogid: id of the dialog to show in case of complete failure.
 * warndialogid: id of the dialog to show in case of complete warning.
 * showfaildialog: true, if a dialog should be shown in case of failure.
 * showwarndialog: true, if a dialog should be shown in case of warning.
 * showokdialog: true, if a dialog should be shown, if all is ok.
 * If a dialog is shown without a specified id, a standard dialog depending on the completestate is shown.
 * 
 * Note: dialogid is obsolete and is replaced by warndialogid and faildialogid
 * 
 * Return value:
 * true, if complete succeeded (or the ok dialog was confirmed, if showokdialog is true)
 * true, if a warndialog was shown and confirmed
 * fail, if a faildialog was shown
 * false, else
 */
public class CompleteAction extends SystemAction
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.condition.CompleteAction");
    private static final String TRUE= Boolean.toString(true);
    private static final String FALSE = Boolean.toString(false);
    private static final String FAIL = "fail";

    private static final int COMPLETETYPE_DEFAULT = 0;
    private static final int COMPLETETYPE_DO = 1;
    private static final int COMPLETETYPE_IS = 2;
    private static final int COMPLETETYPE_ISDO = 3;
    private static final int COMPLETETYPE_DOIS = 4;
    /**
     * Index order matches the COMPLETETYPE constants, which both completeType methods rely on.
     */
    private static final String[] COMPLETETYPENAMES  = {"default", "do","is","isdo","dois"};
    private static final String CONSTANT_COMPLETETYPE = "completetype";
    private static final String CONSTANT_DIALOGID = "dialogid";
    private static final String CONSTANT_FAILDIALOGID = "faildialogid";
    private static final String CONSTANT_WARNDIALOGID = "warndialogid";
    private static final String CONSTANT_OKDIALOGID = "okdialogid";
    private static final String PARAM_SHOWFAILDIALOG = "showfaildialog";
    private static final String PARAM_SHOWWARNDIALOG = "showwarndialog";
    private static final String PARAM_SHOWOKDIALOG = "showokdialog";



    /**
     * Maps a mode name to its index by exact, case-sensitive match, scanning down to index 1 only;
     * any other string, including default itself, is logged and yields 0 (default).
     */
    public static final int completeType(final String str)
    {
        for(int i = COMPLETETYPENAMES.length-1; i >0; i--)
        {
            if(COMPLETETYPENAMES[i].equals(str))
            {
                return i;
            }
        }
        //default.
        logger.error("not recognized : {}",str);
        return 0;
    }

    /**
     * Reverse mapping with a bounds check; out-of-range values return a fixed error text rather
     * than throwing.
     */
    public static final String completeType(final int type)
    {
        if(type <0 || type>= COMPLETETYPENAMES.length)
        {
            logger.error("out of bounds : {}",type);
            return "Wrong Complete CellType";
        }
        return COMPLETETYPENAMES[type];
    }



    private String completeid = null;
    private int completetype = COMPLETETYPE_DEFAULT;
    private String dialogid = null;
    private String okdialogid = null;
    private String warndialogid = null;
    private String faildialogid = null;
    /**
     * These defaults stand only when there is no sup data; initData turns fail and warn off unless
     * their ids or show flags are given.
     */
    private boolean showfaildialog = true;
    private boolean showwarndialog = true;
    private boolean showokdialog = false;

    /**
     * Both controllers come from the constructor and serve the lookups in init as well as running
     * and dialogs in execute.
     */
    private final CompleteController completeController;
    private final DialogController dialogController;

    public CompleteAction(CompleteController completeController, DialogController dialogController)
    {
        this.completeController = completeController;
        this.dialogController = dialogController;
    }

    @Override
    public void init()
    {
        this.completeid = this.getActionValue();
        // Each failed check disables the action and returns before the mode or dialogs are read.
        if(completeid==null || completeid.isEmpty())
        {
            logger.error("Required actionvalue missing. Should be the id of a completer. On : {}",this);
            super.setReady(false);
            return;
        }

        if(!completeController.exist(this.completeid))
        {
            logger.error("Completer '{}' does not exist.",completeid);
            super.setReady(false);
            return;
        }


        //check completer syntax

        final boolean doSupported = completeController.doCompleteSupported(completeid);
        final boolean isSupported = completeController.isCompleteSupported(completeid);
        // At least one method must be supported, which guarantees that checkCompleteType can
        // resolve the default mode.
        if(!doSupported && ! isSupported)
        {
            logger.error("Neither doComplete nor isComplete was supported by completer '{}'. Completer must support at least one of the method calls.",completeid);
            super.setReady(false);
            return;
        }

        initData(this.getSupData());

        //check that the requested complete type is supported by the completer
        checkCompleteType(isSupported, doSupported);

        // Dialog ids that the dialog controller does not know are only logged; the action stays
        // ready.
        if(dialogid!=null)
        {
            if(!dialogController.existDialog(dialogid))
            {
                logger.error("specified custom dialog not found amond predefined dialogs : {}",dialogid);
            }
        }

        if(this.okdialogid!=null)
        {
            if(!dialogController.existDialog(okdialogid))
            {
                logger.error("specified custom dialog not found amond predefined dialogs : {}",okdialogid);
            }
        }

        if(warndialogid!=null)
        {
            if(!dialogController.existDialog(warndialogid))
            {
                logger.error("specified custom dialog not found amond predefined dialogs : {}",warndialogid);
            }
        }

        if(faildialogid!=null)
        {
            if(!dialogController.existDialog(faildialogid))
            {
                logger.error("specified custom dialog not found amond predefined dialogs : {}",faildialogid);
            }
        }



    }

    private void initData(final Dataset dataset)
    {
        // Reads every constant from the sup data; the steps run in this order because later
        // constants override earlier defaults and the legacy dialogid is resolved last.
        if(!this.hasSupData()) { return; }

        //completetype=
        if(this.getSupData().existConstant(CONSTANT_COMPLETETYPE))
        {
            completetype = completeType(this.getSupData().getConstantValue(CONSTANT_COMPLETETYPE));
        }

        //dialog IDs
        if(this.getSupData().existConstant(CONSTANT_FAILDIALOGID))
        {
            faildialogid = this.getSupData().getConstantValue(CONSTANT_FAILDIALOGID);
        }else
        {
            // Without an explicit id the fail dialog is off unless showfaildialog re-enables it
            // below; the warn dialog follows the same rule.
            showfaildialog = false;
        }
        if(this.getSupData().existConstant(CONSTANT_WARNDIALOGID))
        {
            warndialogid = this.getSupData().getConstantValue(CONSTANT_WARNDIALOGID);
        }else
        {
            showwarndialog = false;
        }
        if(this.getSupData().existConstant(CONSTANT_OKDIALOGID))
        {
            okdialogid = this.getSupData().getConstantValue(CONSTANT_OKDIALOGID);
            // Giving an ok dialog id turns the ok dialog on; a later showokdialog constant can
            // still turn it off.
            showokdialog = true;
        }
        // The legacy dialogid enables only the warn dialog; the explicit show flags below can
        // still change both.
        if(this.getSupData().existConstant(CONSTANT_DIALOGID))
        {
            dialogid = this.getSupData().getConstantValue(CONSTANT_DIALOGID);
            logger.warn("OBSOLETE - encountered constant 'dialogid'. Use the newer 'warndialogid' and/or 'faildialogid' instead. Found on completeAction={}",this);
            showfaildialog = false;
            showwarndialog = true;
        }

        if(this.getSupData().existConstant(PARAM_SHOWOKDIALOG))
        {
            // Only the text true, in any case, enables a flag; any other value disables it.
            showokdialog = this.getSupData().getConstantValue(PARAM_SHOWOKDIALOG).equalsIgnoreCase("true");
            if(this.okdialogid == null)
            {
                // Must run before dialogid is cleared at the end so the legacy id can serve as the
                // ok dialog.
                this.okdialogid = this.dialogid; //obsolete
            }
        }

        if(this.getSupData().existConstant(PARAM_SHOWWARNDIALOG))
        {
            showwarndialog = this.getSupData().getConstantValue(PARAM_SHOWWARNDIALOG).equalsIgnoreCase("true");
        }
        if(this.getSupData().existConstant(PARAM_SHOWFAILDIALOG))
        {
            showfaildialog = this.getSupData().getConstantValue(PARAM_SHOWFAILDIALOG).equalsIgnoreCase("true");
        }

        // Example: only dialogid d plus showfaildialog true makes both the warn and fail dialogs
        // shown with id d; dialogid is then cleared so later code sees only the specific ids.
        if(dialogid!=null) //just for securing that also old style action are spported
        {
            if(showwarndialog && warndialogid==null)
            {
                warndialogid = dialogid;
            }
            if(showfaildialog && faildialogid == null)
            {
                faildialogid = dialogid;
            }
            dialogid=null;
        }
    }

    private void checkCompleteType(final boolean isSupported, final boolean doSupported)
    {
        switch(this.completetype)
        {
            // Default prefers do; one of the two branches always matches because init rejected
            // completers supporting neither.
            case COMPLETETYPE_DEFAULT:
                if(doSupported)
                {
                    completetype = COMPLETETYPE_DO;
                }else if(isSupported)
                {
                    completetype = COMPLETETYPE_IS;
                }

                break;

            case COMPLETETYPE_DO:
                if(!doSupported)
                {
                    logger.error("Completer '{}' does not support 'do'",completeid);
                    this.setReady(false);
                    return;
                }
                break;
            case COMPLETETYPE_IS:
                if(!isSupported)
                {
                    logger.error("Completer '{}' does not support 'is'",completeid);
                    this.setReady(false);
                    return;
                }
                break;

            // Combined modes fall back to the single supported method instead of disabling the
            // action.
            case COMPLETETYPE_DOIS:
            case COMPLETETYPE_ISDO:
                if(!doSupported)
                {
                    logger.warn("Completer '{}' does not support 'do'. Only running 'is'",completeid);
                    completetype = COMPLETETYPE_IS;
                }else if(!isSupported)
                {
                    logger.warn("Completer '{}' does not support 'is'. Only running 'do'",completeid);
                    completetype = COMPLETETYPE_DO;
                }

                break;
        }

    }

    @Override
    public void execute()
    {
        final boolean complete = runCompleter();
        handleResult(complete, completeController.getResult(completeid));

    }

    private boolean runCompleter()
    {
        boolean complete;
        switch(this.completetype)
        {
            case COMPLETETYPE_DEFAULT:
                // init resolves default whenever it reaches checkCompleteType, so this only
                // happens if init stopped earlier or did not run.
                logger.error("DEVERROR - Encountered 'default complete'. This should have been resolved during initialize.");
                return false;
            case COMPLETETYPE_DO:
                complete = completeController.doComplete(completeid);
                break;
            case COMPLETETYPE_IS:
                complete = completeController.isComplete(completeid);
                break;
            case COMPLETETYPE_ISDO:
            {
                complete = completeController.isComplete(completeid);
                // &= does not short-circuit, so the second method runs even when the first reports
                // incomplete; the result is true only if both report complete.
                complete &= completeController.doComplete(completeid);
                break;
            }
            case COMPLETETYPE_DOIS:
            {
                complete = completeController.doComplete(completeid);
                complete &= completeController.isComplete(completeid);
                break;
            }
            default:
                // Any unknown mode value counts as complete.
                complete = true;

        }
        return complete;
    }

    private void handleResult(final boolean complete, final MessageHolder result)
    {
        final String resultValue;

        // Example: complete with showokdialog stores the ok dialog's answer; incomplete with fail
        // or warn enabled goes to showIncompleteDialog; otherwise the plain boolean is stored.
        if(complete && showokdialog)
        {
            boolean returnvalue = showCompleteDialog(result);
            resultValue = Boolean.toString(returnvalue);
        }else if(!complete && (showfaildialog || showwarndialog))
        {
            resultValue = showIncompleteDialog(result);
        }else
        {
            resultValue = Boolean.toString(complete);
        }

        setResultValue(resultValue);
    }

    private boolean showCompleteDialog(final MessageHolder result)
    {
        if(okdialogid != null)
        {
            // The dialog's return value becomes the action result, so declining an ok dialog
            // yields false.
            return dialogController.showMessageDialog(okdialogid, result);
        }
        return dialogController.showStandardCompleteDialog(result, DialogController.MESSAGELEVEL_INFO);
    }
    private String showIncompleteDialog(final MessageHolder result)
    {
        // With both dialogs off the result is plain false and nothing is shown.
        if(!showwarndialog && !showfaildialog)
        {
            return CompleteAction.FALSE;
        }

        final boolean hasError = result.getMaxSeverity()== Severity.ERROR;
        // The fail dialog wins when the worst message is an error or no warn dialog is allowed;
        // example: with both enabled and worst severity WARNING the warn dialog shows, and
        // confirming it makes the result true.
        final boolean faildialog = showfaildialog && ( hasError|| !this.showwarndialog );

        boolean ok;
        if(faildialog)
        {
            if(faildialogid!=null)
            {
                dialogController.showMessageDialog(faildialogid,result);
            }else
            {
                dialogController.showStandardCompleteDialog(result, DialogController.MESSAGELEVEL_ERROR);
            }
            // The result is fail whatever the fail dialog returns.
            return FAIL;
        }else
        {
            if(warndialogid != null)
            {
                ok = dialogController.showMessageDialog(warndialogid,result);
            }else
            {
                ok = dialogController.showStandardCompleteDialog(result, DialogController.MESSAGELEVEL_WARNING);
            }
            return ok?TRUE:FALSE;
        }
    }

}
