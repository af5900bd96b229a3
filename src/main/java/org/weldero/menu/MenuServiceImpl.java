/*
 * Builds a Swing menu bar by walking a DOM document and serves it as a MenuService. The public
 * createMenu visits the element children of every menubar element, and createChildrenNode recurses
 * through menu contents, turning any menuitem that has children into a submenu. The fields menus
 * and current_grp are shared state across these helpers: createMenu(Node) pushes a menu and its
 * caller pops it after the contents are built. Each menu and item is stored by name for later
 * caption changes and listener lookup, and groupId coordinates stored per name let getLinkedBundle
 * search the installed bundles. A BundleContext exists only when the context constructor is used.
 */
package org.weldero.menu;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

import org.weldero.resources.IResources;
import org.weldero.resources.ResourcesImpl;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MenuServiceImpl implements MenuService {

	/**
	 * Stays null with the no-argument constructor, and then both getLinkedBundle methods return
	 * null.
	 */
	private BundleContext context = null;

	/**
	 * Keys are name attributes, plus ROOT_NAME for the bar; a repeated name replaces the earlier
	 * entry.
	 */
	private Map<String, Object> menuStorage = null;
	private Map<String, GAV> gavs = null;
	/**
	 * Stack with the innermost menu being built at the head.
	 */
	private LinkedList<JMenu> menus = null;
	private List<ButtonGroup> groups = null;
	/**
	 * Group of the most recently opened menu; radio items created afterwards are added to it.
	 */
	private ButtonGroup current_grp = null;

	private ActionListener listener = null;

	private IResources resources = null;
	private Properties props = null;
	private JMenuBar menuBar  = null;
	/**
	 * Key for the menu bar in menuStorage; a menu or item named "mainMenu" would replace that
	 * entry.
	 */
	private String ROOT_NAME = "mainMenu";

	private final String ATTRIB_menubar = "menubar";
	private final String ATTRIB_menu = "menu";
	private final String ATTRIB_menuitem = "menuitem";

	private final String ATTRIB_name = "name";
	private final String ATTRIB_type = "type";

	private final String ATTRIB_image = "image";
	private final String ATTRIB_accelerator = "accelerator";
	private final String ATTRIB_enabled = "enabled";

	private final String ATTRIB_separator = "separator";
	private final String ATTRIB_stub = "stub";

	private final String TAB = "\t";
	/**
	 * POINT and SEMICOLON join the coordinates into each item's action command.
	 */
	private final String POINT = ".";
	private final String SEMICOLON = ";";

	private final String ATTRIB_groupId = "groupId";
	private final String ATTRIB_artifactId = "artifactId";
	private final String ATTRIB_version = "version";
	private final String ATTRIB_classifier = "classifier";

	private final String MENU_ITEM_item = "item";
	private final String MENU_ITEM_check = "check";
	private final String MENU_ITEM_radio = "radio";
	private final String MENU_html = "<html><span style=\"font-weight:normal\">";


	/**
	 * Creates its own ResourcesImpl so items with an image attribute get an icon.
	 */
	public MenuServiceImpl() {
		super();
		this.menuStorage = new HashMap<String, Object>();
		this.gavs = new HashMap<String, GAV>();
		this.menus = new LinkedList<JMenu>();		
		this.groups = new ArrayList<ButtonGroup>();		
		this.resources = new ResourcesImpl();
	}

	public MenuServiceImpl(BundleContext context) {
		this();
		this.context = context;		
	}

	/**
	 * Attribute names are matched ignoring case and the first match wins; null is returned when
	 * there is none.
	 */
	private String extractAttributeName(Node child) {
		String name = null;
		NamedNodeMap nnm = child.getAttributes();
		if( nnm != null && nnm.getLength() > 0){
			for(int index = 0; index < nnm.getLength(); index++ ){
				Node node = nnm.item(index);
				if(node.getNodeName().equalsIgnoreCase(ATTRIB_name)){
					name = node.getNodeValue();
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Same case-insensitive scan as extractAttributeName, for the image attribute.
	 */
	private String extractAttributeImage(Node child) {
		String image = null;
		NamedNodeMap nnm = child.getAttributes();
		if( nnm != null && nnm.getLength() > 0){
			for(int index = 0; index < nnm.getLength(); index++ ){
				Node node = nnm.item(index);				
				if(node.getNodeName().equalsIgnoreCase(ATTRIB_image)){
					image = node.getNodeValue();
					break;
				}
			}
		}
		return image;
	}

	/**
	 * Same scan for the type attribute; a null result gives a plain item in createMenuItem.
	 */
	private String extractAttributeType(Node child) {
		String type = null;
		NamedNodeMap nnm = child.getAttributes();
		if( nnm != null && nnm.getLength() > 0){
			for(int index = 0; index < nnm.getLength(); index++ ){
				Node node = nnm.item(index);				
				if(node.getNodeName().equalsIgnoreCase(ATTRIB_type)){
					type = node.getNodeValue();
					break;
				}
			}
		}
		return type;
	}

	/**
	 * Falls back to the key itself, so with no properties or no matching entry the name becomes
	 * the caption.
	 */
	private String getKeyValue(String key){
		String value = key;
		if(key != null && key.length() > 0 && props != null ){
			if(props.containsKey(key)){
				value = props.getProperty(key);
			}
		}
		return value;
	}

	/**
	 * Collects the coordinate, accelerator and enabled attributes in one pass over the attributes,
	 * matching their names ignoring case.
	 */
	private void adjustProperties(JMenuItem menuItem, Node child){
		NamedNodeMap nnm = child.getAttributes();
		String accelerator = null;
		String enabled = null;
		String groupId = null;
		String artifactId = null;
		String version = null;
		String classifier = null;
		if( nnm != null && nnm.getLength() > 0){
			for(int index = 0; index < nnm.getLength(); index++ ){
				Node node = nnm.item(index);
				if(node.getNodeName().equalsIgnoreCase(ATTRIB_groupId)){
					groupId = node.getNodeValue();				
				} else if(node.getNodeName().equalsIgnoreCase(ATTRIB_artifactId)){
					artifactId = node.getNodeValue();
				} else if(node.getNodeName().equalsIgnoreCase(ATTRIB_version)){
					version = node.getNodeValue();
				} else if(node.getNodeName().equalsIgnoreCase(ATTRIB_classifier)){
					classifier = node.getNodeValue();
				} else if(node.getNodeName().equalsIgnoreCase(ATTRIB_accelerator)){
					accelerator = node.getNodeValue();
				} else if(node.getNodeName().equalsIgnoreCase(ATTRIB_enabled)){
					enabled = node.getNodeValue();
				} 
			}
		}
		// Coordinates are recorded only when groupId is present; artifactId, version and
		// classifier may still be null.
		if(groupId != null){
			gavs.put(menuItem.getName(), new GAV(groupId, artifactId, version, classifier));
		}
		menuItem.setText(MENU_html + getKeyValue(menuItem.getName()));
		// For example groupId "org.x", artifactId "core" and version "1.0" give the command
		// "org.x.core;1.0".
		menuItem.setActionCommand(groupId + POINT + artifactId + SEMICOLON + version);
		if(accelerator!=null){
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		}
		if(enabled!=null){			
			boolean isEnabled = true;
			// Only the exact text "false" disables; any other value enables.
			if(enabled.equals(String.valueOf(false))){
				isEnabled = false;
			}
			menuItem.setEnabled(isEnabled);
		}
	}

	/**
	 * Pushes the new menu onto the stack; every caller pops it once its contents are built.
	 */
	private void createMenu(Node child){
		ButtonGroup bg = new ButtonGroup();
		current_grp = bg;
		groups.add(bg);
		JMenu menu = new JMenu();
		String name = extractAttributeName(child);
		menu.setName(name);
		adjustProperties(menu, child);
		menu.addActionListener(listener);
		menuStorage.put(name, menu);
		if(menus.size() != 0){
			menus.getFirst().add(menu);
		}else{
			// A menu built with no open menu goes straight onto the bar.
			menuBar.add(menu);
		}
		menus.addFirst(menu);
	}

	/**
	 * A type of "check" or "radio", ignoring case, picks the matching item class; a missing,
	 * "item" or other type gives a plain JMenuItem.
	 */
	private void createMenuItem(Node child){
		String name = extractAttributeName(child);
		String image = extractAttributeImage(child);
		String type = extractAttributeType(child);
		JMenuItem menuItem = null;
		if((type != null) && (!type.equalsIgnoreCase(MENU_ITEM_item))){				
			if((type != null) && (type.equalsIgnoreCase(MENU_ITEM_check))){
				menuItem = new JCheckBoxMenuItem();	
			} else if((type != null) && (type.equalsIgnoreCase(MENU_ITEM_radio))){
				menuItem = new JRadioButtonMenuItem();
				current_grp.add(menuItem);	
			} else {
				menuItem = new JMenuItem();
			}				
		}else{
			menuItem = new JMenuItem();
		}
		if(resources != null && image != null){
			menuItem.setIcon(resources.getImageIcon(image));
		}
		menuItem.setName(name);
		adjustProperties(menuItem, child);
		menuItem.addActionListener(listener);
		menuStorage.put(name, menuItem);			
		// The item goes into the menu at the head of the stack, so a menu must be open.
		menus.getFirst().add(menuItem);
	}	

	@Override
	public void createMenu(Properties props, Document doc, ActionListener listener){
		this.props = props;
		this.listener = listener;
		// getElementsByTagName returns an empty list when no menubar exists, leaving an empty bar.
		NodeList root = doc.getElementsByTagName(ATTRIB_menubar);
		if(root != null){		
			menuBar = new JMenuBar();			
			menuStorage.put(ROOT_NAME, menuBar);
			// The contents of several menubar elements all go into the same bar.
			for(int i = 0; i < root.getLength(); i++) {				
				Node menubar = root.item(i);
				if(menubar.hasChildNodes()){
					NodeList children = menubar.getChildNodes();
					for (int j = 0; j < children.getLength(); j++) {
						Node child = children.item(j);
						// Element nodes have a null node value in DOM, so this skips whitespace
						// text and comments between elements.
						if (child.getNodeValue() == null) {
							if (child.getNodeName().equalsIgnoreCase(ATTRIB_menu)) {
								createMenu(child);
								if (child.hasChildNodes()) {
									createChildrenNode(child, TAB);
								}
								// Pops the menu pushed by createMenu(child), so the stack is empty
								// before the next top-level menu.
								menus.removeFirst();
							} else 
								if(child.getNodeName().equalsIgnoreCase(ATTRIB_stub)){
									menuBar.add(Box.createHorizontalGlue());
								}								
						}
					}
				}
			}
		}
	}

	/**
	 * tab gains one tab character for each level of nesting.
	 */
	private void createChildrenNode(Node child, String tab){		
		NodeList children = child.getChildNodes();
		for(int j = 0; j < children.getLength(); j++) {			
			Node item = children.item(j);
			if (item.getNodeValue() == null) {
				if (item.getNodeName().equalsIgnoreCase(ATTRIB_menuitem)) {
					String name = extractAttributeName(item);
					// The name "separator", in any case, adds a separator to the current menu and
					// creates no item.
					if(name.equalsIgnoreCase(ATTRIB_separator)){
						menus.getFirst().addSeparator();
					}
					else
						if(item.hasChildNodes()){
							// a menu item with children becomes a sub menu
							createMenu(item);
							// Recurses into the submenu's children, then pops it so later siblings
							// go back into the parent menu.
							createChildrenNode(item,  tab + TAB);
							menus.removeFirst();
						}
						else{
							createMenuItem(item);
						}
				}
			}
		}
	}

	@Override
	public JMenuBar getJMenuBar() {
		return this.menuBar;
	}

	/**
	 * Returns null when nothing has been stored yet or the name is absent; keys match exactly,
	 * case included.
	 */
	private JMenuItem getMenuItem(String key){
		if(menuStorage != null && menuStorage.size() > 0){
			return (JMenuItem)menuStorage.get(key);
		}
		return null;
	}

	@Override
	public void addActionListener(String name, ActionListener listener) {
		JMenuItem item = getMenuItem(name);
		if(item != null){			
			item.addActionListener(listener);
		}
	}

	private GAV getMenuItemGAV(JMenuItem menuItem){
		GAV gav = null;
		if(menuItem != null){
			gav = gavs.get(menuItem.getName());
		}
		return gav;
	}

	@Override
	public Bundle getLinkedBundle(JMenuItem menuItem){
		Bundle bundle = null;
		GAV gav = getMenuItemGAV(menuItem);
		if(gav != null && context != null){
			for(int i =0; i < context.getBundles().length; i++){
				if((context.getBundles()[i].getSymbolicName()).endsWith(gav.getArtifactId())){
					bundle = context.getBundles()[i];
				}
			}
		}
		return bundle;
	}	

	@Override
	public Bundle getLinkedBundle(JMenuItem menuItem, String version){
		Bundle bundle = null;
		GAV gav = getMenuItemGAV(menuItem);
		if(gav != null && context != null){
			for(int i =0; i < context.getBundles().length; i++){
				if((context.getBundles()[i].getSymbolicName()).endsWith(gav.getArtifactId())){
					if((context.getBundles()[i].getVersion().toString()).equalsIgnoreCase(version)){
						bundle = context.getBundles()[i];
					}					
				}
			}
		}
		return bundle;
	}

	@Override
	public void changeLocale(Properties props) {
		this.props = props;
		Set<Map.Entry<String, Object>> set = menuStorage.entrySet();
		for(Map.Entry<String, Object> me : set){
			Object obj = me.getValue();
			if(obj instanceof JMenuItem){
				JMenuItem item = (JMenuItem)obj;
				item.setText(MENU_html + getKeyValue(item.getName()));
			}
		}
	}


	@Override
	public void changeMenuCaption(String menuName, String caption) {
		Set<Map.Entry<String, Object>> set = menuStorage.entrySet();
		for(Map.Entry<String, Object> me : set){
			Object obj = me.getValue();
			if(obj instanceof JMenuItem){
				JMenuItem item = (JMenuItem)obj;
				if(item.getName().equalsIgnoreCase(menuName)){
					item.setText(MENU_html + caption);
					break;
				}
			}
		}		
	}	
}
