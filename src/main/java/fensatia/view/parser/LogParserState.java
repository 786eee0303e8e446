package fensatia.view.parser;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;
import fensatia.view.parser.fsm.log.PbOLogFiniteStateMachine;

/**
 * This class represents the class that holds the information
 * contained in //logs portion of a pbo.info file, and parses
 * each line as it is added to the log.
 * 
 * Implements the state pattern, with a PbOLogFiniteStateMachine
 * acting as a context.
 *
 */
public class LogParserState extends InfoParserState {

	/**
	 * Creates an empty LogParserState given a finite state machine.
	 * 
	 * @param fsm The PbOParserFiniteStateMachine acting as a context
	 */
	public LogParserState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	/**
	 * Gets a list of logs which were parsed by the information parser.
	 * 
	 * @return a List of logs located in the // logs portion of the pbo.info file.
	 */
	public List<AbstractPbOObject> getLogs() {
		// The cast holds only because PbOInfoParser builds this state around a
		// PbOLogFiniteStateMachine; given any other machine, this call throws ClassCastException.
		return ((PbOLogFiniteStateMachine)fsm).getLogs();
	}

}
