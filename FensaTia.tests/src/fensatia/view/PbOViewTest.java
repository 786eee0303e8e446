/*
 * Tests the PbO view and the parser behind it. The first test opens a source, shows PbOView and
 * reads its private tree viewer. It checks the labels built from the project's pbo.info, that item
 * images are the objects' own, that refreshing does not keep opening files, and that the tree
 * follows the active editor. The second test feeds PbOInfoParser an info file built to test how
 * entries close and sections switch.
 */
package fensatia.view;

import static fensatia.tests.WorkspaceFixture.project;
import static fensatia.tests.WorkspaceFixture.ui;
import static fensatia.tests.WorkspaceFixture.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.LabelledPbOObject;
import fensatia.view.constructs.PbOBuilderFactory;
import fensatia.view.parser.PbOInfoParser;

public class PbOViewTest {

	private static String info(String path) {
		// Builds a pbo.info with one parameter, one choice and one log, each entry ended by a
		// blank line and each path an absolute source location.
		return "// parameters\n##alpha\ndeclared:\n  " + path + ": 1\naccessed:\n  " + path + ": 7 9\n\n"
				+ "// choices\nsorter\ndeclared:\n  " + path + ": 11-17\n\n"
				+ "// logs\n##count\ndeclared:\n  " + path + ": 8\n\n";
	}

	private static String labels(TreeItem[] items) {
		// Each item becomes its text, followed by its children's labels in brackets when it has
		// any, with items joined by commas.
		return List.of(items).stream().map(item -> {
			String children = labels(item.getItems());
			return item.getText() + (children.isEmpty() ? "" : " [" + children + "]");
		}).collect(Collectors.joining(", "));
	}

	@Test
	public void viewShowsTheActiveEditorsProjectAndFollowsEditors() throws Exception {
		IProject project = project("view", false);
		IFile source = write(project.getFile("src/a.pbo-c"), "int a;\n");
		write(project.getFile("src/pbo.info"), info(source.getLocation().toString()));
		IFile other = write(project("other", false).getFile("src/b.pbo-c"), "int b;\n");
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.closeAllEditors(false);
			IDE.openEditor(page, source);
			PbOView view = (PbOView) page.showView(PbOView.ID);
			Field viewer = PbOView.class.getDeclaredField("viewer");
			viewer.setAccessible(true);
			TreeViewer tree = (TreeViewer) viewer.get(view);
			tree.expandAll();
			// A parameter shows its declaration with its accesses as children, and the choice
			// range 11-17 is shown by its first line only.
			assertEquals("Parameters [alpha - a.pbo-c: 1 [a.pbo-c: 7, a.pbo-c: 9]], Choices [sorter [a.pbo-c: 11]], "
					+ "Logs [count [a.pbo-c: 8]]", labels(tree.getTree().getItems()));
			assertImagesShared(tree.getTree().getItems());
			// Counts this process's open file descriptors through /proc/self/fd, which exists only
			// on Linux; 50 refreshes may add fewer than 25.
			int open = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 50; i++) {
				tree.refresh();
			}
			assertTrue(new File("/proc/self/fd").list().length - open < 25);
			IDE.openEditor(page, other);
			// Switching to a file in another project, one with no pbo.info, must leave the tree
			// empty.
			assertEquals("", labels(tree.getTree().getItems()));
			IDE.openEditor(page, source);
			page.closeAllEditors(false);
			assertEquals(0, tree.getTree().getItemCount());
			return null;
		});
	}

	private static void assertImagesShared(TreeItem[] items) {
		for (TreeItem item : items) {
			assertSame(item.getImage(), ((LabelledPbOObject) item.getData()).getImage(), item.getText());
			assertImagesShared(item.getItems());
		}
	}

	private static PbOInfoParser parse(String text) throws Exception {
		// Every call recreates the info project, so each parse starts from a fresh file.
		IFile info = write(project("info", false).getFile("src/pbo.info"), text);
		PbOInfoParser parser = new PbOInfoParser(info, PbOBuilderFactory.getParamBuilder(),
				PbOBuilderFactory.getChoiceBuilder(), PbOBuilderFactory.getLogBuilder());
		parser.parse();
		return parser;
	}

	private static String describe(List<AbstractPbOObject> objects) {
		return objects.stream().map(o -> o.getName() + o.getAccessed().stream().map(LabelledPbOObject::getText)
				.collect(Collectors.joining(",", "(", ")"))).collect(Collectors.joining(" "));
	}

	@Test
	public void stateMachinesCloseEntriesOnBlankLinesOnlyAndSwitchSections() throws Exception {
		IProject files = project("files", false);
		String path = files.getLocation().append("src/a.pbo-c").toString();
		// A folder named v1:2 puts a colon inside the path, yet its entries must still resolve to
		// c.pbo-c.
		String colon = files.getLocation().append("src/v1:2/c.pbo-c").toString();
		write(files.getFile("src/a.pbo-c"), "");
		files.getFolder("src/v1:2").create(true, true, null);
		write(files.getFile("src/v1:2/c.pbo-c"), "");
		// Traced through: the text opens with no section header and its first entry is read as a
		// parameter. first is closed by a blank line and keeps only the start of each range. last
		// is cut off by the // logs header and dropped, while ##log is kept. ##unclosed is cut off
		// by // parameters and dropped, and after closes on a blank line with no accesses.
		PbOInfoParser parser = parse("##before\ndeclared:\n  " + path + ": 2\naccessed:\n  " + path + ": 3\n  " + colon + ": 4 5\n\n"
				+ "// choices\nfirst\ndeclared:\n  " + path + ": 3-5 9-12\n\nlast\ndeclared:\n  " + path + ": 20-22\n"
				+ "// logs\n##log\ndeclared:\n  " + colon + ": 6\n\n##unclosed\ndeclared:\n  " + path + ": 7\n"
				+ "// parameters\n##after\ndeclared:\n  " + path + ": 8\naccessed:\n\n");
		assertEquals("before(a.pbo-c: 3,c.pbo-c: 4,c.pbo-c: 5) after()", describe(parser.getParameters()));
		assertEquals("first(a.pbo-c: 3,a.pbo-c: 9)", describe(parser.getChoices()));
		assertEquals("log(c.pbo-c: 6)", describe(parser.getLogs()));
	}
}
