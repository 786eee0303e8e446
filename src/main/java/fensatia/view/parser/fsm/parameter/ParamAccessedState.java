package fensatia.view.parser.fsm.parameter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import fensatia.view.model.Location;

/**
 * Handles lines listing where the parameter is accessed, such as "  src/A.java: 3 7 12". The file
 * name runs up to the last colon, so it may hold colons itself. Each number becomes one accessed
 * location.
 */
public class ParamAccessedState extends ParamParserState {
	Pattern accessedPattern = Pattern.compile("\\s+(.+):\\s*(.*)");
	
	public ParamAccessedState(PbOParameterFiniteStateMachine fsm) {
		super(fsm);
	}

	@Override
	public void parse(String line) {	
		if(Pattern.matches(accessedPattern.pattern(), line))
		{
			Matcher accessedMatcher = accessedPattern.matcher(line);
			accessedMatcher.matches();
			String filename = accessedMatcher.group(1);
			// May be null when the path is not inside the workspace.
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filename));
			String lineNumbers = accessedMatcher.group(2);
			// Numbers must be separated by single spaces; an empty or non-numeric token makes
			// parseInt throw NumberFormatException.
			String lines[] = lineNumbers.split(" ");
			System.out.println("All capture group: " + accessedMatcher.group(2));
			System.out.println("Group count: " + lines.length);
			for(String s : lines) {
				int lineNumber = Integer.parseInt(s);
				System.out.println("Found accessed: " + file + ":" + lineNumber);
				getContext().getBuilder().addAccessed(new Location(file,lineNumber));
			}
		}
	}
	
}
