package fensatia.view.model;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;

import fensatia.view.constructs.LabelledPbOObject;

/**
 * A file and line where a construct is declared or accessed; always a leaf in the tree.
 */
public class Location extends LabelledPbOObject {
	private IFile file;
	private int lineNumber;

	public Location(IFile file, int lineNumber) {
		this.file = file;
		this.lineNumber = lineNumber;
	}

	public IFile getFile() {
		return this.file;
	}

	public int getLineNumber() {
		return this.lineNumber;
	}
	
	@Override
	public String getText() {
		// Label is file name and line, e.g. "Foo.java: 42"; a null file throws here.
		String filename = this.getFile().getName();
		int lineNumber = this.getLineNumber();
		return String.format("%s: %d", filename, lineNumber);
	}
	
	@Override
	public Image getImage() {
		try {
			// Every call shares one Image of this plugin's icon, which JFace disposes with the
			// display; a malformed URL falls back to the shared default icon.
			final URL file = new URL("platform:/plugin/FensaTia/icons/exec_obj.gif");
			final ImageDescriptor id = ImageDescriptor.createFromURL(file);
			return JFaceResources.getResources().createImage(id);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return super.getImage();
		} 
	}
}
