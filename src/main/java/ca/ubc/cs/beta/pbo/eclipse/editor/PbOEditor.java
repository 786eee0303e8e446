/*
 * The constructor wires in the configuration and document provider. Each document the provider
 * creates is given a PBO partitioner, and the configuration then assigns one damager-repairer per
 * partition type.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import org.eclipse.cdt.ui.text.CTextTools;
import org.eclipse.cdt.ui.text.IColorManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;

/**
 * Text editor for .pbo-c and .pbo-cpp files: PBOPartitionScanner splits the document into PbO and
 * default partitions, PbOCScanner colours the PbO ones and DefaultScanner leaves the rest plain.
 */
public class PbOEditor extends TextEditor {

	/**
	 * Owns the CDT colour manager that the PbO scanner draws its colours from; it lives as long as
	 * the editor.
	 */
	private final CTextTools textTools = new CTextTools();

	public PbOEditor() {
		setSourceViewerConfiguration(new PbOConfiguration(textTools.getColorManager()));
		setDocumentProvider(new PbODocumentProvider());
	}

	@Override
	public void dispose() {
		// The tools are disposed before the superclass, releasing the colours they hold.
		textTools.dispose();
		super.dispose();
	}

	static class PbODocumentProvider extends FileDocumentProvider {
		@Override
		protected IDocument createDocument(Object element) throws CoreException {
			IDocument document = super.createDocument(element);
			// The superclass may return null, in which case no partitioner is attached.
			if (document != null) {
				IDocumentPartitioner partitioner = new FastPartitioner(new PBOPartitionScanner(),
						new String[] { PBOPartitionScanner.PBO });
				// The partitioner is connected before it is set on the document, so partitions
				// exist from the first query.
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
			}
			return document;
		}
	}

	static class PbOConfiguration extends SourceViewerConfiguration {
		private final IColorManager colorManager;

		PbOConfiguration(IColorManager colorManager) {
			this.colorManager = colorManager;
		}

		@Override
		public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
			// These are the two content types the reconciler below handles.
			return new String[] { IDocument.DEFAULT_CONTENT_TYPE, PBOPartitionScanner.PBO };
		}

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			PresentationReconciler reconciler = new PresentationReconciler();
			add(reconciler, new PbOCScanner(colorManager), PBOPartitionScanner.PBO);
			add(reconciler, new DefaultScanner(), IDocument.DEFAULT_CONTENT_TYPE);
			return reconciler;
		}

		private void add(PresentationReconciler reconciler, ITokenScanner scanner, String contentType) {
			// One DefaultDamagerRepairer serves as both damager and repairer, so a change re-scans
			// the damaged region of that partition type with the given scanner.
			DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(scanner);
			reconciler.setDamager(damagerRepairer, contentType);
			reconciler.setRepairer(damagerRepairer, contentType);
		}
	}
}
