package app.data;

/**
 * No active root page was found among the meter's first 256 pages.
 */
public class MissingPageException extends Exception {

    public MissingPageException() {
        super("No active root page");
    }
}
