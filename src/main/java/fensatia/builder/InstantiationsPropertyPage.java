/*
 * Lets the user view and edit a project's instantiations string, which is kept as a persistent
 * project property. createContents builds a two-column row with a label and a text field, then
 * fills the field from the property. performOk writes the field's text back. Both methods reach
 * the project by adapting the page's element.
 */
package fensatia.builder;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Project property page for the instantiations that WeaverBuilder passes to the weaver, such as
 * alpha=3 sorter=quick.
 */
public class InstantiationsPropertyPage extends PropertyPage {
    /**
     * The persistent project property that weaveFiles reads.
     */
    private static final QualifiedName INSTANTIATIONS = new QualifiedName("", "INSTANTIATIONS");

    /**
     * Created in createContents, so performOk relies on that method having run first.
     */
    private Text instantiations;

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, false));
        new Label(composite, SWT.NONE).setText("Instantiations (name=value ...):");
        instantiations = new Text(composite, SWT.SINGLE | SWT.BORDER);
        instantiations.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        try {
            String value = getProject().getPersistentProperty(INSTANTIATIONS);
            // A project that has never stored the property gives null, which is shown as an empty
            // field.
            instantiations.setText(value == null ? "" : value);
        } catch (CoreException e) {
            // A failed read still returns the page, with an empty field and the error message
            // shown.
            setErrorMessage(e.getMessage());
        }
        return composite;
    }

    @Override
    public boolean performOk() {
        try {
            // The text is stored exactly as typed, with no check of the name=value form.
            getProject().setPersistentProperty(INSTANTIATIONS, instantiations.getText());
            return true;
        } catch (CoreException e) {
            setErrorMessage(e.getMessage());
            return false;
        }
    }

    private IProject getProject() {
        // Gives null if the element does not adapt to a project, and both callers would then throw
        // a NullPointerException.
        return getElement().getAdapter(IProject.class);
    }
}
