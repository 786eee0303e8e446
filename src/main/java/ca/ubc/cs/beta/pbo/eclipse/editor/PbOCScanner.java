/*
 * PBO scanner whose colours come from a CDT IColorManager.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import org.eclipse.cdt.ui.text.IColorManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class PbOCScanner extends PBOScanner{

	public PbOCScanner(IColorManager manager) {
		// The manager is set before init, because init calls getColor.
		this.manager = manager;
		this.init();
	}

	private final IColorManager manager;
	
	@Override
	synchronized public Color getColor(RGB rgb) {
		return manager.getColor(rgb);
	}

}
