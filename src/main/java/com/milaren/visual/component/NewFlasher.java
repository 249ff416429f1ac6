/*
 * Blinks one item until its thread is interrupted, with subclasses supplying how to show and hide
 * it. run alternates flashShow and flashHide with a 350 ms pause after each and checks the
 * interrupt flag after every step. flash stops the previous executor, then runs this object on a
 * fresh single-thread executor, and shutdown calls shutdownNow on it, which interrupts the loop.
 */
package com.milaren.visual.component;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NewFlasher<T>
    implements
    Runnable {

  private static final Logger logger =
      LoggerFactory.getLogger("com.milaren.visual.component.(New)Flasher");

  private T thing;

  public NewFlasher(Collection<T> things) {

  }

  public NewFlasher(T thing) {
    this.thing = thing;
  }

  /**
   * no is shared by all instances and goes up on each run, and thisno holds the number of this
   * object's latest run, used only in log lines.
   */
  private static int no = 0;
  private int thisno = 0;

  @Override
  public void run() {
    thisno = ++no;
    logger.trace("Starting flasher " + thisno);
    while (!Thread.currentThread().isInterrupted()) {
      flashShow(thing);
      if (Thread.currentThread().isInterrupted()) {
        break;
      }
      sleep();
      if (Thread.currentThread().isInterrupted()) {
        break;
      }
      flashHide(thing);
      if (Thread.currentThread().isInterrupted()) {
        break;
      }
      sleep();
    }
    logger.trace("Ended flasher " + thisno);
  }

  public abstract void flashShow(T item);

  public abstract void flashHide(T item);

  private int sleeptime = 350;

  /**
   * After catching the interrupt, the flag is set again, so the checks in run see it and end the
   * loop.
   */
  private void sleep() {
    try {
      Thread.sleep(sleeptime);
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedException();
      }
    } catch (InterruptedException e) {
      logger.trace("Flasher " + thisno + " interrupted while sleeping");
      Thread.currentThread().interrupt();
    }
  }

  public void shutdown() {
    shutdown(-1);
  }

  /**
   * A timeout of -1 only requests shutdown and returns without waiting; any other value waits a
   * fixed 1000 ms.
   */
  public void shutdown(long timeout) {
    if (thisExec != null) {
      thisExec.shutdownNow();
      if (timeout != -1) {
        try {
          thisExec.awaitTermination(1000, TimeUnit.MILLISECONDS);
          System.out.println("Termination of flasher " + thisno + " success");
        } catch (InterruptedException e) {
          System.out.println("Termination of flasher " + thisno + "  failed");
          e.printStackTrace();
        }
      }
    }
  }

  private ExecutorService thisExec;

  /**
   * Each call stops any previous executor and starts a new one, which is the one shutdown
   * stops.
   */
  public void flash() {
    shutdown();
    thisExec = Executors.newSingleThreadExecutor();
    thisExec.execute(this);
  }
}
