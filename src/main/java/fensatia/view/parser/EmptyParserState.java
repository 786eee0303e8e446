package fensatia.view.parser;

import fensatia.view.parser.fsm.PbOParserFiniteStateMachine;

/**
 * Null object representing a class that holds the information
 * contained in an unknown portion of a pbo.info file, and does not
 * parse lines of code as they are added.
 *
 */
public class EmptyParserState extends InfoParserState {

	/**
	 * Creates an empty parser given null.
	 * 
	 * @param fsm null
	 */
	public EmptyParserState(PbOParserFiniteStateMachine fsm) {
		super(null);
	}

	/**
	 * Lines in an unrecognised section are dropped here. This override also keeps parse from
	 * reaching fsm, which the constructor always leaves null.
	 */
	@Override
	public void parse(String line) {
	}
}
