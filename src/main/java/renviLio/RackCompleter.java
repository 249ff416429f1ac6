/*
 * Completes racks in the current configuration by asking a CaseFactory, built once in init from
 * two data sources, a behaviours folder constant and a delete-illegal flag, for the Case that fits
 * each rack component. Each Case refreshes its behaviours and is constructed only when it is not
 * already honoured. The no-argument doComplete() gathers every component carrying a RACK frame
 * controller and runs the single-frame doComplete(frame) on each, so init must succeed first or
 * every rack is refused.
 */
package renviLio;

import com.milaren.core.ComponentState;
import com.milaren.core.GenericComponent;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.complete.CompleterSkeleton;
import com.milaren.core.datasource.DataSource;
import com.milaren.core.frame.FrameComplete;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.system.io.ResourceLocator;

import renviLio.cases.Case;
import renviLio.cases.CaseFactory;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackCompleter extends CompleterSkeleton implements FrameComplete {

  private final static Logger logger =
      LoggerFactory.getLogger("com.milaren.rackcompleter." + RackCompleter.class.getSimpleName());

  /**
   * Names of the data sources and configuration constants read in init.
   */
  private static final String RACK_VARS_TO_CASE = "rack_var_to_case";
  private static final String RACK_MANDATORIES = "rack_mandatories";
  private static final String CASE_BEHAVIORS_PATH_VAR = "case_behaviors_path";
  private static final String DELETE_ILLEGAL = "delete_illegal";

  /**
   * Set only by a successful init and shared by every later doComplete(frame) call.
   */
  private CaseFactory factory;

  @Override
  protected void init() {
    // Any failure here is only logged, leaving factory null, so a later doComplete(frame) on a
    // rack logs an error and returns false.
    try {
      DataSource varsToCase =
          getManager().getDataSourceManager().getDataSource(RACK_VARS_TO_CASE, Collections.emptyMap());
      DataSource mandatory =
          getManager().getDataSourceManager().getDataSource(RACK_MANDATORIES, Collections.emptyMap());
      String behaviorsFolderPath = getData().getConstantValue(CASE_BEHAVIORS_PATH_VAR);
      ResourceLocator resourceLocator = getManager().getSystem().getResourceLocator();

      factory = new CaseFactory(varsToCase, mandatory, resourceLocator, behaviorsFolderPath, getConfiguration());
      factory.setDeleteIllegal(getDeleteIllegal());
    } catch (Exception e) {
      logger.error("Failed initializing RackCompleter: " + e);
      e.printStackTrace();
    }
  }

  /**
   * A missing constant gives false; Boolean.parseBoolean accepts only "true" in any letter case,
   * so values such as "yes" or "1" also give false.
   */
  private boolean getDeleteIllegal() {
    if (getData().existConstant(DELETE_ILLEGAL)) {
      String constant = getData().getConstantValue(DELETE_ILLEGAL);
      return Boolean.parseBoolean(constant);
    }

    return false;
  }

  /**
   * Per-rack results are ignored, so this reports true even when every rack fails.
   */
  @Override
  public boolean doComplete() {
    logger.info("Running rack completer");
    Set<ComponentState> racks = getRacks();
    for (ComponentState rack : racks) {
      doComplete(rack);
    }

    return true;
  }

  @Override
  public boolean doComplete(BaseComponent frame) {
    logger.info("Running rack completer for '{}'", frame);
    // Only ComponentState instances can carry a rack controller, hence the check before the cast.
    if (!frame.isComponent()) {
      logger.error("Not a component : {}", frame);
      return false;
    }

    ComponentState comp = (ComponentState) frame;
    RackController rackController = getRackController(comp);
    if (rackController == null) {
      logger.error("Called on '{}' which does not have a rack", frame);
      return false;
    }

    if (factory == null) {
      logger.error("Case factory not initialized; cannot complete '{}'", frame);
      return false;
    }

    // Find the suitable Case object, then Construct it
    Case theCase = factory.getCase(comp);
    logger.info("Constructing: {}", theCase);
    try {
      // Behaviours are refreshed before the honoured check so that construction is decided on
      // their current values.
      theCase.refreshBehaviors();
      if (!theCase.isHonoured()) {
        theCase.construct();
      }
    } catch (Exception e) {
      logger.error("Failed while constructing case: " + theCase);
      e.printStackTrace();
    }
    // Re-marks the world's current component as picked after construction, when it is a
    // ComponentState.
    GenericComponent current = frame.getWorld().getCurrentComponent();
    if (current instanceof ComponentState) {
      ((ComponentState) current).showPicked(true);
    }
    return true;
  }

  @Override
  public boolean doCompleteSupported() {
    return true;
  }

  /**
   * A null from getFrameController stays null through the cast, which callers use to mean the
   * component has no rack.
   */
  private RackController getRackController(ComponentState rack) {
    return (RackController) rack.getFrameController(FrameControllerData.FrameControllerType.RACK);
  }

  private Set<ComponentState> getRacks() {
    // A HashSet means a component listed more than once is completed only once.
    Set<ComponentState> comps = new HashSet<>();
    for (BaseComponent bc : getConfiguration().getAllGenericComponents()) {
      if (bc instanceof ComponentState) {
        ComponentState cs = (ComponentState) bc;
        if (getRackController(cs) != null) {
          comps.add(cs);
        }
      }
    }

    return comps;
  }
}
