/*
 * Feeds a JFace tree from an IPbOModel in three levels: the model's categories as roots, each
 * category's constructs beneath it, and each construct's accessed locations as leaves. The
 * viewer's input must be an IPbOModel, which inputChanged stores before getElements reads it.
 */
package fensatia.view;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.model.IPbOModel;
import fensatia.view.model.PbOCategory;

public class ViewContentProvider implements ITreeContentProvider {
	private IPbOModel model;

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// The cast means any input that is not an IPbOModel throws ClassCastException here.
		model = (IPbOModel)newInput;
	}

	@Override
	public Object[] getElements(Object parent) {
		return model.getPbOConstructs().toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof PbOCategory) {
			PbOCategory category = (PbOCategory)parentElement;
			return category.getItems().toArray();
		}

		if(parentElement instanceof AbstractPbOObject) {
			AbstractPbOObject object = (AbstractPbOObject)parentElement;
			return object.getAccessed().toArray();
		}

		return null;
	}

	@Override
	public Object getParent(Object element) {
		// No parent is tracked, so the viewer cannot walk up from an element.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if(element instanceof PbOCategory) {
			PbOCategory category = (PbOCategory) element;
			if(category.getItems().size() > 0) { 
				return true;
			}
			return false;
		}

		if(element instanceof AbstractPbOObject) { 
			AbstractPbOObject obj = (AbstractPbOObject)element;
			if(obj.getAccessed().size() > 0) {
				return true;
			}
			return false;
		}

		return false;
	}
}
