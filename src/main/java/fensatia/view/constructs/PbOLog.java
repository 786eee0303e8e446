package fensatia.view.constructs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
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
			// Each call creates a new Image from this plugin's icon; a malformed URL falls back to
			// the shared default icon.
			final URL file = new URL("platform:/plugin/FensaTia/icons/variable_local_obj.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return id.createImage();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		}
	}
}
