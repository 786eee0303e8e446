package fensatia.view.parser.fsm.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import fensatia.view.model.Location;
import fensatia.view.parser.fsm.ParserState;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * This class represents the some portion of a PbOLog that holds the information
 * contained in the accessed portion of a pbo.info file, and parses
 * each line as it is added.
 * 
 * Implements the state pattern, with a PbOLogFiniteStateMachine
 * acting as a context.
 *
 */
public class LogDeclaredState extends ParserState {

	
	/**
	 * Unlike the choice pattern, this one requires leading whitespace; like it, the greedy group
	 * splits at the last colon. For example, "  /ws/a.c: 4 10" gives the file "/ws/a.c" with lines
	 * 4 and 10. An empty number list yields one "" token, which Integer.parseInt rejects.
	 */
	Pattern accessedPattern = Pattern.compile("\\s+(.+):\\s*(.*)");
	

	/**
	 * Creates a LogDeclaredState given a PbOLogFiniteStateMachine
	 * 
	 * @param fsm The PbOLogFiniteStateMachine acting as a context
	 */
	public LogDeclaredState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	/* (non-Javadoc)
	 * @see fensatia.view.parser.fsm.ParserState#parse(java.lang.String)
	 */
	@Override
	public void parse(String line) {
		//see if the line matches the expected format like an accessed
		if(line.matches(accessedPattern.pattern())) {
			//determine the file name and the line numbers
	    	Matcher matcher = accessedPattern.matcher(line);
	    	matcher.matches();	    	
	    	String filename = matcher.group(1);
	    	// getFileForLocation returns null when the path maps to no workspace file. That null
	    	// is passed on into Location.
	    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filename));
	    	String[] lineNumbers = matcher.group(2).split(" ");
	    	
	    	for (String lineNumber : lineNumbers) {
	    		//get the Location of the log and add.
		    	int lineNum = Integer.parseInt(lineNumber);
		    	Location loc = new Location(file, lineNum);
		    	// Each number becomes a separate single-line location on the shared builder.
		    	getContext().getBuilder().addAccessed(loc);
	    	}
		}

	}
}
