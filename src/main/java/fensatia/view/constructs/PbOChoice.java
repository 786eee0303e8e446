package fensatia.view.constructs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import fensatia.view.model.Location;

/**
 * A choice construct, labelled by its name alone.
 */
public class PbOChoice extends AbstractPbOObject {
	public PbOChoice(String name, Location declared, List<Location> accessed) {
		super(name, declared, accessed);
	}

	@Override
	public String getText() {
		return this.getName();
	}

	@Override
	public Image getImage() {
		try {
			// Every call shares one Image of this plugin's icon, which JFace disposes with the
			// display; a malformed URL falls back to the shared default icon.
			final URL file = new URL("platform:/plugin/FensaTia/icons/class_obj.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return JFaceResources.getResources().createImage(id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		}
	}
}
