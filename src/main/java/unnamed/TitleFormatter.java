package unnamed;

/** Titles of notes: one taken from a note's text, and one quoted in messages. */
public final class TitleFormatter {
    /** Longest title taken from a note's text. */
    public static final int MAX_LENGTH = 100;

    private TitleFormatter() {
    }

    /** The first line that holds more than blanks, trimmed and cut to MAX_LENGTH. */
    public static String fromText(String text) {
        for (String line : text.split("\n")) {
            String title = line.trim();
            if (title.length() > 0) {
                return title.length() > MAX_LENGTH ? title.substring(0, MAX_LENGTH) : title;
            }
        }
        return "";
    }

    /** The title as a message quotes it: never null. */
    public static String format(String title) {
        return title == null ? "" : title;
    }
}
