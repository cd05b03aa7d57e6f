package javax.media.player;

public interface LevelControl
{
    /**
     * Sets the playback level to the given percentage of full volume.
     *
     * @param volume the level in percent
     * @return the given level
     */
    int setLevel(int volume);
}
