package javax.media.player;

/**
 * A media player that plays a sound source and offers a volume control.
 */
public interface Player
{
    /**
     * Returns the state of this player: 0 once closed, 300 when ready to
     * start and 400 while playing.
     *
     * @return int the internal player state.
     */
    int getState();

    /**
     * Returns the volume control of this player for the given control type
     * name, or null if the type is not supported.
     *
     * @param type the control type name
     *
     * @return the control, or null
     */
    LevelControl getControl(String type);

    /**
     * Stops playback, releases the resources of this player and puts it in
     * the closed state.
     */
    void close();

    /**
     * Sets how many times the player plays when started: -1 loops
     * continuously, 1 plays once.
     *
     * @param count the number of times to play, or -1
     */
    void setLoopCount(int count);

    /**
     * Stops playback and sets the position back to the start.
     */
    void rewind() throws PlayerException;


    /**
     * Stops playback.
     */
    void stop();

    /**
     * Starts playback.
     */
    void start() throws PlayerException;


}
