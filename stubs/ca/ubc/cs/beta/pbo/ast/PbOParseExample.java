/*
 * Stand-in for CDT's editor and indexer, which are not served and which would hand a .pbo-c file
 * to the PbO-aware C language: a short example that parses one file with PbOCLanguage and prints
 * what the AST holds.
 */
package ca.ubc.cs.beta.pbo.ast;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.cdt.core.dom.ast.ASTVisitor;
import org.eclipse.cdt.core.dom.ast.IASTDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTExpression;
import org.eclipse.cdt.core.dom.ast.IASTNode;
import org.eclipse.cdt.core.dom.ast.IASTProblem;
import org.eclipse.cdt.core.dom.ast.IASTSimpleDeclaration;
import org.eclipse.cdt.core.dom.ast.IASTStatement;
import org.eclipse.cdt.core.dom.ast.IASTTranslationUnit;
import org.eclipse.cdt.core.parser.DefaultLogService;
import org.eclipse.cdt.core.parser.FileContent;
import org.eclipse.cdt.core.parser.IncludeFileContentProvider;
import org.eclipse.cdt.core.parser.ScannerInfo;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamDeclarator;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOParamExpression;
import org.eclipse.cdt.internal.core.dom.parser.c.CASTPbOStatement;

public class PbOParseExample {

	public static void main(String[] args) throws Exception {
		String text = new String(Files.readAllBytes(Paths.get(args[0])));
		IASTTranslationUnit unit = parse(args[0], text);
		unit.accept(new ASTVisitor(true) {
			@Override
			public int visit(IASTDeclaration declaration) {
				if (declaration instanceof IASTSimpleDeclaration
						&& ((IASTSimpleDeclaration) declaration).getDeclarators().length == 1
						&& ((IASTSimpleDeclaration) declaration).getDeclarators()[0] instanceof CASTPbOParamDeclarator) {
					String kind = declaration.getRawSignature().replaceFirst("(?s)^##\\s*(PARAM|BEGIN\\s+CHOICE|END\\s+CHOICE|CHOICE).*", "$1");
					print(declaration, kind.replaceAll("\\s+", " ") + " "
							+ ((IASTSimpleDeclaration) declaration).getDeclarators()[0].getName());
				}
				return PROCESS_CONTINUE;
			}

			@Override
			public int visit(IASTStatement statement) {
				if (statement instanceof CASTPbOStatement) {
					print(statement, "LOG " + statement.getRawSignature());
				}
				return PROCESS_CONTINUE;
			}

			@Override
			public int visit(IASTExpression expression) {
				if (expression instanceof CASTPbOParamExpression) {
					print(expression, "read " + expression.getRawSignature());
				}
				return PROCESS_CONTINUE;
			}

			@Override
			public int visit(IASTProblem problem) {
				print(problem, "problem: " + problem.getMessage());
				return PROCESS_CONTINUE;
			}
		});
	}

	/**
	 * Parses a source text as CDT's editor would, with the PbO-aware language.
	 */
	public static IASTTranslationUnit parse(String path, String text) throws Exception {
		return new PbOCLanguage().getASTTranslationUnit(FileContent.create(path, text.toCharArray()),
				new ScannerInfo(), IncludeFileContentProvider.getEmptyFilesProvider(), null, 0,
				new DefaultLogService());
	}

	private static void print(IASTNode node, String what) {
		System.out.println("line " + node.getFileLocation().getStartingLineNumber() + ": " + what);
	}
}
