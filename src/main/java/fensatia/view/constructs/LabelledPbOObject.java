/*
 * Gives tree elements a label and an icon: by default an empty label and the workbench's shared
 * element image.
 */
package fensatia.view.constructs;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public abstract class LabelledPbOObject {
	public String getText() {
		return "";
	}

	public Image getImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
	}

}
