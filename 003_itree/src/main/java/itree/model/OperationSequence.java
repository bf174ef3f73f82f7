/*
 * An ordered list of statements that can be replayed against one state space of a model. It starts
 * empty, copies another list, or parses the body of a code section into a single Block. MultiModel
 * appends each executed statement, and toString wraps each one in statement tags.
 */
package itree.model;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ITreeParser;

import itree.statement.Block;
import itree.statement.Statement;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperationSequence implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private Vector<Statement> sequence;

	public OperationSequence() {
		sequence = new Vector<Statement>();
	}

	public OperationSequence(OperationSequence otherSequence) {
		// The list is copied, but the Statement objects themselves are shared with the source.
		sequence = new Vector<Statement>(otherSequence.sequence);
	}	
	
	public OperationSequence(String codeXML) {
		this();
		
		// Only the first code section is read; matching ignores case and spans newlines, and text
		// without one leaves the sequence empty.
		Matcher m1 = pCode.matcher(codeXML);
		if (m1.find()) {
			// read in the body of a code expression
			Block code = ITreeParser.parse(m1.group(1));
			if (code != null)
				add(code);
		}	
	}
	
	public void execute(BinarySearchTreeModel model, StateSpace s) {
		for (Statement t : sequence)
			t.execute(model, s);		
	}
	
	public void add(Statement s) {
		sequence.add(s);
	}
	
	public void clear() {
		sequence.clear();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Statement s : sequence) 
			sb.append("<statement>" + s + "</statement>\n");
		return sb.toString();
	}
	
	public Vector<Statement> getStatements(){
	    	return sequence;
	}
	public int size(){
	    return sequence.size();
	}
	
	private static Pattern pCode = Pattern.compile("(?is)<code>(.*?)</code>");
	
}
