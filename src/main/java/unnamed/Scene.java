package unnamed;

import javax.device.ui.Graphics;

/**
 * A scene - the unit of game screen.
 * A scene is drawn once per frame and has its logic ticked a fixed number of
 * times per second.
 * It can also be paused.
 */
public abstract class Scene
{
	/** Is the scene ready to be shown? */
	public abstract boolean isReady();
	/** Tick the logic a fixed number of times per second. */
	public abstract void update();
	/** Paint the scene to a given graphics context. */
	public abstract void paint(Graphics g);

	// Started flag (used by SceneRunner)
	public boolean started = false;

	/** Subclass can do additional initialization here. */
	public void start()
	{
		// Set started flag
		started = true;
	}

	/** Subclass can do additional shutdown here. */
	public void stop()
	{
		started = false;
	}

	/** Subclass can do additional state changes here. */
	public void setPaused(boolean p)
	{
	}
}
