/*
 * ITreeParser is a recursive-descent parser over a token list held in static fields. initParser
 * stores the text. Start tokenizes it and parses statements until the tokens run out. parse does
 * both steps and turns a ParseException into null. All private helpers read and advance the shared
 * position, so they are only meaningful inside a synchronized public call. Conditions parse ||
 * below &&, with comparisons normalized so that constants, null and plain variables end up on the
 * right.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.binarysearchtreeplugin.parser;

import itree.function.Argument;
import itree.function.NodeArgument;
import itree.statement.Block;
import itree.statement.ConstToData;
import itree.statement.DataEqConst;
import itree.statement.DataToData;
import itree.statement.Declaration;
import itree.statement.DeleteNode;
import itree.statement.Disjunction;
import itree.statement.Conjunction;
import itree.statement.FuncCall;
import itree.statement.If;
import itree.statement.LogicFormula;
import itree.statement.Loop;
import itree.statement.NextLeftEqNextLeft;
import itree.statement.NextLeftEqNextRight;
import itree.statement.NextLeftEqNull;
import itree.statement.NextLeftEqVar;
import itree.statement.NextLeftToNextLeft;
import itree.statement.NextLeftToNextRight;
import itree.statement.NextLeftToVar;
import itree.statement.NextRightEqNextLeft;
import itree.statement.NextRightEqNextRight;
import itree.statement.NextRightEqNull;
import itree.statement.NextRightEqVar;
import itree.statement.NextRightToNextLeft;
import itree.statement.NextRightToNextRight;
import itree.statement.NextRightToVar;
import itree.statement.NodeCreation;
import itree.statement.NodeCreationWithParameter;
import itree.statement.NullToNextLeft;
import itree.statement.NullToNextRight;
import itree.statement.NullToVar;
import itree.statement.RemoveVariable;
import itree.statement.Statement;
import itree.statement.VarEqNull;
import itree.statement.VarEqVar;
import itree.statement.VarToNextLeft;
import itree.statement.VarToNextRight;
import itree.statement.VarToVar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser for whole programs of the editor interface and for the solution code of problems, in C++
 * or Java style: declarations (Node *a; Node a = new Node();), assignments of variables, left,
 * right and data fields, new Node / new Node(v), null, delete, remove, function calls, and
 * if / while with ==, !=, &lt;, &gt;, &lt;=, &gt;=, &amp;&amp;, || and parentheses. There is no
 * else. Variable names are upper-cased, as in the line parser.
 */
public class ITreeParser {

	public static synchronized void initParser(String text) {
		// Null text is treated as empty, which makes Start return an empty Block.
		source = (text == null) ? "" : text;
		tokens = null;
		pos = 0;
	}

	public static synchronized Block Start() throws ParseException {
		// Start re-tokenizes source on each call, so calling it again after one initParser parses
		// the same text again.
		tokens = tokenize(source);
		pos = 0;
		Block block = new Block();
		// Every token alternative matches at least one character, so no real token is empty and ""
		// safely marks the end.
		while (!peek().isEmpty()) {
			for (Statement st : statement()) block.addToBody(st);
		}
		return block;
	}

	/**
	 * @return the statements of text, or null when it cannot be parsed
	 */
	public static synchronized Block parse(String text) {
		initParser(text);
		try {
			return Start();
		} catch (ParseException e) {
			// The message is dropped here; callers who need it use initParser and Start directly.
			return null;
		}
	}

	// statements

