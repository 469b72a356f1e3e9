/*
 * Robolectric tests of the launch flow. The splash screen shows the version and waits its timeout
 * on the main looper, then starts the main screen and finishes itself. The main screen's two
 * action-bar tabs stay in step with its pager and keep their selection across recreation. Pressing
 * back on the splash cancels the launch, and after the splash is set up an uncaught exception
 * leaves a stack-trace file.
 */
package com.quabero.productreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashShowsVersionThenOpensMainWithTabs() {
		WellcomeActivity splash = Robolectric.setupActivity(WellcomeActivity.class);
		assertEquals("1.0", ((TextView) splash.findViewById(R.id.textViewVrersion)).getText().toString());
		// Nothing may be started before the timeout has passed.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// Advancing the paused main looper by exactly the timeout runs the delayed start without
		// any real waiting.
		ShadowLooper.idleMainLooper(WellcomeActivity.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		ActionBar actionBar = main.getSupportActionBar();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager1);
		assertEquals(2, actionBar.getTabCount());
		assertEquals("Products", actionBar.getTabAt(0).getText().toString());
		assertEquals("Report", actionBar.getTabAt(1).getText().toString());

		// Sync is checked both ways: selecting a tab moves the pager, and paging back moves the
		// tab selection.
		actionBar.selectTab(actionBar.getTabAt(1));
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, actionBar.getSelectedNavigationIndex());

		// the selected tab survives a rotation
		actionBar.setSelectedNavigationItem(1);
		// recreate runs the save-and-restore cycle of a rotation and yields a new activity
		// instance.
		main = controller.recreate().get();
		assertEquals(1, main.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void backDuringSplashKeepsMainClosed() {
		WellcomeActivity splash = Robolectric.setupActivity(WellcomeActivity.class);
		// Back must cancel the start that is still pending.
		splash.onBackPressed();
		ShadowLooper.idleMainLooper(WellcomeActivity.SPLASH_TIME_OUT, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void screensRegisterTheCrashReporter() {
		WellcomeActivity splash = Robolectric.setupActivity(WellcomeActivity.class);
		// Calling the handler directly, rather than throwing, keeps the test thread alive.
		Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
		File[] traces = splash.getFilesDir().listFiles();
		// Exactly one file is expected, so the files folder must start empty.
		assertEquals(1, traces.length);
		assertTrue(traces[0].getName().endsWith(".stacktrace"));
	}
}
