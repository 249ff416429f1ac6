/*
 * Asks the remote IO to load a configuration on start and counts down the caller's latch when
 * event type 25 reports that load finished, so a thread awaiting that latch can continue.
 */
package com.milaren.clientgui;

import com.milaren.core.system.io.RemoteIO;
import com.milaren.remote.event.vbis.VBISEvent;
import com.milaren.remote.event.vbis.VBISEventGenerator;
import com.milaren.remote.event.vbis.VBISListener;

import java.util.concurrent.CountDownLatch;

public class LoadOnStartWaiter implements VBISListener {

  private final CountDownLatch latch;
  private final RemoteIO remote;

  public LoadOnStartWaiter(final CountDownLatch latch, final RemoteIO remote) {
    this.latch = latch;
    this.remote = remote;
  }

  public void load(String configId, String versionStamp, boolean loadTypeCopyOf) {

    // Registering before the request lets a completion event raised during loadOnStart still reach
    // this listener.
    VBISEventGenerator.addListener(this);
    this.remote.loadOnStart(configId, versionStamp, loadTypeCopyOf);
  }

  @Override
  public void eventFired(int type, VBISEvent event) {
    switch (type) {
      // the load on start has finished
      case 25:
        latch.countDown();
        // Removing the listener here means later type 25 events do not count the latch down again.
        VBISEventGenerator.removeListener(this);
        break;
      default:
    }
  }
}
