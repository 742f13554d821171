/*
 * Static helpers for logout and full-screen web pages. notifyLogout first invokes the static
 * logout method of TheeOperate by reflection, then tells each registered UserListener.
 * openHtmlFullScreen loads the fragment and host activity classes by name and starts the page
 * through HtmlFragment.Creator.
 */
package com.mivaria.operate.impl.main;

import android.app.Activity;

import com.mivaria.operate.impl.support.ImplReflect;
import com.mivaria.operate.support.app.AbsActivity;
import com.mivaria.operate.support.app.HtmlFragment;

import java.util.HashSet;
import java.util.Set;

public class ImplMain {
  /**
   * Every method here locks on this set before reading or changing it.
   */
  public static final Set<UserListener> listeners = new HashSet<>();

  @Deprecated
  public static void addUserListener(UserListener l) {
    synchronized (listeners) {
      listeners.add(l);
    }
  }

  @Deprecated
  public static void removeUserListener(UserListener l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  public static void notifyLogout() {
    // 通过反射调用 TheeOperate 的 logout
    ImplReflect.forName("com.mivaria.operate.api.TheeOperate").callStatic("logout");
    synchronized (listeners) {
      if (listeners.isEmpty()) return;
      for (UserListener l : listeners) l.onLogout();
    }
  }

  public static void openHtmlFullScreen(Activity activity, String url) {
    // asSubclass throws ClassCastException if the loaded class does not extend HtmlFragment, and
    // likewise for AbsActivity below.
    Class<? extends HtmlFragment> fr =
        ImplReflect.forName("com.mivaria.operate.component.HtmlJsFullScreenFragment")
            .asSubclass(HtmlFragment.class);
    Class<? extends AbsActivity> ac =
        ImplReflect.forName("com.mivaria.operate.component.OperateActivity").asSubclass(AbsActivity.class);
    new HtmlFragment.Creator().clazz(fr).navigation(HtmlFragment.NAVIGATION_NONE).url(url).start(activity, ac);
  }

  public interface UserListener {
    void onLogout();
  }
}
