package fensatia.view.parser.fsm.log;

import java.util.List;

import fensatia.view.constructs.AbstractPbOBuilder;
import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.PbOLog;
import fensatia.view.parser.fsm.ParserState;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * This class represents a halfway point between parsing a portion of a
 * pbo.info file and constructing a PbOLog.
 *
 */
public class PbOLogFiniteStateMachine extends PbOParserFiniteStateMachine {

	/**
	 * The state which parses the name of the PbOLog object
	 */
	LogNameState nameState = new LogNameState(this);
	
	/**
	 * The state which parses the accessed portion of the PbOLog object
	 */
	LogDeclaredState declaredState = new LogDeclaredState(this);
	
	/**
	 * The current state this FSM is in.
	 */
	ParserState currentState = nameState;
	
	/**
	 * Creates a PbOLogParser given an AbstractPbOBuilder to use 
	 * to construct the PbOLog.
	 * 
	 * @param builder The builder that is used when building the PbOLog
	 */
	public PbOLogFiniteStateMachine(AbstractPbOBuilder builder) {
		// Both states are created by field initialisers right after this super call. Each log
		// entry begins in the name state.
		super(builder);
	}

	/* (non-Javadoc)
	 * @see fensatia.view.parser.fsm.PbOParserFiniteStateMachine#parse(java.lang.String)
	 */
	@Override
	public void parse(String line) {
		/*
		 * Find out which state we need to change to
		 */
		if(line.matches("\\s*declared:\\s*")) {
			//change to files state
			currentState = declaredState;
		} else if(line.matches("") && currentState == declaredState) {
		//a blank line ends the current entry, so add the currently built log
			PbOLog log = (PbOLog) getBuilder().build();
			// Only an exactly empty line in the declared state closes an entry. The built log is
			// appended, and the machine goes back to waiting for a "##" name line.
			addObject(log);
			currentState = nameState;
		} else {//not changing state, just (re)set the log
			// Unindented lines in the declared state, and non-"##" lines in the name state, reach
			// a state that silently ignores them.
			currentState.parse(line);
		}
	}
	
	/**
	 * Gets the list of PbOLogs made from this FSM
	 * 
	 * @return List of PbOLogs
	 */
	public List<AbstractPbOObject> getLogs() {
		return super.getObjects();
	}

}
