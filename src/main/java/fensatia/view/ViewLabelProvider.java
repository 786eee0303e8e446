package fensatia.view;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import fensatia.view.constructs.LabelledPbOObject;

/**
 * Labels the tree's categories, constructs and locations with their own text and icon.
 */
public class ViewLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((LabelledPbOObject) element).getText();
	}

	@Override
	public Image getImage(Object element) {
		return ((LabelledPbOObject) element).getImage();
	}
}
