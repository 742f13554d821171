/*
 * Fetches layer popups from the server each time the app comes to the foreground and shows them
 * one at a time, in list order. fetchMessages builds a model per known id. scheduleMessages gives
 * each model a time-machine observer that marks it ready after enough active time. tryConsume runs
 * only the model whose index equals consumeIndex, and its completion advances consumeIndex and
 * retries the next model, so a message that becomes ready early waits for those before it. Going
 * to the background discards every message and unregisters its observer.
 */
package com.mivaria.operate.impl.message;

import com.mivaria.operate.impl.main.ImplLifecycle;
import com.mivaria.operate.impl.message.multiapp.MultiAppMessage;
import com.mivaria.operate.impl.message.notice.MaintainMessage;
import com.mivaria.operate.impl.message.onboarding.OnboardingMessage;
import com.mivaria.operate.impl.message.recall.RecallMessage;
import com.mivaria.operate.impl.message.reminder.TrialPlayReminderMessage;
import com.mivaria.operate.impl.message.transfergame.TransferGameMessage;
import com.mivaria.operate.impl.message.welfare.WelfareMessage;
import com.mivaria.operate.impl.provider.ImplApiProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplTimeMachine;
import com.mivaria.operate.impl.provider.ImplUserModel;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.network.Request;
import com.mivaria.operate.support.network.toolbox.JSONModel;
import com.mivaria.operate.support.persist.SdkPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageController implements ImplLifecycle.Listener {

  /**
   * A copy-on-write list lets discardMessages remove entries while iterating over the same list.
   */
  public final List<MessageModel> messages = new CopyOnWriteArrayList<>();
  /**
   * Keyed by model so discardMessages can find and unregister each model's observer.
   */
  public final Map<MessageModel, ImplTimeMachine.TimeObserver> observers = new HashMap<>();
  public final LastAccount lastAccount = new LastAccount();

  /**
   * Index of the only message allowed to show next; reset sets it back to 0.
   */
  public int consumeIndex;

  public final void fetchMessages() {
    ImplOpeProvider provider = ImplOpeProvider.getInstance();
    Map<String, String> data = provider.getCommonParams().build();
    data.put("token", provider.user().token);
    // Set when checkAccountChange found the same uid with a different account.
    if (LastAccount.isAccountChanged(lastAccount)) {
      data.put("fixed_type", "dual_open");
    }
    Request req = Request.post();
    req.api(ImplApiProvider.url("ad-layerPopup"));
    req.body(data);
    req.execute(
        JSONModel.class,
        result -> {
            if (result.success()) {
              JSONArray arr = result.data().json().optJSONArray("list");
              if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                  // Each created message takes the next index that tryConsume matches against
                  // consumeIndex, so a skipped entry with an unknown id leaves no gap.
                  createMessage(messages.size(), arr.optJSONObject(i));
                }
              }
              // Runs even when the list key is absent; with no messages nothing is scheduled.
              scheduleMessages();
            } else {
              AlLog.wtf("[MSG] no message provided now...");
            }
        });
  }

  public final void scheduleMessages() {
    AlLog.v(
        "[MSG] start consume %s messages: %s",
        messages.size(), System.currentTimeMillis());
    for (final MessageModel model : messages) {
      ImplTimeMachine.TimeObserver observer =
          new ImplTimeMachine.RelativeConditionTask(model.getPopupTime()) {
            @Override
            public void onTick(boolean active, long sysIdle, long totalSeconds, long elapse) {
              // Only ticks where active is true add elapse, so inactive time does not count
              // towards the message's popup delay.
              if (active) {
                condition += elapse;
              } else return;

              if (condition >= left) {
                model.setStatus(MessageModel.STATUS_READY);
                tryConsume(model);
                // Cancels after the first firing so the model is marked ready and offered once.
                cancel();
              }
            }
          };
      observers.put(model, observer);
      ImplOpeProvider.getInstance().timeMachine().addObserver(observer);
    }
  }

  public final void createMessage(int index, final JSONObject data) {
    MessageModel model;
    String id = data.optString("id");
    // Ids map to message types; an unknown id gives null and adds nothing to the list.
    switch (id) {
      case "1":
        model = new MultiAppMessage(index, data);
        break;
      case "2":
        model = new MaintainMessage(index, data);
        break;
      case "3":
        model = new RecallMessage(index, data);
        break;
      case "4":
        model = new WelfareMessage(index, data);
        break;
      case "5":
        model = new TrialPlayReminderMessage(index, data);
        break;
      case "6":
        model = new TransferGameMessage(index, data);
        break;
      case "7":
        model = new OnboardingMessage(index, data);
        break;
      default:
        model = null;
        break;
    }
    if (model != null) {
      messages.add(model);
    }
  }

  public final void tryConsume(final MessageModel model) {
    // A model that is not ready yet is skipped here; its own observer calls tryConsume again when
    // it becomes ready, and then the index check passes.
    if (model.status != MessageModel.STATUS_READY) {
      return;
    }
    if (consumeIndex != model.index) {
      return;
    }
    AlLog.v("[MSG] consumable: %s, %s", model, consumeIndex);
    // checkAndRun and the completion chain run on the activity's UI thread.
    ImplOpeProvider.getInstance().activity().runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            model.checkAndRun(
                new Runnable() {
                  @Override
                  public void run() {
                    // Runs when the model calls complete, which advances to the next message and
                    // offers it; it still waits if that message is not ready.
                    consumeIndex++;
                    if (consumeIndex < messages.size()) {
                      tryConsume(messages.get(consumeIndex));
                    } else {
                      AlLog.v("[MSG] all message consumed...");
                    }
                  }
                });
          }
        });
  }

  public final void discardMessages() {
    AlLog.v("[MSG] message discard");
    for (MessageModel msg : messages) {
      msg.onDiscard();
      messages.remove(msg);
      ImplTimeMachine.TimeObserver observer = observers.get(msg);
      ImplOpeProvider.getInstance().timeMachine().removeObserver(observer);
    }
  }

  public final void reset() {
    // Must run before fetchMessages so the request sees the current account-change flag.
    lastAccount.checkAccountChange();
    // Cleared before fetching because new messages take their index from messages.size(), starting
    // at 0 to match consumeIndex.
    messages.clear();
    observers.clear();
    consumeIndex = 0;
    fetchMessages();
  }

  @Override
  public void onForeground() {
    reset();
  }

  @Override
  public void onBackground() {
    discardMessages();
  }

  public static class LastAccount {
    public static final String KEY_ACCOUNT = "LastAccount.key_account";
    public static final String KEY_UID = "LastAccount.key_uid";
    public boolean accountChanged = false;

    private LastAccount() {}

    public static boolean isAccountChanged(LastAccount account) {
      return account.accountChanged;
    }

    public void checkAccountChange() {
      ImplUserModel user = ImplOpeProvider.getInstance().user();
      String uid = user.uid;
      String account = user.account;
      String lastUid = SdkPreference.get(KEY_UID, "");
      String lastAccount = SdkPreference.get(KEY_ACCOUNT, "");

      // True only when the uid matches the stored one but the account differs; on first launch the
      // stored uid is empty, so it is false.
      accountChanged = uid.equals(lastUid) && !account.equals(lastAccount);

      AlLog.v(
          "[MSG] uid: %s, lastUid: %s, account: %s, lastAccount: %s, account changed: %s",
          uid, lastUid, account, lastAccount, accountChanged);

      // Stores the current values so the next check compares against this session.
      SdkPreference.set(KEY_UID, uid);
      SdkPreference.set(KEY_ACCOUNT, account);
    }
  }
}
