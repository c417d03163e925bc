/*
 * Stand-in for the pjsua SIP engine's Java binding (a native library that no registry serves).
 * The README names it.
 */
package org.pjsip.pjsua;

/** The events the engine reports to the app; the app subclasses it. */
public class MyPjsuaAppCallback {
}
