/*
 * One shared instance keeps data in a concurrent map under string ids taken from an atomic
 * counter, so the first id is "1". notifyUnityObject stores the data before it sends Unity only
 * the id, so Unity can fetch the data at once. recoverData removes the entry, so each id gives its
 * data only once.
 */
package com.jalnorix.tech.core;

import com.unity3d.player.UnityPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends Unity the id of the data kept for it; Unity then recovers the data by that id.
 */
public final class UnityCallbackManager {

	private static final UnityCallbackManager instance = new UnityCallbackManager();

	private final AtomicInteger lastId = new AtomicInteger();
	private final Map<String, Object> keptData = new ConcurrentHashMap<String, Object>();

	public static UnityCallbackManager getInstance() {

		return instance;
	}

	public String acquireNewId() {

		return String.valueOf(lastId.incrementAndGet());
	}

	/**
	 * The last argument is the data. An id before it keeps the data under that id, otherwise a
	 * new id is taken.
	 */
	public void notifyUnityObject(String gameObject, String methodName, Object... args) {

		String id = args.length > 1 ? (String) args[args.length - 2] : acquireNewId();
		// ConcurrentHashMap rejects null keys and values, so neither the data nor a given id may
		// be null. Data already kept under a reused id is replaced.
		keptData.put(id, args[args.length - 1]);
		UnityPlayer.UnitySendMessage(gameObject, methodName, id);
	}

	public Object recoverData(String id) {

		return keptData.remove(id);
	}
}
