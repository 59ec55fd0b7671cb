/*
 * Runs as a service task that asks the connector's measurement service for one value chosen by
 * kind: GMP app ID (0), cached app instance ID (1), a generated event ID (2), current screen name
 * (3) or current screen class (any other kind). The callback is passed along to receive the value.
 * Cancelling delivers null to the callback for every kind.
 */
package unnamed;

import java.util.Objects;

public final class GmpAppTask extends ServiceTask {
    public final byte kind;
    public final ResultListener callback;
    public final ServiceConnector helper;

    public GmpAppTask(ServiceConnector helper, ResultListener callback, byte kind) {

        // This constructor rejects a null helper up front; the four-argument one passes it
        // unchecked and ignores its extra flag.
        super(Objects.requireNonNull(helper), true);

        this.kind = kind;
        this.callback = callback;
        this.helper = helper;
    }

    public GmpAppTask(ServiceConnector helper, ResultListener callback, byte kind, boolean unchecked) {
        super(helper, true);

        this.kind = kind;
        this.callback = callback;
        this.helper = helper;
    }

    @Override
    public final void run() {
        MeasurementService service2AppService;
        switch (this.kind) {
            case 0:
                // The service is read when the task runs, not when it is built, and checkNotNull
                // throws if the connector has no service then.
                service2AppService = this.helper.service;
                Preconditions.checkNotNull(service2AppService);
                service2AppService.getGmpAppId(this.callback);
                break;

            case 1:
                service2AppService = this.helper.service;
                Preconditions.checkNotNull(service2AppService);
                service2AppService.getCachedAppInstanceId(this.callback);
                break;

            case 2:
                service2AppService = this.helper.service;
                Preconditions.checkNotNull(service2AppService);
                service2AppService.generateEventId(this.callback);
                break;

            case 3:
                service2AppService = this.helper.service;
                Preconditions.checkNotNull(service2AppService);
                service2AppService.getCurrentScreenName(this.callback);
                break;

            default:
                service2AppService = this.helper.service;
                Preconditions.checkNotNull(service2AppService);
                service2AppService.getCurrentScreenClass(this.callback);
                break;
        }

    }

    @Override
    public final void cancel() {
        // All branches act alike, so a cancelled task of any kind hands its callback null instead
        // of a result.
        switch (this.kind) {
            case 0:
                this.callback.deliver(null);
                break;

            case 1:
                this.callback.deliver(null);
                break;

            case 2:
                this.callback.deliver(null);
                break;

            case 3:
                this.callback.deliver(null);
                break;

            default:
                this.callback.deliver(null);
                break;
        }

    }
}
