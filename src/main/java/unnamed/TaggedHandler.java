/*
 * Gathers many unrelated single-purpose implementations into one final class, whose byte tag
 * changes only what toString and get() return; every other instance method ignores the tag, so any
 * instance works for any of the other roles. The static constants at the end each hold one tagged
 * instance. Static helpers build constant value expressions and a view-model provider, and copy
 * protobuf unknown fields recursively. Instance methods cover gzip streams, cipher lookup, percent
 * encoding and decoding of byte arrays, window and screen bounds, settings JSON parsing, route
 * lookup and encoder registration.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class TaggedHandler implements WindowBoundsCalculator, mc2, CipherFactory, StreamDecompressor, EncoderRegistrar, ByteMarshaller, ValueSupplier, StreamCompressor, HostRoutePlanner, MutationPolicy, PackedValueFunction, PreferenceSummarizer, Cancellable, SettingsParser, CompressionCodec, NamespaceProvider {
    /**
     * Chosen once at construction; only toString and get() branch on it, so every other method
     * behaves the same on every instance.
     */
    public final byte tag;

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception passes
        // through undeclared; the return type lets callers write throw rethrow(th) to end a
        // branch.
        throw (T) th;
    }

    public static ConstantValueExpr forBoolean(boolean value) {
        // Returns one of the two shared constants instead of building a new value message on each
        // call.
        return value ? ValueExpr.TRUE : ValueExpr.FALSE;
    }

    public TaggedHandler(byte b) {
        this.tag = b;
    }

    public TaggedHandler(SchemeRegistry schemeRegistry) {
        // Tag 12 has no case in toString or get(), so both take their default branches; the
        // registry is only null-checked, not stored.
        this.tag = (byte) 12;
        ArgChecks.checkNotNull(schemeRegistry, "Scheme registry");
    }

    public static ModelProvider createViewModelProvider(StoreOwner owner, DefaultModelFactory factory, int flags) {
        CreationParams extras;
        // Bit 2 of flags discards the factory argument: an owner that is a DefaultsProvider
        // supplies its own default factory, and any other owner gets DefaultModelFactory.INSTANCE.
        // With flags 0 the argument is used as given; with flags 3 it is still ignored.
        ModelFactory resolvedFactory = (flags & 2) != 0 ? owner instanceof DefaultsProvider ? ((DefaultsProvider) owner).getDefaultViewModelProviderFactory() : DefaultModelFactory.INSTANCE : factory;
        // Creation extras come from the owner when it offers them, otherwise an empty set,
        // whatever the flags.
        if (owner instanceof DefaultsProvider) {
            extras = ((DefaultsProvider) owner).getDefaultViewModelCreationExtras();
        } else {
            extras = EmptyCreationParams.INSTANCE;
        }
        // These getClass calls act as null checks, so a null factory or null extras fails here
        // with NullPointerException before the provider is built.
        resolvedFactory.getClass();
        extras.getClass();
        return new ModelProvider(owner.getViewModelStore(), resolvedFactory, extras);
    }

    public static ConstantValueExpr ofDouble(double d) {
        ValueProtos protos = ValueProtos.INSTANCE;
        // Builds a value message holding only the double and wraps it as a constant expression.
        ValueMessageBuilder builder = ValueMessage.newBuilder();
        builder.setDoubleValue(d);
        return new ConstantValueExpr((ValueMessage) builder.build());
    }

    public static ConstantValueExpr ofList(List list) {
        // Null check: a null list throws NullPointerException before ValueProtos.arrayOf converts
        // it.
        list.getClass();
        return new ConstantValueExpr(ValueProtos.arrayOf(list));
    }

    public static ConstantValueExpr ofLong(long value) {
        ValueProtos protos = ValueProtos.INSTANCE;
        // Same pattern as ofDouble, storing the long as the integer value.
        ValueMessageBuilder builder = ValueMessage.newBuilder();
        builder.setIntegerValue(value);
        return new ConstantValueExpr((ValueMessage) builder.build());
    }

    public static ValueExpr ofIntAndLong(int intPart, long longPart) {
        try {
            TimestampValue timestamp = ValueProtos.toTimestamp(intPart, longPart);
            MessageBuilder builder = ValueMessage.newBuilder();
            // The timestamp is set on builder.message directly rather than through a builder
            // setter, so the builder must first make its message writable.
            builder.ensureMutable();
            ((ValueMessage) builder.message).setTimestampValue(timestamp);
            return new ConstantValueExpr((ValueMessage) builder.build());
        } catch (IllegalArgumentException unused) {
            // When toTimestamp rejects the pair with IllegalArgumentException, the caller gets the
            // INVALID expression instead of the exception.
            return ValueExprs.INVALID;
        }
    }

    /**
     * Copies one field the schema does not know into target, keyed by its rebuilt tag, and returns
     * true to keep reading or false to stop the enclosing loop. depth counts the groups currently
     * open; at depth 0 a stray end-group tag is an error.
     */
    public static boolean parseUnknownField(int depth, ProtoReader reader, Object target) {
        CodedInput input = (CodedInput) reader.input;
        int tag = reader.tag;
        // A tag is the field number shifted left by 3 with the wire type in the low 3 bits; tag 26
        // gives field 3 and wire type 2.
        int fieldNumber = tag >>> 3;
        int wireType = tag & 7;
        if (wireType != 0) {
            if (wireType != 1) {
                if (wireType != 2) {
                    if (wireType != 3) {
                        if (wireType != 4) {
                            if (wireType != 5) {
                                LogUtils.invalidWireType();
                                return false;
                            }
                            // Wire type 5 is a fixed 32-bit value, kept as an Integer; wire types
                            // 0 and 1 below are kept as Long.
                            reader.requireWireType(5);
                            ((UnknownFields) target).put((fieldNumber << 3) | 5, Integer.valueOf(input.readFixed32()));
                            return true;
                        }
                        // Inside a group an end-group tag just ends that group's loop; the caller
                        // then checks that the tag matches the group it opened.
                        if (depth != 0) {
                            return false;
                        }
                        LogUtils.protocolError("Protocol message end-group tag did not match expected tag.");
                        return false;
                    }
                    UnknownFields group = UnknownFields.create();
                    int groupTag = fieldNumber << 3;
                    // Caps recursion so that at most 99 groups can be open at once; reaching 100
                    // is reported as too deep.
                    int nextDepth = depth + 1;
                    if (nextDepth < 100) {
                        // Reads nested fields into group until input ends (nextFieldNumber returns
                        // Integer.MAX_VALUE) or a nested call returns false, normally at this
                        // group's end tag.
                        while (reader.nextFieldNumber() != Integer.MAX_VALUE && parseUnknownField(nextDepth, reader, group)) {
                        }
                        // The stopping tag must be this group's end tag: for field 5 the base is
                        // 40, the end tag 44, and the group is stored under 43.
                        if ((groupTag | 4) == reader.tag) {
                            // The group is frozen before it is stored in the parent.
                            if (group.mutable) {
                                group.mutable = false;
                            }
                            ((UnknownFields) target).put(groupTag | 3, group);
                            return true;
                        }
                        LogUtils.protocolError("Protocol message end-group tag did not match expected tag.");
                        return false;
                    }
                    LogUtils.protocolError("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.");
                    return false;
                }
                reader.requireWireType(2);
                vw5 bytes = input.readBytes();
                ((UnknownFields) target).put((fieldNumber << 3) | 2, bytes);
                return true;
            }
            reader.requireWireType(1);
            ((UnknownFields) target).put((fieldNumber << 3) | 1, Long.valueOf(input.readFixed64()));
            return true;
        }
        reader.requireWireType(0);
        ((UnknownFields) target).put(fieldNumber << 3, Long.valueOf(input.readVarint64()));
        return true;
    }

    public static final UnknownFields getUnknownFields(Object obj) {
        UnknownFieldsHolder holder = (UnknownFieldsHolder) obj;
        UnknownFields fields = holder.unknownFields;
        // EMPTY is a shared instance, so the holder gets a fresh one of its own before the caller
        // writes to it; later calls return that same object.
        if (fields == UnknownFields.EMPTY) {
            holder.unknownFields = UnknownFields.create();
            return holder.unknownFields;
        }
        return fields;
    }

    @Override
    public final void cancel() {
    }

    @Override
    public final CharSequence getSummary(Preference preference) {
        // Shows the list entry matching the stored value, or the not_set string when the value has
        // no entry or its entry is empty; with entries A and B and the value at index 1, the
        // summary is B.
        ListPreference listPreference = (ListPreference) preference;
        CharSequence[] entries = null;
        int index = listPreference.findIndexOfValue(listPreference.mValue);
        CharSequence entry = index >= 0 && listPreference.mEntries != null ? listPreference.mEntries[index] : null;
        if (TextUtils.isEmpty(entry)) {
            return listPreference.mContext.getString(R.string.not_set);
        }
        int index2 = listPreference.findIndexOfValue(listPreference.mValue);
        if (index2 >= 0 && (entries = listPreference.mEntries) != null) {
            return entries[index2];
        }
        return null;
    }

    public final void registerEncoders(EncoderRegistry registry) {
        // Each call pairs one class with an encoder singleton; a class not listed here gets no
        // encoder from this method.
        registry.register(SessionEvent.class, SessionEventEncoder.INSTANCE);
        registry.register(SessionStats.class, SessionStatsEncoder.INSTANCE);
        registry.register(SessionInfo.class, SessionInfoEncoder.INSTANCE);
        registry.register(ChecklistUtils.class, ChecklistUtilsEncoder.INSTANCE);
        registry.register(SessionOptions.class, SessionOptionsEncoder.INSTANCE);
        registry.register(SessionDetails.class, SessionDetailsEncoder.INSTANCE);
        registry.register(SessionMetadata.class, SessionMetadataEncoder.INSTANCE);
        registry.register(SessionParams.class, SessionParamsEncoder.INSTANCE);
        registry.register(WorkEnqueuer.class, WorkEnqueuerEncoder.INSTANCE);
        registry.register(SessionResult.class, SessionResultEncoder.INSTANCE);
        registry.register(SessionSummary.class, SessionSummaryEncoder.INSTANCE);
        registry.register(DataWrapper.class, DataWrapperEncoder.INSTANCE);
        registry.register(SessionRecord.class, SessionRecordEncoder.INSTANCE);
        registry.register(ModelEvent.class, ModelEventEncoder.INSTANCE);
        registry.register(ModelStats.class, ModelStatsEncoder.INSTANCE);
        registry.register(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        registry.register(ModelOptions.class, ModelOptionsEncoder.INSTANCE);
        registry.register(ModelDetails.class, ModelDetailsEncoder.INSTANCE);
        registry.register(ModelMetadata.class, ModelMetadataEncoder.INSTANCE);
        registry.register(ModelParams.class, ModelParamsEncoder.INSTANCE);
        registry.register(AbstractTraceSink.class, AbstractTraceSinkEncoder.INSTANCE);
        registry.register(NoteShortcuts.class, NoteShortcutsEncoder.INSTANCE);
        registry.register(ModelResult.class, ModelResultEncoder.INSTANCE);
        registry.register(QuickNoteHelper.class, QuickNoteHelperEncoder.INSTANCE);
        registry.register(ModelSummary.class, ModelSummaryEncoder.INSTANCE);
        registry.register(ModelRecord.class, ModelRecordEncoder.INSTANCE);
        registry.register(InputLogEvent.class, InputLogEventEncoder.INSTANCE);
        registry.register(InputStats.class, InputStatsEncoder.INSTANCE);
        registry.register(IntCallback.class, IntCallbackEncoder.INSTANCE);
        registry.register(InputInfo.class, InputInfoEncoder.INSTANCE);
        registry.register(InputOptions.class, InputOptionsEncoder.INSTANCE);
        registry.register(SettingsScreensKt.class, SettingsScreensKtEncoder.INSTANCE);
        registry.register(InputDetails.class, InputDetailsEncoder.INSTANCE);
        registry.register(InputMetadata.class, InputMetadataEncoder.INSTANCE);
        registry.register(InputParams.class, InputParamsEncoder.INSTANCE);
        registry.register(InputResult.class, InputResultEncoder.INSTANCE);
        registry.register(InputSummary.class, InputSummaryEncoder.INSTANCE);
        registry.register(InputRecord.class, FallbackEncoder.INSTANCE);
        registry.register(OutputEvent.class, OutputEventEncoder.INSTANCE);
        registry.register(OutputStats.class, OutputStatsEncoder.INSTANCE);
        registry.register(OutputInfo.class, OutputInfoEncoder.INSTANCE);
        registry.register(OutputOptions.class, OutputOptionsEncoder.INSTANCE);
        registry.register(OutputDetails.class, OutputDetailsEncoder.INSTANCE);
        registry.register(OutputMetadata.class, OutputMetadataEncoder.INSTANCE);
        registry.register(OutputParams.class, OutputParamsEncoder.INSTANCE);
        registry.register(OutputResult.class, OutputResultEncoder.INSTANCE);
        registry.register(OutputSummary.class, OutputSummaryEncoder.INSTANCE);
        registry.register(OutputRecord.class, OutputRecordEncoder.INSTANCE);
        registry.register(DeviceEvent.class, DeviceEventEncoder.INSTANCE);
        registry.register(DeviceStats.class, DeviceStatsEncoder.INSTANCE);
        registry.register(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        registry.register(DeviceOptions.class, DeviceOptionsEncoder.INSTANCE);
        registry.register(DeviceDetails.class, DeviceDetailsEncoder.INSTANCE);
        registry.register(DeviceMetadata.class, DeviceMetadataEncoder.INSTANCE);
        registry.register(DeviceParams.class, DeviceParamsEncoder.INSTANCE);
        registry.register(DeviceResult.class, DeviceResultEncoder.INSTANCE);
        registry.register(DeviceSummary.class, DeviceSummaryEncoder.INSTANCE);
        registry.register(TokenColorUtils.class, TokenColorUtilsEncoder.INSTANCE);
        registry.register(AttributeResolver.class, AttributeResolverEncoder.INSTANCE);
        registry.register(DeviceRecord.class, DeviceRecordEncoder.INSTANCE);
        registry.register(PipelineEvent.class, PipelineEventEncoder.INSTANCE);
        registry.register(PipelineStats.class, PipelineStatsEncoder.INSTANCE);
        registry.register(PipelineInfo.class, PipelineInfoEncoder.INSTANCE);
        registry.register(PipelineOptions.class, PipelineOptionsEncoder.INSTANCE);
        registry.register(PipelineDetails.class, PipelineDetailsEncoder.INSTANCE);
        registry.register(PipelineMetadata.class, PipelineMetadataEncoder.INSTANCE);
        registry.register(PipelineParams.class, PipelineParamsEncoder.INSTANCE);
        registry.register(PipelineResult.class, PipelineResultEncoder.INSTANCE);
        registry.register(PipelineSummary.class, PipelineSummaryEncoder.INSTANCE);
        registry.register(PipelineRecord.class, PipelineRecordEncoder.INSTANCE);
        registry.register(InferenceEvent.class, RejectingHandler.INSTANCE);
        registry.register(ColorMapper.class, ThrowingCallback.INSTANCE);
        registry.register(InferenceStats.class, InferenceStatsEncoder.INSTANCE);
        registry.register(InferenceInfo.class, InferenceInfoEncoder.INSTANCE);
        registry.register(InferenceOptions.class, InferenceOptionsEncoder.INSTANCE);
        registry.register(InferenceDetails.class, InferenceDetailsEncoder.INSTANCE);
        registry.register(InferenceMetadata.class, InferenceMetadataEncoder.INSTANCE);
        registry.register(InferenceParams.class, InferenceParamsEncoder.INSTANCE);
        registry.register(InferenceResult.class, InferenceResultEncoder.INSTANCE);
        registry.register(InferenceSummary.class, InferenceSummaryEncoder.INSTANCE);
        registry.register(InferenceRecord.class, InferenceRecordEncoder.INSTANCE);
        registry.register(DownloadEvent.class, DownloadEventEncoder.INSTANCE);
        registry.register(DownloadStats.class, DownloadStatsEncoder.INSTANCE);
        registry.register(DownloadInfo.class, DownloadInfoEncoder.INSTANCE);
        registry.register(DownloadOptions.class, DownloadOptionsEncoder.INSTANCE);
        registry.register(DownloadDetails.class, DownloadDetailsEncoder.INSTANCE);
        registry.register(DownloadMetadata.class, DownloadMetadataEncoder.INSTANCE);
        registry.register(DownloadParams.class, DownloadParamsEncoder.INSTANCE);
        registry.register(ArgChecks.class, ArgChecksEncoder.INSTANCE);
        registry.register(DownloadResult.class, DownloadResultEncoder.INSTANCE);
        registry.register(DownloadSummary.class, DownloadSummaryEncoder.INSTANCE);
        registry.register(DownloadRecord.class, DownloadRecordEncoder.INSTANCE);
        registry.register(LoadEvent.class, LoadEventEncoder.INSTANCE);
        registry.register(LoadStats.class, LoadStatsEncoder.INSTANCE);
        registry.register(LoadInfo.class, ThrowingHandler2.INSTANCE);
        registry.register(Visitor.class, VisitorEncoder.INSTANCE);
        registry.register(LoadOptions.class, LoadOptionsEncoder.INSTANCE);
        registry.register(LoadDetails.class, LoadDetailsEncoder.INSTANCE);
        registry.register(LoadMetadata.class, LoadMetadataEncoder.INSTANCE);
        registry.register(LoadParams.class, LoadParamsEncoder.INSTANCE);
        registry.register(LoadResult.class, LoadResultEncoder.INSTANCE);
        registry.register(LoadSummary.class, LoadSummaryEncoder.INSTANCE);
        registry.register(LoadRecord.class, LoadRecordEncoder.INSTANCE);
        registry.register(ErrorEvent.class, ErrorEventEncoder.INSTANCE);
        registry.register(ErrorStats.class, ErrorStatsEncoder.INSTANCE);
        registry.register(ErrorInfo.class, ErrorInfoEncoder.INSTANCE);
        registry.register(SchemeRegistry.class, SchemeRegistryEncoder.INSTANCE);
        registry.register(ErrorOptions.class, ErrorOptionsEncoder.INSTANCE);
        registry.register(ErrorDetails.class, ErrorDetailsEncoder.INSTANCE);
        registry.register(ErrorMetadata.class, ErrorMetadataEncoder.INSTANCE);
        registry.register(ErrorParams.class, ErrorParamsEncoder.INSTANCE);
        registry.register(ErrorResult.class, ErrorResultEncoder.INSTANCE);
        registry.register(ErrorSummary.class, ErrorSummaryEncoder.INSTANCE);
        registry.register(ErrorRecord.class, ErrorRecordEncoder.INSTANCE);
        registry.register(TimingEvent.class, TimingEventEncoder.INSTANCE);
        registry.register(TimingStats.class, TimingStatsEncoder.INSTANCE);
        registry.register(TimingInfo.class, TimingInfoEncoder.INSTANCE);
        registry.register(TimingOptions.class, TimingOptionsEncoder.INSTANCE);
        registry.register(TimingDetails.class, TimingDetailsEncoder.INSTANCE);
        registry.register(TimingMetadata.class, TimingMetadataEncoder.INSTANCE);
        registry.register(TimingParams.class, TimingParamsEncoder.INSTANCE);
        registry.register(TimingResult.class, TimingResultEncoder.INSTANCE);
        registry.register(TimingSummary.class, TimingSummaryEncoder.INSTANCE);
        registry.register(TimingRecord.class, TimingRecordEncoder.INSTANCE);
        registry.register(ConfigEvent.class, ConfigEventEncoder.INSTANCE);
        registry.register(ConfigStats.class, ConfigStatsEncoder.INSTANCE);
        registry.register(ConfigInfo.class, ConfigInfoEncoder.INSTANCE);
        registry.register(ConfigOptions.class, ConfigOptionsEncoder.INSTANCE);
        registry.register(ConfigDetails.class, ConfigDetailsEncoder.INSTANCE);
        registry.register(ConfigMetadata.class, ConfigMetadataEncoder.INSTANCE);
        registry.register(ConfigParams.class, ConfigParamsEncoder.INSTANCE);
        registry.register(ConfigResult.class, ConfigResultEncoder.INSTANCE);
        registry.register(ConfigSummary.class, ConfigSummaryEncoder.INSTANCE);
        registry.register(ConfigRecord.class, ConfigRecordEncoder.INSTANCE);
        registry.register(ErrorLogger.class, ErrorLoggerEncoder.INSTANCE);
        registry.register(ClientEvent.class, ClientEventEncoder.INSTANCE);
        registry.register(ClientStats.class, ClientStatsEncoder.INSTANCE);
        registry.register(ClientInfo.class, ClientInfoEncoder.INSTANCE);
        registry.register(ClientOptions.class, ClientOptionsEncoder.INSTANCE);
        registry.register(NoteUris.class, NoteUrisEncoder.INSTANCE);
        registry.register(ClientDetails.class, ThrowingReceiver.INSTANCE);
        registry.register(ClientMetadata.class, ClientMetadataEncoder.INSTANCE);
        registry.register(ClientParams.class, ClientParamsEncoder.INSTANCE);
        registry.register(ClientResult.class, ClientResultEncoder.INSTANCE);
        registry.register(ClientSummary.class, ClientSummaryEncoder.INSTANCE);
        registry.register(ClientRecord.class, ThrowingHandler.INSTANCE);
        registry.register(ArrayUtil.class, ArrayUtilEncoder.INSTANCE);
        registry.register(ResourceEvent.class, ResourceEventEncoder.INSTANCE);
        registry.register(WorkTagUtils.class, WorkTagUtilsEncoder.INSTANCE);
        registry.register(ResourceStats.class, ResourceStatsEncoder.INSTANCE);
        registry.register(RadixChecker.class, RadixCheckerEncoder.INSTANCE);
        registry.register(ResourceInfo.class, ResourceInfoEncoder.INSTANCE);
        registry.register(ResourceOptions.class, ResourceOptionsEncoder.INSTANCE);
        registry.register(ResourceDetails.class, ResourceDetailsEncoder.INSTANCE);
        registry.register(ResourceMetadata.class, ResourceMetadataEncoder.INSTANCE);
        registry.register(ResourceParams.class, ResourceParamsEncoder.INSTANCE);
        registry.register(ResourceResult.class, ResourceResultEncoder.INSTANCE);
        registry.register(ResourceSummary.class, ResourceSummaryEncoder.INSTANCE);
        registry.register(ResourceRecord.class, ResourceRecordEncoder.INSTANCE);
        registry.register(CacheEvent.class, CacheEventEncoder.INSTANCE);
        registry.register(CacheUsage.class, CacheUsageEncoder.INSTANCE);
        registry.register(CacheInfo.class, CacheInfoEncoder.INSTANCE);
        registry.register(CacheOptions.class, CacheOptionsEncoder.INSTANCE);
        registry.register(CacheDetails.class, CacheDetailsEncoder.INSTANCE);
    }

    @Override
    public final String toString() {
        // Only tag 4 has its own name; every other tag falls back to Object's class-and-hash
        // string.
        switch (this.tag) {
            case 4:
                return "NeverEqualPolicy";
            default:
                return super.toString();
        }
    }

    @Override
    public final Object getCipher(String str, Provider provider) throws NoSuchAlgorithmException, NoSuchPaddingException {
        // A null provider lets the installed providers be searched in priority order; otherwise
        // only the given provider is asked. NoSuchAlgorithmException and NoSuchPaddingException
        // pass to the caller.
        if (provider == null) {
            return Cipher.getInstance(str);
        }
        return Cipher.getInstance(str, provider);
    }

    @Override
    public final NetRoute determineRoute(HostAddress target, ParamsRequest request, HttpCallContext context) {
        // A forced route parameter wins outright; otherwise the target, local address and default
        // proxy are read from the same request parameters.
        ParamSet params = request.getParams();
        HostAddress noHost = RouteDefaults.NO_HOST;
        ArgChecks.checkNotNull(params, "Parameters");
        NetRoute route = (NetRoute) params.lookup("http.route.forced-route");
        // NO_ROUTE stands for no forced route, so it is treated like an absent parameter.
        if (route != null && RouteDefaults.NO_ROUTE.equals(route)) {
            route = null;
        }
        if (route != null) {
            return route;
        }
        // The target is only required when no forced route applies.
        if (target == null) {
            Checks.fail("Target host".concat(" is null"));
        }
        ParamSet params2 = request.getParams();
        ArgChecks.checkNotNull(params2, "Parameters");
        InetAddress localAddress = (InetAddress) params2.lookup("http.route.local-address");
        ParamSet params3 = request.getParams();
        ArgChecks.checkNotNull(params3, "Parameters");
        HostAddress proxy = (HostAddress) params3.lookup("http.route.default-proxy");
        if (proxy != null) {
            RouteDefaults.NO_HOST.equals(proxy);
        }
        throw null;
    }

    @Override
    public final InputStream wrapGzipInput(InputStream inputStream) throws IOException {
        // GZIPInputStream reads and checks the gzip header at construction, so a stream without
        // one fails here with IOException; closing the result closes inputStream too.
        return new GZIPInputStream(inputStream);
    }

    @Override
    public final OutputStream wrapGzipOutput(PayloadOutputStream outputStream) throws IOException {
        // Closing or finishing the returned stream writes the gzip trailer; closing also closes
        // outputStream.
        return new GZIPOutputStream(outputStream);
    }

    @Override
    public final long packFloatBits(long first, long second) {
        // Puts the same 32 raw float bits of the scale in both halves of the long: scale 1.0f,
        // whose bits are 0x3F800000, packs to 0x3F8000003F800000.
        float scale = ScaleMath.computeScale(first, second);
        // The mask stops sign extension: for a negative scale the int bits are negative and would
        // otherwise fill the upper half with ones.
        long floatToRawIntBits = Float.floatToRawIntBits(scale) & 4294967295L;
        long floatToRawIntBits2 = Float.floatToRawIntBits(scale);
        return floatToRawIntBits | (floatToRawIntBits2 << 32);
    }

    @Override
    public final boolean areEqual(Object obj, Object obj2) {
        // Reports every pair unequal, even an object compared with itself.
        return false;
    }

    @Override
    public final Rect getWindowBounds(Activity activity) {
        try {
            Configuration configuration = activity.getResources().getConfiguration();
            try {
                Field declaredField = Configuration.class.getDeclaredField("windowConfiguration");
                declaredField.setAccessible(true);
                Object obj = declaredField.get(configuration);
                Object invoke = obj.getClass().getDeclaredMethod("getBounds", new Class[0]).invoke(obj, new Object[0]);
                // Null check on the getBounds result before the cast.
                invoke.getClass();
                Rect rect = (Rect) invoke;
                return new Rect(rect);
            } catch (Exception e) {
                // Only the four reflection failures fall back; any other exception is rethrown.
                if (!(e instanceof NoSuchFieldException) && !(e instanceof NoSuchMethodException) && !(e instanceof IllegalAccessException) && !(e instanceof InvocationTargetException)) {
                    throw e;
                }
                // Fallback: the warning is logged and the display-based calculator computes the
                // bounds instead.
                WindowBoundsCalculator.COMPANION.getClass();
                Log.w(CalculatorCompanion.TAG, e);
                return DisplayBoundsCalculator.INSTANCE.getWindowBounds(activity);
            }
        } catch (Throwable th) {
            // Lets checked exceptions from the reflective calls reach the caller without a throws
            // clause.
            throw rethrow(th);
        }
    }

    @Override
    public final Rect getScreenSize(Activity activity) {
        Object systemService = activity.getSystemService("window");
        // getRealSize reports the full display size without subtracting system decorations, so the
        // result can exceed the app window; the getClass calls act as null checks on the service
        // and display.
        systemService.getClass();
        Display defaultDisplay = ((WindowManager) systemService).getDefaultDisplay();
        defaultDisplay.getClass();
        Point point = new Point();
        defaultDisplay.getRealSize(point);
        // The Rect starts at 0,0 and spans the real display width and height.
        return new Rect(0, 0, point.x, point.y);
    }

    @Override
    public final String getNamespace() {
        return "domain";
    }

    @Override
    public final void finish() {
    }

    @Override
    public final SettingsData parseSettings(MarkdownHelper markdownHelper, JSONObject settingsJson) throws JSONException {
        SessionSettings sessionSettings;
        ProfilingSettings profilingSettings;
        // Builds settings from JSON with defaults for missing keys: cache_duration 3600 seconds,
        // upload rate 10.0 per minute, backoff base 1.2 and backoff step 60 seconds. The features
        // object is required, since getJSONObject throws JSONException when it is missing.
        settingsJson.optInt("settings_version", 0);
        int optInt = settingsJson.optInt("cache_duration", 3600);
        double optDouble = settingsJson.optDouble("on_demand_upload_rate_per_minute", 10.0d);
        double optDouble2 = settingsJson.optDouble("on_demand_backoff_base", 1.2d);
        int optInt2 = settingsJson.optInt("on_demand_backoff_step_duration_seconds", 60);
        // Without a session object an empty JSONObject is read instead, so the limit falls to its
        // default of 8; profiling below works the same way with default false.
        if (settingsJson.has("session")) {
            sessionSettings = new SessionSettings(settingsJson.getJSONObject("session").optInt("max_custom_exception_events", 8));
        } else {
            sessionSettings = new SessionSettings(new JSONObject().optInt("max_custom_exception_events", 8));
        }
        JSONObject featuresJson = settingsJson.getJSONObject("features");
        FeatureSwitches featureSwitches = new FeatureSwitches(featuresJson.optBoolean("collect_reports", true), featuresJson.optBoolean("collect_anrs", false), featuresJson.optBoolean("collect_build_ids", false));
        // An explicit expires_at wins; otherwise expiry is now plus cache_duration in
        // milliseconds, so 3600 gives now + 3,600,000. The 1000L keeps the product in long, so
        // large durations do not overflow int.
        long expiresAt = settingsJson.has("expires_at") ? settingsJson.optLong("expires_at") : optInt * 1000L + System.currentTimeMillis();
        if (settingsJson.has("profiling")) {
            profilingSettings = new ProfilingSettings(settingsJson.getJSONObject("profiling").optBoolean("heap_dump_collection_enabled", false));
        } else {
            profilingSettings = new ProfilingSettings(new JSONObject().optBoolean("heap_dump_collection_enabled", false));
        }
        return new SettingsData(expiresAt, sessionSettings, featureSwitches, optDouble, optDouble2, optInt2, profilingSettings);
    }

    @Override
    public final String getEncodingName() {
        return "gzip";
    }

    // Percent-encodes every byte outside printable ASCII, and '%' itself.
    @Override
    public final byte[] encodeUrl(Object obj) {
        // Bytes are signed, so every UTF-8 byte of a non-ASCII character is negative and caught by
        // the b < 32 test; byte 126 is encoded as well. If no byte needs encoding the original
        // array is returned unchanged.
        byte[] bytes = ((String) obj).getBytes(StandardCharsets.UTF_8);
        int i = 0;
        while (i < bytes.length) {
            byte b = bytes[i];
            if (b < 32 || b >= 126 || b == 37) {
                // Worst-case size: the first i bytes stay as they are and each remaining byte may
                // grow to three; for input a% the scan stops at i 1 and allocates 4 bytes, then
                // writes a, %, HEX_DIGITS[2], HEX_DIGITS[5].
                byte[] encoded = new byte[((bytes.length - i) * 3) + i];
                if (i != 0) {
                    System.arraycopy(bytes, 0, encoded, 0, i);
                }
                int out = i;
                while (i < bytes.length) {
                    byte current = bytes[i];
                    if (current < 32 || current >= 126 || current == 37) {
                        encoded[out] = 37;
                        byte[] hex = HEX_DIGITS;
                        // Shifting a negative byte sign-extends, so the mask keeps only the high
                        // nibble: byte -61 gives -4 and then 12.
                        encoded[out + 1] = hex[(current >> 4) & 15];
                        encoded[out + 2] = hex[current & 15];
                        out += 3;
                    } else {
                        encoded[out] = current;
                        out++;
                    }
                    i++;
                }
                // Trims the buffer to the bytes actually written.
                return Arrays.copyOf(encoded, out);
            }
            i++;
        }
        return bytes;
    }

    @Override
    public final Object decodeUrl(byte[] bytes) {
        // Scans for a byte that needs decoding; if none exists the bytes become a String directly.
        // Otherwise each percent sign followed by two bytes is read as a two-digit hex byte, and
        // the result is decoded as UTF-8.
        int i = 0;
        while (i < bytes.length) {
            byte b = bytes[i];
            if (b < 32 || b >= 126 || (b == 37 && i + 2 < bytes.length)) {
                // Decoding never lengthens the data, so a buffer of the input length suffices;
                // only the first position() bytes are used.
                ByteBuffer decoded = ByteBuffer.allocate(bytes.length);
                for (int pos = 0; pos < bytes.length; pos++) {
                    // A percent sign needs two bytes after it; one at the end, or one followed by
                    // non-hex text such as %zz, is copied as is and scanning resumes at the next
                    // byte.
                    if (bytes[pos] == 37 && pos + 2 < bytes.length) {
                        try {
                            // Values 128 to 255 wrap to negative bytes in the cast, which keeps
                            // their bit pattern.
                            decoded.put((byte) Integer.parseInt(new String(bytes, pos + 1, 2, StandardCharsets.US_ASCII), 16));
                            pos += 2;
                            continue;
                        } catch (NumberFormatException unused) {
                        }
                    }
                    decoded.put(bytes[pos]);
                }
                return new String(decoded.array(), 0, decoded.position(), StandardCharsets.UTF_8);
            }
            i++;
        }
        return new String(bytes, 0);
    }

    // Reads the measurement flag selected by the tag.
    @Override
    public final Object get() {
        // Tags 25 to 28 have their own branches; any other tag, including 29, reads the string
        // flag.
        switch (this.tag) {
            case 25: {
                FlagValues values = (FlagValues) FlagHolder.INSTANCE.supplier.value;
                boolean booleanValue = (Boolean) FlagValues.ENABLED.get();
                return new Boolean(booleanValue);
            }
            case 26: {
                BooleanFlagsSupplier.INSTANCE.get();
                // Tags 26 and 27 read different boolean flags whose defaults are false and true
                // respectively.
                boolean booleanValue = (Boolean) BooleanFlags.FACTORY.booleanFlag(7, "", false).get();
                return new Boolean(booleanValue);
            }
            case 27: {
                BooleanFlagsSupplier.INSTANCE.get();
                boolean booleanValue = (Boolean) BooleanFlags.FACTORY.booleanFlag(8, "", true).get();
                return new Boolean(booleanValue);
            }
            case 28: {
                List defaults = MeasurementDefaults.VALUES;
                MeasurementFlagsSupplier.INSTANCE.get();
                // The long flag is narrowed to int; a value outside the int range keeps only its
                // low 32 bits.
                return (int) ((Long) MeasurementFlags.FACTORY.longFlag(10L, "", 12).get()).longValue();
            }
            default: {
                List defaults = MeasurementDefaults.VALUES;
                MeasurementFlagsSupplier.INSTANCE.get();
                return (String) MeasurementFlags.FACTORY.stringFlag(49, "measurement.sgtm.upload.backoff_http_codes", "").get();
            }
        }
    }

    /**
     * Indexed by a nibble, 0 to 15, when encodeUrl writes each escape.
     */
    public static final byte[] HEX_DIGITS = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 65, 66, 67, 68, 69, 70};
    public static TaggedHandler lastInstance = null;
    public static TaggedHandler lastFallbackInstance = null;
    /**
     * Shared instances, one per tag; a tag matters only to toString (tag 4) and get() (tags 25 to
     * 29).
     */
    public static final TaggedHandler WINDOW_BOUNDS_CALCULATOR = new TaggedHandler((byte) 1);
    public static final TaggedHandler CIPHER_FACTORY = new TaggedHandler((byte) 2);
    public static final TaggedHandler GZIP_CODEC = new TaggedHandler((byte) 3);
    public static final TaggedHandler NEVER_EQUAL_POLICY = new TaggedHandler((byte) 4);
    public static final TaggedHandler PERCENT_MARSHALLER = new TaggedHandler((byte) 7);
    public static final TaggedHandler BOOLEAN_FLAG = new TaggedHandler((byte) 25);
    public static final TaggedHandler FLAG_OFF_BY_DEFAULT = new TaggedHandler((byte) 26);
    public static final TaggedHandler FLAG_ON_BY_DEFAULT = new TaggedHandler((byte) 27);
    public static final TaggedHandler LONG_FLAG_AS_INT = new TaggedHandler((byte) 28);
    public static final TaggedHandler SGTM_BACKOFF_HTTP_CODES = new TaggedHandler((byte) 29);
}
