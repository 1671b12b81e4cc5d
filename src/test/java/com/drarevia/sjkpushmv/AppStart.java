/*
 * Starts MainActivity under Robolectric with two fake launcher apps and prints the text of every
 * non-empty TextView in its window. It then saves a 480x800 PNG of that window to
 * target/app-start.png. install is static because other tests use it to register their own fake
 * apps.
 */
package com.drarevia.sjkpushmv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.FileOutputStream;

/** The app's start under Robolectric (see README): mvn -q test -Dtest=AppStart */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Flags 0 and FLAG_SYSTEM give one plain and one system app.
		install("com.example.notes", "Notes", 0);
		install("com.android.gallery", "Gallery", ApplicationInfo.FLAG_SYSTEM);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View root = main.getWindow().getDecorView();
		print(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// The decor view must be measured and laid out at the bitmap's size before draw, or its
		// views would have no size to paint into.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/app-start.png");
	}

	/**
	 * Registers the package with the shadow package manager and also a resolve entry for
	 * ACTION_MAIN with CATEGORY_LAUNCHER, with activity name pkg + ".Main". The package alone
	 * would not come back from a launcher query.
	 */
	static void install(String pkg, String label, int flags) {
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = pkg;
		ai.flags = flags;
		// nonLocalizedLabel gives the label as plain text, with no resource to look up.
		ai.nonLocalizedLabel = label;
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = ai;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		ri.activityInfo.applicationInfo = ai;
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ri);
	}

	/**
	 * Depth-first walk: a view's own text is printed before its children's.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
