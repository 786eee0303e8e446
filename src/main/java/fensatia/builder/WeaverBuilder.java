/*
 * Eclipse incremental project builder that collects pbo-c and pbo-cpp source files, runs a Perl
 * weaver over them and turns the weaver's ERROR lines into problem markers. A full build visits
 * the whole project and an incremental build visits the resource delta. Both visitors feed one
 * shared sources list and a change counter. The list is saved to sources.dat after every build and
 * reloaded when the builder starts. When at least one source file was seen, weaveFiles runs the
 * weaver as an external process, streams its output to a console and passes the ERROR lines to
 * seven checker methods that place markers and report the affected files; a marked file makes the
 * build fail with a CoreException, while clean deletes the woven outputs.
 */
package fensatia.builder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SerializationUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IConsoleView;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Keeps per-builder state in fields: the sources list, the weaver script and the output folder.
 * startupOnInitialize fills them, so it has to run before build reaches weaveFiles.
 */
public class WeaverBuilder extends IncrementalProjectBuilder {
    /**
     * Immutable two-value holder, used as a set element through Triplet. Equality and hash cover
     * both values, nulls included, and ordering puts null before any non-null value.
     */
    private static class Pair<FIRST, SECOND> implements Comparable<Pair<FIRST,SECOND>> {

        public final FIRST first;
        public final SECOND second;

        private Pair(FIRST first, SECOND second) {
            this.first = first;
            this.second = second;
        }

        public static <FIRST, SECOND> Pair<FIRST,SECOND> of(FIRST first, SECOND second) {
            return new Pair<>(first, second);
        }

        @Override
        public int compareTo(Pair<FIRST, SECOND> other) {
            // Orders by the first value and looks at the second only on a tie; for (1,5) against
            // (1,3) the first values give 0, so the result is 5 compared with 3, which is
            // positive.
            int cmp = compare(this.first, other.first);
            return ( cmp == 0 ? compare(this.second, other.second) : cmp);
        }

        /**
         * Nulls sort first: (null, x) gives -1, (x, null) gives 1 and two nulls give 0. Non-null
         * values are cast to Comparable, so both values must implement it or a ClassCastException
         * is thrown.
         */
        private int compare(Object left, Object right) {
            return ( left == null ? right == null ? 0 : -1 :
                    right == null ? 1 : ((Comparable) left).compareTo(right) );
        }

        /**
         * Combines the null-safe hashes as 31*h(first)+h(second); values hashing to 2 and 5 give
         * 67. This stays consistent with equals because both use the same two values.
         */
        @Override public int hashCode() {
            return 31 * hashcode(first) + hashcode(second);
        }

        private int hashcode(Object o) {
            return o == null ? 0 : o.hashCode();
        }

        @Override public boolean equals(Object obj) {
            // The instanceof test comes first, so null and other types return false before the
            // unchecked cast below.
            if (!(obj instanceof Pair)) return false;
            if (this == obj) return true;
            Pair<FIRST,SECOND> other = (Pair<FIRST,SECOND>) obj;
            if (equal(this.first, other.first) &&
                    equal(this.second, other.second)) {
                return true;
            }
            return false;
        }

        /**
         * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
         * identity or equals decides.
         */
        public boolean equal(Object left, Object right) {
            return (left == null ? right == null : (left == right || left.equals(right)));
        }

        public String toString() {
            return new StringBuilder("(").append(first).append(",").append(second).append(")").toString();
        }
    }

    /**
     * Source files to weave, kept in the order they were found, which becomes the order of paths
     * on the weaver command line. The visitors add to it, the removal case takes files out,
     * saveState and retrieveState persist it, and clean and weaveFiles read it.
     */
    List<IFile> sources = new ArrayList<IFile>();
    /**
     * Class-level logger used until startupOnInitialize replaces it with a per-project one, so
     * retrieveState, which runs before that swap, logs here.
     */
    Logger log = Logger.getLogger(this.getClass().getCanonicalName());

    /**
     * Maps each source extension to the extension of its woven output. Its key set is also the
     * test that decides whether a file counts as a source at all.
     */
    Map<String, String> extensionToWovenExtension = null;

    //
    // Patterns for detecting weaver errors
    //
    public static
        Pattern unclosedChoice = Pattern.compile("ERROR: ##CHOICE (.+?) in file (.+?) on line (\\d+) must be closed"),
                missingParamDeclaration = Pattern.compile("ERROR: parameter (.+?), used on line (.+?) of file (.+?) has not been defined"),
                mismatchedEndChoice = Pattern.compile("ERROR: ##BEGIN CHOICE (.+?) on line (\\d+) does not match ##END CHOICE (.+?) on line (\\d+) of (.+)\\."),
                duplicateParameterDeclaration = Pattern.compile("ERROR: Duplicate param ##(.+?) found in (.+?) on line (\\d+).  First saw ##(.+?) in (.+?) on line (\\d+)\\."),
                uninitializedDefaultValue = Pattern.compile("ERROR: parameter ##(.+?) found in (.+?) on line (\\d+) must have a default value\\."),
                namedInstanceChoiceConflict = Pattern.compile("ERROR: choice ##(.+?) on line (\\d+) of source (.+?) conflicts with choice ##(.+?) with named instance '(.+?)' on line (\\d+) of source (.+?)\\.$"),
                choiceConflict = Pattern.compile("ERROR: choice ##(.+?) with named instance '(.+?)' on line (\\d+) of source (.+?) conflicts with choice ##(.+?) on line (\\d+) of source (.+?)\\.$"),
                errorPattern = Pattern.compile("ERROR: .+");

