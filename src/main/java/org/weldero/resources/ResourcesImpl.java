package org.weldero.resources;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Finds images on the class path of this class, under their name as a resource path.
 */
public class ResourcesImpl implements IResources {

	@Override
	public ImageIcon getImageIcon(String name) {
		URL url = ResourcesImpl.class.getClassLoader().getResource(name);
		if(url == null){
			return null;
		}
		return new ImageIcon(url);
	}
}
