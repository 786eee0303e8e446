package fensatia.view.parser;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;
import fensatia.view.parser.fsm.parameter.PbOParameterFiniteStateMachine;

/**
 * This class represents the class that holds the information
 * contained in //parameters portion of a pbo.info file, and parses
 * each line as it is added to the parameter.
 * 
 * Implements the state pattern, with a PbOParameterFiniteStateMachine
 * acting as a context.
 *
 */
public class ParameterParserState extends InfoParserState {


	/**
	 * Creates an empty ParameterParserState given a finite state machine.
	 * 
	 * @param fsm The PbOParserFiniteStateMachine acting as a context
	 */
	public ParameterParserState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	/**
	 * Gets a list of parameters which were parsed by the information parser.
	 * 
	 * @return a List of parameters located in the // parameters portion of the pbo.info file.
	 */
	public List<AbstractPbOObject> getParameters() {
		// The cast holds only because PbOInfoParser builds this state around a
		// PbOParameterFiniteStateMachine; given any other machine, this call throws
		// ClassCastException at this point.
		return ((PbOParameterFiniteStateMachine)fsm).getParameters();
	}

}