    /**
     * findConsole looks consoles up by this name, so every weave reuses and clears the same
     * console instead of opening a new one.
     */
    private static final String CONSOLE_NAME = "PbOConsole";
    /**
     * One name=value token, where value is a double-quoted string, a single-quoted string or a run
     * of non-spaces. A quoted value ends at its closing quote: a="x" b="y" gives two values.
     */
    protected static final Pattern instPattern = Pattern.compile("([\\w]+=((\".*?\")|('.*?')|[\\S]+))");

    /**
     * Set by initializeWeaver. weaver stays null when the bundle entry cannot be resolved, and
     * weaveFiles then refuses to run. output_dir is both the weaver's working directory and its
     * --output_dir argument.
     */
    private File weaver = null, weaverFolder = null, output_dir = null;

    public static final String BUILDER_ID = "FensaTia.sampleBuilder";

    /**
     * The same marker type is used to create and to delete markers, so deleteMarkers clears only
     * markers of this type.
     */
    private static final String MARKER_TYPE = "FensaTia.xmlProblem";

    /**
     * Only pbo-c and pbo-cpp files are recognised: foo.pbo-c weaves to a .c file and foo.pbo-cpp
     * to a .cpp file.
     */
    public WeaverBuilder() {
        extensionToWovenExtension = new HashMap<String,String>();
        extensionToWovenExtension.put("pbo-c", "c");
        extensionToWovenExtension.put("pbo-cpp","cpp");
    }

    /**
     * Order matters: retrieveState runs first and, through getResourcesLocation, creates the
     * per-project state folder that the weaver.log FileHandler below writes into.
     */
    @Override protected void startupOnInitialize() {
        super.startupOnInitialize();

        retrieveState();

        try {
            // Create a FileHandler for logging. We will have one folder
            // for the logs of each project, and one logger, whose earlier handler is closed
            log = Logger.getLogger(this.getClass().getCanonicalName() + "." + getProject().getName());
            // getLogger returns the instance already registered under this name, which may still
            // hold a FileHandler on the same weaver.log.
            for (Handler handler : log.getHandlers()) { log.removeHandler(handler); handler.close(); }
            log.addHandler(new FileHandler(ResourcesPlugin.getPlugin().getStateLocation().toString() + File.separatorChar + getProject().getName() + File.separatorChar + "weaver.log"));
        } catch (SecurityException e) {
            log.throwing("WeaverBuilder", "startupOnInitialize", e);
            e.printStackTrace();
            // Both failures are rethrown as unchecked exceptions, so initializeWeaver below is
            // skipped.
            throw new RuntimeException("Unable to register FileHandler for Logger: " + e.getMessage());
        }
        catch (IOException e) {
            log.throwing("WeaverBuilder","startupOnInitialize", e);
            e.printStackTrace();
            throw new RuntimeException("Unable to register FileHandler for Logger: " + e.getMessage());
        }

        initializeWeaver();
    }

    /**
     * Incremental pass that maps each kind of resource change onto the shared sources list. It
     * raises numFilesChanged for every source file it touches, and that count is what makes build
     * call weaveFiles.
     */
    class SampleDeltaVisitor implements IResourceDeltaVisitor {
        public boolean visit(IResourceDelta delta) throws CoreException {
            IResource resource = delta.getResource();
            switch (delta.getKind()) {
            case IResourceDelta.ADDED:
                // Added and changed resources go through the same check as a full build. A file
                // already in the list is not added twice but still counts as a change.
                return checkSourceFiles(resource);
            case IResourceDelta.REMOVED:
                // This was one of our source files.  Delete the
                // woven sources
                if (resource instanceof IFile && !resource.isDerived()) {
                    IFile file = (IFile) resource;
                    if (extensionToWovenExtension.keySet().contains(file.getFileExtension())) {
                        // A removal counts as a change too, so the remaining sources are woven
                        // again.
                        numFilesChanged++;
                        String pboExtension = file.getFileExtension();
                        // Builds the hidden woven name by swapping the extension: foo.pbo-c gives
                        // foo.c, and a leading dot then gives .foo.c next to the source.
                        // replaceFirst reads the extension as a regex and swaps its first
                        // occurrence anywhere in the name.
                        String hiddenFile = file.getName().replaceFirst(pboExtension,extensionToWovenExtension.get(pboExtension));
                        String parentPath = file.getParent().getLocation().toString();
                        File f = new File(parentPath,"."+hiddenFile);
                        log.info("[WeaverBuilder::SampleDeltaVisitor::visit] Removing file " + f);
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // Returning true keeps visiting children. A removed file that was not in the
                    // list is not added to it either.
                    if (sources.contains(file)) {
                        sources.remove(file);
                        // if the file does not exist, no point in continuing; it's been
                        // removed by someone
                        return true;
                    }
                }
                return true;
            case IResourceDelta.CHANGED:
                return checkSourceFiles(resource);
            }
            // Any other delta kind is handled like an addition.
            return checkSourceFiles(resource);
        }
    }

