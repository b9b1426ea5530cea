/*
 * Renders one component to a PNG file through Robolectric. It chooses the service or activity path
 * by the class's type and draws the resulting view into a bitmap of its size.
 */
package com.melrilor;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The README's start command: starts the component named by -Dstart (an activity, or the service
 * with -Doperation), lets the main looper run, and writes a PNG of its window to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Without -Dstart, MainActivity is used; a name that does not resolve makes Class.forName
		// throw and the test fail.
		Class<?> cls = Class.forName(System.getProperty("start", "com.melrilor.ui.activities.MainActivity"));
		View view;
		if (Service.class.isAssignableFrom(cls)) {
			Intent intent = new Intent().putExtra("operation", Integer.getInteger("operation", 100));
			// Sends startCommand with flags 0 and start id 1, as for a first start.
			Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1);
			idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			WindowManager wm = (WindowManager) org.robolectric.RuntimeEnvironment.getApplication()
					.getSystemService(Context.WINDOW_SERVICE);
			List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
			if (views.isEmpty()) {
				System.out.println("no window is shown");
				return;
			}
			// The most recently added window is taken as the one the service just showed; with
			// none, the run ends without a file.
			view = views.get(views.size() - 1);
		} else {
			// setup() runs create, start and resume and makes the activity visible, so its decor
			// view is laid out.
			Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class)).setup().get();
			idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
			view = activity.getWindow().getDecorView();
		}
		// Bitmap.createBitmap rejects zero sizes, so a view that was never laid out still gets a 1
		// by 1 bitmap.
		int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String out = "target/" + cls.getSimpleName() + ".png";
		// The target directory must already exist, or FileOutputStream throws.
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("wrote " + out);
	}
}
