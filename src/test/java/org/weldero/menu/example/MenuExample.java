package org.weldero.menu.example;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.felix.framework.Felix;
import org.apache.felix.framework.util.FelixConstants;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.w3c.dom.Document;
import org.weldero.menu.MenuActivator;
import org.weldero.menu.MenuService;

/**
 * Example host: an embedded Apache Felix calls MenuActivator.start with its BundleContext, the
 * MenuService comes from its service registry, and a window shows the bar built from the captions
 * and menu files named on the command line. Each chosen item prints what it links to.
 */
public class MenuExample {

	public static void main(String[] args) throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/felix-cache");
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(FelixConstants.SYSTEMBUNDLE_ACTIVATORS_PROP, Collections.singletonList(new MenuActivator()));
		Felix framework = new Felix(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		MenuService service = context.getService(context.getServiceReference(MenuService.class));

		Properties captions = new Properties();
		try(InputStream in = new FileInputStream(args[0])){
			captions.load(in);
		}
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[1]));
		service.createMenu(captions, doc, event -> {
			JMenuItem item = (JMenuItem)event.getSource();
			Bundle bundle = service.getLinkedBundle(item);
			System.out.println(item.getName() + "\t" + event.getActionCommand() + "\t"
					+ (bundle == null ? "no linked bundle" : bundle.getSymbolicName() + " " + bundle.getVersion()));
		});
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("org.weldero.menu");
			frame.setJMenuBar(service.getJMenuBar());
			frame.setSize(480, 240);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setVisible(true);
		});
	}
}