    /**
     * Full-build visitor: every resource in the project, folders included, goes through
     * checkSourceFiles, and returning true descends into children.
     */
    class SampleResourceVisitor implements IResourceVisitor {
        public boolean visit(IResource resource) {
            return checkSourceFiles(resource);
        }
    }

    /**
     * Adds a non-derived file whose extension is a source extension and counts it as changed even
     * when it is already listed. Derived files are skipped, which keeps generated output out of
     * the list. Other resources are ignored, and the method returns true in every case so visiting
     * goes on.
     */
    private boolean checkSourceFiles(IResource resource) {
        IFile file = null;
        if (resource instanceof IFile && !resource.isDerived()) {
            file = (IFile)resource;
            if (extensionToWovenExtension.keySet().contains(file.getFileExtension())) {
                numFilesChanged++;

                // Simply add the current file to the list of files to weave
                if (!sources.contains(file)) {
                    log.info("Adding file " + file + " to list of sources");
                    sources.add(file);
                }
            }
        }
        //return true to continue visiting children.
        return true;
    }

    private void addMarker(IFile file, String message, final int lineNumber, int severity) {
        try {
            IMarker marker = file.createMarker(MARKER_TYPE);
            marker.setAttribute(IMarker.MESSAGE, message);
            marker.setAttribute(IMarker.SEVERITY, severity);
            int nLine = lineNumber;
            if (nLine == -1) {
                nLine = 1;
            }
            marker.setAttribute(IMarker.LINE_NUMBER, nLine);
        } catch (CoreException e) {
        }
    }

    /**
     * Removes only markers of this builder's type, without subtypes, and only on the file itself
     * (depth zero).
     */
    private void deleteMarkers(IFile file) {
        try {
            file.deleteMarkers(MARKER_TYPE, false, IResource.DEPTH_ZERO);
        } catch (CoreException ce) {
        }
    }

    /**
     * Reset at the start of each build and raised by the visitors. Only a positive count leads to
     * weaving, so a build whose delta touches no source file runs no weaver.
     */
    private int numFilesChanged = 0;

    @SuppressWarnings("rawtypes")
    protected IProject[] build(int kind, Map args, IProgressMonitor monitor) throws CoreException {
        numFilesChanged = 0;
        if (kind == FULL_BUILD) {
            fullBuild(monitor);
        } else {
            // A null delta means no earlier build state is available, so everything is rescanned
            // as in a full build.
            IResourceDelta delta = getDelta(getProject());
            if (delta == null) {
                fullBuild(monitor);
            } else {
                incrementalBuild(delta, monitor);
            }
        }
        // The list is saved before weaving, so it is kept even when weaveFiles throws on weaver
        // errors or on cancellation.
        saveState();
        if (numFilesChanged > 0) {
            weaveFiles(monitor);
        }

        // Returning null asks for no deltas of other projects on the next build.
        return null;
    }

    /**
     * Walks the whole project with the resource visitor. The list is not cleared first, so entries
     * restored by retrieveState stay. A CoreException from the walk is dropped, and the build goes
     * on with whatever was gathered.
     */
    protected void fullBuild(final IProgressMonitor monitor) throws CoreException {
        try {
            getProject().accept(new SampleResourceVisitor());
        } catch (CoreException e) {
        }
    }

    protected void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor) throws CoreException {
        // Only changed resources are visited; unchanged sources stay in the list from earlier
        // builds or from sources.dat.
        delta.accept(new SampleDeltaVisitor());
    }

    /**
     * Deletes the woven file of each listed source plus one support file, then resyncs the
     * workspace. The sources list itself is kept, so the next build still knows these files.
     */
    protected void clean(IProgressMonitor mon) throws CoreException {
        List<File> toDelete = new ArrayList<File>();

        String defaultPackage = "ca.ubc.beta.pbo";
        // The package name becomes a folder path, e.g. ca/ubc/beta/pbo where the separator is '/'.
        defaultPackage = defaultPackage.replace('.', File.separatorChar);
        for (IFile f : this.sources) {
            String pboExtension = f.getFileExtension();
            // Swaps the extension on the file-system location; for example /ws/proj/src/foo.pbo-c
            // gives /ws/proj/src/foo.c.
            String filename = f.getLocation().removeFileExtension().addFileExtension(extensionToWovenExtension.get(pboExtension)).toString();
            File fd = new File(filename);
            toDelete.add(fd);
        }


        String projectDirectory = getProject().getLocation().toString();
        // Support file at <project>/ca/ubc/beta/pbo/PBOSupport.java, deleted like the woven files
        // if it is present.
        File supportFile = new File(projectDirectory + File.separatorChar + defaultPackage, "PBOSupport.java");
        toDelete.add(supportFile);

        // Delete all the woven files
        for (File f : toDelete) {
            // Missing files are skipped, so a second clean in a row deletes nothing more.
            if (f.exists()) {
                f.delete();
            }
        }

        // Sync the eclipse resource view with the actual
        // file system
        refreshProject();
    }

