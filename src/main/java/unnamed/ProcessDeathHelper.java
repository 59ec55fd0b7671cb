/*
 * Writes a Status's code and message, plus the current time, into a private SharedPreferences
 * file. b is a shared instance whose constructor also creates the global ComponentHolder if none
 * exists yet.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Status;

/**
 * Saves a Status object in the event of process death.
 */
public final class ProcessDeathHelper {

   public static final ProcessDeathHelper b = new ProcessDeathHelper();
   public final StatusStore a;


   public ProcessDeathHelper() {
      StatusStore store = StatusStore.INSTANCE;
      if(ComponentHolder.instance == null) {
         ComponentHolder.instance = new ComponentHolder((byte)25);
      }

      this.a = store;
   }

   public static void a(Context context, Status status) {
      SharedPreferences preferences = context.getSharedPreferences("com.google.firebase.auth.internal.ProcessDeathHelper", 0);
      SharedPreferences.Editor editor = preferences.edit();
      int statusCode = status.a;
      editor.putInt("statusCode", statusCode);
      String statusMessage = status.b;
      editor.putString("statusMessage", statusMessage);
      long now = System.currentTimeMillis();
      editor.putLong("timestamp", now);
      // commit writes synchronously, so the values are stored before the method returns, which
      // matters if the process is killed soon after.
      editor.commit();
   }
}
