/*
 * Runs MenuParser as the SAX handler over an inline menu document and checks that the finished bar
 * is available as soon as parsing ends, with no separate build step. It then relabels the items
 * through changeLocale and changeMenuCaption and checks the new captions.
 */
package org.weldero.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.weldero.menu.MenuServiceImplTest.HTML;

import java.io.StringReader;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.weldero.resources.ResourcesImpl;
import org.xml.sax.InputSource;

public class MenuParserTest {

	@Test
	public void buildsTheBarWhileParsing() throws Exception {
		// The stub element sits between the file and help menus, so the bar ends up with three
		// components: file, a Box.Filler, and help.
		String xml = "<menubar name='bar'><menu name='file'>"
				+ "<menuitem name='open' groupId='org.x' artifactId='app' version='1.0' image='example/open.png'/>"
				+ "<menu name='recent'><menuitem name='first'/></menu><menuitem name='separator'/>"
				+ "<menuitem name='small' type='radio'/><menuitem name='large' type='radio' enabled='false'/>"
				+ "</menu><stub/><menu name='help'><menuitem name='about' type='toggle'/></menu></menubar>";
		Properties props = new Properties();
		props.setProperty("file", "File");
		MenuParser parser = new MenuParser(props, new ResourcesImpl(), null);
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), parser);

		JMenuBar bar = parser.getMenuBar();
		assertSame(bar, parser.getMenuStorage().get("bar"));
		assertEquals(3, bar.getComponentCount());
		assertTrue(bar.getComponent(1) instanceof Box.Filler);
		JMenu file = bar.getMenu(0);
		// Captions are looked up in the properties by element name and prefixed with HTML; "file"
		// maps to "File".
		assertEquals(HTML + "File", file.getText());
		JMenuItem open = file.getItem(0);
		assertTrue(open.getIcon() != null);
		assertEquals("app", parser.getMenuItemGAV(open).getArtifactId());
		JMenu recent = (JMenu)file.getItem(1);
		assertNull(parser.getMenuItemGAV(recent));
		assertSame(parser.getMenuStorage().get("first"), recent.getItem(0));
		// The separator takes index 2, and JMenu.getItem returns null for a slot that holds no
		// JMenuItem.
		assertNull(file.getItem(2));
		JMenuItem small = file.getItem(3);
		JMenuItem large = file.getItem(4);
		assertFalse(large.isEnabled());
		// The two radio items share a button group, so selecting large clears small even though
		// large is disabled.
		small.setSelected(true);
		large.setSelected(true);
		assertFalse(small.isSelected());
		// A toggle type still yields a plain JMenuItem here.
		assertEquals(JMenuItem.class, bar.getMenu(2).getItem(0).getClass());

		props = new Properties();
		props.setProperty("open", "Öffnen");
		parser.changeLocale(props);
		// The new properties lack "file", so its caption falls back to the element name.
		assertEquals(HTML + "file", file.getText());
		assertEquals(HTML + "Öffnen", open.getText());
		// The name is matched regardless of case.
		parser.changeMenuCaption("HELP", "?");
		assertEquals(HTML + "?", bar.getMenu(2).getText());
	}
}