    /**
     * Syncs the eclipse IResource view of the project
     * with the contents on the actual file system
     * @throws CoreException
     */
    protected void refreshProject() throws CoreException {
        // Infinite depth lets the workspace see new or deleted files in any subfolder, such as the
        // woven files under src.
        this.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
    }

    /**
     * Per-project folder under the plugin's state location, created on first use. It holds
     * sources.dat, weaver.log and weaver.err.
     */
    public String getResourcesLocation() {
        String directory = ResourcesPlugin.getPlugin().getStateLocation().toString() + File.separatorChar + this.getProject().getName();
        File dir = new File(directory);
        if (!dir.exists())
            dir.mkdirs();
        return directory;
    }

    protected void saveState() {
        try {
            ArrayList<String> files = new ArrayList<String>();
            // Paths are stored relative to the project, e.g. src/foo.pbo-c, so retrieveState can
            // turn them back into files of this project with getFile.
            for (IFile f : this.sources) files.add(f.getProjectRelativePath().toString());
            File outData = new File(this.getResourcesLocation(),"sources.dat");
            log.info("Saving enriched sources list to " + outData);
            FileOutputStream fop = new FileOutputStream(outData);
            // The list is written with Java serialization. Any failure here is logged, and the
            // build goes on with the list held only in memory.
            fop.write(SerializationUtils.serialize(files));
            fop.flush();
            fop.close();

        } catch (Exception ex) {
            log.severe(ex.getMessage());
        }
    }
    protected void retrieveState() {
        // Restores the list written by saveState. Nothing is restored when sources.dat is absent,
        // as on a project's first build.
        File f = new File(this.getResourcesLocation(),"sources.dat");
        log.info("Retrieving state from " + f);
        if (f.exists()) {
            ArrayList<String> files = null;
            try {
                FileInputStream fins = new FileInputStream(f);
                // The cast is unchecked and relies on saveState having written an ArrayList of
                // strings.
                files = (ArrayList<String>) SerializationUtils.deserialize(fins);
            } catch (FileNotFoundException ex) {
                log.severe(ex.getMessage());
            }

            if (files != null) for (String s : files) {
                IPath path = new Path(s);
                log.info("Retrieving file " + path.toString() + " from sources.dat");
                // Entries are added without checking that the file still exists or is already in
                // the list.
                sources.add(this.getProject().getFile(path));
            }
        }
    }


    /**
     * Finds the weaver script shipped in the FensaTia bundle and prepares the project's src
     * folder. FileLocator.toFileURL gives a file: URL, extracting the entry to disk if the bundle
     * is packed, so that File can refer to it.
     */
    private void initializeWeaver() {
        // Determine which weaver we are using.  There is a copy
        // in the plugin folder
        try {
            URL url = Platform.getBundle( "FensaTia" ).getEntry( "/CWeaver" );
            URI uri = FileLocator.toFileURL(url).toURI();
            weaverFolder = new File(uri);
            weaver = new File(weaverFolder,"pbo-weave-c.pl");
            log.info("Weaving with weaver at " + weaver.toString());

            File optc = new File(weaverFolder, "opt.c");
            File opth = new File(weaverFolder, "opt.h");
            // Woven output and the copied opt files both go to <project>/src.
            output_dir = new File(getProject().getLocation().toString(), "src");
            File out_optc = new File(output_dir,"opt.c");
            File out_opth = new File(output_dir,"opt.h");

            // If the files already exist in the output directory,
            // this needs to be handled with some care.  For now, we
            // will assume that if either file exists (opt.c/opt.h)
            // the project has been configured with the necessary options
            // and will not be overwritten.
            if (!out_optc.exists() && !out_opth.exists()) {
                try {
                    // Each file is copied only if the bundle has it, so a missing opt.h does not
                    // stop opt.c from being copied.
                    if (optc.exists()) FileUtils.copyFile(optc, out_optc);
                    if (opth.exists()) FileUtils.copyFile(opth, out_opth);
                }
                catch (IOException e) {
                    log.severe("[WeaverBuilder::weaveFiles] IOException thrown when trying to copy opt.c and opt.h.  Reason: " + e.getLocalizedMessage());
                    log.throwing("WeaverBuilder", "weaveFiles", e);
                }
            }
        }
        catch (IOException e) {
            // On any of these failures weaver stays null, and weaveFiles throws when it is next
            // called.
            log.throwing("WeaverBuilder","initializeWeaver",e);
        } catch (URISyntaxException e) {
            log.throwing("WeaverBuilder","initializeWeaver",e);
        }
    }

