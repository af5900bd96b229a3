package org.weldero.menu;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Both callbacks are empty, so this activator registers no service.
 */
public class MenuActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {	}

	public void stop(BundleContext context) throws Exception { }
	
}
