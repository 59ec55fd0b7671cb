package unnamed;

/**
 * Logged when a Firestore job finds no signed-in Firebase user.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException() {
        super("Not logged in");
    }
}
