package unnamed;

/**
 * {@link Exception} carrying a connection result that has a resolution.
 */
public final class ResolutionRequiredException extends Exception {

    public final ConnectionStatus connectionResult;


    /**
     * Only a result whose hasResolution() is true may be wrapped; this is checked once, here.
     */
    public ResolutionRequiredException(ConnectionStatus connectionResult) {
        Checks.checkArgument("ResolvableConnectionException can only be created with a connection result containing a resolution.", connectionResult.hasResolution());
        this.connectionResult = connectionResult;
    }

}
