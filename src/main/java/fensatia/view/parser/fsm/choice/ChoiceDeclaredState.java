package fensatia.view.parser.fsm.choice;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

import fensatia.view.model.Location;

/**
 * This class represents some portion of a PbOChoice that holds the information
 * contained in "declared:" portion of a pbo.info file, and parses
 * each line as it is added to the choice.
 * 
 * Implements the state pattern, with a PbOChoiceFiniteStateMachine
 * acting as a context.
 *
 */
public class ChoiceDeclaredState extends ChoiceParserState
{
	/**
	 * The greedy first group runs up to the last colon that has text after it. For example, "
	 * /ws/a.c: 3-5 9-12" gives the file "/ws/a.c" and the ranges "3-5 9-12".
	 */
	Pattern declaredPattern =  Pattern.compile("\\s*(.+):\\s*(.+)");
	
	/**
	 * Creates a ChoiceDeclaredState given a PbOChoiceFiniteStateMachine
	 * 
	 * @param fsm The PbOChoiceFiniteStateMachine acting as a context
	 */
	public ChoiceDeclaredState(PbOChoiceFiniteStateMachine fsm) {
		super(fsm);
	}

	/* (non-Javadoc)
	 * @see fensatia.view.parser.fsm.ParserState#parse(java.lang.String)
	 */
	@Override
	public void parse(String line)
	{
		//check to see if the line matches the expected format
	    if(Pattern.matches(declaredPattern.pattern(), line))
	    {
	    	//set the declared portion of the choice
	    	Matcher matcher = declaredPattern.matcher(line);
	    	matcher.matches();	    	
	    	String filename = matcher.group(1);
	    	// Ranges are separated by single spaces, and each must have the form "begin-end". A
	    	// token without "-" or with a non-number throws and ends the whole parse.
	    	String[] lineNumbers = matcher.group(2).split(" ");
	    	
	    	//grab the IFile from the name
	    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(filename));
	    	
	    	//make and set the location to the location of the IFile and line number
	    	for (String lineNumber : lineNumbers) {
	    		String[] beginningAndEnd = lineNumber.split("-");
	    		int beginning = Integer.parseInt(beginningAndEnd[0]);
	    		int end = Integer.parseInt(beginningAndEnd[1]);
	    		System.out.println("Found accessed: " + file +":" + beginning + " to " + end);
	    		Location loc = new Location(file, beginning);
	    		//add the accessed location
	    		getContext().getBuilder().addAccessed(loc);
	    	}
	    }
	}

}
