package app.meta;

/**
 * Contract for any type that can supply a text string through one getter.
 */
public interface Titled {

    String getText();
}
