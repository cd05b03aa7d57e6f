/*
 * Maps a percentage volume onto the master gain of a ClipPlayer's clip, in decibels, and reports
 * volumeChanged to the player's listeners.
 */
package javax.media.player.control;

import javax.media.player.ClipPlayer;
import javax.media.player.LevelControl;
import javax.sound.sampled.BooleanControl;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

public final class ClipVolumeControl implements LevelControl {
    private ClipPlayer player;
    private Clip clip;
    private FloatControl gainControl;

    public ClipVolumeControl(ClipPlayer p) {
        player = p;
        clip = p.getClip();
        // getControl throws IllegalArgumentException when the line has no master gain.
        gainControl = (FloatControl)clip.getControl(FloatControl.Type.MASTER_GAIN);
        clip.getControl(BooleanControl.Type.MUTE);
    }

    @Override
    public final int setLevel(int valueInPercent) {
        // Gain is 20 times log10 of the fraction: 50 gives about -6.02 dB, 100 gives 0 dB and 10
        // gives -20 dB.
        double percent = valueInPercent / 100.0;
        double log10 = Math.log(percent) / Math.log(10);
        float valueInDb = (float)(log10 * 20);
        // 0 % is minus infinity decibels, below any gain control's minimum
        gainControl.setValue(Math.max(valueInDb, gainControl.getMinimum()));
    player.notifyListeners("volumeChanged", null);
        return valueInPercent;
    }
}
