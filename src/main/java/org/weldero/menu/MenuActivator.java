package org.weldero.menu;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Registers a MenuServiceImpl under MenuService when the bundle starts. The framework unregisters
 * it when the bundle stops.
 */
public class MenuActivator implements BundleActivator {

	public void start(BundleContext context) throws Exception {
		context.registerService(MenuService.class, new MenuServiceImpl(context), null);
	}

	public void stop(BundleContext context) throws Exception { }
	
}
