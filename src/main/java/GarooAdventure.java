import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the one AdventureCanvas and repaints it in a loop whose pause follows the
 * canvas's speed, so a higher difficulty plays faster.
 */
public final class GarooAdventure extends MIDlet implements Runnable
{
	private AdventureCanvas canvas;
	private volatile boolean running;

	protected void startApp()
	{
		if (canvas == null) {
			canvas = new AdventureCanvas(this);
		}
		Display.getDisplay(this).setCurrent(canvas);
		running = true;
		new Thread(this).start();
	}

	public void run()
	{
		while (running) {
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(3000 / canvas.speed);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void pauseApp()
	{
		running = false;
	}

	protected void destroyApp(boolean unconditional)
	{
		running = false;
		canvas.stopSound();
	}
}
