/*
 * Forwards each measurement event unchanged to a wrapped listener, so a RemoteException from the
 * listener never leaves this callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

public final class AppMeasurementEventForwarder implements EventCallback {

   public final AppMeasurementDynamiteService service;
   public final AppEventListener listener;


   public AppMeasurementEventForwarder(AppMeasurementDynamiteService service, AppEventListener listener) {
      this.service = service;
      this.listener = listener;
   }

   @Override
   public final void onEvent(String origin, String name, Bundle params, long timestamp) {
      try {
         this.listener.onEvent(origin, name, params, timestamp);
      } catch (RemoteException e) {
         AppMeasurementHost host = this.service.a;
         if(host != null) {
            HostLogger logger = host.logger;
            // Called on the logger before its warning channel is written.
            AppMeasurementHost.ensureInitialized(logger);
            logger.warning.log(e, "Event listener threw exception");
         }

      }
   }
}
