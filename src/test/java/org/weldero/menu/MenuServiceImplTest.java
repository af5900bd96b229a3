/*
 * Tests MenuServiceImpl against the example menu that is built before each test, and against a
 * small inline document for the attribute rules. Built items are read back from the bar by
 * position. The listener given to createMenu records each action command in heard, so tests can
 * check what a click delivers. Caption checks compare against the HTML prefix that every caption
 * carries.
 */
package org.weldero.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Document;

public class MenuServiceImplTest {

	/**
	 * Every caption the menu code sets starts with this prefix, so expected texts are built as
	 * HTML plus the caption.
	 */
	static final String HTML = "<html><span style=\"font-weight:normal\">";

	static Document document(InputStream xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
	}

	/** The example menu under src/test/resources/example, with its captions. */
	static void createExampleMenu(MenuService service, ActionListener listener) throws Exception {
		Properties captions = new Properties();
		// Both files are read as class-path resources; a missing one gives a null stream, and load
		// then throws a NullPointerException.
		captions.load(MenuServiceImplTest.class.getResourceAsStream("/example/captions.properties"));
		service.createMenu(captions, document(MenuServiceImplTest.class.getResourceAsStream("/example/menu.xml")), listener);
	}

	private final MenuServiceImpl service = new MenuServiceImpl();
	private final List<String> heard = new ArrayList<String>();

	@Before
	public void createMenu() throws Exception {
		// JUnit creates a new instance for each test method, so each test gets a fresh service and
		// an empty heard list.
		createExampleMenu(service, event -> heard.add(event.getActionCommand()));
	}

	@Test
	public void buildsTheBarFromTheDocument() {
		JMenuBar bar = service.getJMenuBar();
		assertEquals(4, bar.getComponentCount());
		// The filler sits at index 2, so bar.getMenu(3) is the last menu, after the filler.
		assertTrue(bar.getComponent(2) instanceof Box.Filler);
		JMenu file = bar.getMenu(0);
		assertEquals(HTML + "File", file.getText());
		assertEquals(HTML + "about", bar.getMenu(3).getItem(0).getText());

		JMenuItem open = file.getItem(0);
		assertEquals(KeyStroke.getKeyStroke("control O"), open.getAccelerator());
		// The action command is built as groupId.artifactId;version, as the "g.null;null" case
		// below shows when only groupId is set.
		assertEquals("org.apache.felix.framework;7.0.5", open.getActionCommand());
		assertNotNull(open.getIcon());
		JMenu recent = (JMenu)file.getItem(1);
		assertEquals(HTML + "Second file", recent.getItem(1).getText());
		assertNull(file.getItem(2));
		JMenuItem print = file.getItem(3);
		assertFalse(print.isEnabled());
		assertNull(print.getIcon());

		JMenu view = bar.getMenu(1);
		assertTrue(view.getItem(0) instanceof JCheckBoxMenuItem);
		JMenuItem small = view.getItem(1);
		small.setSelected(true);
		view.getItem(2).setSelected(true);
		// Items 1 and 2 of the view menu share a radio group, so selecting the second clears the
		// first.
		assertFalse(small.isSelected());
	}

	@Test
	public void changesCaptions() {
		Properties props = new Properties();
		props.setProperty("file", "Datei");
		service.changeLocale(props);
		JMenu file = service.getJMenuBar().getMenu(0);
		assertEquals(HTML + "Datei", file.getText());
		// A caption missing from the new properties falls back to the item name, so open reads
		// "open".
		assertEquals(HTML + "open", file.getItem(0).getText());

		// changeMenuCaption finds the item by name regardless of case.
		service.changeMenuCaption("OPEN", "Öffnen");
		assertEquals(HTML + "Öffnen", file.getItem(0).getText());
	}

	@Test
	public void addsAListenerBesideTheFirst() {
		List<String> added = new ArrayList<String>();
		service.addActionListener("exit", event -> added.add(event.getActionCommand()));
		// doClick(0) fires the item's action with no press delay. Item 4 of the file menu is the
		// one named exit; it has no GAV attributes, so its command is "null.null;null".
		service.getJMenuBar().getMenu(0).getItem(4).doClick(0);
		assertEquals(List.of("null.null;null"), heard);
		// Both the listener from createMenu and the added one received the same single command, so
		// adding a listener does not replace the first.
		assertEquals(heard, added);
	}

	@Test
	public void followsTheAttributeRules() throws Exception {
		// NAME and Enabled test how attribute names are spelled, and RADIO tests the case of type
		// values. The empty nested menu and the menuitem placed directly under menubar test what
		// gets dropped.
		String xml = "<menubar><menu name='m'><menuitem NAME='a' Enabled='False' groupId='g'/><menu name='ignored'/>"
				+ "<menuitem name='b' type='RADIO'/></menu><menuitem name='ignored'/>"
				+ "<menu name='n'><menuitem name='c' type='radio'/><menuitem name='d' type='toggle'/></menu></menubar>";
		MenuServiceImpl rules = new MenuServiceImpl();
		// Null captions are accepted; each caption is then the element's name.
		rules.createMenu(null, document(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))), null);
		JMenuBar bar = rules.getJMenuBar();
		assertEquals(2, bar.getMenuCount());
		JMenu m = bar.getMenu(0);
		// Only a and b remain, because the empty nested menu is not added.
		assertEquals(2, m.getItemCount());
		JMenuItem a = m.getItem(0);
		assertEquals(HTML + "a", a.getText());
		// Enabled='False' leaves a enabled.
		assertTrue(a.isEnabled());
		assertEquals("g.null;null", a.getActionCommand());
		// No linked bundle is found for a.
		assertNull(rules.getLinkedBundle(a));

		JMenuItem b = m.getItem(1);
		JMenuItem c = bar.getMenu(1).getItem(0);
		assertTrue(b instanceof JRadioButtonMenuItem);
		b.setSelected(true);
		c.setSelected(true);
		// b and c are in different menus, so they do not share a group and both stay selected.
		assertTrue(b.isSelected());
		assertEquals(JMenuItem.class, bar.getMenu(1).getItem(1).getClass());
	}
}
