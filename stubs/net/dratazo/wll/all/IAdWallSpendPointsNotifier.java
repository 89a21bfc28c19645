/*
 * Stand-in for the ad-wall service's SDK, which is not rebuilt here (see README).
 */
package net.dratazo.wll.all;

public interface IAdWallSpendPointsNotifier {
	void onSpendPoints(String currency, Integer points);

	void onFailSpendPoints();
}
