package unnamed;

import javax.device.ui.Displayable;
import javax.device.ui.Graphics;

/**
 * The game's first scene: a stage, fighter 1 with its two arms, a rope and a tune.
 * Fire zooms the stage in or out, the arrows move the front arm.
 */
public final class StartScene extends Scene
{
	// Parts of the scene
	private Fighter stage;
	private Fighter fighter;
	private Fighter rope;
	private Object tune;

	public boolean isReady()
	{
		return true;
	}

	public void start()
	{
		super.start();
		stage = new Fighter(1);
		fighter = new Fighter(1, 4096, 20, stage, SceneRunner.loadImage("/db", "/sombra.png"));
		rope = new Fighter(65536, 13107);
		tune = SceneRunner.loadSound("tune.mid", "audio/midi");
		SceneRunner.instance.playSound(tune, 1);
	}

	public void update()
	{
		// Fire flips the zoom, which the stage steps towards
		if (SceneRunner.consumeKey(0x20))
			stage.flipToggle();
		stage.updateStage();

		// The arrows move the front arm
		int dx = 0;
		int dy = 0;
		if (SceneRunner.isKeyHeld(0x02))
			dy -= 1310;
		if (SceneRunner.isKeyHeld(0x04))
			dy += 1310;
		if (SceneRunner.isKeyHeld(0x08))
			dx -= 1310;
		if (SceneRunner.isKeyHeld(0x10))
			dx += 1310;
		if (dx != 0 || dy != 0)
			fighter.moveArm(0, dx, dy, true);

		// Each arm starts where the stage puts it
		for (int i = 0; i < fighter.hands.length; i++)
			fighter.hands[i].updateTarget(SceneRunner.instance.frameStep);

		rope.updateRope();
	}

	public void paint(Graphics g)
	{
		int width = Displayable.getWidth();
		int height = Displayable.getHeight();
		g.setColor(0);
		g.fillRect(0, 0, width, height);

		// Stage: backdrop, floor rows stretched by the zoom up from the bottom, parts
		g.drawImage(stage.image, 0, stage.screenY, 0);
		for (int row = 0; row < stage.frames.length; row++)
		{
			int top = height - ((stage.frames.length - row) * stage.scale >> 12);
			int bottom = height - ((stage.frames.length - row - 1) * stage.scale >> 12);
			for (int y = top; y < bottom; y++)
				g.drawImage(stage.frames[row], 0, y, 0);
		}
		for (int n = 0; n < stage.parts.length; n++)
			stage.parts[n].drawFrame(g, 0, stage.offsets[n << 1], stage.offsets[(n << 1) + 1]);

		// Fighter: body and both arms
		fighter.bodyModel.drawFrame(g, 0, fighter.posX, fighter.posY);
		for (int i = 0; i < fighter.hands.length; i++)
			fighter.hands[i].drawBody(g);

		// Rope: a line through its nodes
		g.setColor(0xc0a060);
		for (int n = 1; n < rope.root.screenY; n++)
		{
			Fighter from = rope.root.getNode(n - 1);
			Fighter to = rope.root.getNode(n);
			g.drawLine(from.screenX, from.bottom, to.screenX, to.bottom);
		}

		Globals.font.drawString(g, Fighter.names[1], width / 2, 4, 1);
	}

	public void stop()
	{
		for (int n = 0; n < stage.parts.length; n++)
			stage.parts[n].releaseFrames();
		fighter.bodyModel.releaseFrames();
		for (int i = 0; i < fighter.hands.length; i++)
			fighter.hands[i].releaseParts();
		SceneRunner.instance.closeSound(tune);
		super.stop();
	}
}
