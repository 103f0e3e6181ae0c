package org.lorvenia.trees;

/**
 * Thrown when a line of a feature file has an unknown form.
 */
public class UnknownFormatException extends Exception {

    /**
     * The message is the only detail carried; no cause is kept.
     */
    public UnknownFormatException(String message) {
        super(message);
    }
}
