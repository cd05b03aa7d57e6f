/*
 * Exercises Fighter in three built forms: a stage that zooms, a jointed figure whose arms move,
 * and a rope that falls and swings. It also drives SceneRunner's sound calls. The game is started
 * once before all tests, because arm and rope updates read the running game's frameStep. Positions
 * appear to use 65536 as one unit, as the rope test's comments treat it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.device.ui.Image;
import javax.media.player.LevelControl;
import javax.media.player.MidiPlayer;
import javax.media.player.Player;

import com.telbelia.j2em.GameEngine;

import org.junit.BeforeClass;
import org.junit.Test;

public class FighterPartsTest {

    /**
     * Loads the midlet by class name and polls in 5 ms sleeps, with no timeout, until the game
     * loop has set a nonzero frame step.
     */
    @BeforeClass
    public static void startTheGame() throws InterruptedException {
        // the arms and the rope step by the running game's time step
        GameEngine.getInstance().loadMidlet("app.GameMIDlet");
        while (SceneRunner.instance.frameStep == 0) Thread.sleep(5);
    }

    @Test
    public void stageZoomsInStepByStepAndBack() {
        // Fighter(1) builds the stage: 32 frames 240 pixels wide and three parts whose x, y
        // offsets fill a six-int array.
        Fighter stage = new Fighter(1);
        assertEquals(32, stage.frames.length);
        assertEquals(240, stage.frames[0].getWidth());
        assertEquals(3, stage.parts.length);

        // flipToggle returns the new direction; 1 means zoom in.
        assertEquals(1, stage.flipToggle());
        // Each update raises stage by one and scale by 1024 from 4096, so step 6 gives 4096 + 6144
        // = 10240.
        for (int step = 1; step <= 6; step++) {
            stage.updateStage();
            assertTrue(stage.dirty);
            assertEquals(step, stage.stage);
            assertEquals(4096 + step * 1024, stage.scale);
        }
        // Past stage 6 an update changes nothing and clears dirty, so the zoom stops at six steps.
        stage.updateStage();
        assertFalse(stage.dirty);
        // the two left parts move left and down, the right one right and down
        assertArrayEquals(new int[] {-54, 42, -54, 42, 54, 42}, stage.offsets);

        // Toggling to 0 zooms out, counting stage down from 5 to 0.
        assertEquals(0, stage.flipToggle());
        for (int step = 5; step >= 0; step--) {
            stage.updateStage();
            assertEquals(step, stage.stage);
        }
        // At stage 0 a further update is idle, with scale back at 4096 and all six offsets at
        // zero.
        stage.updateStage();
        assertFalse(stage.dirty);
        assertEquals(4096, stage.scale);
        assertArrayEquals(new int[6], stage.offsets);
    }

    @Test
    public void frontArmMovesAndCheckCollisionReportsIt() {
        Fighter stage = new Fighter(1);
        Fighter fighter = new Fighter(1, 4096, 20, stage, SceneRunner.loadImage("/db", "/sombra.png"));
        // Part 2 of limb 0 and of limb 1; only limb 0 is moved below, so limb 1 serves as the
        // unchanged control.
        Fighter tip = fighter.getPart(0, 2);
        Fighter backTip = fighter.getPart(1, 2);
        int x = tip.posX;
        int y = tip.offsetY;
        int backX = backTip.posX;
        // With its last argument 0 and the target on the tip itself, no collision is reported.
        assertFalse(fighter.checkCollision(0, x, y, 0));

        Image screen = Image.createImage(240, 320);
        // Drawing stores the hand's screen position in tileCols and bottom, which the second draw
        // is compared against.
        fighter.hands[0].drawBody(screen.getGraphics());
        int handX = fighter.hands[0].tileCols;
        int handY = fighter.hands[0].bottom;

        // Moves limb 0's tip by +6553 in x and -6553 in y; the back limb must not follow.
        fighter.moveArm(0, 6553, -6553, true);
        assertEquals(x + 6553, tip.posX);
        assertEquals(y - 6553, tip.offsetY);
        assertEquals(backX, backTip.posX);
        fighter.hands[0].drawBody(screen.getGraphics());
        // After the move the hand is drawn further right and higher, with a smaller bottom.
        assertTrue(fighter.hands[0].tileCols > handX);
        assertTrue(fighter.hands[0].bottom < handY);

        // half way back towards where it was: a hand below the shoulder bends the elbow to go left
        Fighter elbow = fighter.hands[0].getLink(1);
        int elbowX = elbow.posX;
        // With last argument 1 the arm moves half way back: 6553 halves to 3276 on the tip's y and
        // 3277 on the elbow's x, which goes left.
        assertTrue(fighter.checkCollision(0, x, y, 1));
        assertEquals(elbowX - 3277, elbow.posX);
        assertEquals(y - 6553 + 3276, tip.offsetY);
        // From where the tip now is, a check in mode 0 reports nothing.
        assertFalse(fighter.checkCollision(0, tip.posX, tip.offsetY, 0));

        // the arm's textures lie on the screen
        boolean forearm = false;
        // Scans every pixel of the 240 by 320 screen for the forearm texture's colour.
        for (int py = 0; py < 320; py++)
            for (int px = 0; px < 240; px++)
                forearm |= screen.bitmap.getRGB(px, py) == 0xFFE6B48C;
        assertTrue(forearm);

        // each frame the arm starts where the stage puts it
        for (int frame = 0; frame < 2; frame++) fighter.hands[0].updateTarget(SceneRunner.instance.frameStep);
        assertEquals(stage.reach, fighter.hands[0].root.posX);
        assertEquals(stage.screenX, fighter.hands[0].root.offsetY);
    }

    @Test
    public void ropesEndFallsAndSwings() {
        // The anchor is node 0 of the rope's root.
        Fighter rope = new Fighter(65536, 13107);
        Fighter anchor = rope.root.getNode(0);
        // One tick is not enough for the end to become grounded.
        rope.updateRope();
        assertFalse(rope.grounded);
        for (int tick = 0; tick < 30; tick++) rope.updateRope();
        // taut: the end hangs the rope's length under the anchor
        assertTrue(rope.grounded);
        // The end settles straight under the anchor, 52428 (four times 13107) below it, within
        // 1000.
        assertEquals(anchor.posX, rope.end.posX);
        assertEquals(52428, rope.end.offsetY - anchor.offsetY, 1000);
        assertEquals(rope.end.bottom, rope.screenY);

        // The anchor moves right by 26214; over 200 ticks the end must swing more than 6553 past
        // the new x and then as far back the other way, while the anchor stays within 10.
        rope.moveAnchor(65536 + 26214, 13107);
        int newX = 65536 + 26214;
        boolean passedRight = false;
        boolean backLeft = false;
        for (int tick = 0; tick < 200; tick++) {
            rope.updateRope();
            passedRight |= rope.end.posX > newX + 6553;
            backLeft |= passedRight && rope.end.posX < newX - 6553;
        }
        assertEquals(newX, anchor.posX, 10);
        assertTrue(passedRight);
        assertTrue(backLeft);

        // rescaled by one unit, the rope keeps its length
        rope.setScale(0, 65536);
        assertEquals(52428, rope.root.links[0].scale);
    }

    @Test
    public void aSlackRopesEndFallsAlikeHalfAUnitOrMoreUnderItsAnchor() {
        // Two ropes differ only in how far the end is pushed below the anchor; one tick must drop
        // both by the same amount.
        int[] depths = {20000, 40000};
        int[] fallen = new int[2];
        for (int i = 0; i < 2; i++) {
            Fighter rope = new Fighter(65536, 13107);
            rope.end.offsetY += depths[i];
            // posY sits 1000 above offsetY in both ropes, so the depth is their only difference.
            rope.end.posY = rope.end.offsetY - 1000;
            rope.updateRope();
            fallen[i] = rope.end.offsetY - rope.root.getNode(0).offsetY - depths[i];
        }
        assertEquals(fallen[0], fallen[1]);
    }

    @Test
    public void tuneLoadsFromItsPackAndPlays() throws Exception {
        SceneRunner runner = SceneRunner.instance;
        // A loaded tune is a Player in state 300; playing sets 400, stopping returns 300 and
        // closing gives 0.
        Object tune = SceneRunner.loadSound("tune.mid", "audio/midi");
        Player player = (Player) tune;
        assertEquals(300, player.getState());

        // Playing with 1 marks the runner busy and sets the sequencer to loop forever, a loop
        // count of -1.
        runner.playSound(tune, 1);
        assertTrue(runner.busy);
        assertEquals(400, player.getState());
        assertEquals(-1, ((MidiPlayer) player).getSequencer().getLoopCount());
        // The volume control is looked up by name, and setLevel returns the level it applied.
        assertEquals(40, ((LevelControl) SceneRunner.getSoundControl(tune, "VolumeControl")).setLevel(40));

        runner.stopSound(tune);
        assertFalse(runner.busy);
        assertEquals(300, player.getState());
        runner.playSound(tune, 0);
        assertEquals(400, player.getState());
        // After the second play the tick position is not -1.
        assertNotEquals(0, ((MidiPlayer) player).getSequencer().getTickPosition() + 1);

        runner.closeSound(tune);
        assertFalse(runner.busy);
        assertEquals(0, player.getState());
        // A file that does not exist loads as null rather than throwing.
        assertNull(SceneRunner.loadSound("none.mid", "audio/midi"));
    }
}
