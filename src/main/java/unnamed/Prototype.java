/*
 * Abstract base that makes every subclass both Cloneable and Serializable.
 */
package unnamed;

import java.io.Serializable;

public abstract class Prototype implements Cloneable, Serializable {}
