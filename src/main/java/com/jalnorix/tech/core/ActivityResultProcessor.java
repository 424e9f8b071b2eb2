/*
 * Implementations need a public no-argument constructor, because CoreActivity creates them by
 * reflection.
 */
package com.jalnorix.tech.core;

import android.content.Intent;

/**
 * Receives every activity result of the activity it is registered with.
 */
public interface ActivityResultProcessor {

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
