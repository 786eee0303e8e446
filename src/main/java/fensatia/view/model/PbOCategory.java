package fensatia.view.model;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.LabelledPbOObject;

/**
 * Top-level node holding constructs; subclasses supply only the label.
 */
public abstract class PbOCategory extends LabelledPbOObject {
	List<AbstractPbOObject> items; 
	
	public PbOCategory(List<AbstractPbOObject> items) {
		// Stored as given; an empty list makes the category a leaf.
		this.items = items;
	}

	
	public List<AbstractPbOObject> getItems() {
		return this.items;
	}
	
	@Override
	public Image getImage() {
		try {
			// One icon for every category, shared as one Image that JFace disposes with the display;
			// a malformed URL falls back to the shared default icon.
			final URL file = new URL("platform:/plugin/FensaTia/icons/open_incl.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return JFaceResources.getResources().createImage(id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		} 
	}
}