	private static List<Statement> statement() throws ParseException {
		List<Statement> list = new ArrayList<Statement>();
		String t = peek();
		if (t.equals("{")) {
			next();
			while (!peek().equals("}")) {
				// At the end, peek keeps returning "" and never "}", so without this check an
				// unclosed brace would loop forever.
				if (peek().isEmpty()) throw error("}");
				// A braced block is flattened into the enclosing list; no nested Block is created.
				list.addAll(statement());
			}
			next();
		} else if (t.equalsIgnoreCase("if") || t.equalsIgnoreCase("while")) {
			next();
			expect("(");
			LogicFormula condition = disjunction();
			expect(")");
			// Exactly one of ifSt and loop is non-null. The body is one statement or a flattened
			// braced block.
			If ifSt = t.equalsIgnoreCase("if") ? new If(condition) : null;
			Loop loop = (ifSt == null) ? new Loop(condition) : null;
			for (Statement st : statement()) {
				if (ifSt != null) ifSt.addToBody(st);
				else loop.addToBody(st);
			}
			if (peek().equalsIgnoreCase("else")) throw new ParseException("else is not supported; write a second if");
			list.add(ifSt != null ? ifSt : loop);
		} else if (t.equalsIgnoreCase("node")) {
			next();
			// The optional * allows C++ "Node *a". "Node a = new Node();" yields Declaration(A)
			// followed by NodeCreation(A).
			if (peek().equals("*")) next();
			String var = identifier();
			list.add(new Declaration(var));
			if (peek().equals("=")) {
				next();
				list.add(assignment(var, null));
			}
			expect(";");
		} else if (t.equalsIgnoreCase("delete") || t.equalsIgnoreCase("remove")) {
			next();
			String var = identifier();
			expect(";");
			list.add(t.equalsIgnoreCase("delete") ? new DeleteNode(var) : new RemoveVariable(var));
		} else if (t.equals(";")) {
			next();
		} else {
			// This consumes t and rejects keywords. var is upper-cased, but call(t) receives the
			// name as written.
			String var = identifier();
			if (peek().equals("(")) {
				list.add(call(t));
			} else {
				String field = field();
				expect("=");
				list.add(assignment(var, field));
			}
			expect(";");
		}
		return list;
	}

	private static FuncCall call(String name) throws ParseException {
		FuncCall call = new FuncCall(name);
		expect("(");
		while (!peek().equals(")")) {
			String t = next();
			if (isConstant(t)) {
				call.addArgument(new Argument(constant(t)));
			} else if (isNull(t)) {
				call.addArgument(new NodeArgument("NULL"));
			} else {
				String var = checkIdentifier(t);
				// sep is read before field() consumes it, so "T->left" keeps its arrow in the
				// argument text while the field name is normalized.
				String sep = peek();
				String field = field();
				if (field == null) call.addArgument(new NodeArgument(var));
				else if (field.equals("data")) call.addArgument(new Argument(var + sep + field));
				else call.addArgument(new NodeArgument(var + sep + field));
			}
			if (peek().equals(",")) next();
			else if (!peek().equals(")")) throw error(")");
		}
		next();
		return call;
	}

	/**
	 * The right-hand side of "var = ..." or "var.field = ...", field being null, "left", "right"
	 * or "data".
	 */
	private static Statement assignment(String var, String field) throws ParseException {
		String t = next();
		if ("data".equals(field)) {
			if (isConstant(t)) return new ConstToData(var, constant(t));
			String var2 = checkIdentifier(t);
			if (!"data".equals(field())) throw new ParseException("a data field gets a number, a string or another data field");
			return new DataToData(var, var2);
		}
		// A literal 0 counts as null only for pointers. For a data field the branch above already
		// stored 0 as a constant.
		if (isNull(t) || t.equals("0")) {
			if (field == null) return new NullToVar(var);
			return field.equals("left") ? new NullToNextLeft(var) : new NullToNextRight(var);
		}
		if (t.equalsIgnoreCase("new")) {
			if (!next().equalsIgnoreCase("node")) throw new ParseException("only new Node is known");
			// Nodes may only be created into a plain variable; "new Node;" without parentheses is
			// also accepted.
			if (field != null) throw new ParseException("create the node in a variable first");
			if (!peek().equals("(")) return new NodeCreation(var);
			next();
			if (peek().equals(")")) {
				next();
				return new NodeCreation(var);
			}
			String value = next();
			if (!isConstant(value)) throw new ParseException("new Node(...) takes a number or a string");
			expect(")");
			return new NodeCreationWithParameter(var, constant(value));
		}
		String var2 = checkIdentifier(t);
		String field2 = field();
		if ("data".equals(field2)) throw new ParseException("a pointer cannot get a data value");
		if (field == null) {
			if (field2 == null) return new VarToVar(var, var2);
			return field2.equals("left") ? new NextLeftToVar(var, var2) : new NextRightToVar(var, var2);
		}
		if (field.equals("left")) {
			if (field2 == null) return new VarToNextLeft(var, var2);
			// The first field is the target and the second the source: "a.left = b.right" gives
			// NextRightToNextLeft(A, B).
			return field2.equals("left") ? new NextLeftToNextLeft(var, var2) : new NextRightToNextLeft(var, var2);
		}
		if (field2 == null) return new VarToNextRight(var, var2);
		return field2.equals("left") ? new NextLeftToNextRight(var, var2) : new NextRightToNextRight(var, var2);
	}

