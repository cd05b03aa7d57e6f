package javax.media.player;

import java.io.InputStream;

public final class PlayerFactory {
    /**
     * Creates a player for the specified mime type and sets its content from the given stream.
     *
     * @param   in     the InputStream for the source media
     * @param   type   the type of media or format contained in the stream
     * @return  the player created
     * @throws  PlayerException if the type is not supported
     *
     */
    public static Player createPlayer(InputStream in, String type) throws PlayerException {
        PlayerBase p = null;

        if ("audio/midi".equalsIgnoreCase(type)) {
            p = new MidiPlayer(in);
        } else if ("audio/x-wav".equalsIgnoreCase(type)) {
            p = new ClipPlayer(in);
        }

        if (p == null) {
            throw new PlayerException("Type not supported: "+type);
        }

        return p;
    }
}
