package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.parser;

import ilist.statement.Block;
import ilist.statement.ComparisonParser;
import ilist.statement.Conjunction;
import ilist.statement.Disjunction;
import ilist.statement.LogicFormula;
import ilist.statement.Loop;
import ilist.statement.SimpleParser;
import ilist.statement.Statement;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a whole program (the editor interface, the solutions of the problems) into one Block.
 * Statements end with ';' or a line end; "//" starts a comment; { } group statements; loops are
 * "while (condition) { ... }" or "while (condition) statement", the condition made of comparisons
 * joined by && and ||. Single statements are read by SimpleParser, so names and constants come out
 * exactly as on the command line. The parser state is static: initParser, then Start.
 */
public class IListParser {

	/**
	 * Shared by every call, so two parses must not run at the same time.
	 */
	private static String s_Text = "";
	private static int s_Pos = 0;

	private static final SimpleParser s_StatementParser = new SimpleParser();
	private static final ComparisonParser s_ComparisonParser = new ComparisonParser();

	public static void initParser(String text) {
		// A null text reads as an empty program and gives an empty Block.
		s_Text = (text == null) ? "" : text;
		s_Pos = 0;
	}

	public static Block Start() throws ParseException {
		List<Statement> statements = new ArrayList<Statement>();
		parseStatements(statements);
		// parseStatements stops only at the end of the text or at a '}', so any text left here
		// starts with a closing brace that has no partner.
		if (s_Pos < s_Text.length())
			throw error("unexpected \"}\"");
		return new Block(statements);
	}

	/**
	 * The program as one Block, or null if it cannot be read.
	 */
	public static Block parse(String code) {
		initParser(code);
		try {
			return Start();
		} catch (ParseException e) {
			// The message and its line number are lost here; call initParser and Start to get
			// them.
			return null;
		}
	}

	/** Reads statements up to the end of the text or a closing brace (left in place). */
	private static void parseStatements(List<Statement> into) throws ParseException {
		while (true) {
			skipBlanks();
			// The brace is left in place for the caller: expect('}') inside a block, or the check
			// in Start at the top level.
			if (s_Pos >= s_Text.length() || s_Text.charAt(s_Pos) == '}')
				return;
			parseStatement(into);
		}
	}

	private static void parseStatement(List<Statement> into) throws ParseException {
		char c = s_Text.charAt(s_Pos);
		// A bare ';' is an empty statement and adds nothing.
		if (c == ';') {
			s_Pos++;
		} else if (c == '{') {
			s_Pos++;
			// Braces do not build a nested Block; their statements go straight into the enclosing
			// list.
			parseStatements(into);
			expect('}');
		} else if (startsWithWord("while")) {
			// startsWithWord ignores case, so "While" also starts a loop; 5 is the length of
			// "while".
			s_Pos += 5;
			skipBlanks();
			if (s_Pos >= s_Text.length() || s_Text.charAt(s_Pos) != '(')
				throw error("\"(\" expected after while");
			Loop loop = new Loop(parseCondition(readParenthesised()));
			skipBlanks();
			// A "while" at the end of the text or just before a '}' has no body to read.
			if (s_Pos >= s_Text.length() || s_Text.charAt(s_Pos) == '}')
				throw error("the loop has no body");
			List<Statement> body = new ArrayList<Statement>();
			// The body is exactly one statement; a braced body counts as one and may put several
			// statements into body.
			parseStatement(body);
			for (Statement st : body)
				loop.addToBody(st);
			into.add(loop);
		} else {
			int start = s_Pos;
			// A plain statement runs up to ';', a line end, a brace or "//". Only ';' is consumed
			// here; the others are handled by the next round. For example, "a = b; c = d" gives
			// two statements.
			while (s_Pos < s_Text.length() && "{};\n".indexOf(s_Text.charAt(s_Pos)) < 0
					&& !s_Text.startsWith("//", s_Pos))
				s_Pos++;
			String text = s_Text.substring(start, s_Pos).trim();
			if (s_Pos < s_Text.length() && s_Text.charAt(s_Pos) == ';')
				s_Pos++;
			Statement st = s_StatementParser.parse(text);
			// A Loop returned by SimpleParser is refused; loops are built only by the while
			// branch.
			if (st == null || st instanceof Loop)
				throw error("I can't understand \"" + text + "\"");
			into.add(st);
		}
	}

