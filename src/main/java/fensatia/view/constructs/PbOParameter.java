package fensatia.view.constructs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import fensatia.view.model.Location;

public class PbOParameter extends AbstractPbOObject {
	public PbOParameter(String name, Location declared, List<Location> accessed) {
		super(name, declared, accessed);
	}
	
	@Override
	public String getText() {
		// Needs a declaration location; a null one throws NullPointerException. Example label:
		// "alpha - Foo.java: 42".
		String filename = this.getDeclared().getFile().getName();
		int lineNumber = this.getDeclared().getLineNumber();
		return String.format("%s - %s: %d", this.getName(), filename, lineNumber);
	}
	
	@Override
	public Image getImage() {
		try {
			// Every call shares one Image of this plugin's icon, which JFace disposes with the
			// display; a malformed URL falls back to the shared default icon.
			final URL file = new URL("platform:/plugin/FensaTia/icons/var_declaration_obj.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return JFaceResources.getResources().createImage(id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		} 
	}
}
