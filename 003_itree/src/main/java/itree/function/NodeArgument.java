package itree.function;

import itree.misc.Parameters;
import itree.model.GNode;
import itree.model.StateSpace;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Argument naming a node: a variable X, X.left or X->right. Before a call it is bound to the
 * node it names in the caller's state space.
 */
public class NodeArgument extends Argument {
	private static final long serialVersionUID = 1L;

	public NodeArgument(String value) {
		super(value);
	}

	/**
	 * Binds every NodeArgument of args to the node its text names in s (null when there is none).
	 */
	public static void setNodeArgumentGNode(StateSpace s, Vector<Argument> args) {
		for (Argument a : args) {
			if (!(a instanceof NodeArgument)) continue;
			NodeArgument na = (NodeArgument) a;
			// Reset first, so a failed lookup never keeps the node from an earlier binding.
			na.gnode = null;
			Matcher m = pNode.matcher(na.getValue());
			if (!m.matches()) continue;
			GNode n = s.findNext(s.findVariable(m.group(1)));
			if (m.group(2) != null) {
				// Only a tree node (type 4) has children to follow. Otherwise the argument stays
				// unbound.
				if (n == null || n.getType() != 4) continue;
				n = m.group(2).equalsIgnoreCase("left") ? s.findNextLeft(n) : s.findNextRight(n);
			}
			na.gnode = n;
		}
	}

	/**
	 * The argument in the current code style, e.g. T->left or T.left.
	 */
	public String toString() {
		Matcher m = pNode.matcher(getValue());
		if (!m.matches() || m.group(2) == null) return getValue();
		// e.g. "T->LEFT" shows as "T.left" in Java style and as "T->left" in C++ style.
		return m.group(1) + (Parameters.isCodeStyleJava() ? "." : "->") + m.group(2).toLowerCase();
	}

	public GNode getGNode() {
		return gnode;
	}

	/**
	 * Not serialized. After deserialization it is null until setNodeArgumentGNode runs again.
	 */
	private transient GNode gnode;

	private static Pattern pNode = Pattern.compile("\\s*(\\w+)\\s*(?:(?:\\.|->)\\s*(left|right))?\\s*",
			Pattern.CASE_INSENSITIVE);
}
