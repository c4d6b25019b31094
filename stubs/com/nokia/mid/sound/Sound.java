package com.nokia.mid.sound;

/**
 * Stand-in for the Nokia UI API's tone player, a phone device that no repository serves. It keeps
 * the tone data it was given and makes no sound.
 */
public class Sound
{
	public static final int FORMAT_TONE = 1;

	private byte[] data;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
	}

	public void setGain(int gain)
	{
	}

	public void play(int loop)
	{
	}

	public void stop()
	{
	}
}
