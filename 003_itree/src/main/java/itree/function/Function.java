package itree.function;

import edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser.ITreeParser;

import itree.statement.Block;
import itree.statement.Declaration;
import itree.statement.NodeArgumentToParameterAssignment;
import itree.statement.NullToVar;
import itree.statement.Statement;

import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A function of a function-implementation problem, read from the text of a &lt;function&gt; tag:
 * "name(Type p1, Type p2)", optionally followed by "{ body }". The student's text becomes the
 * body; call() turns it into statements for one call.
 */
public class Function implements Serializable {
	private static final long serialVersionUID = 1L;

	public Function(String functionXml) {
		Matcher m = pSignature.matcher(functionXml);
		// Text that is no signature becomes the whole name, trimmed and lower-cased, with no
		// parameters and an empty body.
		if (!m.matches()) {
			name = functionXml.trim().toLowerCase();
			return;
		}
		name = m.group(1).toLowerCase();
		// Pieces that are not "type [*] name" are dropped, so "f()" has no parameters. The type
		// keeps its star, e.g. "Node*".
		for (String p : m.group(2).split(",")) {
			Matcher mp = pParameter.matcher(p);
			// The parser upper-cases identifiers, so parameter names are kept upper-case.
			if (mp.matches()) parameters.add(new Parameter(mp.group(1) + mp.group(2), mp.group(3).toUpperCase()));
		}
		if (m.group(3) != null) body = m.group(3);
	}

	/**
	 * @return the name, lower-case
	 */
	public String getName() {
		return name;
	}

	public void setBodyStatements(String code) {
		body = code;
	}

	/**
	 * Builds the statements of one call: each node parameter is declared and bound to its node
	 * argument (or set to null), each data parameter is replaced in the body text by its argument.
	 *
	 * @return the statements, or null when the body cannot be parsed
	 */
	public Block call(Vector<Argument> args) {
		Block block = new Block();
		String text = body;
		// Only the shorter of the two lists is paired. A parameter without an argument is neither
		// declared nor replaced in the text.
		for (int i = 0; i < parameters.size() && i < args.size(); i++) {
			Parameter p = parameters.get(i);
			Argument a = args.get(i);
			if (p.isNode()) {
				block.addToBody(new Declaration(p.getName()));
				// A "NULL" argument, or a data argument given to a node parameter, sets the
				// parameter to null.
				if (a instanceof NodeArgument && !a.getValue().equalsIgnoreCase("null"))
					block.addToBody(new NodeArgumentToParameterAssignment(p, (NodeArgument) a));
				else
					block.addToBody(new NullToVar(p.getName()));
			} else {
				// Not after "." or "->", so a parameter called "data" keeps the field name.
				text = text.replaceAll("(?i)(?<!\\.)(?<!->)\\b" + Pattern.quote(p.getName()) + "\\b",
						Matcher.quoteReplacement(a.getValue()));
			}
		}
		// Parsed anew on every call, since the text depends on the data arguments, e.g. "t->data >
		// value" with 5 becomes "t->data > 5".
		Block code = ITreeParser.parse(text);
		if (code == null) return null;
		for (Statement st : code.getBodyCopy()) block.addToBody(st);
		return block;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(name + "(");
		for (int i = 0; i < parameters.size(); i++) sb.append((i > 0 ? ", " : "") + parameters.get(i));
		return sb.append(")").toString();
	}

	private String name;
	private Vector<Parameter> parameters = new Vector<Parameter>();
	private String body = "";

	/**
	 * Optional return type, possibly "Node *". The body runs to the last "}" of the text.
	 */
	private static Pattern pSignature = Pattern.compile("(?s)\\s*(?:\\w+\\s*\\*?\\s+)?([A-Za-z_]\\w*)\\s*\\((.*?)\\)\\s*(?:\\{(.*)\\})?\\s*");
	private static Pattern pParameter = Pattern.compile("(?s)\\s*(\\w+)\\s*(\\*?)\\s*(\\w+)\\s*");
}