	/** Text between the parenthesis at the current position and its partner. */
	private static String readParenthesised() throws ParseException {
		// The '(' at s_Pos raises depth to 1, so the returned text leaves out the outer pair. For
		// example, "(a(b)) c" gives "a(b)" and leaves s_Pos just after the second ')'.
		int depth = 0;
		int start = s_Pos + 1;
		for (; s_Pos < s_Text.length(); s_Pos++) {
			char c = s_Text.charAt(s_Pos);
			if (c == '(')
				depth++;
			else if (c == ')' && --depth == 0) {
				s_Pos++;
				return s_Text.substring(start, s_Pos - 1);
			}
		}
		// Reached when the text ends while depth is still above 0.
		throw error("\")\" expected");
	}

	/** || binds weaker than &&; a leaf is a comparison, optionally in parentheses. */
	static LogicFormula parseCondition(String text) throws ParseException {
		text = text.trim();
		// Splitting on || before && makes && bind tighter. "a && b || c" gives
		// Disjunction(Conjunction(a, b), c), and chains fold to the left.
		List<String> terms = splitTopLevel(text, "||");
		if (terms.size() > 1) {
			LogicFormula f = parseCondition(terms.get(0));
			for (int i = 1; i < terms.size(); i++)
				f = new Disjunction(f, parseCondition(terms.get(i)));
			return f;
		}
		terms = splitTopLevel(text, "&&");
		if (terms.size() > 1) {
			LogicFormula f = parseCondition(terms.get(0));
			for (int i = 1; i < terms.size(); i++)
				f = new Conjunction(f, parseCondition(terms.get(i)));
			return f;
		}
		if (text.startsWith("(") && text.endsWith(")"))
			return parseCondition(text.substring(1, text.length() - 1));
		LogicFormula f = s_ComparisonParser.parse(text);
		if (f == null)
			throw error("I can't understand the condition \"" + text + "\"");
		return f;
	}

	private static List<String> splitTopLevel(String text, String op) throws ParseException {
		List<String> parts = new ArrayList<String>();
		int depth = 0, start = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (depth == 0 && text.startsWith(op, i)) {
				// Splits only at depth 0, so operators inside parentheses stay within their part.
				parts.add(text.substring(start, i));
				start = i + op.length();
				// Together with the loop's own i++, this steps past both characters of the
				// operator.
				i++;
			}
		}
		if (depth != 0)
			throw error("unbalanced parentheses in \"" + text + "\"");
		// The last part is always added, so text without op gives a single part, and an empty text
		// gives one empty part.
		parts.add(text.substring(start));
		return parts;
	}

	private static boolean startsWithWord(String word) {
		int end = s_Pos + word.length();
		// A following identifier character makes it a different word; "whileX" is read as a plain
		// statement, not a loop.
		return s_Text.regionMatches(true, s_Pos, word, 0, word.length())
				&& (end >= s_Text.length() || !Character.isJavaIdentifierPart(s_Text.charAt(end)));
	}

	private static void expect(char c) throws ParseException {
		skipBlanks();
		if (s_Pos >= s_Text.length() || s_Text.charAt(s_Pos) != c)
			throw error("\"" + c + "\" expected");
		s_Pos++;
	}

	/** Skips white space and // comments. */
	private static void skipBlanks() {
		while (s_Pos < s_Text.length()) {
			if (Character.isWhitespace(s_Text.charAt(s_Pos)))
				s_Pos++;
			else if (s_Text.startsWith("//", s_Pos)) {
				// A comment runs up to the line end; the '\n' is then skipped as white space.
				while (s_Pos < s_Text.length() && s_Text.charAt(s_Pos) != '\n')
					s_Pos++;
			} else
				return;
		}
	}

	private static ParseException error(String what) {
		// The line is 1 plus the number of newlines before s_Pos, that is, where parsing stopped.
		int line = 1;
		for (int i = 0; i < s_Pos && i < s_Text.length(); i++)
			if (s_Text.charAt(i) == '\n')
				line++;
		return new ParseException("Line " + line + ": " + what + ".");
	}
}
