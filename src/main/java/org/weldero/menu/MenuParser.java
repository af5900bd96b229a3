/*
 * Builds a Swing menu bar from SAX events for menubar, menu, menuitem and stub elements, relying
 * on the parser to deliver elements in document order. The menus list is a stack whose head is the
 * innermost open menu: parseMenu pushes onto it and endElement pops it, so each item lands in the
 * menu that encloses it. Each menu and item is stored under its name attribute so that
 * changeLocale and changeMenuCaption can later relabel it, and any groupId coordinates are kept
 * per name for getMenuItemGAV. Captions are the HTML prefix followed by the localized value for
 * the name.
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
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MenuParser extends DefaultHandler{

	private ActionListener listener;
	private JMenuBar currentMenuBar;

	/**
	 * Keys are name attributes, holding the bar, menus and items; a repeated name replaces the
	 * earlier entry, so only the last component with that name is reached by later caption
	 * updates.
	 */
	private Map<String, Object> menuStorage = new HashMap<String, Object>();
	/**
	 * Filled only for elements that carry a groupId attribute, keyed like menuStorage.
	 */
	private Map<String, GAV> gavs = new HashMap<String, GAV>();
	/**
	 * Used as a stack with the innermost open menu at the head; it is empty between top-level
	 * menus.
	 */
	private LinkedList<JMenu> menus = new LinkedList<JMenu>();
	/**
	 * Takes the menubar's name attribute and is used as the bar's key in menuStorage.
	 */
	private String ROOT_name = null;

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

	private final String ATTRIB_classifier = "classifier";
	private final String ATTRIB_groupId = "groupId";
	private final String ATTRIB_artifactId = "artifactId";
	private final String ATTRIB_version = "version";

	private final String MENU_ITEM_item = "item";
	private final String MENU_ITEM_check = "check";
	private final String MENU_ITEM_radio = "radio";
	private final String MENU_html = "<html><span style=\"font-weight:normal\">";

	/**
	 * One group is added per menu element; current_grp is the group of the most recently opened
	 * menu, and later radio items join it.
	 */
	private List<ButtonGroup> groups = null;
	private ButtonGroup current_grp = null;

	private IResources resources = null;
	private Properties props = null;
	private JMenuBar menuBar  = null;

	public MenuParser(Properties props, IResources resources, ActionListener listener) {
		super();
		this.props = props;
		this.resources = resources;
		this.listener = listener;					
		groups = new ArrayList<ButtonGroup>();		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Element names are compared by qName and case-sensitively; any other element is ignored.
		if(qName.equals(ATTRIB_menubar)){
			parseMenuBar(attributes);			
		} 
		else
			if(qName.equals(ATTRIB_menu)){
				parseMenu(attributes);				
			}  
			else
				if(qName.equals(ATTRIB_menuitem)){
					parseMenuItem(attributes);
				} 
				else
					if(qName.equals(ATTRIB_stub)){
						parseMenuStub();
					}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Only a closing menu changes the stack, because menuitem, menubar and stub never push
		// onto it.
		if(qName.equals(ATTRIB_menu)){
			menus.removeFirst();
		}		
	}
	
	private void parseMenuBar(Attributes attrs){
		// Must run before any top-level menu, since parseMenu adds to currentMenuBar when no menu
		// is open.
		menuBar = new JMenuBar();
		ROOT_name = attrs.getValue(ATTRIB_name);
		menuStorage.put(ROOT_name, menuBar);
		currentMenuBar = menuBar;
		
	}
	
	private void parseMenu(Attributes attrs){
		ButtonGroup bg = new ButtonGroup();
		current_grp = bg;
		groups.add(bg);
		JMenu menu = new JMenu();
		String name = attrs.getValue(ATTRIB_name);
		menu.setName(name);
		adjustProperties(menu, attrs);
		menu.addActionListener(listener);
		menuStorage.put(name, menu);
		// A menu nested inside another becomes a submenu of the head; with no open menu it goes
		// onto the bar.
		if(menus.size() != 0){
			menus.getFirst().add(menu);
		}else{
			currentMenuBar.add(menu);
		}
		// Pushed after being attached, so items that follow until the matching end tag go into
		// this menu.
		menus.addFirst(menu);		
	}

	private void adjustProperties(JMenuItem menuItem, Attributes attrs){
		String accelerator = attrs.getValue(ATTRIB_accelerator);
		String enabled = attrs.getValue(ATTRIB_enabled);
		String groupId = attrs.getValue(ATTRIB_groupId);
		String artifactId = attrs.getValue(ATTRIB_artifactId);
		String version = attrs.getValue(ATTRIB_version);
		String classifier = attrs.getValue(ATTRIB_classifier);
		if(groupId != null){
			gavs.put(menuItem.getName(), new GAV(groupId, artifactId, version,classifier));
		}
		// For example, name "file" with a property file=File gives the text of the HTML prefix
		// followed by "File".
		menuItem.setText(MENU_html + getKeyValue(menuItem.getName()));
		if(accelerator != null){
			// The attribute uses the KeyStroke text form, for example "control S";
			// KeyStroke.getKeyStroke returns null for text it cannot parse.
			menuItem.setAccelerator(KeyStroke.getKeyStroke(accelerator));
		}
		if(enabled != null){			
			boolean isEnabled = true;
			// Only the exact text "false" disables the item; "FALSE" or any other value enables
			// it.
			if(enabled.equals(String.valueOf(false))){
				isEnabled = false;
			}
			menuItem.setEnabled(isEnabled);
		}
	}	
	
	private void parseMenuStub() {
		// Glue takes up the free width, pushing menus added after it toward the right edge of the
		// bar.
		currentMenuBar.add(Box.createHorizontalGlue());		
	}

	private void parseMenuItem(Attributes attrs){
		String name = attrs.getValue(ATTRIB_name);
		// A menuitem must sit inside an open menu because the stack head is its parent; the name
		// "separator", in any case, adds a separator and stores nothing.
		if(name.equalsIgnoreCase(ATTRIB_separator)){
			menus.getFirst().addSeparator();
		}else{
			createMenuItem(name, attrs);
		}		
	}
	
	private void createMenuItem(String name, Attributes attrs) {
		String image = attrs.getValue(ATTRIB_image);
		String type = attrs.getValue(ATTRIB_type);
		JMenuItem menuItem = null;
		// A missing or unknown type, or "item", gives a plain item. "check" and "radio" are matched
		// ignoring case.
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
		// Icons are set only when an IResources was passed in and the element has an image
		// attribute.
		if(resources != null && image != null){
			menuItem.setIcon(resources.getImageIcon(image));
		}
		menuItem.setName(name);
		adjustProperties(menuItem, attrs);
		menuItem.addActionListener(listener);
		menuStorage.put(name, menuItem);			
		menus.getFirst().add(menuItem);
	}	

	public JMenuBar getMenuBar() {
		return this.menuBar;		
	}

	/**
	 * Returns the internal map itself, so changes made by a caller affect later caption updates.
	 */
	public Map<String, Object> getMenuStorage(){
		return this.menuStorage;
	}	

	/**
	 * Gives null for a null item or for an item whose element had no groupId.
	 */
	public GAV getMenuItemGAV(JMenuItem menuItem){
		GAV gav = null;
		if(menuItem != null){
			gav = gavs.get(menuItem.getName());
		}
		return gav;
	}	

	/**
	 * The key itself is returned when it is null or empty, when no properties are set, or when the
	 * properties lack it, so "edit" with no matching entry shows "edit".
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
	 * JMenu extends JMenuItem, so menus are relabelled along with items, while the JMenuBar entry
	 * is skipped.
	 */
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

	/**
	 * The name is matched ignoring case and the caption is used as given, not looked up in props;
	 * the first match found in HashMap order is changed and the loop stops.
	 */
	public void changeMenuCaption(String menuName, String caption){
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
