/*
 * Bundles several roles into one class, chosen by the variant byte: building AEAD primitives from
 * keys, parsing serialized key formats, turning parameters into key data, reading measurement flag
 * values, and decrypting ChaCha20-Poly1305 ciphertext. Every switch reads only the variant, so one
 * instance answers each interface according to the value it was built with. The static instances
 * cover variants 0, 2, 4, 5, 6 and 7, the AppMeasurementReceiver constructor gives 9, and the byte
 * constructor accepts any value. Decryption uses a provider cipher when one is available and a
 * software implementation otherwise.
 */
package unnamed;

import com.google.android.gms.measurement.AppMeasurementReceiver;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Provider;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ChaCha20Poly1305Factory implements PrimitiveFactory, MappingFunction, KeyCreator, FormatParser, FlagSupplier, AeadDecrypter {
    /**
     * ChaCha20 keys are 256 bits; decrypt rejects any other length and getKeySize reports this
     * value.
     */
    private static final int KEY_SIZE_IN_BYTES = 32;

    public static final ChaCha20Poly1305Factory VARIANT_0;
    public static final ChaCha20Poly1305Factory VARIANT_2;
    public static final ChaCha20Poly1305Factory VARIANT_4;
    public static final ChaCha20Poly1305Factory VARIANT_5;
    public static final ChaCha20Poly1305Factory VARIANT_6;
    public static final ChaCha20Poly1305Factory VARIANT_7;

    /**
     * Picks the branch taken in every switch below; values without their own case take each
     * switch's default branch.
     */
    public final byte variant;

    static {
        VARIANT_0 = new ChaCha20Poly1305Factory((byte) 0);
        VARIANT_2 = new ChaCha20Poly1305Factory((byte) 2);
        VARIANT_4 = new ChaCha20Poly1305Factory((byte) 4);
        VARIANT_5 = new ChaCha20Poly1305Factory((byte) 5);
        VARIANT_6 = new ChaCha20Poly1305Factory((byte) 6);
        VARIANT_7 = new ChaCha20Poly1305Factory((byte) 7);
    }

    public ChaCha20Poly1305Factory(AppMeasurementReceiver unused) {
        // The receiver argument is ignored, and variant 9 has no case of its own, so it takes the
        // default branch everywhere.
        this.variant = (byte) 9;
    }

    public ChaCha20Poly1305Factory(byte variant) {
        this.variant = variant;
    }

    @Override
    public final Primitive createPrimitive(CryptoKey keyFormat) throws GeneralSecurityException {
        // Only variant 10 builds from an AlternateKey; all other variants cast to StandardKey, so
        // a key of the wrong type fails with ClassCastException.
        switch (this.variant) {
            case 10:
                return AlternatePrimitiveBuilder.create((AlternateKey) keyFormat);
            default:
                return StandardPrimitiveBuilder.create((StandardKey) keyFormat);
        }
    }

    @Override
    public final Object apply(Object obj) {
        // Any argument that is not a ValueHolder fails with ClassCastException.
        return ((ValueHolder) obj).getValue();
    }

    @Override
    public final Object createKeyData(KeyParameters keyData) throws GeneralSecurityException {

        switch (this.variant) {
            // Parses the serialized value with the manager registered for its type URL, then pairs
            // it with the output prefix derived from the prefix type and ID requirement.
            case 3:
                final SerializedParameters serializedFormat = (SerializedParameters) keyData;
                final SerializationRecord record = serializedFormat.serialization;
                return new PrefixedKey((PrimaryFormat) KeyManagerRegistry.GLOBAL.getManager(PrimaryFormat.class, (String) record.typeUrl).parseFormat((ByteStrings) record.value), DisplayUtil.outputPrefix((PrefixType) record.prefixType, (Integer) record.idRequirement).toBytes());
            case 8:
                final LegacyKey legacyKey = (LegacyKey) keyData;
                final KeySerializer serializer = LegacyKeySerialization.SERIALIZER;
                // The algorithm is validated before any key material is built, so an unsupported
                // algorithm throws and nothing is returned.
                AlgorithmValidator.validate(legacyKey.parameters.algorithm);
                return new PrefixedKey(KeyMaterialFactory.create(legacyKey.parameters.algorithm), legacyKey.keyBytes.toByteArray());
            default:
                // Default branch: parses with the SecondaryFormat manager and checks the prefix
                // type before returning an EmptyKey.
                final SerializedParameters serializedFormat2 = (SerializedParameters) keyData;
                final SerializationRecord record2 = serializedFormat2.serialization;
                final SecondaryFormat secondaryFormat = (SecondaryFormat) KeyManagerRegistry.GLOBAL.getManager(SecondaryFormat.class, (String) record2.typeUrl).parseFormat((ByteStrings) record2.value);
                final PrefixType keylessKeyFormat = (PrefixType) record2.prefixType;
                DisplayUtil.checkPrefixType(keylessKeyFormat);
                DisplayUtil.outputPrefix(keylessKeyFormat, (Integer) record2.idRequirement).toBytes();
                return new EmptyKey();
        }
    }

    @Override
    public final KeyParameters parseKeyFormat(SerializationRecord keyData) throws GeneralSecurityException {
        // Variant 11 uses the alternate parser; every other variant, including all static
        // instances, uses the standard one.
        switch (this.variant) {
            case 11:
                return AlternateFormatParser.parse(keyData);
            default:
                return StandardFormatParser.parse(keyData);
        }
    }

    /**
     * Decrypts with the provider's ChaCha20-Poly1305 cipher, or with the software implementation when
     * no provider cipher is available.
     *
     * @param key 32 byte long key
     * @param nonce 12 byte nonce
     * @param ciphertext ciphertext and authentication tag as a concatenated byte array
     * @param offset start of the ciphertext within {@code ciphertext}
     * @param associatedData authenticated but not encrypted data
     * @return plaintext as a byte array
     */
    @Override
    public final byte[] decrypt(
            final byte[] key,
            final byte[] nonce,
            final byte[] ciphertext,
            final int offset,
            final byte[] associatedData)
            throws GeneralSecurityException {

        // Checked first, so a wrong-length key fails on both the software and the provider path.
        if (key.length != KEY_SIZE_IN_BYTES) {
            throw new InvalidAlgorithmParameterException(
                    "Unexpected key length: " + KEY_SIZE_IN_BYTES);
        }

        try {
            // Probes for a provider cipher; if it throws GeneralSecurityException, the software
            // implementation decrypts a copy of the bytes from offset to the end.
            CipherSource.getCipher();
        } catch (GeneralSecurityException e) {
            final byte[] payload = Arrays.copyOfRange(ciphertext, offset, ciphertext.length);
            return new SoftwareChaCha20Poly1305(key, (byte) 0)
                    .decrypt(ByteBuffer.wrap(payload), nonce, associatedData);
        }

        final Provider provider = CipherSource.getCipher().getProvider();

        // Reached only on the provider path, since the fallback has already returned; a disallowed
        // policy logs and returns null instead of throwing.
        if (!FipsPolicy.isAllowed(1)) {
            LogUtils.error("Can not use ChaCha20Poly1305 in FIPS-mode.");
            return null;
        }

        if (key.length != KEY_SIZE_IN_BYTES) {
            throw new InvalidKeyException(
                    "The key length in bytes must be " + KEY_SIZE_IN_BYTES + ".");
        }
        final SecretKeySpec keySpec = new SecretKeySpec(key, "ChaCha20");
        if (ciphertext == null) {
            ArgumentErrors.raise("ciphertext is null");
            return null;
        }
        if (nonce.length != 12) {
            LogUtils.error("nonce length must be " + 12 + " bytes.");
            return null;
        }
        final int ciphertextLength = ciphertext.length;
        // The 16 bytes are the Poly1305 tag. For example, a 20-byte array with offset 5 leaves 15
        // bytes and is rejected, while offset 4 leaves exactly one tag, which decrypts to an empty
        // plaintext if it verifies.
        if (ciphertextLength < offset + 16) {
            LogUtils.error("ciphertext too short");
            return null;
        }
        final IvParameterSpec ivSpec = new IvParameterSpec(nonce);
        Cipher aeadInstance = Cipher.getInstance("ChaCha20-Poly1305", provider);
        aeadInstance.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Decrypts everything from offset to the end; the cipher checks the trailing tag and
        // throws AEADBadTagException if it fails.
        return aeadInstance.doFinal(ciphertext, offset, ciphertextLength - offset);
    }

    @Override
    public final Object getFlagValue() {

        // Each case returns one flag's current value, with its default given inline; variants 3
        // and 7 to 11 reach the default branch, which returns the SGTM enabled Boolean.
        switch (this.variant) {
            case 0:
                List theseFlags = MeasurementFlagList.FLAGS;
                FlagInitializer.SUPPLIER.get();
                return (Long) ThemeDefaults.DEFAULT_STYLE.longFlag(600000L, "measurement.sgtm.upload.min_delay_after_background", 53).get();

            case 2:
                List theseFlags2 = MeasurementFlagList.FLAGS;
                FlagInitializer.SUPPLIER.get();
                return (String) ThemeDefaults.DEFAULT_STYLE.stringFlag(7, "measurement.config.url_authority", "app-measurement.com").get();

            case 4:
                List theseFlags4 = MeasurementFlagList.FLAGS;
                FlagInitializer.SUPPLIER.get();
                return (Long) ThemeDefaults.DEFAULT_STYLE.longFlag(7200000L, "measurement.redaction.app_instance_id.ttl", 67).get();

            case 5:
                List theseFlags5 = MeasurementFlagList.FLAGS;
                FlagInitializer.SUPPLIER.get();
                return (String) ThemeDefaults.DEFAULT_STYLE.stringFlag(14, "measurement.rb.attribution.event_params", "value|currency").get();

            case 6:
                List theseFlags6 = MeasurementFlagList.FLAGS;
                FlagInitializer.SUPPLIER.get();
                return (Long) ThemeDefaults.DEFAULT_STYLE.longFlag(3600000L, "45769094", 11).get();

            default:
                List theseFlags7 = MeasurementFlagList.FLAGS;
                final SgtmFlags flags7A = (SgtmFlags) SgtmFlagModule.INSTANCE.holder.value;
                return (Boolean) SgtmFlags.ENABLED.get();
        }
    }

    @Override
    public final byte[] getKeyBytes() {
        // Returns the shared identifier array itself, not a copy.
        return AeadIdentifiers.CHACHA20_POLY1305;
    }

    @Override
    public final int getKeySize() {
        return KEY_SIZE_IN_BYTES;
    }
}
