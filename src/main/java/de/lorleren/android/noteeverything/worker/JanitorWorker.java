/*
 * Deletes ".db" files older than fifteen minutes from the cache directory. While the provider's
 * static dumpingDatabase flag is set, it returns a retry result instead, so a dump still being
 * written is not removed; isRetryable reports true to match.
 */
package de.lorleren.android.noteeverything.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import de.lorleren.android.noteeverything.provider.NoteEverythingProvider;

import java.io.File;

import unnamed.Continuation2;
import unnamed.RetryResult;
import unnamed.SuccessResult;
import unnamed.AppLogger;

public final class JanitorWorker extends BaseWorker {

   public final boolean retryable = true;

   @Override
   public final boolean isRetryable() {
      return this.retryable;
   }

   @Override
   public final Object doWork(Continuation2 continuation) {
      if (NoteEverythingProvider.dumpingDatabase) {
         AppLogger.INSTANCE.log("Db dump in progress, skipping cleanup");
         return new RetryResult();
      } else {
         AppLogger.INSTANCE.log("Cleaning up db dumps");
         // listFiles returns null when the cache directory cannot be listed, which the null check
         // below covers.
         File[] dumpFiles = this.a.getCacheDir().listFiles((dir, name) -> name.endsWith(".db"));
         if (dumpFiles != null) {
            for(int index = 0; index < dumpFiles.length; ++index) {
               File f = dumpFiles[index];
               // delete dumps older than 15 minutes
               if (f.lastModified() > 0L && f.lastModified() < System.currentTimeMillis() - 900000L) {
                  f.delete();
               }
            }
         }

         return new SuccessResult();
      }
   }

   public JanitorWorker(Context context, WorkerParameters params) {
      super(context, params);
   }
}
