package fensatia.view.parser.fsm.log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fensatia.view.parser.fsm.ParserState;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * This class represents the name of the PbOLog in the parsing state.
 * 
 * Implements the state pattern, with a PbOLogFiniteStateMachine
 * acting as a context.
 *
 */
public class LogNameState extends ParserState {

	//format of a pboLog from file
	Pattern namePattern =  Pattern.compile("##(.+)");
	
	/**
	 * Creates a LogNameState given a PbOLogFiniteStateMachine
	 * 
	 * @param fsm The PbOLogFiniteStateMachine acting as a context
	 */
	public LogNameState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	/* (non-Javadoc)
	 * @see fensatia.view.parser.fsm.ParserState#parse(java.lang.String)
	 */
	@Override
	public void parse(String line) {
		//see if the line matches the expected format
	    if(line.matches(namePattern.pattern()))
	    {
	    	// Only lines that start with "##" and have no leading whitespace name a log. The text
	    	// after the marker is kept as is, so "##save" becomes "save". Other lines are ignored.
	    	Matcher matcher =  namePattern.matcher(line);
			matcher.matches();
			String name = matcher.group(1);
			// A later name line overwrites an earlier one.
			getContext().getBuilder().setName(name);
		}
	}
}
