package fensatia.view.parser;

import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * This class represents the class that holds the information
 * contained in a portion of a pbo.info file, and parses each line
 * as it is added.
 * 
 * Implements the state pattern, with a PbOParserFiniteStateMachine
 * acting as a context.
 *
 */
public abstract class InfoParserState {
	/**
	 * The finite state machine acting as the context for this state of the parser.
	 */
	PbOParserFiniteStateMachine fsm;

	/**
	 * Creates an empty parser given the PbOParserFiniteStateMachine.
	 * 
	 * @param fsm The PbOParserFiniteStateMachine acting as a context
	 */
	public InfoParserState(PbOParserFiniteStateMachine fsm) {
		this.fsm = fsm;
	}

	/**
	 * Takes in a single line of the pbo.info file and gives it to the
	 * FSM.
	 * 
	 * @param line the line of code to be parsed
	 */
	public void parse(String line) {
		// Every non-header line of the section goes to the machine, which keeps its own sub-state
		// between calls. fsm must be non-null unless a subclass overrides this method.
		fsm.parse(line);
	}

}
