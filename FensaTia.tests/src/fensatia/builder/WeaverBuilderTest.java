/*
 * Runs the FensaTia builder on test projects and checks its output and its error reporting. A full
 * build weaves each .pbo-c source under src into a .c file beside it, plus a hidden dot-prefixed
 * copy, a pbo.info summary, opt.c and opt.h, and a PbOConsole console. Weaver errors must instead
 * become FensaTia.xmlProblem markers on the source and a failed build with no woven file. Further
 * tests cover property-page instantiations, clean and incremental builds, and WeaverBuilder's
 * string and error-line helpers called directly.
 */
package fensatia.builder;

import static fensatia.tests.WorkspaceFixture.project;
import static fensatia.tests.WorkspaceFixture.ui;
import static fensatia.tests.WorkspaceFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.junit.jupiter.api.Test;

public class WeaverBuilderTest {

	private static final String SOURCE = "##PARAM(int[1,10] alpha = 3)\n"
			+ "int main(void) {\n"
			+ "\tint x = ##alpha;\n"
			+ "##BEGIN CHOICE sorter\n"
			+ "\tx = 1;\n"
			+ "##CHOICE sorter=bubble\n"
			+ "\tx = 2;\n"
			+ "##END CHOICE sorter\n"
			+ "\t##LOG(int count = x)\n"
			+ "\treturn x;\n"
			+ "}\n";

	private static String text(IFile file) throws Exception {
		return new String(file.getContents().readAllBytes());
	}

