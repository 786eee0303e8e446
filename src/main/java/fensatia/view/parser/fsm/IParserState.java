package fensatia.view.parser.fsm;

/**
 * Interface for states to adhere to when implementing the state pattern
 *
 */
public interface IParserState 
{
	/**
	 * Parses the line of the pbo.info file and determines which state
	 * should be written to based on the state.
	 * 
	 * @param line the line of the pbo.info to be parsed
	 */
	void parse(String line);
}
