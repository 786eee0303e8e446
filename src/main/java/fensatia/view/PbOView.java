package fensatia.view;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

import fensatia.view.model.PbOModelFactory;

/**
 * Shows the Parameters, Choices and Logs of the active editor's project, read from its
 * src/pbo.info, and follows editor activation.
 */
public class PbOView extends ViewPart implements IPartListener2 {
	public static final String ID = "fensatia.view.PbOView";

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ViewContentProvider());
		viewer.setLabelProvider(new ViewLabelProvider());
		getSite().getPage().addPartListener(this);
		showActiveEditor();
	}

	/**
	 * The model of the active editor's file, or the empty model when there is no editor.
	 */
	private void showActiveEditor() {
		IEditorPart editor = getSite().getPage().getActiveEditor();
		if (editor == null) {
			viewer.setInput(PbOModelFactory.createModel());
		} else {
			viewer.setInput(PbOModelFactory.createModel(editor.getEditorInput().getAdapter(IFile.class)));
		}
	}

	@Override
	public void partActivated(IWorkbenchPartReference partRef) {
		if (partRef.getPart(false) instanceof IEditorPart) {
			showActiveEditor();
		}
	}

	@Override
	public void partClosed(IWorkbenchPartReference partRef) {
		if (partRef.getPart(false) instanceof IEditorPart) {
			showActiveEditor();
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		getSite().getPage().removePartListener(this);
		super.dispose();
	}
}