	// conditions

	private static LogicFormula disjunction() throws ParseException {
		LogicFormula f = conjunction();
		while (peek().equals("||")) {
			next();
			// Left-associative: a || b || c becomes Disjunction(Disjunction(a, b), c).
			f = new Disjunction(f, conjunction());
		}
		return f;
	}

	private static LogicFormula conjunction() throws ParseException {
		LogicFormula f = comparison();
		while (peek().equals("&&")) {
			next();
			f = new Conjunction(f, comparison());
		}
		return f;
	}

	private static LogicFormula comparison() throws ParseException {
		// Operands never start with "(", so a parenthesis here always opens a grouped condition.
		if (peek().equals("(")) {
			next();
			LogicFormula f = disjunction();
			expect(")");
			return f;
		}
		String[] left = operand();
		String op = next();
		if (!pOperator.matcher(op).matches()) throw error("a comparison");
		String[] right = operand();
		// a constant goes to the right, turning the operator round
		if (left[0].equals("const")) {
			String[] x = left;
			left = right;
			right = x;
			// The constant is swapped to the right side: "5 < a.data" becomes "a.data > 5", and
			// "<=" becomes ">=". "==" and "!=" are left unchanged.
			if (op.contains("<")) op = op.replace('<', '>');
			else op = op.replace('>', '<');
		}
		boolean notEqual = op.equals("!=");
		if (left[0].equals("data") && right[0].equals("const")) {
			if (op.length() == 2 && op.endsWith("=") && !notEqual && !op.equals("==")) {
				String strict = op.substring(0, 1);
				// "a.data <= 5" becomes (data < 5) || (data == 5).
				return new Disjunction(new DataEqConst(left[1], right[1], false, strict), new DataEqConst(left[1], right[1], false));
			}
			if (op.equals("<") || op.equals(">")) return new DataEqConst(left[1], right[1], false, op);
			return new DataEqConst(left[1], right[1], notEqual);
		}
		// Pointers and variables support only == and !=, so "a < b" throws here.
		if (!op.equals("==") && !notEqual) throw new ParseException(op + " compares data with a constant only");
		if (left[0].equals("null")) {
			String[] x = left;
			left = right;
			right = x;
		}
		if (left[0].equals("var") && right[0].equals("null")) return new VarEqNull(left[1], notEqual);
		if (left[0].equals("left") && right[0].equals("null")) return new NextLeftEqNull(left[1], notEqual);
		if (left[0].equals("right") && right[0].equals("null")) return new NextRightEqNull(left[1], notEqual);
		// A field is moved to the left of a plain variable: "a == b.left" gives NextLeftEqVar(B,
		// A). A variable compared with a constant becomes const-on-left and falls through to the
		// throw.
		if (left[0].equals("var") && !right[0].equals("var")) {
			String[] x = left;
			left = right;
			right = x;
		}
		String l = left[0], r = right[0];
		if (l.equals("var") && r.equals("var")) return new VarEqVar(left[1], right[1], notEqual);
		if (l.equals("left") && r.equals("var")) return new NextLeftEqVar(left[1], right[1], notEqual);
		if (l.equals("right") && r.equals("var")) return new NextRightEqVar(left[1], right[1], notEqual);
		if (l.equals("left") && r.equals("left")) return new NextLeftEqNextLeft(left[1], right[1], notEqual);
		if (l.equals("left") && r.equals("right")) return new NextLeftEqNextRight(left[1], right[1], notEqual);
		if (l.equals("right") && r.equals("left")) return new NextRightEqNextLeft(left[1], right[1], notEqual);
		if (l.equals("right") && r.equals("right")) return new NextRightEqNextRight(left[1], right[1], notEqual);
		throw new ParseException("I can't compare these two things");
	}

