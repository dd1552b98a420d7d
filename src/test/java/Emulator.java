/*
 * Starts the headless emulator once per JVM and sends key presses to the current Canvas. key
 * returns only after the event thread has handled them.
 */
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// 在测试的 JVM 里无窗口运行 CMIDlet（屏幕 240x320），按键经模拟器的事件线程送给当前 Canvas
public class Emulator {
	private static boolean started;

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		// 用系统类加载器：测试与游戏共用同一份类和静态变量
		Headless.main(new String[] { "--usesystemclassloader", "--quiet", "--resizableDevice", "240", "320", "CMIDlet" });
	}

	public static void key(int keyCode) {
		DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
		d.keyPressed(keyCode);
		d.keyReleased(keyCode);
		// 等事件线程处理完这两个按键事件
		final Object lock = new Object();
		// The lock is taken before callSerially, so the notify cannot run before wait starts.
		// callSerially runs after the queued key events, and wait gives up after 5 seconds.
		synchronized (lock) {
			d.getDisplay().callSerially(new Runnable() {
				public void run() {
					synchronized (lock) {
						lock.notify();
					}
				}
			});
			try {
				lock.wait(5000);
			} catch (InterruptedException e) {
			}
		}
	}
}
