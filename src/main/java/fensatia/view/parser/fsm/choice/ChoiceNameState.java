package fensatia.view.parser.fsm.choice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents the class that holds the information
 * contained in "name" portion of a pbo.info file, and parses
 * each line as it is added to the choice.
 * 
 * Implements the state pattern, with a PbOChoiceFiniteStateMachine
 * acting as a context.
 *
 */
public class ChoiceNameState extends ChoiceParserState
{
	/**
	 * "(.+)" matches any non-empty line, including one of only spaces. So every line the machine
	 * passes to this state becomes the name.
	 */
	Pattern namePattern =  Pattern.compile("(.+)");
	
	/**
	 * Creates a ChoiceNameState given a PbOChoiceFiniteStateMachine
	 * 
	 * @param fsm The PbOChoiceFiniteStateMachine acting as a context
	 */
	public ChoiceNameState(PbOChoiceFiniteStateMachine fsm) {
		super(fsm);
	}

	/* (non-Javadoc)
	 * @see fensatia.view.parser.fsm.ParserState#parse(java.lang.String)
	 */
	@Override
	public void parse(String line)
	{
		//check to see if the line matches the expected format
	    if(Pattern.matches(namePattern.pattern(), line))
	    {
	    	//the name of the PbOChoice
	    	Matcher matcher =  namePattern.matcher(line);
			matcher.matches();		    	
			String name = matcher.group(1);
			System.out.println("Choice: " + name);
			// Each matching line overwrites the name, so the last one before "declared:" wins.
			getContext().getBuilder().setName(name);
		}
	}
}
