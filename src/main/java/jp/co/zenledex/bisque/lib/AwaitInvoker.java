/*
 * Runs a task on a Handler's thread and blocks the caller until it ends or _sec seconds pass.
 * invokeAndWait stores the task and a one-count latch, then posts itself, and run counts the latch
 * down in finally so that a throwing task still wakes the caller.
 */
package jp.co.zenledex.bisque.lib;

import android.os.Handler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public final class AwaitInvoker implements Runnable{
	@Override
	public void run() {
		try {
			m_runnable.run();
		} finally {
			m_signal.countDown();
		}
	}
	public boolean invokeAndWait(Handler _handler, Runnable _runnable, int _sec) {
		m_runnable = _runnable;
		m_signal = new CountDownLatch(1);

		boolean wait_result = false;
		_handler.post(this);
		try {
			wait_result = m_signal.await(_sec, TimeUnit.SECONDS);
		} catch(InterruptedException ex) {
			// On interrupt the result stays false, and the interrupt flag is restored for the
			// caller.
			Thread.currentThread().interrupt();
		}
		return wait_result;
	}

	private Runnable m_runnable = null;
	private CountDownLatch m_signal = null;
}
