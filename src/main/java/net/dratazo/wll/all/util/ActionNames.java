/*
 * Holds the fixed action-name strings shared by the task layer, behind a lazily created singleton.
 * Each dispatched name is a private field read through a getter, and ActionTask compares incoming
 * action strings against these getters, so changing a value changes which tasks are dispatched.
 * getDecodedConfig decodes a stored string with a StringDecoder built from the platform field.
 */
package net.dratazo.wll.all.util;

import java.io.Serializable;

public class ActionNames implements Serializable {
	
	private static final long serialVersionUID = 1L;

    private static ActionNames instance = null;

    /**
     * Passed to StringDecoder; Keys passes the same value to its own decoders.
     */
    private String platform = "android";

    /**
     * Builds a new StringDecoder on every call, so the result is recomputed each time rather than
     * cached.
     */
    public String getDecodedConfig() {
		StringDecoder o = new StringDecoder(platform);
		return o.decode("qkoIwh5uvwCcKW7VDdfNuUj82u2Bcq7yxLymiZmlwOQj3odW-Xy98");
    }

    public String getOnCreateAction() {
        return onCreateAction;
    }

    public String getOnRestoreAction() {
        return onRestoreAction;
    }

    public String getOnSaveAction() {
        return onSaveAction;
    }

    public String getOnKeyDownAction() {
        return onKeyDownAction;
    }

    public String getOnDestroyAction() {
        return onDestroyAction;
    }

    /**
     * These fields are declared after the getters, but Java runs field initializers before the
     * constructor finishes, so no getter ever returns null.
     */
    private String onCreateAction = "activity_onCreate";
    private String onRestoreAction = "activity_onRestoreInstanceState";
    private String onSaveAction = "activity_onSaveInstanceState";
    private String onKeyDownAction = "activity_onKeyDown";
    private String onDestroyAction =  "activity_onDestroy";


    public String getShowAppOffersAction() {
        return showAppOffersAction;
    }

    private String showAppOffersAction = "showAppOffers";


    public String getGetPointsAction() {
        return getPointsAction;
    }

    private String getPointsAction = "getPoints";


    public String getSpendPointsAction() {
        return spendPointsAction;
    }

    private String spendPointsAction = "spendPoints";


    public String getAwardPointsAction() {
        return awardPointsAction;
    }

    private String awardPointsAction = "awardPoints";


    public String getRequestAdWallToggleAction() {
        return requestAdWallToggleAction;
    }

    private String getPointsBlockAction = "getPointsBlock";
    private String spendPointsBlockAction = "spendPointsBlock";
    private String awardPointsBlockAction = "awardPointsBlock";

    private String requestAdWallToggleAction = "requestAdWallToggle";

    public String getRequestCreditTitleAction() {
        return requestCreditTitleAction;
    }

    private String requestCreditTitleAction = "requestCreditTitle";


    public String getSetUserParamAction() {
        return setUserParamAction;
    }

    private String setUserParamAction = "setUserParam";

    private String requestAdSourceBlockAction = "requestAdSourceBlock";


    public String getRequestAdSourceAction() {
        return requestAdSourceAction;
    }

    private String requestAdSourceAction = "requestAdSource";

    private String requestAdSourceListBlockAction = "requestAdSourceListBlock";


    public String getRequestAdSourceListAction() {
        return requestAdSourceListAction;
    }

    private String requestAdSourceListAction = "requestAdSourceList";


    public String getRequestAdEffectAction() {
        return requestAdEffectAction;
    }

    private String requestAdEffectAction = "requestAdEffect";

    public String getSetEarnPointsListenerAction() {
        return setEarnPointsListenerAction;
    }

    private String setEarnPointsListenerAction = "setEarnPointsListener";

    public String getRequestAppSignInListAction() {
        return requestAppSignInListAction;
    }

    private String requestAppSignInListAction = "requestAppSignInList";

    public String getRequestAppSignInEffectAction() {
        return requestAppSignInEffectAction;
    }

    private String requestAppSignInEffectAction = "requestAppSignInEffect";


    /**
     * Synchronized on the class, so concurrent first calls still create only one instance, and
     * later calls return that same object.
     */
    public static final synchronized ActionNames getInstance() {
        if (instance == null)
            instance = new ActionNames();
        return instance;
    }

}
