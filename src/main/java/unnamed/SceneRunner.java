package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.device.ui.Canvas;
import javax.device.ui.Display;
import javax.device.ui.Displayable;
import javax.device.ui.Graphics;
import javax.device.ui.Image;
import javax.device.ui.TextFont;
import javax.media.player.Player;
import javax.media.player.PlayerFactory;
import javax.media.resource.BaseResource;
import javax.media.store.RecordStore;

public final class SceneRunner extends Canvas implements Runnable
{
	// Singleton instance
	public static SceneRunner instance;

	// Constructor parameters
	private boolean releaseOnExit;
	private BaseResource host;

	// State
	private volatile boolean stopRequested;
	public volatile boolean paused;
	private boolean running;
	// Key state bits: 0x02 up, 0x04 down, 0x08 left, 0x10 right, 0x20 fire,
	// 0x40 left soft key, 0x80 right soft key
	public static int keyState;
	private static int savedKeyState;
	public long frameDelay;
	public int frameCount;
	private Scene currentScene;
	private boolean previousStarted;

	// Frame buffer
	private Image buffer;
	private Graphics bufferGraphics;

	// Sound
	public boolean busy;

	// Loading text
	public boolean initialized;
	public int targetFps = 50;
	private Scene pendingScene;
	private byte transitionState;

	// Scale time step based on FPS
	public int frameStep;

	public static SceneRunner launch(BaseResource host)
	{
		instance = new SceneRunner(host);
		Display.getDisplay(host);
		Display.setDisplayable(instance);
		new Thread(instance).start();
		return instance;
	}

	/** Set up the stage and graphics properties. */
	private SceneRunner(BaseResource host)
	{
		// Save and set constructor parameters
		this.host = host;
		releaseOnExit = true;

		// Initialize state
		stopRequested = false;
		paused = false;
		running = true;
		frameDelay = 40;

		// Load the font
		Globals.font = new Fighter("/fontb.f");

		// Set up loading text
		String[] lines = loadWrappedText(null, "/loading.txt", Globals.font, 0, null);
		Globals.loadingLine1 = lines[0];
		if (lines.length > 1)
			Globals.loadingLine2 = lines[1];
		busy = false;

		// Mark as not initialized
		// (so that the first scene will be set up)
		initialized = false;
	}

	/** Paint to the given graphics context. */
	public final void paint(Graphics g)
	{
		// Paint the current scene
		if (running && currentScene != null)
		{
			if (Canvas.isEnabled())
			{
				// Paint directly
				currentScene.paint(g);
			}
			else
			{
				// Otherwise draw to the frame buffer image
				if (buffer == null)
				{
					// Create buffer now
					buffer = Image.createImage(
						Displayable.getWidth(),
						Displayable.getHeight());
					bufferGraphics = buffer.getGraphics();
				}
				currentScene.paint(bufferGraphics);
				// Draw the buffer
				g.drawImage(buffer, 0, 0, 0);
			}
		}

		if (transitionState > 0)
		{
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(0xffffff);
			TextFont font = TextFont.getDefault();
			// Draw a loading text
			g.drawString(Globals.loadingLine1, 1, 1, 0);
			if (Globals.loadingLine2 != null)
				g.drawString(Globals.loadingLine2, 1, 1 + font.getLineHeight() + 1, 0);
			// Set next transition state
			transitionState--;
			if (transitionState == 0)
			{
				// Transition to next state
				transitionState = -1;
				setScene(pendingScene);
			}
		}
	}

	/** Main loop of the scene runner. */
	public final void run()
	{
		// Perform the loop
		while (!stopRequested)
		{
			// Capture time step
			// (frame delay in seconds as 16.16 fixed point)
			frameStep = (int)(frameDelay << 16) / 1000;

			// If running
			if (running)
			{
				// Capture most recent time
				long lastTime = System.currentTimeMillis();

				// Perform game logic
				if (!paused && currentScene != null)
					currentScene.update();

				Canvas.requestRepaint();
				Canvas.serviceRepaints();

				// If the update was quick, sleep away the rest of the frame
				long t = System.currentTimeMillis() - lastTime;
				if (t < frameDelay)
					try { Thread.sleep(frameDelay - t); }
					catch (InterruptedException e) { }
				else
					try { Thread.sleep(1); }
					catch (InterruptedException e) { }

				// Increment frame counter
				frameCount++;
				if (frameCount < 0)
					frameCount = 0;
			}
		}

		// Reset state and release the scene
		paused = false;
		stopRequested = false;
		setScene(null);
		instance = null;
		if (releaseOnExit)
			BaseResource.shutdown();
	}

