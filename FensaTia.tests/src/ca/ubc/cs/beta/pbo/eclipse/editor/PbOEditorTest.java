/*
 * Exercises the PbO editor and its scanning pieces. One test opens a .pbo-c file in the workbench
 * and reads the style ranges of the editor's StyledText to check each construct's colour. The
 * others drive ExactMatchRule, TypeRule, JavaIdentifierRule, PbOCScanner and PBOPartitionScanner
 * directly on JFace Documents. Widget and Color work goes through WorkspaceFixture.ui.
 */
package ca.ubc.cs.beta.pbo.eclipse.editor;

import static fensatia.tests.WorkspaceFixture.project;
import static fensatia.tests.WorkspaceFixture.ui;
import static fensatia.tests.WorkspaceFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

public class PbOEditorTest {

	private static final String SOURCE = "##PARAM(int alpha = 3)\n"
			+ "int main(void) {\n"
			+ "\tint x = ##alpha;\n"
			+ "##BEGIN CHOICE sorter\n"
			+ "\t##LOG(int count = x)\n"
			+ "##END CHOICE sorter\n"
			+ "\treturn x;\n"
			+ "}\n";

	@Test
	public void pboFileOpensInPbOEditorWithColours() throws Exception {
		IFile file = write(project("editor", false).getFile("src/a.pbo-c"), SOURCE);
		StyledText text = ui(() -> {
			IEditorPart editor = IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), file);
			assertTrue(editor instanceof PbOEditor);
			return (StyledText) editor.getAdapter(Control.class);
		});
		// Each check reads the foreground of the style range at a construct's first character.
		// Parameter declarations, parameter reads, choice names and ##LOG each have their own
		// colour.
		ui(() -> {
			assertEquals(new RGB(255, 0, 0), foreground(text, SOURCE.indexOf("##PARAM")));
			assertEquals(new RGB(255, 0, 255), foreground(text, SOURCE.indexOf("##alpha;")));
			assertEquals(new RGB(0, 0, 255), foreground(text, SOURCE.indexOf("sorter")));
			assertEquals(new RGB(34, 139, 34), foreground(text, SOURCE.indexOf("##LOG")));
			// The type inside a parameter declaration is checked for both its colour and the bold
			// bit of its font.
			StyleRange type = text.getStyleRangeAtOffset(SOURCE.indexOf("int alpha"));
			assertEquals(new RGB(127, 0, 85), type.foreground.getRGB());
			assertEquals(SWT.BOLD, type.font.getFontData()[0].getStyle() & SWT.BOLD);
			// Plain C outside PbO constructs has no coloured range.
			assertNull(foreground(text, SOURCE.indexOf("return")));
			return null;
		});
		// Plain .c files must not default to the PbO editor; having no default editor at all also
		// passes.
		IEditorDescriptor plainC = PlatformUI.getWorkbench().getEditorRegistry().getDefaultEditor("a.c");
		assertTrue(plainC == null || !plainC.getId().equals(PbOEditor.class.getName()));
	}

	private static RGB foreground(StyledText text, int offset) {
		StyleRange range = text.getStyleRangeAtOffset(offset);
		return range == null || range.foreground == null ? null : range.foreground.getRGB();
	}

	@Test
	public void exactMatchRuleChecksTheWhitespaceThatFollowsWhenAsked() throws Exception {
		ExactMatchRule rule = new ExactMatchRule("##PARAM", new org.eclipse.jface.text.rules.Token("param"));
		// Without the whitespace check, the rule matches the 7 characters of ##PARAM even though (
		// follows. With the check, the ( makes it fail and the scanner falls back to a 1 character
		// token. A following space is taken into the token, giving 8.
		assertEquals(7, tokenLength(scanner(rule), "##PARAM(int"));
		rule.setCheckWhitespaceFollows(true);
		assertEquals(1, tokenLength(scanner(rule), "##PARAM(int"));
		assertEquals(8, tokenLength(scanner(rule), "##PARAM int"));
	}

	private static RuleBasedScanner scanner(IRule rule) {
		// The DefaultScanner's rules are replaced by the single rule under test, so any text that
		// rule does not claim comes back as a one character token.
		DefaultScanner scanner = new DefaultScanner();
		scanner.setRules(new IRule[] { rule });
		return scanner;
	}

	@Test
	public void typeAndIdentifierRulesPutBackWhatTheyDoNotMatch() throws Exception {
		org.eclipse.jface.text.rules.Token token = new org.eclipse.jface.text.rules.Token("pbo");
		// Every case must yield a 1 character token. A rule that reads ahead on integral,
		// characters, #x or ## x and then fails must unread what it read. For "a", the single
		// character is the whole text.
		assertEquals(1, tokenLength(scanner(new TypeRule(token)), "integral x"));
		assertEquals(1, tokenLength(scanner(new TypeRule(token)), "characters x"));
		assertEquals(1, tokenLength(scanner(new JavaIdentifierRule(token)), "a"));
		assertEquals(1, tokenLength(scanner(new JavaIdentifierRule(token)), "#x"));
		assertEquals(1, tokenLength(scanner(new JavaIdentifierRule(token)), "## x"));
	}

	private static int tokenLength(RuleBasedScanner scanner, String text) {
		scanner.setRange(new Document(text), 0, text.length());
		scanner.nextToken();
		return scanner.getTokenLength();
	}

	@Test
	public void regExMatchersFillTheirWindowAndStopAtTheEndOfTheDocument() throws Exception {
		String text = "character c = ##alpha";
		List<String> tokens = ui(() -> {
			// Colours are made on the current display, which is why this block runs on the UI
			// thread.
			PbOCScanner scanner = new PbOCScanner(rgb -> new Color(Display.getCurrent(), rgb));
			scanner.setRange(new Document(text), 0, text.length());
			List<String> found = new ArrayList<>();
			for (IToken token = scanner.nextToken(); !token.isEOF(); token = scanner.nextToken()) {
				RGB rgb = ((TextAttribute) token.getData()).getForeground().getRGB();
				found.add(scanner.getTokenOffset() + "+" + scanner.getTokenLength() + " " + rgb.red + "," + rgb.green + "," + rgb.blue);
			}
			return found;
		});
		// Traced through "character c = ##alpha": the type and the space after it form one 10
		// character purple token. c and the spaces either side of = are single magenta tokens, and
		// = itself is black. ##alpha is the last 7 characters, ending exactly at the document's
		// length of 21.
		assertEquals(List.of("0+10 127,0,85", "10+1 255,0,255", "11+1 255,0,255", "12+1 0,0,0", "13+1 255,0,255",
				"14+7 255,0,255"), tokens);
	}

	@Test
	public void partitionsCoverWholePbOLinesUpToTheEndOfTheDocument() throws Exception {
		String text = "int a;\n  ##BEGIN CHOICE s\nb();\n##END CHOICE s";
		IDocument document = new Document(text);
		// This is the same partitioner the editor's document provider installs, with PBO as its
		// one named content type.
		FastPartitioner partitioner = new FastPartitioner(new PBOPartitionScanner(), new String[] { PBOPartitionScanner.PBO });
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		assertEquals(PBOPartitionScanner.PBO, document.getPartition(text.indexOf("##BEGIN")).getType());
		ITypedRegion last = document.getPartition(text.indexOf("##END"));
		assertEquals(PBOPartitionScanner.PBO, last.getType());
		// The last PbO line has no trailing newline, yet its partition still runs to the
		// document's end.
		assertEquals(text.length(), last.getOffset() + last.getLength());
		PBOPartitionScanner scanner = new PBOPartitionScanner();
		// When the scanner starts in the middle of a PbO line, the token still ends where the next
		// line begins, so the newline belongs to the PbO partition.
		scanner.setRange(document, text.indexOf("CHOICE s"), text.length() - text.indexOf("CHOICE s"));
		assertEquals(PBOPartitionScanner.PBO, scanner.nextToken().getData());
		assertEquals(text.indexOf("b();"), scanner.getTokenOffset() + scanner.getTokenLength());
		// The offset of "CHOICE s\n" plus 7 is the s itself. Replacing it with sorter must keep
		// that line PbO and leave b(); in the default partition.
		document.replace(text.indexOf("CHOICE s\n") + 7, 1, "sorter");
		assertEquals(PBOPartitionScanner.PBO, document.getPartition(document.get().indexOf("sorter")).getType());
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getPartition(document.get().indexOf("b();")).getType());
	}
}
