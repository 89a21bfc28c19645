package net.dratazo.wll.all;

/** Test-side only: sets the points stand-in's balance, which nothing in the app raises. */
public class Points {

	public static void setBalance(int points) {
		AW.balance = points;
	}
}
