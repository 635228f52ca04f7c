package unnamed;

/** Thrown when a part of the dictionary cannot be loaded. */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }
}
