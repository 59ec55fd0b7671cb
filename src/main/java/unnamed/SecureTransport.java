/*
 * Configures a TLS-secured channel builder. Class loading builds two TLS specs, and each instance
 * picks one by platform and fills in transport limits, keep-alive pools and an executor. The
 * modern spec allows TLS 1.3 and 1.2 and adds the three TLS 1.3 suites to the six ECDHE suites
 * that make up the TLS 1.2-only compatibility spec. The constructor sets every field before
 * creating frameHandler, which getFrameHandler returns.
 */
package unnamed;

import java.util.EnumSet;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocketFactory;

public final class SecureTransport extends ChannelBuilderBase {
    public static final long keepAliveTimeNanosDefault = 86400000000000000L;
    public static final TlsSpec modernSpec;
    public static final SharedPool defaultKeepAlive;
    public static final TlsSpec compatSpec;

    static {
        Logger.getLogger(SecureTransport.class.getName());
        // Both specs start from TlsSpec.DEFAULT and then replace its cipher suites and protocol
        // versions.
        TlsSpecBuilder modernBuilder = new TlsSpecBuilder(TlsSpec.DEFAULT);
        modernBuilder.cipherSuites(
                TlsCipher.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                TlsCipher.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                TlsCipher.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                TlsCipher.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                TlsCipher.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                TlsCipher.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256,
                TlsCipher.TLS_AES_128_GCM_SHA256,
                TlsCipher.TLS_AES_256_GCM_SHA384,
                TlsCipher.TLS_CHACHA20_POLY1305_SHA256);
        modernBuilder.tlsVersions(TlsProtocolVersion.TLS_1_3, TlsProtocolVersion.TLS_1_2);
        modernBuilder.enableTlsExtensions();
        modernSpec = new TlsSpec(modernBuilder);

        TlsSpecBuilder compatBuilder = new TlsSpecBuilder(TlsSpec.DEFAULT);
        compatBuilder.cipherSuites(
                TlsCipher.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                TlsCipher.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                TlsCipher.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
                TlsCipher.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                TlsCipher.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256,
                TlsCipher.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256);
        compatBuilder.tlsVersions(TlsProtocolVersion.TLS_1_2);
        compatBuilder.enableTlsExtensions();
        compatSpec = new TlsSpec(compatBuilder);
        // Held statically, so the keepAliveEnforcer of every instance refers to this one pool.
        defaultKeepAlive = new SharedPool(new SharedResource((byte) 18), (byte) 24);
        EnumSet.of(TlsFeature.MTLS, TlsFeature.CUSTOM_MANAGERS);
    }

    public final ChannelBuilderImpl frameHandler;
    public final int flowControlWindow;
    public final SharedPool keepAliveManager;
    public final TlsSpec connectionSpec;
    public final long keepAliveTimeNanos;
    public final SharedPool keepAliveEnforcer;
    public int maxHeaderListSize;
    public final int maxMessageSize;
    /**
     * 65535 is 2^16 − 1.
     */
    public int initialWindowSize = 65535;
    public final ExecutorPool transportExecutor = ExecutorPools.DEFAULT;
    public long maxAgeNanos = Long.MAX_VALUE;
    public SSLSocketFactory sslSocketFactory;


    public SecureTransport() {
        keepAliveTimeNanos = TransportDefaults.keepAliveTimeoutNanos;
        keepAliveEnforcer = defaultKeepAlive;
        // 4194304 is 4 × 1024 × 1024.
        maxHeaderListSize = 4194304;
        maxMessageSize = Integer.MAX_VALUE;
        // Unlike keepAliveEnforcer, each instance gets its own SharedPool over the shared
        // executor.
        keepAliveManager = new SharedPool(TransportDefaults.sharedExecutor, (byte) 24);
        // Uses the TLS 1.3-capable spec only when the current platform is an ExtendedPlatform;
        // otherwise connections are limited to TLS 1.2.
        connectionSpec = PlatformSupport.current instanceof ExtendedPlatform ? modernSpec : compatSpec;
        flowControlWindow = 1;

        // Created after every other final field is assigned, so this reaches AppLogger and
        // TransportFactoryProvider with those fields already set.
        frameHandler = new ChannelBuilderImpl(new AppLogger(this, (byte)16),
                new TransportFactoryProvider(this));
    }

    @Override
    public final ChannelBuilder getFrameHandler() {
        return frameHandler;
    }
}
