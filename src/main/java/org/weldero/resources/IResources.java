package org.weldero.resources;

import javax.swing.ImageIcon;

/**
 * Gives the images that menu items show as icons.
 */
public interface IResources {

	/**
	 * @param name image attribute of a menuitem element
	 * @return the icon, or null where there is no such image
	 */
	public ImageIcon getImageIcon(String name);
}
