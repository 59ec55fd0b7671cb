/*
 * Empty final class that adds no fields or methods to its package.
 */
package org.matomo.sdk.extra;

final public class TrackHelper_IA { }
