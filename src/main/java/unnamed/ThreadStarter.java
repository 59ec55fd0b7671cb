package unnamed;

/** Starts a media editor's loader thread (kind 0: photo, 1: video thumbnail) when run. */
public final class ThreadStarter implements Runnable {
    public final Thread thread;
    public final byte kind;

    public ThreadStarter(Thread thread, byte kind) {
        this.thread = thread;
        this.kind = kind;
    }

    @Override
    public void run() {
        thread.start();
    }
}
