/*
 * Stand-in for CDT's UI (org.eclipse.cdt.ui), which no registry serves: only the member that
 * FensaTia's PbO editor calls.
 */
package org.eclipse.cdt.ui.text;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public interface IColorManager {

	/**
	 * The color for the given RGB, owned by the manager.
	 */
	Color getColor(RGB rgb);
}
