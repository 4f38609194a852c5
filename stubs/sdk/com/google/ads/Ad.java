// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves; not the real SDK.
package com.google.ads;

/**
 * An ad that a listener is told about.
 */
public interface Ad {
}
