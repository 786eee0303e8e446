package fensatia.view.parser;

import java.util.List;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;
import fensatia.view.parser.fsm.choice.PbOChoiceFiniteStateMachine;

/**
 * This class represents the class that holds the information
 * contained in //choices portion of a pbo.info file, and parses
 * each line as it is added to the choice.
 * 
 * Implements the state pattern, with a PbOChoiceFiniteStateMachine
 * acting as a context.
 *
 */
public class ChoiceParserState extends InfoParserState {


	/**
	 * Creates an empty parser given the PbOChoiceFiniteStateMachine.
	 * 
	 * @param fsm The PbOChoiceFiniteStateMachine acting as a context
	 */
	public ChoiceParserState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}

	/**
	 * Gets a list of choices which were parsed by the information parser.
	 * 
	 * @return a List of choices in the //choices portion of the pbo.info file
	 */
	public List<AbstractPbOObject> getChoices() {
		// The cast holds only because PbOInfoParser builds this state around a
		// PbOChoiceFiniteStateMachine; given any other machine, this call throws
		// ClassCastException.
		return ((PbOChoiceFiniteStateMachine)fsm).getChoices();
	}

}
