/*
 * Builds the tree's categories from one info file on demand. Each getPbOConstructs call creates a
 * new parser with fresh builders, parses the file again, and wraps its parameters, choices and
 * logs in one category each; nothing is cached between calls.
 */
package fensatia.view.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;

import fensatia.view.constructs.PbOBuilderFactory;
import fensatia.view.parser.PbOInfoParser;

public class PbOModel implements IPbOModel {
	protected IFile file;
	
	public PbOModel(IFile pboInfoFile) {
		file = pboInfoFile;
	}
	
	@Override
	public List<PbOCategory> getPbOConstructs() {
		try {
			PbOInfoParser parser = new PbOInfoParser(file, 
					PbOBuilderFactory.getParamBuilder(), 
					PbOBuilderFactory.getChoiceBuilder(),
					PbOBuilderFactory.getLogBuilder());
			
			parser.parse();
			
			ArrayList<PbOCategory> collection = new ArrayList<PbOCategory>();
			// This order sets the root order in the tree: Parameters, then Choices, then Logs.
			collection.add(new ParameterCategory(parser.getParameters()));
			collection.add(new ChoiceCategory(parser.getChoices()));
			collection.add(new LogCategory(parser.getLogs()));
			
			return collection;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		// An IOException or CoreException leaves the tree empty; its trace is printed.
		return Collections.emptyList();
	}
}
