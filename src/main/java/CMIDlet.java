/*
 * MIDlet entry point that keeps a single Game canvas for the app's lifetime: it creates the canvas
 * on first start, shows it on every start and calls its hideNotify on pause.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMIDlet extends MIDlet {
	private static Game gameCanvas;
	public static CMIDlet instance;

	public CMIDlet() {
		instance = this;
	}
	
	public void startApp() {
		if (gameCanvas == null) gameCanvas = new Game();
		Display.getDisplay(instance).setCurrent(gameCanvas);
	}
	
	public void pauseApp() {
		gameCanvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional) {
		instance.notifyDestroyed();
        instance = null;
        gameCanvas = null;
	}

}