	/** Request the scene runner to stop. */
	public final synchronized void requestStop(boolean release)
	{
		// Set stop flag
		releaseOnExit = release;
		stopRequested = true;
	}

	/**
	 * Set the current scene to the given scene.
	 * The old scene is stopped right away, and a loading text is shown for
	 * two frames before the new scene is started.
	 */
	public final synchronized void setScene(Scene scene)
	{
		// Always ensure that the old scene is no longer running
		if (transitionState == 0)
		{
			// Show a loading text
			if (currentScene != null)
			{
				if (!previousStarted)
					currentScene.stop();
				currentScene = null;
			}
			pendingScene = scene;
			transitionState = 2;
			return;
		}

		// If the scene to be set is valid
		if (scene != null)
		{
			// Recall if it was started
			previousStarted = scene.started;

			// Start it now
			if (!previousStarted)
				scene.start();

			// If the scene is ready
			if (scene.isReady())
			{
				// If running, start the scene
				if (running)
				{
					// Set the scene
					currentScene = scene;
				}

				// If not running, notify the scene
				else
				{
					scene.setPaused(false);
					currentScene = scene;
				}
			}
		}

		transitionState = 0;
	}

	/** Determines if all the specified keys are held down or not. */
	public static boolean isKeyHeld(int key)
	{
		if ((keyState & key) == key)
			return true;
		else
			return false;
	}

	/** Consume a key and see if all the specified keys are being held down. */
	public static boolean consumeKey(int key)
	{
		// Load the key state
		savedKeyState = keyState;

		// Remove all specified keys
		keyState &= ~key;

		// Test for the keys
		if ((savedKeyState & key) == key)
			return true;
		else
			return false;
	}

	/**
	 * Handle key down by setting state.
	 */
	public final void keyPressed(int keyCode)
	{
		// For device buttons, set mask
		if (keyCode == -6 || keyCode == 6)
		{
			keyState |= 0x40;
			return;
		}
		else if (keyCode == -7 || keyCode == 7)
		{
			keyState |= 0x80;
			return;
		}

		// Test each key
		switch (Canvas.getGameAction(keyCode))
		{
			case 2: // left
				keyState |= 0x08;
				break;
			case 5: // right
				keyState |= 0x10;
				break;
			case 1: // up
				keyState |= 0x02;
				break;
			case 6: // down
				keyState |= 0x04;
				break;
			case 8: // fire
				keyState |= 0x20;
				break;
		}
		switch (keyCode)
		{
			case 50: // '2'
				keyState |= 0x02;
				break;
			case 52: // '4'
				keyState |= 0x08;
				break;
			case 54: // '6'
				keyState |= 0x10;
				break;
			case 56: // '8'
				keyState |= 0x04;
				break;
			case 53: // '5'
				keyState |= 0x20;
				break;
		}
	}

	/**
	 * Handle key up by unsetting state.
	 */
	public final void keyReleased(int keyCode)
	{
		// For device buttons, unset mask
		if (keyCode == -6 || keyCode == 6)
		{
			keyState &= ~0x40;
			return;
		}
		else if (keyCode == -7 || keyCode == 7)
		{
			keyState &= ~0x80;
			return;
		}

		// Test each key
		switch (Canvas.getGameAction(keyCode))
		{
			case 2: // left
				keyState &= ~0x08;
				break;
			case 5: // right
				keyState &= ~0x10;
				break;
			case 1: // up
				keyState &= ~0x02;
				break;
			case 6: // down
				keyState &= ~0x04;
				break;
			case 8: // fire
				keyState &= ~0x20;
				break;
		}
		switch (keyCode)
		{
			case 50: // '2'
				keyState &= ~0x02;
				break;
			case 52: // '4'
				keyState &= ~0x08;
				break;
			case 54: // '6'
				keyState &= ~0x10;
				break;
			case 56: // '8'
				keyState &= ~0x04;
				break;
			case 53: // '5'
				keyState &= ~0x20;
				break;
		}
	}

