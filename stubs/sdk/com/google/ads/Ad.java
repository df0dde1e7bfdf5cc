// Stand-in for the AdMob SDK (com.google.ads), which can't be had: an ad shown by the SDK.
package com.google.ads;

public interface Ad {
}
