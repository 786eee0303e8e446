/*
 * Test helpers for the workspace and the UI thread. project builds a fresh project, write creates
 * or overwrites a file, and ui runs code on the display thread and rethrows its failure on the
 * caller.
 */
package fensatia.tests;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * Projects in the test workspace, with autobuild off so that each test builds when it means to.
 */
public class WorkspaceFixture {

	/**
	 * Turns autobuild off for the whole workspace, deletes any project of the same name along with
	 * its contents, recreates and opens it, and always creates an empty src folder.
	 */
	public static IProject project(String name, boolean withBuilder) throws CoreException {
		IWorkspaceDescription workspace = ResourcesPlugin.getWorkspace().getDescription();
		workspace.setAutoBuilding(false);
		ResourcesPlugin.getWorkspace().setDescription(workspace);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		if (withBuilder) {
			IProjectDescription description = project.getDescription();
			ICommand command = description.newCommand();
			command.setBuilderName("FensaTia.sampleBuilder");
			// The build spec is replaced, so the FensaTia builder becomes the project's only
			// builder.
			description.setBuildSpec(new ICommand[] { command });
			project.setDescription(description, null);
		}
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		return project;
	}

	public static IFile write(IFile file, String text) throws CoreException {
		// Text is stored as UTF-8. An existing file is overwritten with force set and no local
		// history kept.
		ByteArrayInputStream contents = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists()) {
			file.setContents(contents, true, false, null);
		} else {
			file.create(contents, true, null);
		}
		return file;
	}

	/**
	 * Runs on the UI thread and hands back the result or what it threw.
	 */
	public static <T> T ui(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		// syncExec blocks until the call has finished, so both references are set before they are
		// read.
		Display.getDefault().syncExec(() -> {
			try {
				result.set(call.call());
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		// Errors, which include failed JUnit assertions, are rethrown unchanged so they report as
		// usual; anything else is rethrown as an Exception.
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		} else if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}
}
