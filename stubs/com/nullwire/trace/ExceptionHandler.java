/*
 * Stand-in for the crash reporter com.nullwire.trace, which no registry here serves. It keeps the
 * one member that the app calls: register installs, once per process, an uncaught-exception
 * handler that writes the stack trace to a file in the app's files folder and then hands the
 * exception on to the handler that was there before. No report server is contacted.
 */
package com.nullwire.trace;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class ExceptionHandler {

	// the app that registered last; the handler writes into its files folder
	private static Context app;

	public static synchronized void register(Context context, String url) {
		boolean installed = app != null;
		app = context.getApplicationContext();
		if (installed) {
			return;
		}
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				try {
					PrintWriter writer = new PrintWriter(new FileWriter(
							new File(app.getFilesDir(), System.currentTimeMillis() + ".stacktrace")));
					e.printStackTrace(writer);
					writer.close();
				} catch (Exception ignored) {
					// the report is lost, the exception still goes on
				}
				if (previous != null) {
					previous.uncaughtException(thread, e);
				}
			}
		});
	}
}
