/*
 * Stand-in for CDT's UI (org.eclipse.cdt.ui), which no registry serves: CTextTools as the PbO editor
 * uses it, handing out a colour manager that keeps one Color per RGB on the display until disposed.
 */
package org.eclipse.cdt.ui.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class CTextTools {

	private final Map<RGB, Color> colors = new HashMap<>();

	private final IColorManager colorManager = rgb -> colors.computeIfAbsent(rgb, key -> new Color(Display.getCurrent(), rgb));

	public IColorManager getColorManager() {
		return colorManager;
	}

	public void dispose() {
		colors.values().forEach(Color::dispose);
		colors.clear();
	}
}