	/**
	 * @return {kind, value}: kind is const, null, var, left, right or data
	 */
	private static String[] operand() throws ParseException {
		String t = next();
		if (isConstant(t)) return new String[] { "const", constant(t) };
		if (isNull(t)) return new String[] { "null", null };
		String var = checkIdentifier(t);
		String field = field();
		// For a field the kind names the field and the value is the variable, e.g. "t.data" gives
		// {data, T}.
		return new String[] { field == null ? "var" : field, var };
	}

	// tokens

	/**
	 * Reads ".field" or "->field" if present: null, "left", "right" or "data".
	 */
	private static String field() throws ParseException {
		// Both "." and "->" are accepted whatever the code style.
		if (!peek().equals(".") && !peek().equals("->")) return null;
		next();
		String f = next().toLowerCase();
		if (f.equals("left") || f.equals("nextleft")) return "left";
		if (f.equals("right") || f.equals("nextright")) return "right";
		if (f.equals("data") || f.equals("info")) return "data";
		throw new ParseException("a node has the fields left, right and data, not " + f);
	}

	private static String identifier() throws ParseException {
		return checkIdentifier(next());
	}

	private static String checkIdentifier(String t) throws ParseException {
		// pKeyword is case-insensitive and must match the whole token, so "Node" and "NEW" are
		// rejected; "nullptr" passes the identifier pattern but isNull rejects it.
		if (!pIdentifier.matcher(t).matches() || isNull(t) || pKeyword.matcher(t).matches())
			throw new ParseException("expected a variable name but found \"" + t + "\"");
		// Upper-casing makes a and A the same variable.
		return t.toUpperCase();
	}

	private static boolean isNull(String t) {
		return t.equalsIgnoreCase("null") || t.equals("nullptr");
	}

	private static boolean isConstant(String t) {
		return t.startsWith("\"") || pNumber.matcher(t).matches();
	}

	private static String constant(String t) {
		// Strips the quotes and upper-cases the content: "\"ab\"" becomes AB. Numbers are returned
		// as written.
		return t.startsWith("\"") ? t.substring(1, t.length() - 1).toUpperCase() : t;
	}

	private static void expect(String t) throws ParseException {
		if (!next().equals(t)) {
			// Stepping back makes the error name the wrong token rather than the one after it.
			pos--;
			throw error("\"" + t + "\"");
		}
	}

	private static ParseException error(String expected) {
		String found = peek().isEmpty() ? "the end" : "\"" + peek() + "\"";
		return new ParseException("expected " + expected + " but found " + found);
	}

	private static String peek() {
		return (pos < tokens.size()) ? tokens.get(pos) : "";
	}

	private static String next() {
		String t = peek();
		// pos may run past the end; peek keeps returning "".
		pos++;
		return t;
	}

	private static List<String> tokenize(String text) throws ParseException {
		List<String> list = new ArrayList<String>();
		Matcher m = pToken.matcher(text);
		int at = 0;
		while (at < text.length()) {
			// find(at) may succeed further on, so start != at means the character at at begins no
			// token, e.g. '#' in "a = #".
			if (!m.find(at) || m.start() != at) throw new ParseException("I don't know the sign " + text.charAt(at));
			// Whitespace and comments match without group 1 and are skipped.
			if (m.group(1) != null) list.add(m.group(1));
			at = m.end();
		}
		return list;
	}

	private static String source = "";
	private static List<String> tokens = new ArrayList<String>();
	private static int pos = 0;

	/**
	 * Two-character operators come before single characters, so "==" is not read as two "=".
	 * "-?\d+" makes "x-1" tokenize as "x" and "-1". DOTALL lets block comments span lines, and
	 * line comments end at a newline.
	 */
	private static Pattern pToken = Pattern.compile("\\s+|//[^\\n]*|/\\*.*?\\*/|(\"[^\"\\n]*\"|-?\\d+|[A-Za-z_]\\w*|->|==|!=|<=|>=|&&|\\|\\||[=;(){},.*<>])", Pattern.DOTALL);
	private static Pattern pIdentifier = Pattern.compile("[A-Za-z_]\\w*");
	private static Pattern pNumber = Pattern.compile("-?\\d+");
	private static Pattern pOperator = Pattern.compile("==|!=|<=|>=|<|>");
	private static Pattern pKeyword = Pattern.compile("(?i)if|while|else|new|node|delete|remove");
}
