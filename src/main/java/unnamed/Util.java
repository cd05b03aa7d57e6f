package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.device.ui.Displayable;
import javax.device.ui.Graphics;

/**
 * Helpers for reading the game's text data and for drawing.
 */
public final class Util
{
	/** Read the next whitespace-separated token; empty at the end of the stream. */
	public static String readToken(InputStream stream)
	{
		StringBuffer token = new StringBuffer();
		try
		{
			int ch;
			while ((ch = stream.read()) != -1)
			{
				if (ch > ' ')
					token.append((char)ch);
				else if (token.length() > 0)
					break;
			}
		}
		catch (IOException e) { }
		return token.toString();
	}

	/** Read one token of count comma-separated integers. */
	public static int[] readInts(InputStream stream, int count)
	{
		String token = readToken(stream);
		int[] values = new int[count];
		int start = 0;
		for (int i = 0; i < count; i++)
		{
			int end = token.indexOf(',', start);
			if (end < 0)
				end = token.length();
			values[i] = Integer.parseInt(token.substring(start, end).trim());
			start = end + 1;
		}
		return values;
	}

	/** Determines if a point lies inside a rectangle, edges included. */
	public static boolean pointInRect(int x, int y, int left, int top, int right, int bottom)
	{
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	/** Put the clip back to the whole screen. */
	public static void resetClip(Graphics g)
	{
		g.setClip(0, 0, Displayable.getWidth(), Displayable.getHeight());
	}
}
