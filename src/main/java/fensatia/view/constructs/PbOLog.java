package fensatia.view.constructs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import fensatia.view.model.Location;

public class PbOLog extends AbstractPbOObject {
	public PbOLog(String name, Location declared, List<Location> accessed) {
		// The declared argument is dropped; a log always has a null declaration.
		super(name, null, accessed);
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
			final URL file = new URL("platform:/plugin/FensaTia/icons/variable_local_obj.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return JFaceResources.getResources().createImage(id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		}
	}
}
