/*
 * Every get is answered by the single registered Implement, which each registImplement call
 * replaces. Calling get before any registration throws NullPointerException.
 */
package jp.co.zenledex.bisque.lib;

import android.graphics.Typeface;

/**
 * Resolves font file names through the implementation the app registers.
 */
public class BQTypefaces {
	public interface Implement {
		Typeface getTypeface(String font);
	}

	private static Implement sImplement;

	public static void registImplement(Implement implement) {
		sImplement = implement;
	}

	public static Typeface get(String font) {
		return sImplement.getTypeface(font);
	}
}
