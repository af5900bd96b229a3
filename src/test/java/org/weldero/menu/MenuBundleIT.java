/*
 * Checks the packaged bundle jar inside a real OSGi framework. Each test starts a fresh embedded
 * Felix, installs and starts the jar, and stops the framework afterwards. The test checks that the
 * bundle registers exactly one service under the MenuService name. It then drives that service
 * through a reflective proxy to build the example menu and to look up the bundle an item links to.
 */
package org.weldero.menu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.felix.framework.Felix;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;

/**
 * The packaged bundle jar in an embedded Felix, its host.
 */
public class MenuBundleIT {

	private Felix framework;

	@Before
	public void startFramework() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-it");
		// Wiping the storage on first init keeps bundles installed by an earlier run from being
		// reloaded out of the cache.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = new Felix(config);
		framework.start();
	}

	@After
	public void stopFramework() throws Exception {
		framework.stop();
		// Stopping is asynchronous, so this blocks for up to 10000 ms until the framework has
		// actually stopped.
		framework.waitForStop(10000);
	}

	@Test
	public void registersMenuServiceThatFindsLinkedBundles() throws Exception {
		BundleContext context = framework.getBundleContext();
		// The bundle.jar system property must name the packaged jar; without it new File(null)
		// throws a NullPointerException.
		Bundle bundle = context.installBundle(new File(System.getProperty("bundle.jar")).toURI().toString());
		bundle.start();
		assertEquals(Bundle.ACTIVE, bundle.getState());
		ServiceReference<?>[] refs = bundle.getRegisteredServices();
		assertEquals(1, refs.length);
		assertArrayEquals(new String[]{MenuService.class.getName()}, (String[])refs[0].getProperty(Constants.OBJECTCLASS));

		// The bundle's classes come from its own class loader, so calls reach them by reflection.
		Object target = context.getService(refs[0]);
		// getMethod matches parameter types by Class object, so this lookup only works for types
		// that both class loaders share, such as the Swing and XML types passed here.
		MenuService service = (MenuService)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MenuService.class},
				(proxy, method, args) -> target.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(target, args));
		MenuServiceImplTest.createExampleMenu(service, null);
		JMenu file = service.getJMenuBar().getMenu(0);
		JMenuItem open = file.getItem(0);
		// The open item's lookup returns the framework object itself. A version argument only
		// matches when it equals the framework's version string, so "1.0" gives null, and the item
		// at index 4 links to nothing.
		assertSame(framework, service.getLinkedBundle(open));
		assertSame(framework, service.getLinkedBundle(open, framework.getVersion().toString()));
		assertNull(service.getLinkedBundle(open, "1.0"));
		assertNull(service.getLinkedBundle(file.getItem(4)));
	}
}
