/*
 * Gives parameter states a typed handle on the machine that owns them.
 */
package fensatia.view.parser.fsm.parameter;

import fensatia.view.parser.fsm.ParserState;
import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * State parsing parameter entries
 *
 */
public abstract class ParamParserState extends ParserState {

	public ParamParserState(PbOParserFiniteStateMachine fsm) {
		super(fsm);
	}
	
	/**
	 * The cast throws ClassCastException if this state was built with a different machine type.
	 */
	@Override
	public PbOParameterFiniteStateMachine getContext() {
		return (PbOParameterFiniteStateMachine) super.getContext();
	}

}
