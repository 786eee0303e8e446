/*
 * Runs CDT's C parser through PbOCLanguage on small PbO sources and checks what it builds. parse
 * walks the translation unit with a visitor that records, in visit order, a label with offset and
 * length for each PbO parameter declaration, ##LOG statement and ##name read, plus the line of
 * each problem. The tests compare these lists with hand-counted positions and with the rule that a
 * malformed construct gives exactly one problem.
 */
package ca.ubc.cs.beta.pbo.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamExpression;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOStatement;
import org.junit.jupiter.api.Test;

public class PBOParserUtilTest {

	/**
	 * What CDT's C parser, given the PbO language, finds in a source: each PbO node as
	 * "name@offset+length" and each problem as "problem@line".
	 */
	private static List<String> parse(String source) throws Exception {
		List<String> found = new ArrayList<>();
		// The unit is parsed with no include files, no index and option flags 0, so the result
		// depends only on the given text.
		new PbOCLanguage().getASTTranslationUnit(FileContent.create("a.pbo-c", source.toCharArray()), new ScannerInfo(),
				IncludeFileContentProvider.getEmptyFilesProvider(), null, 0, new DefaultLogService())
				.accept(new ASTVisitor(true) {
					@Override
					public int visit(IASTDeclaration declaration) {
						// Only the first declarator is examined. A parameter declaration is
						// recognised by its declarator's type, and its label is that declarator's
						// name.
						if (declaration instanceof IASTSimpleDeclaration && ((IASTSimpleDeclaration) declaration)
								.getDeclarators()[0] instanceof CASTPbOParamDeclarator) {
							add(declaration, ((IASTSimpleDeclaration) declaration).getDeclarators()[0].getName().toString());
						}
						return PROCESS_CONTINUE;
					}

					@Override
					public int visit(IASTStatement statement) {
						if (statement instanceof CASTPbOStatement) {
							add(statement, "LOG");
						}
						return PROCESS_CONTINUE;
					}

					@Override
					public int visit(IASTExpression expression) {
						if (expression instanceof CASTPbOParamExpression) {
							add(expression, "read");
						}
						return PROCESS_CONTINUE;
					}

					@Override
					public int visit(IASTProblem problem) {
						found.add("problem@" + problem.getFileLocation().getStartingLineNumber());
						return PROCESS_CONTINUE;
					}

					private void add(IASTNode node, String name) {
						// Offsets count characters from the start of the source, and the length
						// covers the node as CDT located it.
						found.add(name + "@" + node.getFileLocation().getNodeOffset() + "+" + node.getFileLocation().getNodeLength());
					}
				});
		return found;
	}

	@Test
	public void everyConstructBecomesAPbONodeWithoutProblems() throws Exception {
		String source = "##PARAM(int alpha = 3)\n" // 0
				+ "int main(void) {\n" // 23
				+ "  int x = ##alpha;\n" // 40
				+ "  ##BEGIN CHOICE sorter\n" // 59
				+ "  x = 1;\n" // 83
				+ "  ##CHOICE sorter=bubble\n" // 92
				+ "  ##END CHOICE sorter\n" // 117
				+ "  ##LOG(int count = (x + 1))\n" // 139
				+ "  return x;\n}\n";
		assertEquals(List.of("alpha@0+22", "read@50+7", "sorter@61+21", "sorter=bubble@94+22", "sorter@119+19",
				"LOG@141+26"), parse(source));
	}

	@Test
	public void malformedConstructsAreProblemsAndWellFormedOnesAreNot() throws Exception {
		String[] wellFormed = { "##PARAM(int[1, 10] a = 3)", "##PARAM(string{\"x\", \"y\"} s = \"x\")",
				"##PARAM(float f = -0.5)", "##BEGIN CHOICE c=fast\n##END CHOICE c", "int f() { ##LOG(int v = f()) }" };
		for (String source : wellFormed) {
			assertEquals(0, parse(source).stream().filter(found -> found.startsWith("problem")).count(), source);
		}
		String[] malformed = { "##PARAM(int LOG = 1)", "##BEGIN CHOICE END", "##PARAM(int a 1)",
				"int f() { ##LOG(int v = ) }", "##PARAM(widget w = 1)", "int x = ##CHOICE;" };
		for (String source : malformed) {
			assertEquals(List.of("problem@1"), parse(source), source);
		}
	}
}
