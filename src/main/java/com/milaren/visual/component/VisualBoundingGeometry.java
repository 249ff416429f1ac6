/*
 * Draws a component's bounding volumes from the motion manager as coloured groups under each
 * transform's visual node, and can briefly flash a second set. init fills two tables keyed by
 * component id: normal groups at bvhLevel, shown when isVisual holds, and flash groups at
 * bvhLevelFlashing, left hidden. updateGeometry rebuilds both groups for one component and stops
 * any running flash. flash runs one show, wait and hide cycle on a single-thread executor.
 * zoneIndex feeds every bounding-volume query, so it must be set before init.
 */
package com.milaren.visual.component;

import com.milaren.core.World;
import com.milaren.core.geometry.GeoComponent;
import com.milaren.core.geometry.Transform;
import com.milaren.core.proto.VisualGeometryData;
import com.milaren.motion.MotionManager;
import com.milaren.motion.templates.BVData;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.GroupingNode;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualBoundingGeometry {

  private static final Logger logger =
      LoggerFactory.getLogger("com.milaren.visual.component.VisualBoundingGeometry");

  private static final Vector3f COLOR_BLUE = new Vector3f(0, 0, 1);
  private static final Vector3f COLOR_RED = new Vector3f(1, 0, 0);

  private final VisualController visualController;
  private final MotionManager motionManager;

  /**
   * Lets flash run even when World.SHOW_COLLISION is off.
   */
  private final boolean alwaysFlash;
  private final Vector3f flashColor;
  private final float flashTransparency;
  private final Vector3f bbColor;
  private final float bbTransparency;
  private final int bvhLevel;
  private final int bvhLevelFlashing;

  private boolean isVisual = true;
  private int zoneIndex = 0;

  /**
   * Immutable empty maps until init, so flash before init returns at the empty check and
   * updateGeometry finds nothing.
   */
  private Map<String, VisualGeometry> geometryLookupTable = Collections.emptyMap();
  private Map<String, VisualGeometry> geometryFlashTable = Collections.emptyMap();

  public VisualBoundingGeometry(VisualGeometryData data, //
      MotionManager motionManager, //
      VisualController visualController) {
    this.visualController = visualController;
    this.motionManager = motionManager;

    // Without data, the World flags decide flashing and visibility, with red flash groups, blue
    // normal groups, 0.7 transparency for both, and levels 4 and 1.
    if (data == null) {
      this.alwaysFlash         = World.FLASH_ON_COLLISION;
      this.flashColor          = COLOR_RED;
      this.flashTransparency   = 0.7f;

      this.bbColor             = COLOR_BLUE;
      this.bbTransparency      = 0.7f;
      this.bvhLevel            = 4;
      this.bvhLevelFlashing    = 1;

      this.isVisual = World.SHOW_COLLISION;

      return;
    }

    this.alwaysFlash         = data.flashOnCollision();
    this.flashColor          = (data.getFlashColor()          == null) ? COLOR_RED : data.getFlashColor();
    this.flashTransparency   = data.getFlashColorTransparency();

    this.bbColor             = (data.getNormalColor()         == null) ? COLOR_BLUE : data.getNormalColor();
    this.bbTransparency      = data.getNormalColorTransparency();
    this.bvhLevel            = bvhLevel(data.getBVHLevel(),      4);
    this.bvhLevelFlashing    = bvhLevel(data.getFlashBVHLevel(), 1);

    // With data, the normal groups start shown only if both the world flag and showAlways are
    // true.
    this.isVisual = World.SHOW_COLLISION && data.showAlways();
  }

  /**
   * "leaves" gives 4, "root" 1 and "all" 5; null gives the default quietly, and any other text
   * gives it with an error log, so "Root" for the flash level logs and yields 1.
   */
  private final int bvhLevel(String level, int defaultLevel) {
    if (level == null) {
      return defaultLevel;
    } else if (level.equals("leaves")) {
      return 4;
    } else if (level.equals("root")) {
      return 1;
    } else if (level.equals("all")) {
      return 5;
    }

    logger.error("unrecognized level : {}", level);
    return defaultLevel;
  }

  public void setZoneIndex(int zoneindex) {
    this.zoneIndex = zoneindex;
  }

  public int getZoneIndex() {
    return zoneIndex;
  }

  /**
   * The tables are replaced, not merged, and are keyed by component id, so two transforms with the
   * same id keep only the last one's geometry.
   */
  public void init(GeoComponent geocomp) {

    geometryLookupTable = new HashMap<>();
    geometryFlashTable = new HashMap<>();
    //creates BoundingVolumes
    for (Transform transform : geocomp.getTransforms()) {
      String owner = transform.getMMCompID();
      List<BVData> showExtract = //
          this.motionManager.getBoundingVolumes(owner, this.zoneIndex, this.bvhLevel);
      logger.trace("Creating visual geometry in group for showing transform - {}", transform);

      // The normal group is created even when the query returns no volumes, unlike the flash loop
      // below.
      VisualGeometry visualGeometry = new VisualGeometry(transform.getHandle());
      VisualNode group = createGeometry(showExtract, owner, this.bbColor, this.bbTransparency);
      visualGeometry.setGroup(group);
      visualGeometry.showGroup(isVisual);

      geometryLookupTable.put(owner, visualGeometry);
    }
    for (Transform transform : geocomp.getTransforms()) {
      String owner = transform.getMMCompID();
      List<BVData> flashExtract =
          this.motionManager.getBoundingVolumes(owner, this.zoneIndex, this.bvhLevelFlashing);

      //skip components without bounding volumes at the flashing level
      if (flashExtract.size() < 1) {
        continue;
      }
      logger.trace("Creating visual geometry in group for flashing transform - {}", transform);

      VisualGeometry visualGeometry = new VisualGeometry(transform.getHandle());
      VisualNode group = createGeometry(flashExtract, owner, this.flashColor, this.flashTransparency);
      visualGeometry.setGroup(group);
      visualGeometry.showGroup(false);

      geometryFlashTable.put(owner, visualGeometry);
    }
  }

  /**
   * A zone of -1 matches any zone: with zoneIndex 2, zone 3 returns at once, while zone 2 or -1
   * rebuilds. Hidden geometry is not rebuilt at all.
   */
  public void updateGeometry(String MMCompID, int zone) {
    if (!isVisual()) {
      return;
    }

    if ((zone != -1) && (zone != this.zoneIndex)) {
      return;
    }

    //update all bounding volumes
    VisualGeometry visualGeometry = geometryLookupTable.get(MMCompID);
    if (visualGeometry != null) {

      List<BVData> extract =
          this.motionManager.getBoundingVolumes(MMCompID, this.zoneIndex, this.bvhLevel);

      // An empty result clears the group to null, and setGroup detaches and releases the old one.
      if (extract.size() > 0) {
        VisualNode group =
            createGeometry(extract, MMCompID, this.bbColor, this.bbTransparency);
        visualGeometry.setGroup(group);
        visualGeometry.showGroup(isVisual);
      } else {
        visualGeometry.setGroup(null);
      }
    }

    // Any running flash is stopped before the flash groups are replaced; a Flasher still runs its
    // hide step after being interrupted.
    shutdownFlasher();

    //update flashing bounding volumes
    visualGeometry = geometryFlashTable.get(MMCompID);
    if (visualGeometry != null) {
      List<BVData> flashExtract =
          this.motionManager.getBoundingVolumes(MMCompID, this.zoneIndex, this.bvhLevelFlashing);

      if (flashExtract.size() > 0) {
        VisualNode flashGroup =
            createGeometry(flashExtract, MMCompID, this.flashColor, this.flashTransparency);
        // The new flash group starts hidden, because setGroup leaves shown false.
        visualGeometry.setGroup(flashGroup);
      } else {
        visualGeometry.setGroup(null);
      }
    }
  }

  private VisualNode createGeometry(List<BVData> extract, String owner, Vector3f color, float transparency) {
    return VisualDebug.createVisualGeometryGroup(this.visualController, null, extract,
        owner, color, transparency);
  }

  public void flash() {
    // Flashing needs either the world flag or alwaysFlash.
    if (!World.SHOW_COLLISION && !alwaysFlash) {
      return;
    }
    if (geometryFlashTable.isEmpty()) {
      logger.trace(DebugController.MARK, "flashTable is empty");
      return;
    }
    // a shut down executor rejects new tasks, so create a fresh one
    if (flasher == null || flasher.isShutdown()) {
      flasher = Executors.newSingleThreadExecutor();
    }
    // Flashers run one at a time on the single thread, so quick repeated calls queue cycles; each
    // Flasher copies the table values at call time.
    flasher.execute(new Flasher(geometryFlashTable.values()));
  }

  private ExecutorService flasher = null;

  /**
   * One cycle: show every flash group, wait 1000 ms, then hide them all. An interrupt stops
   * further showing and skips the wait, but hiding always covers every group. An interrupt caught
   * while sleeping is recorded and set again after hiding.
   */
  private static final class Flasher
      implements
      Runnable {

    private final Collection<VisualGeometry> flashers;
    private boolean interrupted = false;

    public Flasher(Collection<VisualGeometry> flashers) {
      this.flashers = new ArrayList<>(flashers);
    }

    @Override
    public void run() {
      showFlash();
      sleep();
      hideFlash();
    }

    private void showFlash() {
      for (VisualGeometry each : flashers) {
        if (Thread.currentThread().isInterrupted()) {
          break;
        }
        each.showGroup(true);
      }
    }

    private void hideFlash() {
      for (VisualGeometry each : flashers) {
        each.showGroup(false);
      }
      if (this.interrupted) {
        Thread.currentThread().interrupt();
      }
    }

    private void sleep() {
      if (Thread.currentThread().isInterrupted()) {
        return;
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        logger.trace(DebugController.MARK, "Interrupted while sleeping");
        this.interrupted = true;
      }
    }
  }

  /**
   * Hides the normal groups and clears isVisual, so later updateGeometry calls do nothing; flash
   * groups are not touched by show.
   */
  public void delete() {
    shutdownFlasher();
    show(false);
  }

  /**
   * Waits up to 250 ms and only logs if the flasher is still running.
   */
  private void shutdownFlasher() {
    if (flasher == null) {
      return;
    }
    flasher.shutdownNow();
    try {
      if (!flasher.awaitTermination(250, TimeUnit.MILLISECONDS)) {
        logger.error("flasher did not terminate");
      }
    } catch (InterruptedException e) {
      logger.debug(DebugController.INFOOLD,
          "got an interrupt while waiting for the flasher to terminate");
      flasher.shutdownNow();
      // restore the interrupt status cleared by the exception
      Thread.currentThread().interrupt();
    }
  }

  public boolean isVisual() {
    return isVisual;
  }

  /**
   * Acts only on a change, and only on the normal groups in the lookup table.
   */
  public void show(boolean flag) {
    if (isVisual == flag) {
      return;
    }
    for (VisualGeometry each : geometryLookupTable.values()) {
      each.showGroup(flag);
    }
    isVisual = flag;
  }

  /**
   * Owns at most one group under a transform's root node, which must be a GroupingNode for the
   * casts. Both methods are synchronized, so the executor thread and the caller's thread do not
   * interleave adding, removing and releasing the group.
   */
  private static final class VisualGeometry {

    private final VisualHandle roothandle;

    private volatile VisualNode group = null;
    private volatile boolean shown = false;

    public VisualGeometry(VisualHandle roothandle) {
      this.roothandle = roothandle;
    }

    /**
     * A shown group is detached. A replaced group is released, and the new group starts hidden.
     */
    public synchronized void setGroup(VisualNode newGroup) {
      // Passing the current group returns early, so it is not released.
      if (newGroup == group) {
        return;
      }
      if (shown) {
        shown = false;
        if (group != null) {
          ((GroupingNode) roothandle.getNode()).removeChild(group);
        }
      }
      if (group != null) {
        group.release();
      }
      group = newGroup;
    }

    /**
     * With no group this is a no-op and shown stays false, so a group set later still starts
     * hidden.
     */
    public synchronized void showGroup(boolean flag) {
      if (group == null) {
        return;
      }
      if (shown == flag) {
        return;
      }
      shown = flag;
      if (flag) {
        ((GroupingNode) roothandle.getNode()).addChild(group);
      } else {
        ((GroupingNode) roothandle.getNode()).removeChild(group);
      }
    }
  }
}
