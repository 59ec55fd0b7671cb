/*
 * Keeps a copy-on-write registry of parsers, serializers, key parsers and key serializers. Lookups
 * read the current ImmutableRegistry snapshot from an AtomicReference without locking. Each
 * synchronized register method copies that snapshot into a RegistryBuilder, adds its entry and
 * publishes a fresh ImmutableRegistry. The shared instance is built when the class initializes,
 * with one serializer and one key serializer already registered.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class ParserRegistry {
    /**
     * Null when building the registry or its first registrations threw; in that case the error is
     * logged rather than rethrown.
     */
    public static final ParserRegistry instance;

    static {
        ParserRegistry tmp = null;
        try {
            tmp = new ParserRegistry();
            tmp.registerSerializer(
                    new Serializer(
                            SerializableKey.class,
                            new ParserTag((byte) 16)));
            tmp.registerKeySerializer(
                    new KeySerializer(
                            ParsableKey.class,
                            new KeyConverter((byte) 16)));
        } catch (Exception e) {
            LogUtils.logError(e);
            tmp = null;
        }
        instance = tmp;
    }

    /**
     * Each register call replaces the snapshot as a whole, and getPrimitive reads whichever
     * snapshot is current at that moment.
     */
    public final AtomicReference<ImmutableRegistry> registryRef;

    public ParserRegistry() {
        this.registryRef =
                new AtomicReference<>(
                        new ImmutableRegistry(
                                new RegistryBuilder((byte) 14)));
    }

    public OptionalFeature getPrimitive(KeyType keyType)
            throws GeneralSecurityException {
        return registryRef.get().getPrimitive(keyType);
    }

    /**
     * Synchronized so that two registrations cannot both copy the same snapshot, which would let
     * the later set drop the other's entry.
     */
    public synchronized void registerParser(Parser parser)
            throws GeneralSecurityException {
        RegistryBuilder builder =
                new RegistryBuilder(registryRef.get());
        HashMap<String, Parser> parsers = (HashMap<String, Parser>) builder.parsers;
        String typeName = parser.typeName;
        if (parsers.containsKey(typeName)) {
            Parser existing = parsers.get(typeName);
            // An entry already stored under this name is accepted only if it is the very same
            // object. Any other object, even an equal one, throws GeneralSecurityException and
            // leaves the published snapshot unchanged.
            if (!existing.equals(parser) || parser != existing) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal parser for already existing object of type: "
                                .concat(typeName));
            }
        } else {
            parsers.put(typeName, parser);
        }
        // A new snapshot is published even when the entry already existed, with the same contents.
        registryRef.set(new ImmutableRegistry(builder));
    }

    /**
     * Follows the same copy, check and publish steps as registerParser, keyed by the serializer's
     * objectClass.
     */
    public synchronized void registerSerializer(Serializer serializer)
            throws GeneralSecurityException {
        RegistryBuilder builder =
                new RegistryBuilder(registryRef.get());
        HashMap<Class<?>, Serializer> serializers =
                (HashMap<Class<?>, Serializer>) builder.serializers;
        Class objectClass = serializer.objectClass;
        if (serializers.containsKey(objectClass)) {
            Serializer existing = serializers.get(objectClass);
            if (!existing.equals(serializer) || serializer != existing) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal serializer for already existing object of type: "
                                .concat(objectClass.toString()));
            }
        } else {
            serializers.put(objectClass, serializer);
        }
        registryRef.set(new ImmutableRegistry(builder));
    }

    /**
     * Follows the same steps as registerParser, using the separate map of key parsers keyed by
     * type name.
     */
    public synchronized void registerKeyParser(KeyParser keyParser)
            throws GeneralSecurityException {
        RegistryBuilder builder =
                new RegistryBuilder(registryRef.get());
        HashMap<String, KeyParser> keyParsers =
                (HashMap<String, KeyParser>) builder.keyParsers;
        String typeName = keyParser.typeName;
        if (keyParsers.containsKey(typeName)) {
            KeyParser existing = keyParsers.get(typeName);
            if (!existing.equals(keyParser) || keyParser != existing) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal parser for already existing object of type: "
                                .concat(typeName));
            }
        } else {
            keyParsers.put(typeName, keyParser);
        }
        registryRef.set(new ImmutableRegistry(builder));
    }

    /**
     * Follows the same steps as registerSerializer, using the separate map of key serializers
     * keyed by class.
     */
    public synchronized void registerKeySerializer(KeySerializer keySerializer)
            throws GeneralSecurityException {
        RegistryBuilder builder =
                new RegistryBuilder(registryRef.get());
        HashMap<Class<?>, KeySerializer> keySerializers =
                (HashMap<Class<?>, KeySerializer>) builder.keySerializers;
        Class objectClass = keySerializer.objectClass;
        if (keySerializers.containsKey(objectClass)) {
            KeySerializer existing = keySerializers.get(objectClass);
            if (!existing.equals(keySerializer) || keySerializer != existing) {
                throw new GeneralSecurityException(
                        "Attempt to register non-equal serializer for already existing object of type: "
                                .concat(objectClass.toString()));
            }
        } else {
            keySerializers.put(objectClass, keySerializer);
        }
        registryRef.set(new ImmutableRegistry(builder));
    }
}
