/*
 * Requests queued by addBackgroundRequest wait in a locked list. onPause moves them all out and
 * sends them in order on a new thread, so the main thread never waits on the network. Processor
 * classes registered through UnityPluginFacade are each created once and kept in registration
 * order. Every activity result then goes to all of them.
 */
package com.jalnorix.tech.core;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's activity base: sends the queued background requests when it goes to the background
 * and hands activity results to the registered processors.
 */
public class CoreActivity extends Activity implements UnityPluginFacade {

	private final List<BackgroundRequest> backgroundRequests = new ArrayList<BackgroundRequest>();
	private final Map<Class, ActivityResultProcessor> activityResultProcessors = new LinkedHashMap<Class, ActivityResultProcessor>();

	public void addBackgroundRequest(BackgroundRequest request) {

		synchronized (backgroundRequests) {
			backgroundRequests.add(request);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		final List<BackgroundRequest> requests;
		// The copy and the clear happen under one lock, so a request added meanwhile goes either
		// into this batch or into the next pause's batch.
		synchronized (backgroundRequests) {
			requests = new ArrayList<BackgroundRequest>(backgroundRequests);
			backgroundRequests.clear();
		}
		if (!requests.isEmpty()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (BackgroundRequest request : requests) {
						send(request);
					}
				}
			}).start();
		}
	}

	private static void send(BackgroundRequest request) {

		try {
			// For a GET, nothing is sent until getResponseCode, which makes the request and waits
			// for the answer.
			HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
			if (request.postData != null) {
				// Output makes it a POST.
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(request.postData);
				out.close();
			}
			Log.d("CORE", request.url + " " + connection.getResponseCode());
			connection.disconnect();
		} catch (Exception e) {
			// A failure is only logged, and the loop still sends the remaining requests.
			Log.w("CORE", request.url, e);
		}
	}

	@Override
	public synchronized void registerActivityResultProcessor(Class<? extends ActivityResultProcessor> processorClass) {

		if (!activityResultProcessors.containsKey(processorClass)) {
			try {
				// newInstance needs a public no-argument constructor. If it fails, nothing is
				// stored, so a later call tries again.
				activityResultProcessors.put(processorClass, processorClass.newInstance());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	protected synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each processor gets every result whatever its request code, so each one must pick out
		// its own.
		for (ActivityResultProcessor processor : activityResultProcessors.values()) {
			processor.onActivityResult(requestCode, resultCode, data);
		}
	}
}
