// Stand-in for the AdMob SDK (com.google.ads), which can't be had: the size of an ad.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
