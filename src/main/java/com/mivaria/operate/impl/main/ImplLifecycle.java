/*
 * Sends foreground and background events to every registered listener, holding the set's lock
 * while iterating so that other code synchronized on the same set cannot change it mid-loop.
 */
package com.mivaria.operate.impl.main;

import com.mivaria.operate.impl.message.MessageController;
import com.mivaria.operate.impl.message.recall.RecallBanner;

import java.util.HashSet;
import java.util.Set;

/**
 * Passes foreground and background events to listeners. A MessageController and a RecallBanner are
 * always registered on construction.
 */
public class ImplLifecycle {
  /**
   * A HashSet keeps no order, so listeners are notified in an unspecified order.
   */
  public final Set<Listener> listeners = new HashSet<>();

  public ImplLifecycle() {
    listeners.add(new MessageController());
    listeners.add(new RecallBanner());
  }

  public void notifyForeground() {
    synchronized (listeners) {
      if (listeners.isEmpty()) return;
      for (Listener l : listeners) {
        l.onForeground();
      }
    }
  }

  public void notifyBackground() {
    synchronized (listeners) {
      if (listeners.isEmpty()) return;
      for (Listener l : listeners) {
        l.onBackground();
      }
    }
  }

  public interface Listener {
    void onForeground();

    void onBackground();
  }
}
