package unnamed;

/**
 * Tests on the key bits that KeyInput makes of a press: 1 up, 2 down, 4 left, 8 right, 16 fire.
 * Screens inherit them through Utils.
 */
public abstract class KeyMap
{
	public static boolean isFire(int key)
	{
		return (key & 16) != 0;
	}

	public static boolean isLeft(int key)
	{
		return (key & 4) != 0;
	}

	public static boolean isRight(int key)
	{
		return (key & 8) != 0;
	}

	public static boolean isUp(int key)
	{
		return (key & 1) != 0;
	}

	public static boolean isDown(int key)
	{
		return (key & 2) != 0;
	}
}