	@Test
	public void buildWeavesEverySourceIntoSrc() throws Exception {
		IProject project = project("weave", true);
		write(project.getFile("src/a.pbo-c"), SOURCE);
		write(project.getFile("src/b.pbo-c"), "int b;\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		String woven = text(project.getFile("src/a.c"));
		// The woven file keeps the source's line count. split with limit -1 keeps the empty piece
		// after the final newline, hence the minus one.
		assertEquals(SOURCE.split("\n").length, woven.split("\n", -1).length - 1);
		// With no instantiations, alpha takes its default 3 and the first branch of sorter is kept
		// while the bubble branch is dropped.
		assertTrue(woven.contains("int x = 3;") && woven.contains("x = 1;") && !woven.contains("x = 2;"), woven);
		assertTrue(woven.contains("pbo_log_int(\"count\", (x));"), woven);
		assertEquals(woven, text(project.getFile("src/.a.c")));
		String location = project.getFile("src/a.pbo-c").getLocation().toString();
		String info = text(project.getFile("src/pbo.info"));
		assertTrue(info.contains("##alpha\ndeclared:\n  " + location + ": 1\naccessed:\n  " + location + ": 3\n\n"), info);
		assertTrue(info.endsWith("// logs\n##count\ndeclared:\n  " + location + ": 9\n\n"), info);
		assertTrue(project.getFile("src/opt.c").exists() && project.getFile("src/opt.h").exists());
		assertTrue(Arrays.stream(ConsolePlugin.getDefault().getConsoleManager().getConsoles()).map(IConsole::getName).anyMatch("PbOConsole"::equals));
	}

	@Test
	public void weaverErrorsBecomeProblemMarkersAndFailTheBuild() throws Exception {
		// Each case pairs a faulty source with the sorted marker lines it must produce. The faults
		// are an unclosed choice, an undefined parameter, mismatched BEGIN and END names, a
		// duplicate parameter, a parameter without a value, and a named choice mixed with an
		// unnamed one in either order.
		String[][] cases = {
			{ "##BEGIN CHOICE s\nx;\n", "1" },
			{ "int x;\nint y = ##nope;\n", "2" },
			{ "##BEGIN CHOICE a\nx;\n##END CHOICE b\n", "3" },
			{ "##PARAM(int a = 1)\n##PARAM(int a = 2)\n", "1 2" },
			{ "\n##PARAM(int a)\n", "2" },
			{ "##BEGIN CHOICE s=x\n##END CHOICE s\n##BEGIN CHOICE s\n##END CHOICE s\n", "1 3" },
			{ "##BEGIN CHOICE s\n##END CHOICE s\n##BEGIN CHOICE s=x\n##END CHOICE s\n", "1 3" },
		};
		for (String[] fault : cases) {
			IProject project = project("faulty", true);
			IFile source = write(project.getFile("src/a.pbo-c"), fault[0]);
			assertThrows(CoreException.class, () -> project.build(IncrementalProjectBuilder.FULL_BUILD, null), fault[0]);
			IMarker[] markers = source.findMarkers("FensaTia.xmlProblem", false, IResource.DEPTH_ZERO);
			// Marker lines (-1 when the attribute is absent) are sorted and joined by single
			// spaces, or give an empty string when there are no markers.
			String lines = Arrays.stream(markers).map(m -> m.getAttribute(IMarker.LINE_NUMBER, -1)).sorted()
					.map(String::valueOf).reduce((a, b) -> a + " " + b).orElse("");
			assertEquals(fault[1], lines, fault[0]);
			assertFalse(project.getFile("src/a.c").exists(), fault[0]);
		}
		// A source outside src builds once; after src is deleted, the next full build must throw.
		IProject project = project("unstarted", true);
		write(project.getFile("a.pbo-c"), "int a;\n");
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		project.getFolder("src").delete(true, null);
		assertThrows(CoreException.class, () -> project.build(IncrementalProjectBuilder.FULL_BUILD, null));
	}

	@Test
	public void instantiationsFromThePropertyPageChangeTheWovenValues() throws Exception {
		IProject project = project("instances", true);
		write(project.getFile("src/a.pbo-c"), SOURCE);
		ui(() -> {
			Shell shell = new Shell();
			InstantiationsPropertyPage page = new InstantiationsPropertyPage();
			page.setElement(project);
			page.createControl(shell);
			// The instantiation field is found by position: it is the second child of the first
			// composite inside the page's control.
			Text field = (Text) ((Composite) ((Composite) page.getControl()).getChildren()[0]).getChildren()[1];
			// Setting alpha=7 and sorter=bubble means the woven code should read 7 and keep the
			// bubble branch instead of the first.
			field.setText("alpha=7 sorter=bubble");
			assertTrue(page.performOk());
			shell.dispose();
			return null;
		});
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		String woven = text(project.getFile("src/a.c"));
		assertTrue(woven.contains("int x = 7;") && woven.contains("x = 2;") && !woven.contains("x = 1;"), woven);
	}

	@Test
	public void cleanDeletesTheWovenFile() throws Exception {
		IProject project = project("clean", true);
		write(project.getFile("src/a.pbo-c"), SOURCE);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		project.build(IncrementalProjectBuilder.CLEAN_BUILD, null);
		assertFalse(project.getFile("src/a.c").exists());
	}

	@Test
	public void deletingASourceDeletesItsHiddenWovenCopy() throws Exception {
		IProject project = project("removal", true);
		IFile source = write(project.getFile("src/a.pbo-c"), SOURCE);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		source.delete(true, null);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
		// The hidden copy is checked on disk through its file-system location rather than through
		// the workspace tree.
		assertFalse(project.getFile("src/.a.c").getLocation().toFile().exists());
	}

	@Test
	public void parseInstantiationsKeepsQuotesAndNeedsNameEqualsValue() {
		WeaverBuilder builder = new WeaverBuilder();
		assertEquals(Collections.emptyList(), builder.parseInstantiations(null));
		// Each name=value pair becomes --name=value with its quotes kept as written, and runs of
		// spaces are skipped. A pair broken by a space, such as c =, is dropped, and null gives an
		// empty list.
		assertEquals(Arrays.asList("--a=1", "--b='x y'"), builder.parseInstantiations("a=1  b='x y' c ="));
		assertEquals(Arrays.asList("--a=\"x\"", "--b=\"y\""), builder.parseInstantiations("a=\"x\" b=\"y\""));
	}

	@Test
	public void errorChecksMarkOnlyKnownSourcesAndEachDuplicateOnce() throws Exception {
		IProject project = project("checks", true);
		IFile a = write(project.getFile("src/a.pbo-c"), "\n");
		IFile b = write(project.getFile("src/b.pbo-c"), "\n");
		String pathA = a.getLocation().toString(), pathB = b.getLocation().toString();
		WeaverBuilder builder = new WeaverBuilder();
		List<IFile> sources = Arrays.asList(a, b);
		// Two identical duplicate-parameter lines, and one undefined-parameter line that names a
		// file outside the given sources.
		List<String> lines = Arrays.asList(
				"ERROR: Duplicate param ##x found in " + pathB + " on line 4.  First saw ##x in " + pathA + " on line 2.",
				"ERROR: Duplicate param ##x found in " + pathB + " on line 4.  First saw ##x in " + pathA + " on line 2.",
				"ERROR: parameter y, used on line 5 of file /elsewhere/c.pbo-c has not been defined");
		assertEquals(2, builder.checkDuplicateParameterDeclarationError(lines, sources).size());
		// The undefined-parameter line names /elsewhere/c.pbo-c, which is not among the sources,
		// so nothing is marked.
		assertEquals(0, builder.checkMissingParameterDeclarationError(lines, sources).size());
		assertEquals(0, builder.checkUnclosedChoiceError(lines, sources).size());
		assertEquals(1, a.findMarkers("FensaTia.xmlProblem", false, IResource.DEPTH_ZERO).length);
		assertEquals(4, b.findMarkers("FensaTia.xmlProblem", false, IResource.DEPTH_ZERO)[0].getAttribute(IMarker.LINE_NUMBER, -1));
	}
}