	/**
	 * Pause the thread.
	 */
	public final void hideNotify()
	{
		// Pause the thread
		running = false;
		paused = true;

		// If we have a non-null current scene
		if (currentScene != null)
			currentScene.setPaused(false);
	}

	/**
	 * Unpause the thread.
	 */
	public final void showNotify()
	{
		// Unpause the thread
		running = true;

		// If we have a non-null current scene
		if (currentScene != null)
			currentScene.setPaused(true);

		// Otherwise (no current scene)
		else
			paused = false;
	}

	// Load an audio file
	public static Object loadSound(String location, String format)
	{
		Player player = null;
		DataInputStream stream = null;
		try
		{
			player = PlayerFactory.createPlayer(stream = Fighter.openStream("/de", location), format);
			Fighter.closeQuietly(stream);
		}
		catch (Exception e)
		{
			Fighter.closeQuietly(stream);
			e.printStackTrace();
		}
		return player;
	}

	// Finish using particular loaded object
	public final void closeSound(Object object)
	{
		// Mark sound as not busy
		busy = false;

		// If the object is not null, close it
		if (object != null)
			((Player)object).close();
	}

	// Play a particular object
	public final void playSound(Object object, int flags)
	{
		// If the object is null, return quickly
		if (object == null)
			return;

		// Mark sound as busy
		busy = true;

		// Play the sound
		try
		{
			// If the player state is 400, leave it as it is
			if (((Player)object).getState() == 400)
				return;

			// Set looping
			if ((flags & 1) != 0)
				((Player)object).setLoopCount(-1);

			// Then start the player
			((Player)object).rewind();
			((Player)object).start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Cancel sound and stop current
	public final void stopSound(Object object)
	{
		// Unmark sound busy
		busy = false;

		if (object != null)
		{
			// Stop the sound
			try  { ((Player)object).stop(); }
			catch (Exception e) { }
		}
	}

	// Get a control from the sound player.
	public static Object getSoundControl(Object object, String type)
	{
		return((Player)object).getControl(type);
	}

	// Write an integer
	public static void writeInt(int value, byte[] buffer, int offset)
	{
		buffer[offset    ] = (byte)(value >>> 24);
		buffer[offset + 1] = (byte)(value >>> 16);
		buffer[offset + 2] = (byte)(value >>>  8);
		buffer[offset + 3] = (byte)(value);
	}

	// Read an integer
	public static int readInt(byte[] buffer, int offset)
	{
		return 
			((buffer[offset    ] & 0xff) << 24) |
			((buffer[offset + 1] & 0xff) << 16) |
			((buffer[offset + 2] & 0xff) <<  8) |
			((buffer[offset + 3] & 0xff));
	}

	// Read all records of a record store
	public static byte[][] readRecords(String recordName)
	{
		byte[][] records = null;
		try
		{
			// Open
			RecordStore store = RecordStore.openRecordStore(recordName, false);
			records = new byte[store.getNumRecords()][];
			for (int i = 0; i < records.length; i++)
				records[i] = store.getRecord(i + 1);
		}
		catch (Exception e) { }
		return records;
	}

	// Write all records to a record store
	public static void writeRecords(String name, byte[][] records)
	{
		try
		{
			// Open
			RecordStore store = RecordStore.openRecordStore(name, true);
			for (int i = 0; i < records.length; i++)
				if (store.getNumRecords() < i + 1)
					store.addRecord(records[i], 0, records[i].length);
				else
					store.setRecord(i + 1, records[i], 0, records[i].length);
		}
		catch (Exception e) { }
	}

	// Method for loading all types of images
	public static Image loadImage(String resourceFile, String name)
	{
		Image image = null;
		if (resourceFile == null)
		{
			try
			{
				if (false) throw new IOException();
				// Load normally
				image = Image.createImage(name);
			}
			catch (IOException e) { }
		}
		else
		{
			// If name does not start with slash
			if (!name.startsWith("/"))
			{
				// Load from packed file
				image = Fighter.loadImage(resourceFile, name);
			}

			// If name starts with a slash
			else
			{
				// Load from packed file, skipping slash in front
				image = Fighter.loadImage(resourceFile, name.substring(1));
			}
		}
		return image;
	}

	// Method for loading images defragged
	public static Image loadImageFresh(String resourceFile, String name)
	{
		// Load image normally
		Image image = loadImage(resourceFile, name);
		Image copy = Image.createImage(image.getWidth(), image.getHeight());
		copy.getGraphics().drawImage(image, 0, 0, 0);
		// Defragment memory
		System.gc();
		return copy;
	}

	// Load text from text file
	public static String[] loadWrappedText(String resourceFile, String name, Fighter font, int width, String fontIndex)
	{
		ByteArrayInputStream packedStream = null;
		InputStream resourceStream = null;
		if (resourceFile == null)
			resourceStream = SceneRunner.class.getResourceAsStream(name);
		else
		{
			Fighter.loadResource(resourceFile, name.substring(1));
			packedStream = new ByteArrayInputStream(Fighter.resourceData);
		}
		DataInputStream input = null;
		String[] lines = null;
		char ch = ' ';
		boolean unicode = false;
		char[] buffer = new char[512];
		int lastBreak = 0;
		int length = 0;
		int lineWidth = 0;
		Vector result = new Vector();
		if (resourceStream == null && packedStream == null)
			throw new NullPointerException(); // Missing text resource
		else
		{
			if (packedStream == null)
				input = new DataInputStream(resourceStream);
			else
				input = new DataInputStream(packedStream);
			try
			{
				// A leading 0xFE byte marks a two-byte character file
				int first = input.readByte() & 0x00ff;
				if (first == 0x00fe)
				{
					input.readByte();
					unicode = true;
					ch = input.readChar();
				}
				else
					ch = (char)first;
			}
			catch (Exception e) { }
		}
		try
		{
			while (true)
			{
				boolean readNext = true;
				buffer[length] = ch;
				// Skip leading spaces of a line
				if (length == 0 && lineWidth == 0 && ch == ' ')
					length--;
				// Remember the last place where the line may break
				if (ch == ' ' || ch == '\n')
					lastBreak = length;
				int charWidth = width != 0 ? font.charWidth(ch) : 0;
				if (ch != '\n' && lineWidth + charWidth <= width)
				{
					length++;
					lineWidth += charWidth;
				}
				else
				{
					if (width != 0 && lastBreak < length)
					{
						lineWidth = 0;
						if (lastBreak > 0)
						{
							// Take text up to the last break, keep the rest
							result.addElement(new String(buffer, 0, lastBreak));
							lastBreak++;
							int kept = 0;
							for (; lastBreak < length; lastBreak++)
							{
								lineWidth += font.charWidth(buffer[kept] = buffer[lastBreak]);
								kept++;
							}
							length = kept;
						}
						else
						{
							// No break found, take whole text
							result.addElement(new String(buffer, 0, length));
							length = 0;
						}
					}
					else
					{
						result.addElement(new String(buffer, 0, lastBreak));
						length = 0;
						lineWidth = 0;
					}
					lastBreak = 0;
					// Unless it was a line feed, the current character goes to the next line
					readNext = ch == '\n';
				}
				if (readNext)
				{
					if (unicode)
						ch = input.readChar();
					else
						ch = (char)(input.readByte() & 0x00ff);
				}
			}
		}
		catch (EOFException e)
		{
			result.addElement(new String(buffer, 0, length));
			lines = new String[result.size()];
			result.copyInto(lines);
		}
		catch (Exception e)
		{
		}
		try
		{
			input.close();
		}
		catch (Exception e)
		{
		}
		result.removeAllElements();
		Fighter.resourceData = null;
		return lines;
	}
}
