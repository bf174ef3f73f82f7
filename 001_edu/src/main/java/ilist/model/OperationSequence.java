/*
 * An ordered record of statements that can be replayed against a StateSpace with execute, which
 * runs them in insertion order. The copy constructor copies the vector, so the two sequences can
 * grow independently while sharing the same Statement objects. A sequence can also be built from
 * XML text whose code element is parsed into one Block. toString wraps each statement in statement
 * tags.
 */
package ilist.model;

import edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser.IListParser;

import ilist.statement.Block;
import ilist.statement.Statement;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OperationSequence implements Serializable {
    /** Serial Version UID for serialization */
    private static final long serialVersionUID = 1L;

    /** A vector which stores the sequence of operation for the model */
    private Vector<Statement> sequence;

    public OperationSequence() {
        sequence = new Vector<Statement>();
    }

    public OperationSequence(OperationSequence otherSequence) {
        sequence = new Vector<Statement>(otherSequence.sequence);
    }

    /**
     * Only the first code element counts, matched case-insensitively and across lines. Its text is
     * parsed into a single Block. If there is no match or the parser returns null, the sequence
     * stays empty.
     */
    public OperationSequence(String codeXML) {
        this();
        Matcher m1 = pCode.matcher(codeXML);
        if (m1.find()) {
            Block code = IListParser.parse(m1.group(1));
            if (code != null) this.add(code);
        }
    }

    public void execute(StateSpace s) {
        for (Statement t : sequence) {
            t.execute(s);
        }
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
        for (Statement s : sequence) {
            sb.append("<statement>" + s + "</statement>\n");
        }
        return sb.toString();
    }

    public Vector<Statement> getStatements() {
        return sequence;
    }
    
    public int size(){
    	return sequence.size();
    }

    /**
     * DOTALL lets the captured code span newlines; the non-greedy group stops at the first closing
     * tag.
     */
    private static Pattern pCode =
        Pattern.compile("(?is)<code>(.*?)</code>");
}
