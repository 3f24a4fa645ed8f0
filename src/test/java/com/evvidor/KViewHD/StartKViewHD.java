package com.evvidor.KViewHD;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Android hosts KViewHD, and here Robolectric does the host's part. It builds the
 * activity (create, start, resume, visible), lets the main looper run while the app's threads
 * work, prints what each tile shows and saves a picture of the window as target/KViewHD.png.
 * Run it with: mvn -q test -Dtest=StartKViewHD (-Dseconds=N runs it longer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKViewHD {
	static final int[] TILES = { R.id.includeVideo01, R.id.includeVideo02, R.id.includeVideo03, R.id.includeVideo04,
			R.id.includeVideo05, R.id.includeVideo06, R.id.includeVideo07, R.id.includeVideo08, R.id.includeVideo09,
			R.id.includeVideo10, R.id.includeVideo11, R.id.includeVideo12, R.id.includeVideo13, R.id.includeVideo14,
			R.id.includeVideo15, R.id.includeVideo16 };

	@Test
	public void start() throws Exception {
		KViewHD app = Robolectric.buildActivity(KViewHD.class).setup().get();
		run(Integer.getInteger("seconds", 5) * 1000L);
		for (int n = 0; n < TILES.length; n++) {
			View tile = app.findViewById(TILES[n]);
			if (tile == null) continue;
			System.out.println("tile " + (n + 1) + ": " + text(tile, R.id.textView1) + " | " + text(tile, R.id.textViewConnection)
					+ " | " + text(tile, R.id.textView2));
		}
		View root = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/KViewHD.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}

	/** Lets the main looper work for a while in real time, so the app's threads and its handlers meet. */
	static void run(long lMillis) throws InterruptedException {
		for (long l = 0; l < lMillis; l += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static String text(View parent, int nId) {
		TextView tv = (TextView) parent.findViewById(nId);
		return tv == null ? "" : (tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "(" + tv.getText() + ")");
	}
}
