/*
 * Declares start, stop and release operations for implementers to provide.
 */
package unnamed;

public interface LifecycleHandler {
  
  void start();
  void stop();
  void release();
}
