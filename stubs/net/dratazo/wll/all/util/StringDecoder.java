/*
 * Stand-in for the ad-wall SDK's string decoder, which is not rebuilt here (see README). It
 * decodes nothing: every string comes back as it was given.
 */
package net.dratazo.wll.all.util;

public class StringDecoder {

	public StringDecoder(String seed) {
	}

	public String decode(String value) {
		return value;
	}
}
