package fensatia.view.parser.fsm;

/**
 * This abstract class represents the class that holds the information
 * contained in a portion of a pbo.info file, and parses each line
 * as it is set.
 * 
 * Implements the state pattern, with a PbOParserFiniteStateMachine
 * acting as a context.
 *
 */
public abstract class ParserState implements IParserState {

	PbOParserFiniteStateMachine fsm;
	
	public ParserState(PbOParserFiniteStateMachine fsm) {
		this.fsm = fsm;
	}
	
	/**
	 * Takes in a single line of the pbo.info file, and parses it,
	 * setting some field based on the state that is parsing it.
	 */
	@Override
	public abstract void parse(String line);
	
	/**
	 * Choice states override this with a narrowing cast. Log states use it as is, so they see only
	 * the base AbstractPbOBuilder API.
	 */
	public PbOParserFiniteStateMachine getContext() {
		return fsm;
	}
}
