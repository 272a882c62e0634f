/*
 * initialize stores the activity, handler and layout that playMovie and finish use, so it must run
 * first. playMovie posts to the handler, where a full-size VideoView is added to the layout and
 * started. Its completion and error listeners both end in finish.
 */
package jp.co.zenledex.bisque.lib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * Plays the engine's movie over the game in the activity's layout. When the movie ends, or fails,
 * its view is removed and the engine is told.
 */
public class DRMoviePlayerManager {
	private static Activity activity;
	private static Handler handler;
	private static RelativeLayout layout;

	public static void initialize(Activity _activity, Handler _handler, RelativeLayout _layout) {
		activity = _activity;
		handler = _handler;
		layout = _layout;
	}

	public static void playMovie(final String _path) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Each call builds its own view, so two calls overlap on screen and each finishes
				// on its own.
				final VideoView videoView = new VideoView(activity);
				layout.addView(videoView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						finish(videoView);
					}
				});
				videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						finish(videoView);
						// Returning true marks the error as handled, so MediaPlayer does not also
						// fire the completion listener and finish does not run twice.
						return true;
					}
				});
				videoView.setVideoPath(_path);
				videoView.start();
			}
		});
	}

	private static void finish(VideoView videoView) {
		videoView.stopPlayback();
		layout.removeView(videoView);
		nativeOnMovieFinished();
	}

	private static native void nativeOnMovieFinished();
}
