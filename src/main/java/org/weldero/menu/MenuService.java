package org.weldero.menu;

import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.osgi.framework.Bundle;
import org.w3c.dom.Document;

/**
 * Builds one Swing menu bar from an XML document. Afterwards each menu and item is addressed by
 * its name attribute.
 */
public interface MenuService {
	
	/**
	 * Create menu in runtime from xml configuration
	 * @param props Properties of locale
	 * @param doc xml DOM document
	 * @param listener action listener
	 * */
	public void createMenu(Properties props, Document doc, ActionListener listener);
	
	/**
	 * Return menu bar from menu service
	 * @return menu bar
	 */
	public JMenuBar getJMenuBar();	
		/**
	 * Change menu caption according to new locale. It works for any menuItem's.
	 * @param props map of new properties keys and values
	 * */
	public void changeLocale(Properties props);
	
	/**
	 * Change menu caption for input menu item
	 * @param caption New caption for menu item
	 * */
	public void changeMenuCaption(String menuName, String caption);
	
	/**
	 * Look up the artifactID linked to the menu item and search bundle with this artifactID
	 * If bundle is exist return it in other case return NULL
	 * @param menuItem selected menu item
	 * @return search bundle
	 */
	public Bundle getLinkedBundle(JMenuItem menuItem);
	
	/**
	 * Look up the artifactID linked to the menu item and search bundle with this artifactID and version
	 * If bundle is exist return it in other case return NULL
	 * @param menuItem selected menu item
	 * @param version of bundle
	 * @return search bundle
	 */
	public Bundle getLinkedBundle(JMenuItem menuItem, String version);				
	
	/**
	 * Adds a further listener to the element stored under menuItemName, alongside the one given to
	 * createMenu.
	 */
	public void addActionListener(String menuItemName, ActionListener listener);
	
}
