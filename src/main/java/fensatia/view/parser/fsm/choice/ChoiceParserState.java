package fensatia.view.parser.fsm.choice;

import fensatia.view.parser.fsm.ParserState;

/**
 * This abstract class represents the class that holds the information
 * contained in a portion of a PbOChoice's section of a pbo.info file,
 * and parses each line as it is added.
 * 
 * Implements the state pattern, with a PbOChoiceFiniteStateMachine
 * acting as a context.
 *
 */
public abstract class ChoiceParserState extends ParserState
{
	/**
	 * Creates an empty ChoiceParserState given a PbOChoiceFiniteStateMachine
	 * 
	 * @param fsm The PbOChoiceFiniteStateMachine acting as a context
	 */
	public ChoiceParserState(PbOChoiceFiniteStateMachine fsm) {
		super(fsm);
	}

	/**
	 * Gets the PbOChoiceFiniteStateMachine context that this
	 * ChoiceParserState is using.
	 */
	@Override
	public PbOChoiceFiniteStateMachine getContext() {
		// The constructor accepts only a PbOChoiceFiniteStateMachine, so this cast cannot fail.
		// Choice states can then use it without casting at each call.
		return (PbOChoiceFiniteStateMachine) super.getContext();
	}
}