    /**
     * Runs the weaver once over every listed source, echoes its output to the console, turns ERROR
     * lines into markers and fails the build when any source got one.
     */
    protected void weaveFiles(IProgressMonitor monitor) throws CoreException {
        // An empty list, for example after the last source was removed, ends here without running
        // the weaver or touching any markers.
        if (sources.size()<=0) {
            log.severe("No source files to weave.");
            return;
        }
        for (IFile f : sources) {
            log.info("Trying to weave " + f);
        }


        List<String> commands = new ArrayList<String>();
        // Instantiations come from the project's persistent property INSTANTIATIONS. An unset
        // property gives null, which parseInstantiations turns into an empty list.
        String instantiations = getProject().getPersistentProperty(new QualifiedName("", "INSTANTIATIONS"));
        List<String> insts = parseInstantiations(instantiations);
        if (weaver == null || !weaver.exists()) {
            log.severe("Could not find file: " + weaver);
            throw new RuntimeException("Could not find weaver executable with path: " + weaver + ".  "
                + "Please check that the weaver path specified is correct.");
        }
        // The script is run through perl. The finished command looks like: perl <weaver>
        // --output_dir=<dir> /p/src/a.pbo-c /p/src/b.pbo-cpp --inst --x=1 --y=2.
        commands.add("perl");
        commands.add(weaver.toString());

        log.info("Weaver output directory: " + output_dir);
        commands.add("--output_dir=" + output_dir);

        for (IFile file : sources) {
            String path = file.getLocation().toString();

            // Add the source once and delete its old markers
            if (!commands.contains(path)) commands.add(path);
            // Old markers are removed before the run, so afterwards only errors from this run
            // remain.
            deleteMarkers(file);
        }

        // --inst is added only when at least one instantiation was parsed.
        if (insts.size() > 0) {
            commands.add("--inst");
            commands.addAll(insts);
        }
        String[] execute = commands.toArray(new String[0]);

        log.info("Executing " + commands);

        checkCancel(monitor);
        // The console is shown later on the UI thread, but this build thread can clear it and
        // write to it straight away.
        MessageConsole con = (MessageConsole)displayMyConsole();
        con.clearConsole();
        MessageConsoleStream out = con.newMessageStream();
        Process p = null;
        try {
            checkCancel(monitor);
            // Standard error goes to a file, so the weaver never blocks on a full pipe while
            // standard output is read.
            File errors = new File(getResourcesLocation(), "weaver.err");
            // The weaver runs with output_dir as its working directory. redirectError truncates
            // weaver.err at each start, so the file holds only this run's error output.
            p = new ProcessBuilder(execute).directory(output_dir).redirectError(errors).start();

            // Report standard output
            BufferedReader brinput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line = null;
            // Collects every stdout line that contains "ERROR: ". Each of the seven checkers below
            // scans this whole list.
            List<String> weaverErrors = new ArrayList<String>();
            // Only standard output is scanned for ERROR lines. Standard error is only echoed and
            // logged from its file, after standard output ends.
            while ((line = brinput.readLine()) != null) {
                // Each line is echoed before cancellation is checked, so a cancelled build has
                // shown everything read so far. An ERROR line is recognised anywhere in the line,
                // not only at its start.
                out.println(line);
                checkCancel(monitor);
                Matcher matcher = errorPattern.matcher(line);
                if (matcher.find() ) {
                    weaverErrors.add(line);
                }
            }

            brinput.close();

            // Add error markers within the source files from the
            // weaver's error messages
            int numErrors = 0;
            // Each checker returns the set of source files it marked, so numErrors counts pairs of
            // file and error kind. Two unclosed choices in one file add 1, while one file with an
            // unclosed choice and a missing parameter adds 2. An ERROR line that fits no checker's
            // pattern, or that names an unlisted file, adds nothing and does not fail the build on
            // its own.
            numErrors += checkUnclosedChoiceError(weaverErrors, sources).size();
            numErrors+= checkMismatchedEndChoiceDeclarationError(weaverErrors, sources).size();
            numErrors+= checkMissingParameterDeclarationError(weaverErrors, sources).size();
            numErrors+= checkDuplicateParameterDeclarationError(weaverErrors, sources).size();
            numErrors+= checkUninitializedDefaultValueError(weaverErrors, sources).size();
            numErrors+= checkChoiceConflictError(weaverErrors, sources).size();
            numErrors+= checkInstanceNameChoiceConflictError(weaverErrors, sources).size();

            // Standard error is read back from the file only after standard output has ended. Its
            // lines therefore follow the stdout lines in the console, and they are logged at
            // severe level without producing markers.
            BufferedReader brerror = new BufferedReader(new InputStreamReader(new FileInputStream(errors)));
            while ((line = brerror.readLine())!=null) {
                checkCancel(monitor);
                out.println(line);
                log.severe(line);
            }

            brerror.close();
            // The exit value returned by waitFor is not used; only the ERROR lines decide the
            // outcome.
            p.waitFor();
            // The refresh comes before the possible throw below, so woven files appear in the
            // workspace even when the build fails.
            getProject().refreshLocal(IResource.DEPTH_INFINITE, monitor);

            // Abort the build if the weaver reported errors
            if (numErrors > 0) {
                // the status wraps an IllegalStateException
                throw new CoreException(
                    new IStatus() {
                    public IStatus[] getChildren() {
                        return new IStatus[0];
                    }
                    public int getCode() { return 0; }
                    // A new IllegalStateException is built on every call.
                    public Throwable getException() {
                        return new IllegalStateException("ERROR: Weaver returned syntax errors that must be corrected");
                    }

                    public String getMessage() {
                        return "Default values for some parameters were not supplied";
                    }
                    public String getPlugin() {
                        return ResourcesPlugin.getPlugin().toString();
                    }
                    public int getSeverity() {
                        return IStatus.ERROR;
                    }
                    public boolean isMultiStatus() { return false; }
                    public boolean isOK() { return false; }
                    // True when the mask includes the ERROR bit, e.g. a mask of ERROR|WARNING.
                    public boolean matches(int severityMask) {
                        if ( (severityMask & getSeverity()) > 0) {
                            return true;
                        }
                        return false;
                    }
                });

            }
        } catch (IOException e) {
            // An exec or read failure is shown in the console and fails the build.
            out.println("ERROR: Could not execute weaver: " + e.getMessage());
            e.printStackTrace();
            // The IOException is kept as the cause inside the status.
            throw new CoreException(new Status(IStatus.ERROR, "FensaTia", "Could not execute weaver: " + e.getMessage(), e));
        } catch (InterruptedException ex) {
            // An interrupt is only logged. The build then refreshes and ends normally, skipping
            // the error-count check that could fail it.
            log.warning("ERROR: Weaving Process got interrupted: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Ends the weaver and closes its streams when reading stopped early, on cancel or error.
            if (p != null) p.destroy();
        }

        // refresh the workspace in order to reflect
        // the contents of the filesystem
        refreshProject();
    }

    /**
     * Throws OperationCanceledException, which the platform treats as a cancelled build; in
     * weaveFiles the finally block then ends the weaver process.
     */
    protected void checkCancel(IProgressMonitor monitor) {
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }

    /**
     * Returns the registered console with this name, or creates and registers one. The cast
     * assumes that any console with this name is a MessageConsole.
     */
    protected MessageConsole findConsole(String name) {
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager conMan = plugin.getConsoleManager();
        IConsole[] existing = conMan.getConsoles();
        for (int i = 0; i < existing.length; i++)
            if (name.equals(existing[i].getName()))
                return (MessageConsole) existing[i];
        //no console found, so create a new one
        MessageConsole myConsole = new MessageConsole(name, null);
        conMan.addConsoles(new IConsole[]{myConsole});
        return myConsole;
    }

    /**
     * asyncExec queues the view update for the UI thread and returns at once, so the console is
     * returned before it is shown and the builder never waits on the UI.
     */
    protected IConsole displayMyConsole() {
        final IConsole myConsole = findConsole(CONSOLE_NAME);

        Display.getDefault().asyncExec ( new Runnable() {
            public void run() {
                IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                String id = IConsoleConstants.ID_CONSOLE_VIEW;
                try {
                    IConsoleView view = (IConsoleView)page.showView(id);
                    view.display(myConsole);
                } catch (PartInitException ex) {
                    log.severe(ex.getMessage());
                }
            }
        }
        );
        return myConsole;
    }

    /**
     * Turns the instantiation string into weaver options by prefixing each name=value token with
     * --. For a=1 b='x y' c="p q" it returns --a=1, --b='x y' and --c="p q", with the quotes kept.
     * Text that does not fit name=value is skipped, and null gives an empty list.
     */
    protected List<String> parseInstantiations(String insts) {
        log.info("Parsing instantiations: " + insts);
        List<String> ret = new ArrayList<String>();
        if (insts == null) return ret;
        Matcher match = instPattern.matcher(insts);
        // find resumes after the previous match, so tokens are taken left to right without
        // overlap.
        while (match.find()) {
            // We are only looking at the expression component of this
            // matcher
            log.info("Found instantiation: " + match.group(1));
            ret.add(new StringBuilder().append("--").append(match.group(1)).toString());
        }
        return ret;
    }

    /**
     * Check for unclosed ##CHOICE error messages, add error markers,
     * and return the set of erroneous files
     */
    public Set<IFile> checkUnclosedChoiceError(List<String> lines, List<IFile> sources) {
        // Group 1 is the choice, group 2 the file path and group 3 the line. The line group is
        // digits only.
        Set<IFile> ret = new HashSet<IFile>();
        Matcher unclosedChoiceMatcher;
        for (String line : lines) {
            unclosedChoiceMatcher = unclosedChoice.matcher(line);
            if (unclosedChoiceMatcher.find()) {
                String choice = unclosedChoiceMatcher.group(1);
                String file = unclosedChoiceMatcher.group(2);
                String lineNo = unclosedChoiceMatcher.group(3);

                log.info(new StringBuilder()
                .append("Found Error: ").append("[CHOICE:").append(choice).append("]")
                .append("[FILE:").append(file).append("]")
                .append("[LINE:").append(lineNo).append("]")
                .toString());

                for (IFile f : sources) {
                    // A file gets a marker only when the reported path equals its file-system
                    // location string exactly, the same form passed on the weaver command line. A
                    // line that names no listed file is logged and otherwise dropped.
                    if (f.getLocation().toString().equals(file)) {
                        this.addMarker(f, "Unclosed Choice: "+ choice, Integer.parseInt(lineNo), IMarker.SEVERITY_ERROR);
                        ret.add(f);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The groups come in the order parameter, line, file. The line group accepts any text, so
     * parseInt below gets whatever the weaver wrote there and throws NumberFormatException if it
     * is not a number.
     */
    public Set<IFile> checkMissingParameterDeclarationError(List<String> lines, List<IFile> sources) {
        Set<IFile> ret = new HashSet<IFile>();
        Matcher missingParamDeclarationMatcher;
        for (String line : lines) {
            missingParamDeclarationMatcher = missingParamDeclaration.matcher(line);
            if (missingParamDeclarationMatcher.find()) {
                String param = missingParamDeclarationMatcher.group(1);
                String lineNo = missingParamDeclarationMatcher.group(2);
                String file = missingParamDeclarationMatcher.group(3);

                log.info(new StringBuilder()
                .append("Found Error: ")
                .append("[PARAM:").append(param).append("]")
                .append("[FILE:").append(file).append("]")
                .append("[LINE:").append(lineNo).append("]").toString());

                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(file)) {
                        this.addMarker(f, "Undeclared Parameter: " + param, Integer.parseInt(lineNo), IMarker.SEVERITY_ERROR);
                        ret.add(f);
                    }
                }
            }

        }
        return ret;
    }

    /**
     * Groups give the begin choice and its line, then the end choice and its line, then the file.
     * The marker goes on the END CHOICE line from group 4.
     */
    public Set<IFile> checkMismatchedEndChoiceDeclarationError(List<String> lines, List<IFile> sources) {
        Matcher mismatchedEndChoiceMatcher;
        Set<IFile> ret = new HashSet<IFile>();
        for (String line : lines) {
            mismatchedEndChoiceMatcher = mismatchedEndChoice.matcher(line);
            if (mismatchedEndChoiceMatcher.find()) {
                String beginChoice = mismatchedEndChoiceMatcher.group(1);
                String beginChoiceLine = mismatchedEndChoiceMatcher.group(2);
                String endChoice = mismatchedEndChoiceMatcher.group(3);
                String endChoiceLine = mismatchedEndChoiceMatcher.group(4);
                String file = mismatchedEndChoiceMatcher.group(5);

                log.info(new StringBuilder()
                .append("Found Error: ")
                .append("[BEGIN CHOICE:").append(beginChoice).append("]")
                .append("[LINE: ").append(beginChoiceLine).append("]")
                .append("[END CHOICE: ").append(endChoice).append("]")
                .append("[LINE: ").append(endChoiceLine).append("]")
                .append("[FILE: ").append(file).append("]")
                .toString());

                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(file)) {
                        this.addMarker(f,
                            "Mismatched END CHOICE: " + endChoice + " for CHOICE " + beginChoice,
                            Integer.parseInt(endChoiceLine), IMarker.SEVERITY_ERROR
                        );
                        ret.add(f);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The line number is parsed once, before the file loop; the digits-only group keeps
     * non-numbers out.
     */
    public Set<IFile> checkUninitializedDefaultValueError(List<String> lines, List<IFile> sources) {
        Matcher uninitializedValueMatcher;
        Set<IFile> ret = new HashSet<IFile>();
        for (String line : lines) {
            uninitializedValueMatcher = uninitializedDefaultValue.matcher(line);
            if (uninitializedValueMatcher.find()) {
                String param = uninitializedValueMatcher.group(1);
                String source = uninitializedValueMatcher.group(2);
                int lineNum = Integer.parseInt(uninitializedValueMatcher.group(3));

                log.info(new StringBuilder()
                .append("Found uninitialized value: ")
                .append("[PARAM: ").append(param).append("] ")
                .append("[FILE: ").append(source).append("] ")
                .append("[LINE: ").append(lineNum).append("]").toString());

                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(source)) {
                        this.addMarker(f,
                            "Default value not initialized for parameter ##" + param,
                            lineNum, IMarker.SEVERITY_ERROR
                        );
                        ret.add(f);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Three-value holder built on Pair as ((first, second), third). The shadowing fields copy the
     * parts out after the super constructor has set Pair's fields, so p.first on a Triplet is the
     * first value. equals and hashCode are inherited from Pair and compare the nested pair and the
     * third value.
     */
    private static class Triplet<FIRST, SECOND, THIRD>
        extends Pair<Pair<FIRST, SECOND>, THIRD> {

        public final FIRST first = super.first.first;
        public final SECOND second = super.first.second;
        public final THIRD third = super.second;

        private Triplet(FIRST first, SECOND second, THIRD third) {
            super(Pair.of(first,second),third);
        }

        public static <FIRST, SECOND, THIRD>
                Triplet<FIRST,SECOND,THIRD> of(FIRST first, SECOND second, THIRD third) {
            return new Triplet<FIRST,SECOND,THIRD>(first,second,third);
        }
    }

    /**
     * Marks both the duplicate declaration and the first one it clashes with. Group 4, the
     * first-seen parameter name, is not used; both markers name the parameter from group 1.
     * Collecting (file, line, parameter) triplets in a set first means a location reported by
     * several lines gets only one marker.
     */
    public Set<IFile> checkDuplicateParameterDeclarationError(List<String> lines, List<IFile> sources) {
        Matcher matcher;
        Set<Triplet<IFile,String,String>> pairs = new HashSet<Triplet<IFile,String,String>>();
        for (String line : lines) {
            matcher = duplicateParameterDeclaration.matcher(line);
            if (matcher.find()) {
                String param = matcher.group(1);
                String file = matcher.group(2);
                String lineNumber = matcher.group(3);
                String origFile = matcher.group(5);
                String origLineNumber = matcher.group(6);

                log.info(new StringBuilder()
                .append("Found Error: ").append("[PARAM: ").append(param).append("]")
                .append("[LINE: ").append(lineNumber).append("]")
                .append("[FILE: ").append(file).append("]")
                .append("[ORIGINAL FILE: ").append(origFile).append("]")
                .append("[ORIGIANL LINE: ").append(origLineNumber).append("]")
                .toString());

                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(file)) {
                        pairs.add(Triplet.of(f,lineNumber,param));
                    }
                    if (f.getLocation().toString().equals(origFile)) {
                        pairs.add(Triplet.of(f,origLineNumber,param));
                    }
                }
            }
        }

        // Markers are added only after every line has been read, in the set's own iteration order.
        for (Triplet<IFile,String,String> p : pairs) {
            addMarker(p.first, "Duplicate ##PARAM declaration for parameter " + p.third + ".",
                    Integer.parseInt(p.second), IMarker.SEVERITY_ERROR);
        }

        // Returns the distinct files among the triplets, so a file with several duplicates counts
        // once in numErrors.
        Set<IFile> ret = new HashSet<IFile>();
        for (Triplet<IFile,String,String> p : pairs) {
            ret.add(p.first);
        }

        return ret;
    }

    /**
     * Handles conflicts where the second choice has a named instance. Groups 1 to 3 locate the
     * first choice and groups 4, 6 and 7 the conflicting one; group 5, the instance name, is
     * unused. The pattern ends with \.$, so the message must end the line with a period.
     */
    public Set<IFile> checkInstanceNameChoiceConflictError(List<String> lines, List<IFile> sources) {
        Matcher matcher;
        Set<Triplet<IFile,String,String>> pairs = new HashSet<Triplet<IFile,String,String>>();
        Set<IFile> ret = new HashSet<IFile>();

        for (String line : lines) {
            matcher = namedInstanceChoiceConflict.matcher(line);
            if (matcher.find()) {
                String param = matcher.group(1);
                String lineNum = matcher.group(2);
                String file = matcher.group(3);
                String conflictParam = matcher.group(4);
                String conflictLineNum = matcher.group(6);
                String conflictFile = matcher.group(7);
                log.info(new StringBuilder()
                .append("[FOUND CONFLICT:]")
                .append("[param: ").append(param).append("]")
                .append("[line: ").append(lineNum).append("]")
                .append("[source: ").append(file).append("]")
                .append("[conflicting param: ").append(conflictParam).append("]")
                .append("[conflicting line: ").append(conflictLineNum).append("]")
                .append("[conflicting source: ").append(conflictFile).append("]")
                .toString());
                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(file)) {
                        pairs.add(Triplet.of(f, lineNum, param));
                    }
                    if (f.getLocation().toString().equals(conflictFile)) {
                        pairs.add(Triplet.of(f, conflictLineNum, conflictParam));
                    }

                }
            }
        }

        // Each side of a conflict gets a marker naming its own choice, and repeated reports of one
        // location collapse in the triplet set.
        for (Triplet<IFile,String,String> p : pairs) {
            IFile file = p.first;
            int lineNum = Integer.parseInt(p.second);
            String param = p.third;
            addMarker(file, "Conflicting choice declaration for choice ##" + param, lineNum, IMarker.SEVERITY_ERROR);
            ret.add(p.first);
        }
        return ret;
    }

    /**
     * Covers the opposite message order: here the first choice carries the instance name in group
     * 2, which is unused, and groups 5 to 7 locate the other choice.
     */
    public Set<IFile> checkChoiceConflictError(List<String> lines, List<IFile> sources) {
        Matcher matcher;
        Set<Triplet<IFile,String,String>> pairs = new HashSet<Triplet<IFile,String,String>>();
        Set<IFile> ret = new HashSet<IFile>();
        for (String line : lines) {
            matcher = choiceConflict.matcher(line);
            if (matcher.find()) {
                String param = matcher.group(1);
                String lineNum = matcher.group(3);
                String file = matcher.group(4);
                String conflictParam = matcher.group(5);
                String conflictLineNum = matcher.group(6);
                String conflictFile = matcher.group(7);

                log.info(new StringBuilder()
                .append("[FOUND CONFLICT:]")
                .append("[param: ").append(param).append("]")
                .append("[line: ").append(lineNum).append("]")
                .append("[source: ").append(file).append("]")
                .append("[conflicting param: ").append(conflictParam).append("]")
                .append("[conflicting line: ").append(conflictLineNum).append("]")
                .append("[conflicting source: ").append(conflictFile).append("]")
                .toString());

                for (IFile f : sources) {
                    if (f.getLocation().toString().equals(file)) {
                        pairs.add(Triplet.of(f, lineNum, param));
                    }
                    if (f.getLocation().toString().equals(conflictFile)) {
                        pairs.add(Triplet.of(f, conflictLineNum, conflictParam));
                    }
                }
            }
        }

        // A file reported by both conflict checks counts twice in numErrors, once for each
        // checker.
        for (Triplet<IFile,String,String> p : pairs) {
            IFile file = p.first;
            int lineNum = Integer.parseInt(p.second);
            String param = p.third;
            addMarker(file, "Conflicting choice declaration for choice ##" + param, lineNum, IMarker.SEVERITY_ERROR);
            ret.add(p.first);
        }

        return ret;
    }
}
