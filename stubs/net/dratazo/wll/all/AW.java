/*
 * Stand-in for the ad-wall service's SDK, which is not rebuilt here (see README). It serves no
 * offers and no ad source, and no ad server credits points: the balance starts at 0 and nothing
 * here raises it. Calls made before AWManager.init wait in TaskQueue and return false.
 */
package net.dratazo.wll.all;

import android.content.Context;
import android.content.Intent;

import net.dratazo.wll.all.core.AppContext;
import net.dratazo.wll.all.task.ActionTask;
import net.dratazo.wll.all.task.TaskQueue;
import net.dratazo.wll.all.util.ActionNames;
import net.dratazo.wll.all.util.Prefs;

public class AW {

	static final String CURRENCY = "积分";
	static boolean ready;
	static int balance;

	private static boolean queue(String action, Object argument, Object listener) {
		TaskQueue.getInstance().add(new ActionTask(action, argument, listener));
		return false;
	}

	public static boolean requestAdWallToggle() {
		return true;
	}

	public static boolean getPoints(IAdWallGetPointsNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getGetPointsAction(), notifier, null);
		}
		notifier.onReceivePoints(CURRENCY, balance);
		return true;
	}

	public static boolean spendPoints(int amount, IAdWallSpendPointsNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getSpendPointsAction(), amount, notifier);
		}
		if (amount <= balance) {
			balance -= amount;
			notifier.onSpendPoints(CURRENCY, balance);
		} else {
			notifier.onFailSpendPoints();
		}
		return true;
	}

	public static boolean awardPoints(int amount, IAdWallAwardPointsNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getAwardPointsAction(), amount, notifier);
		}
		notifier.onFailAwardPoints();
		return true;
	}

	public static boolean showAppOffers(IAdWallShowAppsNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getShowAppOffersAction(), notifier, null);
		}
		Context context = AppContext.getInstance().getContext();
		Intent intent = new Intent();
		intent.setClassName(context, Prefs.getActivityName(context));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		notifier.onShowApps();
		return true;
	}

	public static void setUserParam(String param) {
		if (!ready) {
			queue(ActionNames.getInstance().getSetUserParamAction(), param, null);
		}
	}

	public static boolean requestAdSource(IAdWallRequestAdSourceNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getRequestAdSourceAction(), notifier, null);
		}
		return false;
	}

	public static boolean requestAdSourceList(IAdWallRequestAdSourceNotifier notifier) {
		if (!ready) {
			return queue(ActionNames.getInstance().getRequestAdSourceListAction(), notifier, null);
		}
		return false;
	}

	public static boolean requestAdEffect(String adId) {
		if (!ready) {
			return queue(ActionNames.getInstance().getRequestAdEffectAction(), adId, null);
		}
		return false;
	}

	public static void setEarnPointsListener(IAdWallEarnPointsNotifier notifier) {
		if (!ready) {
			queue(ActionNames.getInstance().getSetEarnPointsListenerAction(), notifier, null);
		}
	}

	public static boolean requestAppSignInEffect(String adId) {
		if (!ready) {
			return queue(ActionNames.getInstance().getRequestAppSignInEffectAction(), adId, null);
		}
		return false;
	}
}
