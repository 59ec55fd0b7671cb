package unnamed;

/** Resume hook of the alarm dialog: a Kotlin object whose call the compiler left as a null check. */
public final class ResumeHooks {
    public static final ResumeHooks INSTANCE = new ResumeHooks();

    private ResumeHooks() {
    }
}
