package javax.media.player;

import java.util.HashSet;
import java.util.Set;

public abstract class PlayerBase implements Player {
    /** The listeners on this player. */
    private final Set listeners = new HashSet();

    /**
     * Passes an event on this player to its listeners; the listeners are
     * walked but not called.
     *
     * @param   event   the event
     * @param   value   the event value
     */
    public final void notifyListeners(String event, Object value) {
        for (Object listener : listeners) {
        }
    }
}
