/*
 * Hosts the game as the main Android activity. onCreate publishes the activity through the static
 * instance, stores the display size in GameView, installs a new GameView as the whole content and
 * then runs AppBootstrap.init. Key presses are consumed at activity level. Stopping the activity
 * resets music whenever SoundManager.isEnabled(1) holds. The two URL methods pass a stored URL
 * string to an external viewer; exitWithUrl does so after shutting down the connection and sound,
 * then finishes the activity.
 */
package work.mainmy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import app.model.AppBootstrap;
import work.tables.SoundManager;
import work.widget.ScreenManager;

public class MyMidlet extends Activity {
	public static MyMidlet instance = null;

	public static int state;

	public static GameView gameView;

	public String waitUrl = "";

	public String waitType = "";

	public String exitUrl = "";

	public String homeUrl = "";

	public String bindAccount = "";

	public static int sessionKey;

	/**
	 * Shuts down dialogs, the connection and sound first. Then, if exitUrl is non-empty, it is
	 * opened in a viewer. A launch failure is ignored so the app still finishes.
	 */
	public final void exitWithUrl() {
		ScreenManager.clearTransient();
		ServerConnection.getInstance().shutdown();
		SoundManager.release();
		try {
			if (exitUrl != null && !exitUrl.equals("")) {
				Intent viewIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(exitUrl));
				startActivity(viewIntent);
			}
		} catch (Exception e) {
		}
		try {
			// Waits 100 ms before finishing; an interrupt only ends the wait early.
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
		instance.finish();
	}

	/**
	 * The version-update path (packet 1504): opens homeUrl (the URL of the 1504 reply) in a viewer, as exitWithUrl does.
	 */
	public final void startUpdate() {
		try {
			if (homeUrl != null && !homeUrl.equals("")) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(homeUrl)));
			}
		} catch (Exception e) {
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v("TAG", "onStart0");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		instance = this;
		Display display = getWindowManager().getDefaultDisplay();
		// The sizes are cast to short, so a dimension above 32767 would wrap.
		GameView.screenWidth = (short) display.getWidth();
		GameView.screenHeight = (short) display.getHeight();
		gameView = new GameView(MyMidlet.instance);
		Log.v("TAG", "onStart9");

		setContentView(gameView);
		Log.v("TAG", "onStart10");
		AppBootstrap.init(this,false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true marks every key as handled, so the activity's default key handling, such
		// as Back finishing it, does not run; onKeyUp does the same.
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		// Music is reset before super.onStop, and only when SoundManager.isEnabled(1) is true.
		if (SoundManager.isEnabled(1))
			SoundManager.resetMusic();
		super.onStop();
	}

}
