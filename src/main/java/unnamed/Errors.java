package unnamed;

/** Fails with the given message (Kotlin's error()). */
public final class Errors {
    private Errors() {
    }

    public static void runtime(String message) {
        throw new RuntimeException(message);
    }
}
