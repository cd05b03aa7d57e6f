package unnamed;

import javax.device.ui.Displayable;
import javax.device.ui.Graphics;

/**
 * The game's first scene: the fighters' names on black.
 */
public final class StartScene extends Scene
{
	public boolean isReady()
	{
		return true;
	}

	public void update()
	{
	}

	public void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, Displayable.getWidth(), Displayable.getHeight());
		for (int i = 1; i < Fighter.names.length; i++)
			Globals.font.drawString(g, Fighter.names[i], Displayable.getWidth() / 2, 100 + i * 24, 1);
	}
}
