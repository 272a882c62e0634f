/*
 * Test helpers that launch the jojoss activity through Robolectric, reach its root layout, drain
 * the main looper, and run a call on a separate thread the way the engine calls in. While that
 * thread works, the main looper keeps turning so that anything it posts to the UI thread can run.
 */
package com.norvitra.jojoss;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.robolectric.Robolectric;

/** Starts jojoss as the app does, and calls in as the engine does, from its own thread. */
final class App {
	static jojoss start() {
		jojoss activity = Robolectric.buildActivity(jojoss.class).setup().get();
		// AppCenter Crashes' handler would end the test JVM on any later uncaught exception.
		Thread.setDefaultUncaughtExceptionHandler(null);
		return activity;
	}

	static RelativeLayout layout(jojoss activity) {
		// Takes the first child of the content frame; tests rely on it being the RelativeLayout
		// that holds the game view, and any other root would fail the cast.
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T fromEngine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// The main looper is drained on every pass, so a call that waits on the main thread can
		// still finish; task.get then returns the result or rethrows the call's failure wrapped in
		// ExecutionException.
		while (!task.isDone()) {
			idle();
			Thread.sleep(1);
		}
		return task.get();
	}
}
