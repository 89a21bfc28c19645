/*
 * Wraps one call into AW as an action name plus an argument and an optional listener, held until
 * execute runs it. execute compares the name with each name from the ActionNames singleton in
 * turn, calls the matching AW method, and returns false for a name it does not handle. matches
 * compares only action names, so two tasks with the same action but different arguments count as
 * equal. The argument and listener are cast to the type each action expects, so a wrong object
 * fails with ClassCastException when execute runs, not when the task is built.
 */
package net.dratazo.wll.all.task;

import net.dratazo.wll.all.AW;
import net.dratazo.wll.all.IAdWallAwardPointsNotifier;
import net.dratazo.wll.all.IAdWallEarnPointsNotifier;
import net.dratazo.wll.all.IAdWallGetPointsNotifier;
import net.dratazo.wll.all.IAdWallRequestAdSourceNotifier;
import net.dratazo.wll.all.IAdWallShowAppsNotifier;
import net.dratazo.wll.all.IAdWallSpendPointsNotifier;
import net.dratazo.wll.all.util.ActionNames;

public class ActionTask {

    /**
     * Must not be null: execute and matches both call equals on it, so a null action throws
     * NullPointerException.
     */
    private String action;
    private Object argument;
    /**
     * Only runAwardPoints and runSpendPoints read this; every other action takes its callback from
     * argument.
     */
    private Object listener;

    public ActionTask(String action, Object argument, Object listener) {
        this.action = action;
        this.argument = argument;
        this.listener = listener;
    }

    public String getAction() {
        return action;
    }

    /**
     * The two set actions always return true; the others return whatever AW reports. Any other
     * name, such as the activity lifecycle names or requestAppSignInList, falls through to false
     * without touching AW.
     */
    public Boolean execute() {
        if (action.equals(ActionNames.getInstance().getShowAppOffersAction())) {
            return runShowAppOffers();
        } else if (action.equals(ActionNames.getInstance().getGetPointsAction())) {
            return runGetPoints();
        } else if (action.equals(ActionNames.getInstance().getSpendPointsAction())) {
            return runSpendPoints();
        } else if (action.equals(ActionNames.getInstance().getAwardPointsAction())) {
            return runAwardPoints();
        } else if (action.equals(ActionNames.getInstance().getSetUserParamAction())) {
            return runSetUserParam();
        } else if (action.equals(ActionNames.getInstance().getRequestAdSourceAction())) {
            return runRequestAdSource();
        } else if (action.equals(ActionNames.getInstance().getRequestAdSourceListAction())) {
            return runRequestAdSourceList();
        } else if (action.equals(ActionNames.getInstance().getRequestAdEffectAction())) {
            return runRequestAdEffect();
        } else if (action.equals(ActionNames.getInstance().getSetEarnPointsListenerAction())) {
            return runSetEarnPointsListener();
        } else if (action.equals(ActionNames.getInstance().getRequestAppSignInEffectAction())) {
            return runRequestAppSignInEffect();
        }
        return false;
    }

    /**
     * Null gives false; otherwise only the action strings are compared, and argument and listener
     * are ignored.
     */
    public Boolean matches(ActionTask task) {
        if (task == null) return false;
        return getAction().equals(task.getAction());
    }

    private boolean runRequestAppSignInEffect() {
        return AW.requestAppSignInEffect((String) argument);
    }

    /**
     * Returns true on every call, because the AW call's outcome is not used here.
     */
    private boolean runSetEarnPointsListener() {
        AW.setEarnPointsListener((IAdWallEarnPointsNotifier) argument);
        return true;
    }

    private boolean runRequestAdEffect() {
        return AW.requestAdEffect((String) argument);
    }

    private boolean runRequestAdSourceList() {
        return AW.requestAdSourceList((IAdWallRequestAdSourceNotifier) argument);
    }

    private boolean runRequestAdSource() {
        return AW.requestAdSource((IAdWallRequestAdSourceNotifier) argument);
    }

    /**
     * argument must be a String; like the listener setter, this returns true on every call.
     */
    private boolean runSetUserParam() {
        AW.setUserParam((String) argument);
        return true;
    }

    /**
     * argument must be an Integer amount and listener an IAdWallAwardPointsNotifier; both are
     * handed to AW without checks.
     */
    private boolean runAwardPoints() {
    	Integer amount = (Integer) argument;
        IAdWallAwardPointsNotifier lst = (IAdWallAwardPointsNotifier) listener;
        return AW.awardPoints(amount, lst);
    }

    private boolean runSpendPoints() {
    	Integer amount = (Integer) argument;
        IAdWallSpendPointsNotifier lst = (IAdWallSpendPointsNotifier) listener;
        return AW.spendPoints(amount, lst);
    }

    /**
     * Unlike the points actions, the notifier comes from argument, not listener.
     */
    private boolean runGetPoints() {
        return AW.getPoints((IAdWallGetPointsNotifier) argument);
    }

    private boolean runShowAppOffers() {
        return AW.showAppOffers((IAdWallShowAppsNotifier) argument);
    }
}
