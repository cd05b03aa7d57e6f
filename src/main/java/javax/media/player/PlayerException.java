/*
 * Checked failure of a player, carrying the message of the exception that caused it.
 */
package javax.media.player;

public final class PlayerException extends Exception {
    public PlayerException() {
        super();
    }

    public PlayerException(String s) {
        super(s);
    }
}
