/*
 * CoreActivity implements this, so code that holds the game activity can register processors
 * through it.
 */
package com.jalnorix.tech.core;

public interface UnityPluginFacade {

	/**
	 * Creates one instance of the class, which then gets every activity result. Registering the
	 * same class again changes nothing.
	 */
	void registerActivityResultProcessor(Class<? extends ActivityResultProcessor> processorClass);
}
