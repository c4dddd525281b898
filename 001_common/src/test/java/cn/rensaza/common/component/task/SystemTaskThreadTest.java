/*
 * Starts the system task thread once for the class and drives it through SystemTaskList with real
 * sleeps. Tasks wait while Config is not ready, a delayed task runs only once, and a failing task
 * does not make the thread loop without pause.
 */
package cn.rensaza.common.component.task;

import static org.junit.Assert.assertTrue;

import cn.rensaza.common.component.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The task thread as FreezeServlet.init starts it. */
public class SystemTaskThreadTest {

	/**
	 * Config readiness as found before the tests; each test sets it, so it is put back after them.
	 */
	private static boolean ready;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startThread() {
		ready = Config.isReady();
		SystemTaskThread.startThread();
	}

	@AfterClass
	public static void restore() {
		Config.setReady(ready);
	}

	@Test
	public void singleThreadStartsAfterConfigReady() throws Exception {
		Config.setReady(false);
		File file = tmp.newFile("a.tmp");
		SystemTaskList.addTask(new DeleteTempFile(file.getPath(), 0));
		// After 1.5 s with Config not ready the file is still there; after setReady(true) it must
		// be gone within 3 s.
		Thread.sleep(1500);
		assertTrue(file.exists());
		Config.setReady(true);
		assertTrue(deleted(file, 3000));
	}

	@Test
	public void delayedTaskRunOnce() throws Exception {
		Config.setReady(true);
		File file = tmp.newFile("b.tmp");
		// The second argument delays the deletion: with 1500 the file still exists after 500 ms.
		SystemTaskList.addTask(new DeleteTempFile(file.getPath(), 1500));
		Thread.sleep(500);
		assertTrue(file.exists());
		assertTrue(deleted(file, 4000));
		// The file is made again after the deletion; if it survives another 1.5 s, the task did
		// not run a second time.
		assertTrue(file.createNewFile());
		Thread.sleep(1500);
		assertTrue(file.exists());
	}

	@Test
	public void failingTaskWaitsTheIntervalBeforeTheNextPass() throws Exception {
		Config.setReady(true);
		final AtomicInteger calls = new AtomicInteger();
		final AtomicBoolean failing = new AtomicBoolean(true);
		SystemTaskList.addTask(new SystemTaskObject() {
			public boolean isTimeout() {
				return true;
			}

			public void process() {
				calls.incrementAndGet();
				if (failing.get()) {
					throw new IllegalStateException("failing task");
				}
			}
		});
		Thread.sleep(2500);
		failing.set(false);
		// The task is always due and always throws, yet in 2.5 s it runs at most four times, so
		// the thread waits between passes after a failure.
		assertTrue("passes: " + calls.get(), calls.get() >= 1 && calls.get() <= 4);
	}

	/**
	 * Polls every 100 ms until the file is gone or ms milliseconds have passed.
	 */
	private static boolean deleted(File file, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; file.exists() && System.currentTimeMillis() < end;) {
			Thread.sleep(100);
		}
		return !file.exists();
	}
}
