/*
 * One adapter class whose payload is read differently by each method. The ApiOperation callbacks
 * treat it as an ApiOperation, accept as a ServiceRequest and split as a CharPattern. onOutcome
 * treats it as the scanning delegate activity, isPlayStoreUpToDate as a ServiceHost and then as a
 * BarcodeScannerClient. Instance methods cast payload to the type they expect, so calling one on
 * an instance built with a different payload throws ClassCastException. fromJsonArray builds the
 * list-holding form from JSON user records.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Pair;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.codescanner.internal.GmsBarcodeScanningDelegateActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ResultDispatcher
    implements AuthCallbacks, SuccessContinuation, OutcomeCallback, RemoteInvocation, SplitStrategy {

  /**
   * Set once by a constructor; its runtime type decides which methods can be used.
   */
  public final Object payload;

  public ResultDispatcher(Object reference) {
    this.payload = reference;
  }

  /**
   * An empty list is replaced by Collections.EMPTY_LIST. Otherwise payload is an unmodifiable view
   * of the caller's list, so later changes made through the original reference stay visible.
   */
  public ResultDispatcher(ArrayList villains) {
    if (!villains.isEmpty())
      this.payload = Collections.unmodifiableList(villains);
    else this.payload = Collections.EMPTY_LIST;
  }

  /**
   * A null or empty array gives an empty list. Otherwise each element becomes one ProviderUserInfo
   * in the same order, so a three-element array yields three entries. additionalInfo is always
   * left null.
   */
  public static ResultDispatcher fromJsonArray(JSONArray jsonArray) throws JSONException {
    if (jsonArray == null || jsonArray.length() == 0) {
      ArrayList result = new ArrayList<>();
      return new ResultDispatcher(result);
    }
    ArrayList list = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); ++i) {
      JSONObject jsonObject = jsonArray.getJSONObject(i);
      ProviderUserInfo userInfo;
      if (jsonObject == null) {
        userInfo = new ProviderUserInfo();
      } else {
        // optString avoids exceptions for absent keys, and each value is passed through
        // JsonStrings.clean before being stored.
        String federatedId = JsonStrings.clean(jsonObject.optString("federatedId"));
        String displayName = JsonStrings.clean(jsonObject.optString("displayName"));
        String photoUrl = JsonStrings.clean(jsonObject.optString("photoUrl"));
        String providerId = JsonStrings.clean(jsonObject.optString("providerId"));
        String phoneNumber = JsonStrings.clean(jsonObject.optString("phoneNumber"));
        String email = JsonStrings.clean(jsonObject.optString("email"));
        userInfo = new ProviderUserInfo();
        userInfo.federatedId = federatedId;
        userInfo.displayName = displayName;
        userInfo.photoUrl = photoUrl;
        userInfo.providerId = providerId;
        userInfo.additionalInfo = null;
        userInfo.phoneNumber = phoneNumber;
        userInfo.email = email;
      }
      list.add(userInfo);
    }
    return new ResultDispatcher(list);
  }

  /**
   * Valid only when the operation expects response type 2. The failure details are stored first,
   * then the optional status listener is notified before the failure is dispatched.
   */
  @Override
  public final void onFailureWithResult(Status status, FailureInfo failureInfo) {
    Checks.checkState(
        "Unexpected response type " + ((byte)((ApiOperation)this.payload).responseType),
        (boolean)(((ApiOperation)this.payload).responseType == 2));
    ((ApiOperation)this.payload).failureData = failureInfo;
    if (((ApiOperation)this.payload).statusListener != null) {
      ((ApiOperation)this.payload).statusListener.onStatus(status);
    }
    ((ApiOperation)this.payload).dispatchFailure(status);
  }

  /**
   * Writes the interface token first, then a callback binder wrapping the TaskCompletionSource,
   * then the request, and sends the parcel as transaction code 2. The source is not completed
   * here.
   */
  @Override
  public final void accept(Object serviceInfo, Object completionSource) {
    ServiceRequest request = (ServiceRequest)this.payload;
    BaseClient client = (ServiceClient)serviceInfo;
    TaskCompletionSource source = (TaskCompletionSource)completionSource;
    BaseBinderProxy proxy = (ServiceProxy)client.getService();
    TaskResultCallback callback = new TaskResultCallback(source);
    Parcel parcel = Parcel.obtain();
    parcel.writeInterfaceToken(proxy.descriptor);
    int flags = ParcelHelper.flags;
    parcel.writeStrongBinder(callback);
    ParcelHelper.writeValue(parcel, request);
    proxy.transact(parcel, 2);
  }

  /**
   * Requires response type 2. Both results are stored before dispatchSuccess, and the final check
   * fails unless dispatching marked the operation completed.
   */
  @Override
  public final void onPrimaryAndSecondaryResult(PrimaryResult primaryResult, SecondaryResult secondaryResult) {
    Checks.checkState(
        "Unexpected response type: " + ((byte)((ApiOperation)this.payload).responseType),
        ((ApiOperation)this.payload).responseType == 2);
    ((ApiOperation)this.payload).primaryResult = primaryResult;
    ((ApiOperation)this.payload).secondaryResult = secondaryResult;
    ((ApiOperation)this.payload).dispatchSuccess();
    Checks.checkState(
        "no success or failure set on method implementation", (boolean)((ApiOperation)this.payload).completed);
  }

  /**
   * The splitter argument is ignored; the string is iterated using the payload's CharPattern.
   */
  @Override
  public final Iterator split(TextSplitter splitter, String string) {
    return new SplitIterator(string, (CharPattern)this.payload, (byte)0);
  }

  /**
   * Counterpart for response type 1, which carries only a primary result; the same completion
   * check follows the dispatch.
   */
  @Override
  public final void onPrimaryResult(PrimaryResult primaryResult) {
    Checks.checkState(
        "Unexpected response type: " + ((byte)((ApiOperation)this.payload).responseType),
        ((ApiOperation)this.payload).responseType == 1);
    ((ApiOperation)this.payload).primaryResult = primaryResult;
    ((ApiOperation)this.payload).dispatchSuccess();
    Checks.checkState(
        "no success or failure set on method implementation", (boolean)((ApiOperation)this.payload).completed);
  }

  /**
   * Result code -1 is Activity.RESULT_OK. Only then, and only with the barcode extra present, are
   * the bytes unparcelled and delivered with error code 0. Otherwise a null result is delivered
   * with the intent's error code, or 13 when there is no intent or extra. The activity finishes in
   * both cases.
   */
  @Override
  public final void onOutcome(Object object) {
    GmsBarcodeScanningDelegateActivity scanningActivity = (GmsBarcodeScanningDelegateActivity)this.payload;
    ActivityOutcome outcome = (ActivityOutcome)object;
    Intent intent = outcome.data;
    if (outcome.resultCode == -1 && intent != null && intent.hasExtra("extra_barcode_result")) {
      byte[] barcodeBytes = intent.getByteArrayExtra("extra_barcode_result");
      Checks.checkNotNull(barcodeBytes);
      BarcodeParcel barcodeParcel = (BarcodeParcel)ParcelableHelper.fromBytes(barcodeBytes, BarcodeParcel.CREATOR);
      BarcodeScannerClient.deliverResult(new ScannedCode(new BarcodeSource(barcodeParcel)), 0);
    } else {
      BarcodeScannerClient.deliverResult(
          null, intent != null ? intent.getIntExtra("extra_error_code", 13) : 13);
    }
    scanningActivity.finish();
  }

  /**
   * Unlike the other success callbacks, this one has no response-type check.
   */
  @Override
  public final void onAuxiliaryResult(AuxiliaryResult auxiliaryResult) {
    ((ApiOperation)this.payload).auxiliaryResult = auxiliaryResult;
    ((ApiOperation)this.payload).dispatchSuccess();
    Checks.checkState(
        "no success or failure set on method implementation", (boolean)((ApiOperation)this.payload).completed);
  }

  /**
   * The second-factor info is stored before dispatching, so failure handlers can read it.
   */
  @Override
  public final void onSecondFactorRequired(SecondFactorInfo secondFactorInfo) {
    ((ApiOperation)this.payload).secondFactorInfo = secondFactorInfo;
    ((ApiOperation)this.payload).dispatchFailure(AuthStatuses.forCode("REQUIRES_SECOND_FACTOR_AUTH"));
  }

  /**
   * Known substrings in the message are mapped to fixed status codes, tested in order so the first
   * match wins. For example, a message containing UNVERIFIED_EMAIL becomes status 17086. A null
   * message, or one matching none of them, keeps the original status.
   */
  @Override
  public final void onFailure(Status status) {
    String message = status.getStatusMessage();
    if (message != null) {
      if (message.contains("MISSING_MFA_PENDING_CREDENTIAL")) {
        status = new Status(17081, null, null, null);
      } else if (message.contains("MISSING_MFA_ENROLLMENT_ID")) {
        status = new Status(17082, null, null, null);
      } else if (message.contains("INVALID_MFA_PENDING_CREDENTIAL")) {
        status = new Status(17083, null, null, null);
      } else if (message.contains("MFA_ENROLLMENT_NOT_FOUND")) {
        status = new Status(17084, null, null, null);
      } else if (message.contains("ADMIN_ONLY_OPERATION")) {
        status = new Status(17085, null, null, null);
      } else if (message.contains("UNVERIFIED_EMAIL")) {
        status = new Status(17086, null, null, null);
      } else if (message.contains("SECOND_FACTOR_EXISTS")) {
        status = new Status(17087, null, null, null);
      } else if (message.contains("SECOND_FACTOR_LIMIT_EXCEEDED")) {
        status = new Status(17088, null, null, null);
      } else if (message.contains("UNSUPPORTED_FIRST_FACTOR")) {
        status = new Status(17089, null, null, null);
      } else if (message.contains("EMAIL_CHANGE_NEEDS_VERIFICATION")) {
        status = new Status(17090, null, null, null);
      }
    }
    if (((ApiOperation)this.payload).responseType == 8) {
      ((ApiOperation)this.payload).completed = true;
      throw null;
    }
    // The listener sees the possibly remapped status before the failure is dispatched.
    if (((ApiOperation)this.payload).statusListener != null) {
      ((ApiOperation)this.payload).statusListener.onStatus(status);
    }
    ((ApiOperation)this.payload).dispatchFailure(status);
  }

  @Override
  public final void onFailureWithPair(ValuePair pair) {
    // The pair is split into status and details, and the details are stored before anyone is
    // notified.
    Status status = (Status)pair.first;
    FailureDetails details = (FailureDetails)pair.second;
    ((ApiOperation)this.payload).failureData = details;
    if (((ApiOperation)this.payload).statusListener != null) {
      ((ApiOperation)this.payload).statusListener.onStatus(status);
    }
    ((ApiOperation)this.payload).dispatchFailure(status);
  }

  /**
   * Reads the Play Store package's versionCode and compares it with a fixed minimum. Any failure
   * to read it is logged as a warning and counts as not up to date.
   */
  public final boolean isPlayStoreUpToDate() {
    int versionCode;
    ServiceHost host = (ServiceHost)this.payload;
    try {
      versionCode = PackageInfoProvider.forContext(host.context).getPackageInfo(128, "com.android.vending").versionCode;
    }
    catch (Exception exception) {
      EventLogger logger = host.logger;
      ServiceHost.checkInitialized(logger);
      logger.warning.log(exception, "Failed to retrieve Play Store version for Install Referrer");
      return false;
    }
    // For example, 80837300 passes and 80837299 does not.
    return versionCode >= 80837300;
  }

  /**
   * If the module reports availability and the GMS scan action resolves, starts the scanning
   * activity and returns a task whose completion source is left in pendingScan. Otherwise it
   * returns a task failed with code 200.
   */
  @Override
  public final Task then(Object object) {
    BarcodeScannerClient client = (BarcodeScannerClient)this.payload;
    AvailabilityResult availability = (AvailabilityResult)object;
    boolean scanAvailable = false;
    if (availability.available) {
      PackageManager packageManager = client.context.getApplicationContext().getPackageManager();
      // Availability alone is not enough; an activity must also resolve for the scan action on
      // this device.
      if (new Intent()
              .setPackage("com.google.android.gms")
              .setAction("com.google.android.gms.mlkit.ACTION_SCAN_BARCODE")
              .resolveActivity(packageManager)
          != null) {
        scanAvailable = true;
      }
    }
    Task task;
    // Holding the shared lock keeps the replacement of pendingScan and the one-time install flag
    // consistent across concurrent calls.
    synchronized (BarcodeScannerClient.LOCK) {
      long elapsedRealtime = SystemClock.elapsedRealtime();
      long currentTimeMillis = System.currentTimeMillis();
      if (scanAvailable) {
        AtomicReference pendingScan = BarcodeScannerClient.pendingScan;
        // Only one scan may be pending. An earlier one is removed and its cancellation source is
        // cancelled, which cancels its task because the task was built with that token.
        Pair previous = (Pair)pendingScan.getAndSet(null);
        if (previous != null) {
          ((CancellationTokenSource)previous.second).cancel();
        }
        CancellationTokenSource cancellationSource = new CancellationTokenSource();
        TaskCompletionSource completionSource = new TaskCompletionSource<>(cancellationSource.getToken());
        pendingScan.set(new Pair<>(completionSource, cancellationSource));
        Intent intent = new Intent(client.context, GmsBarcodeScanningDelegateActivity.class);
        intent.putExtra("extra_supported_formats", client.options.formats);
        intent.putExtra("extra_allow_manual_input", false);
        intent.putExtra("extra_enable_auto_zoom", true);
        // Equals Intent.FLAG_ACTIVITY_NEW_TASK, which lets the activity start from a non-activity
        // context.
        intent.setFlags(268435456);
        client.context.startActivity(intent);
        return completionSource.getTask().addOnCompleteListener(
            new ScanCompleteListener(client, elapsedRealtime, currentTimeMillis));
      }
      // The static flag makes only the first unavailable call request the install; every
      // unavailable call still logs event 200 and fails.
      if (!BarcodeScannerClient.moduleInstallRequested) {
        ModuleInstaller.requestInstall(client.context);
        BarcodeScannerClient.moduleInstallRequested = true;
      }
      client.logEvent(200, elapsedRealtime, currentTimeMillis);
      task = Tasks.forException(new ScanException("Waiting for the Barcode UI module to be downloaded.", 200));
    }
    return task;
  }

  /**
   * federatedClient is not kept; only the request becomes the payload.
   */
  public ResultDispatcher(ClientApi federatedClient, ServiceRequest request) {
    this.payload = request;
  }

  public ResultDispatcher(OwnerComponent component) {
    this.payload = component.target;
  }

  /**
   * Tag 6 gives an AtomicBoolean payload that starts false; any other tag gives an empty,
   * modifiable ArrayList.
   */
  public ResultDispatcher(byte by) {
    switch (by) {
      case 6:
        this.payload = new AtomicBoolean(false);
        break;
      default:
        this.payload = new ArrayList<>();
        break;
    }
  }
}
