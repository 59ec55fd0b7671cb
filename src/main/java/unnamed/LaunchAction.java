/*
 * Two-valued choice between Restart and Reverse, carrying no further behavior.
 */
package unnamed;

public enum LaunchAction {

    Restart,
    Reverse

}
