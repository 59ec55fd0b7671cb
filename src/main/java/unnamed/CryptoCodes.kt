package unnamed

import android.graphics.Path
import android.os.Bundle
import android.util.Log
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.security.GeneralSecurityException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.spec.InvalidKeySpecException
import java.time.Instant
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.NoSuchPaddingException
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

class CryptoCodes : ByteRangeSource, StatusMarshaller, SharedResource, ResultListener, NanoClock,
    KeysetWrapper, EqualityPolicy, ExecutorFactory, StreamWriter, FlagSupplier, TaggedComponent,
    ErrorPolicy, CrashLogger, SettingsBinder, Continuation<Any?, Any?> {

    @JvmField
    val tag: Byte

    companion object {

        @JvmField
        val TYPE_3 = CryptoCodes(3, false)

        @JvmField
        val TYPE_4 = CryptoCodes(4, false)

        @JvmField
        val TYPE_5 = CryptoCodes(5, false)

        @JvmField
        val TYPE_6 = CryptoCodes(6, false)

        @JvmField
        val TYPE_7 = CryptoCodes(7, false)

        @JvmField
        val TYPE_25 = CryptoCodes(25, false)

        @JvmField
        val TYPE_26 = CryptoCodes(26, false)

        @JvmField
        val TYPE_27 = CryptoCodes(27, false)

        @JvmField
        val TYPE_28 = CryptoCodes(28, false)

        @JvmField
        var keyFactory: SecretKeyFactory? = null

        @JvmField
        var pbeParams: PBEParameterSpec? = null

        @JvmField
        var cipher: Cipher? = null

        @JvmField
        var password: String? = null

        @JvmField
        var secretKey: SecretKey? = null

        // 8-byte PBE salt (placeholder)
        @JvmField
        val SALT = byteArrayOf(
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00,
        )

        @JvmField
        val BOTTOM_LEFT: Point2 = Point2(-1f, -1f)

        @JvmField
        val BOTTOM_CENTER: Point2 = Point2(0f, -1f)

        @JvmField
        val BOTTOM_RIGHT: Point2 = Point2(1f, -1f)

        @JvmField
        val CENTER_LEFT: Point2 = Point2(-1f, 0f)

        @JvmField
        val CENTER: Point2 = Point2(0f, 0f)

        @JvmField
        val CENTER_RIGHT: Point2 = Point2(1f, 0f)

        @JvmField
        val TOP_LEFT: Point2 = Point2(-1f, 1f)

        @JvmField
        val TOP_CENTER: Point2 = Point2(0f, 1f)

        @JvmField
        val TOP_RIGHT: Point2 = Point2(1f, 1f)

        @JvmField
        val MIN_SCALE: Scale1 = Scale1(-1f)

        @JvmField
        val ZERO_SCALE: Scale1 = Scale1(0f)

        @JvmField
        val MAX_SCALE: Scale1 = Scale1(1f)

        @JvmField
        val MIN_OFFSET: Offset1 = Offset1(-1f)

        @JvmField
        val ZERO_OFFSET: Offset1 = Offset1(0f)

        @JvmField
        val MAX_OFFSET: Offset1 = Offset1(1f)

        @JvmStatic
        fun initCipher(newPassword: String) {
            password = newPassword
            val pbeSpec = PBEKeySpec(password!!.toCharArray())

            try {
                secretKey = keyFactory!!.generateSecret(pbeSpec)
                cipher = Cipher.getInstance("PBFOzlvZP8Nvj505EzmBGD-SJW-IcscIXI", "BC")
            } catch (e: InvalidKeySpecException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchAlgorithmException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchProviderException) {
                Log.e("Crypto", e.toString())
            } catch (e: NoSuchPaddingException) {
                Log.e("Crypto", e.toString())
            }
        }

        @JvmStatic
        fun createLinePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        // Binds every column of a work spec row; column 34 repeats the id.
        @JvmStatic
        fun encodeSettings(statement: SqlStatement, value: Any?) {
            val spec = value as WorkSpec
            val id = spec.id
            statement.bindString(1, id)
            statement.bindLong(2, Preconditions.stateToInt(spec.state).toLong())
            statement.bindString(3, spec.workerClassName)
            statement.bindString(4, spec.inputMergerClassName)
            val data: WorkData = WorkData.EMPTY
            statement.bindBlob(WorkDataUtils.toByteArray(spec.input), 5)
            statement.bindBlob(WorkDataUtils.toByteArray(spec.output), 6)
            statement.bindLong(7, spec.initialDelay)
            statement.bindLong(8, spec.intervalDuration)
            statement.bindLong(9, spec.flexDuration)
            statement.bindLong(10, spec.runAttemptCount.toLong())
            val backoffPolicy: BackoffPolicy = spec.backoffPolicy
            val backoffOrdinal: Int = backoffPolicy.ordinal
            val backoffValue: Int
            if (backoffOrdinal != 0) {
                if (backoffOrdinal != 1) {
                    BranchErrors.noMatch()
                    return
                }
                backoffValue = 1
            } else {
                backoffValue = 0
            }
            statement.bindLong(11, backoffValue.toLong())
            statement.bindLong(12, spec.backoffDelayDuration)
            statement.bindLong(13, spec.lastEnqueueTime)
            statement.bindLong(14, spec.minimumRetentionDuration)
            statement.bindLong(15, spec.scheduleRequestedAt)
            statement.bindLong(16, if (spec.expedited) 1L else 0L)
            val quotaPolicy: OutOfQuotaPolicy = spec.outOfQuotaPolicy
            val quotaOrdinal: Int = quotaPolicy.ordinal
            val quotaValue: Int
            if (quotaOrdinal != 0) {
                if (quotaOrdinal != 1) {
                    BranchErrors.noMatch()
                    return
                }
                quotaValue = 1
            } else {
                quotaValue = 0
            }
            statement.bindLong(17, quotaValue.toLong())
            statement.bindLong(18, spec.periodCount.toLong())
            statement.bindLong(19, spec.generation.toLong())
            statement.bindLong(20, spec.nextScheduleTimeOverride)
            statement.bindLong(21, spec.nextScheduleTimeOverrideGeneration.toLong())
            statement.bindLong(22, spec.stopReason.toLong())
            val traceTag: String? = spec.traceTag
            if (traceTag == null) {
                statement.bindNull(23)
            } else {
                statement.bindString(23, traceTag)
            }
            val interruptions: Boolean? = spec.backOffOnSystemInterruptions
            val flag: Int?
            if (interruptions != null) {
                flag = if (interruptions) 1 else 0
            } else {
                flag = null
            }
            if (flag == null) {
                statement.bindNull(24)
            } else {
                statement.bindLong(24, flag.toLong())
            }
            val constraints: Constraints = spec.constraints
            statement.bindLong(25, Preconditions.networkTypeToInt(constraints.requiredNetworkType).toLong())
            statement.bindBlob(Preconditions.networkRequestToBytes(constraints.requiredNetworkRequest), 26)
            statement.bindLong(27, if (constraints.requiresCharging) 1L else 0L)
            statement.bindLong(28, if (constraints.requiresDeviceIdle) 1L else 0L)
            statement.bindLong(29, if (constraints.requiresBatteryNotLow) 1L else 0L)
            statement.bindLong(30, if (constraints.requiresStorageNotLow) 1L else 0L)
            statement.bindLong(31, constraints.contentTriggerUpdateDelayMillis)
            statement.bindLong(32, constraints.contentTriggerMaxDelayMillis)
            statement.bindBlob(Preconditions.triggersToBytes(constraints.contentUriTriggers), 33)
            statement.bindString(34, id)
        }
    }

    constructor(tag: Byte) {
        this.tag = tag
        when (tag) {
            20.toByte() -> {
                val textRule = TextRule(20)
                val spanRule = SpanRule(9)
                val blockRule = BlockRule(19)
                val holder = SingletonHolder3(19)
                val tokenRule2 = TokenRule(2)
                val tokenRule3 = TokenRule(3)
                val tokenRule0 = TokenRule(0)
                val delimiterRule = TokenRule(RuleDefaults.DELIMITERS)
                val markdownHelper = MarkdownHelper(19)
                val entityRule = EntityRule(19)
                // The rule set is built but not kept.
                SyntaxRuleSet(
                    arrayOf<SyntaxRule>(
                        textRule, spanRule, blockRule, holder, tokenRule2,
                        tokenRule3, tokenRule0, delimiterRule, markdownHelper, entityRule
                    ), 1
                )
            }

            else -> {
                pbeParams = run {
                    val iterations = 1
                    PBEParameterSpec(SALT, iterations)
                }
                try {
                    keyFactory =
                        SecretKeyFactory.getInstance("PBFOzlvZP8Nvj505EzmBGD-SJW-IcscIXI", "BC")
                } catch (e: NoSuchAlgorithmException) {
                    Log.e("Crypto", e.toString())
                } catch (e: NoSuchProviderException) {
                    Log.e("Crypto", e.toString())
                }
            }
        }
    }

    constructor(tag: Byte, marker: Boolean) {
        this.tag = tag
    }

    override fun toString(): String {
        val str: String = when (tag) {
            5.toByte() -> "ReferentialEqualityPolicy"
            9.toByte() -> "state:UNCHALLENGED;"
            15.toByte() -> "grpc-default-executor"
            else -> return super.toString()
        }
        return str
    }

    override fun shutdownExecutor(executor: Any) {
        (executor as ExecutorService).shutdown()
    }

    override fun isSame(first: Any?, second: Any?): Boolean {
        return first === second
    }

    override fun parseCode(bytes: ByteArray): Any? {
        var offset = 0
        if (bytes.size == 1 && bytes[0] == 48.toByte()) {
            return CallStatus.OK
        }
        run {
            val base: Int
            if (bytes.size != 1) {
                if (bytes.size != 2) {
                    return@run
                }
                val first = bytes[0]
                if (first < 48 || first > 57) {
                    return@run
                }
                base = (first - 48) * 10
                offset = 1
            } else {
                base = 0
            }
            val digit = bytes[offset]
            if (digit >= 48 && digit <= 57) {
                val index = digit - 48 + base
                val byCode = CallStatus.BY_CODE
                if (index < byCode.size) {
                    return byCode[index] as CallStatus
                }
            }
        }
        return CallStatus.UNKNOWN.withDescription(
            "Unknown code ".plus(String(bytes, StandardCharsets.US_ASCII))
        )
    }

    // Runs every collected action; later failures are added as suppressed to the first one.
    suspend fun collectAll(initializers: List<*>, scope: InitializerScope) {
        val actions = ArrayList<SuspendAction>()
        scope.execute(InitializerCollector(initializers, actions, null, 0))
        val holder = ThrowableHolder()
        for (action in actions) {
            try {
                action.invoke()
            } catch (e: Throwable) {
                val first = holder.value
                if (first == null) {
                    holder.value = e
                } else {
                    ThrowableUtils.addSuppressed(first as Throwable, e)
                }
            }
        }
        val failure = holder.value as Throwable?
        if (failure != null) {
            throw failure
        }
    }

    @Throws(GeneralSecurityException::class)
    override fun buildKeyset(keyset: PrimitiveKeyset, constructor: PrimitiveConstructor): Any? {
        if (KeysetChecks.hasValidPrimary(keyset)) {
            val builder = PrefixMapBuilder(2)
            var i = 0
            while (i < (keyset.entries as List<*>).size) {
                val entry = keyset.entryAt(i)
                if (entry.status == KeyStatus.ENABLED) {
                    val key = entry.key
                    val prefix: OutputPrefix
                    if (key is PrefixedKey) {
                        prefix = key.outputPrefix()
                    } else {
                        if (key !is LegacyKey) {
                            val keyClass = key.javaClass
                            throw GeneralSecurityException(
                                StringUtil.concat(
                                    "Cannot get output prefix for key of class ",
                                    keyClass.name, " with parameters ", key.parameters().toString()
                                )
                            )
                        }
                        prefix = key.outputPrefix()
                    }
                    builder.put(prefix, PrimitiveEntry(constructor.construct(entry) as KeyPrimitive, entry.id))
                }
                i += 1
            }
            keyset.verify()
            return WrappedKeyset(
                PrimitiveEntry(constructor.construct(keyset.primary()) as KeyPrimitive, keyset.primary().id),
                builder.build()
            )
        }
        LogUtils.raise("keyset doesn't contain a valid primary key")
        return null
    }

    fun logWarning(message: String, exception: Exception?) {
        if (isLoggable(5)) {
            Log.w("FirebaseCrashlytics", message, exception)
        }
    }

    fun isLoggable(level: Int): Boolean {
        if (level >= 4 || Log.isLoggable("FirebaseCrashlytics", level)) {
            return true
        }
        return false
    }

    fun logDebug(message: String) {
        if (isLoggable(3)) {
            Log.d("FirebaseCrashlytics", message, null)
        }
    }

    @Throws(IOException::class)
    override fun then(task: Task<Any?>): Any? {
        if (task.isSuccessful) {
            return task.result as Bundle?
        }
        if (Log.isLoggable("Rpc", 3)) {
            Log.d("Rpc", "Error making request: ${task.exception}")
        }
        throw IOException("SERVICE_NOT_AVAILABLE", task.exception)
    }

    override fun copyOfRange(bytes: ByteArray, offset: Int, length: Int): ByteArray {
        return Arrays.copyOfRange(bytes, offset, length + offset)
    }

    fun logVerbose(s: String) {
        if (isLoggable(2)) {
            Log.v("FirebaseCrashlytics", s, null as Throwable?)
        }
    }

    override fun create(): Any {
        return Executors.newCachedThreadPool(ThreadFactories.named("grpc-default-executor-%d"))
    }

    override fun extractValue(status: Any?): ByteArray {
        return (status as CallStatus).code.asciiValue
    }

    override fun nowNanos(): Long {
        val instant: Instant = Instant.now()
        val epochSecond: Long = instant.epochSecond
        val secondsInNanos: Long = TimeUnit.SECONDS.toNanos(epochSecond)
        val nanos: Long = instant.nano.toLong()
        val sum: Long = secondsInNanos + nanos
        if ((nanos xor secondsInNanos) < 0L || (secondsInNanos xor sum) >= 0L) {
            return sum
        }
        // Overflow: saturate towards the sign of the operands
        return ((sum ushr 63) xor 1L) + Long.MAX_VALUE
    }

    override fun provideExecutor(container: Processor): Any? {
        val executor = container.get(QualifiedKey(BackgroundQualifier::class.java, Executor::class.java))!!
        return ExecutorWrappers.wrap(executor as Executor)
    }

    override fun acceptBoolean(value: Any?) {
        value as Boolean?
    }

    @Throws(IOException::class)
    override fun writeTo(message: Encodable, index: Int, target: Any, unused: Int): Int {
        message.writeTo(target as OutputStream, index)
        return 0
    }

    override fun readFlag(): Any {
        when (tag) {
            7.toByte() -> {
                throw IllegalStateException()
            }

            26.toByte() -> {
                FlagRegistry.supplier.get()
                val enabled = FlagDefinitions.FACTORY.booleanFlag(15, "45770418", true).get() as Boolean
                return enabled
            }

            27.toByte() -> {
                FlagRegistry.supplier.get()
                val enabled = FlagDefinitions.FACTORY.booleanFlag(17, "45770773", true).get() as Boolean
                return enabled
            }

            else -> {
                val defaults = MeasurementDefaults.VALUES
                MeasurementFlagRegistry.supplier.get()
                return MeasurementFlagDefinitions.FACTORY.booleanFlag(
                    5, "measurement.rb.attribution.enable_trigger_redaction", true
                ).get() as Boolean
            }
        }
    }
}
