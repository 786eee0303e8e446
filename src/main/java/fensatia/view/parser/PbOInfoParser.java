package fensatia.view.parser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import fensatia.view.constructs.AbstractPbOObject;
import fensatia.view.constructs.PbOChoiceBuilder;
import fensatia.view.constructs.PbOLogBuilder;
import fensatia.view.constructs.PbOParamBuilder;
import fensatia.view.parser.fsm.choice.PbOChoiceFiniteStateMachine;
import fensatia.view.parser.fsm.log.PbOLogFiniteStateMachine;
import fensatia.view.parser.fsm.parameter.PbOParameterFiniteStateMachine;

/**
 * This class represents a parser that parses a pbo.info file,
 * and generates lists of the accessed lines as the PbO invoker
 * sees fit made up as a PbOParameter, PbOLog, and PbOChoice.
 *
 */
public class PbOInfoParser {

	/**
	 * The pbo.info file that is being parsed.
	 */
	IFile infoFile;
	
	/**
	 * The parser state which parses parameters.
	 */
	ParameterParserState paramState;
	
	/**
	 * The parser state which parses choices.
	 */
	ChoiceParserState choiceState;
	
	/**
	 * The parser state which parses logs.
	 */
	LogParserState logState;
	
	/**
	 * The null object used when defaulting to no parsing.
	 */
	EmptyParserState emptyState;
	
	/**
	 * The current state this parser is in.
	 */
	InfoParserState currentState;
	
	/**
	 * Creates a parser for the given infoFile that parses parameters,
	 * choices, and logs of a pbo.info file into seperate
	 * AbstractPbOBuilders.
	 * 
	 * @param infoFile The file that is to be parsed.
	 * @param paramBuilder The AbstractPbOBuilder that will parse parameters.
	 * @param choiceBuilder The AbstractPbOBuilder that will parse choices.
	 * @param logBuilder The AbstractPbOBuilder that will parse logs.
	 */
	public PbOInfoParser(IFile infoFile, PbOParamBuilder paramBuilder, PbOChoiceBuilder choiceBuilder, PbOLogBuilder logBuilder) {
		// Each builder is owned by one machine, and each machine keeps its own result list. The
		// parser starts in the parameter state, so lines before any section header are parsed as
		// parameters.
		this.infoFile = infoFile;
		//create state machines
		PbOParameterFiniteStateMachine paramFSM = new PbOParameterFiniteStateMachine(paramBuilder);
		PbOChoiceFiniteStateMachine choiceFSM = new PbOChoiceFiniteStateMachine(choiceBuilder);
		PbOLogFiniteStateMachine logFSM = new PbOLogFiniteStateMachine(logBuilder);
		//create the parser states using respective FSMs
		paramState = new ParameterParserState(paramFSM);
		choiceState = new ChoiceParserState(choiceFSM);
		logState = new LogParserState(logFSM);
		emptyState = new EmptyParserState(null);
		//set beginning state
		currentState = paramState;
	}
	
	/**
	 * Reads the pboWeaver info file and parses parameters, choices, and logs
	 * into a PbOParameter, PbOChoice, and PbOLog respectively.
	 * 
	 * @throws CoreException
	 * @throws IOException
	 */
	public void parse() throws CoreException, IOException 
	{	  
		
		//prepare to read the file
	    InputStreamReader isr = new InputStreamReader(infoFile.getContents());
	    // InputStreamReader decodes the file with the platform default charset.
	    BufferedReader br = new BufferedReader(isr);
	    
	    //read until there is nothing more to read, then close the file.
	    String line = null;
	    // readLine strips the line terminator, so a blank line arrives as "". That empty string is
	    // what the choice and log machines use to close an entry.
	    try {
	    while((line = br.readLine()) != null) {
	    	//if the line is a parameters sectional header, switch to parameters parsing
	    	if (line.matches("//\\s*parameters\\s*")) {
	    		// Headers must match the whole line and are case-sensitive. "//parameters" and "//
	    		// parameters  " switch sections, but "  // parameters" or "// Parameters" is
	    		// passed to the current state as data. Header lines are never parsed. Switching
	    		// does not reset a machine, so a repeated header resumes where it left off.
	    		currentState = paramState;
	    	} else if (line.matches("//\\s*choices\\s*")) {
		    	//if the line is sectional header for choices, switch to choices parsing
	    		currentState = choiceState;
	    	} else if (line.matches("//\\s*logs\\s*")) {
		    	//if the line is sectional header for logs, switch to logs parsing
	    		currentState = logState;
	    	} else {
	    		//parse the line
	    		currentState.parse(line);
	    	}
	    }
	    } finally {
	    	br.close();
	    }
	}
	
	
	/**
	 * Gets a list of parameters which were parsed by the information parser.
	 * 
	 * @return a List of parameters located in the // parameters portion of the
	 *           pbo.info file.
	 */
	public List<AbstractPbOObject> getParameters() {
		return paramState.getParameters();
	}

	/**
	 * Gets a list of choices which were parsed by the information parser.
	 * 
	 * @return a List of choices located in the // choices portion of the
	 *           pbo.info file.
	 */
	public List<AbstractPbOObject> getChoices() {
		// This list is empty before parse(), and a second parse() appends to it. An entry appears
		// only after a blank line closes it, so a last entry with no blank line after it is not
		// listed.
		return choiceState.getChoices();
	}

	/**
	 * Gets a list of logs that was parsed by the information parser.
	 * 
	 * @return a List of logs located in the // log portion of the pbo.info
	 *           file.
	 */
	public List<AbstractPbOObject> getLogs() {
		// As with choices, a log is listed only once a blank line closes it, and repeated parse()
		// calls append to the same list.
		return logState.getLogs();
	}
	

}
