/*
 * Checks one input line of C++ linked-list code and returns a hint message, or null when the line
 * is acceptable. check first runs regex screens for disallowed constructs and extra statements. It
 * then hands the text before the first ';' to findParse, which interleaves two best-first
 * searches: LikelyLex lists lexings in order of edit cost, and PartialParse runs shift-reduce
 * steps over each lexing with grammar G, whose error productions and name checks add penalties.
 * The cheapest complete parse wins, and explainError walks its tree and lex chain to turn each
 * penalty into a sentence.
 */
package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Scanner;
import java.util.Stack;

public class SyntaxCheckerCPP extends SyntaxCheckerI {

	/**
	 * Symbol kinds shared by lexer and parser. term is 1 for tokens, 0 for statement nonterminals
	 * (explainError treats these as proper statements), 2 for expression-level nonterminals, and
	 * -1 for negated helpers that only appear inside grammar rules. txt is the canonical spelling
	 * that getAssumedTxt falls back on.
	 */
	enum SymType {
		NODE("Node", 1), STAR("*", 1), ARROW("->", 1), DOT(".", 1), LINK(
				"link", 1), NULL("null", 1), NEW("new", 1), ASN("=", 1), DELETE(
				"delete", 1), DATA("data", 1),

		// Types of Symbols
		NUM("", 1), NAME("", 1), DEL("", 1),

		// Non-terminal grammar elements
		DECL("", 0, "variable declaration"), PEXP("", 2, "pointer expression"), PLVAL(
				"", 2, "pointer expression"), PASN("", 0,
				"pointer assignment statement"), DLTSTMT("", 0,
				"delete statement"), DEXP("", 2, "data expression"), DASN("", 0,
				"data assignment statement"), DNAME("", 2,
				"previously declared variable name"), UNAME("", 2,
				"new variable name"),

		// Negated helpers, used by the error productions of the grammar
		NOTPLVAL("", -1), NOTPEXP("", -1), NOTDEXP("", -1), NOTNODEFIELD("", -1);

		// String representation and whether terminal
		private int term;
		private String txt;

		SymType(String text, int termValue) {
			this.txt = text;
			this.term = termValue;
		}

		SymType(String text, int termValue, String desc) {
			this.txt = text;
			this.term = termValue;
			this.description = desc;
		}

		/**
		 * Stays null for tokens and helpers, which explainError reads as having no construct name
		 * to offer.
		 */
		private String description = null;

		// Negation type, matching works in other direction
		private boolean match(SymType other) {
			// Called as ruleElement.match(stackSymbolType). Ordinary elements need the identical
			// type, while a negated helper accepts every type except the ones it names, e.g.
			// NOTNODEFIELD accepts NAME or NUM but rejects DATA and LINK.
			if (term != -1)
				if (this == other)
					return true;
				else
					return false;
			else {
				if (this == NOTPLVAL)
					return other != PLVAL;
				if (this == NOTPEXP)
					return other != PEXP;
				if (this == NOTDEXP)
					return other != DEXP;
				if (this == NOTNODEFIELD)
					return ((other != DATA) && (other != LINK));
				return false;// programming error...
			}
		}

	}

	// Debugging main routine: reads a statement and a |-separated list of declared names from stdin
	public static void main(String[] args) {
		@SuppressWarnings("resource")
		Scanner scanner = new Scanner(System.in, "UTF-8");
		scanner.useLocale(new Locale("en", "US"));
		SyntaxCheckerI sc = new SyntaxCheckerCPP();
		String s = scanner.nextLine();
		String t = scanner.nextLine();
		String[] A = t.split("\\|");
		ArrayList<String> IDs = new ArrayList<String>();
		for (int i = 0; i < A.length; i++) {
			String ait = A[i].trim();
			// Entries that are blank after trimming, such as the one after a trailing '|', are
			// skipped.
			if (ait.length() > 0) {
				IDs.add(ait);
			}
		}
		// 12 is the weight above which findParse gives up and returns null.
		String res = sc.check(s, IDs, 12);
		System.out.println(res == null ? "OK" : res);
	}

	@Override
	public String check(String line, ArrayList<String> IDs, int threshold) {
		String language = "C++";
		// The regex screens run first and short-circuit, so the parse search only runs when
		// neither of them reports a problem.
		String m = constructCheck(line, language);
		if (m == null)
			m = singleStmtCheck(line, language);
		if (m == null) {
			// Only the text before the first ';' is parsed. An empty line parses as the empty
			// string, which no rule can reduce, so findParse returns null for it.
			String src = line.split(";", -1)[0];
			PartialParse pp = findParse(src, 0, src.length(), IDs, threshold);

			// null means no candidate stayed within the threshold. Weight 0 means the cheapest
			// parse needed no edits and no error productions and is a statement, so the line is
			// accepted.
			if (pp == null) {
				m = "There's a syntax error here, and I can't figure out what you were trying to do.";
			} else
		if (pp.weight > 0)
				m = explainError(pp, src, pp.origLex);
		else
			m = null;
		}
		return m;
	}

	// *******************************
	// Construct Check
	// *******************************
	public String constructCheck(String line, String language) {
		String res = null;
		String construct;
		// A '?' with no ':' anywhere after it, e.g. "p = q ? r", is reported on its own, while a
		// full ?: pair falls to the next branch.
		if (line.matches(".*\\?[^:]*$")) {
			res = "I don't think that ? belongs.";
		} else if (line.matches(".*(\\b(for|while|if)\\b|(\\?.*:)).*")) {
			construct = "INTERNAL ERROR!";
			// The construct name comes from plain substring tests in this order, so the first test
			// that hits decides the wording.
			if (line.matches(".*for.*"))
				construct = "for loops";
			else if (line.matches(".*while.*"))
				construct = "while loops";
			else if (line.matches(".*if.*"))
				construct = "if's";
			else if (line.matches(".*\\?.*:.*"))
				construct = "?:-expressions";

			res = "Of course " + construct + " are allowed in " + language
					+ " programs, but iList doesn't "
					+ " allow them here becaues we're trying to "
					+ " get you thinking a certain way to help with "
					+ " more difficult problems later on.";
		} else if (line.matches(".*\\(\\S+\\).*")) {
			// Triggered by parentheses around non-space text, e.g. "(p)". Empty "()" and spaced "(
			// p )" pass, so "new Node()" still reaches the lexer, which knows "Node()" as a
			// spelling of NODE.
			res = "iList doesn't allow ( )'s here.  We're trying to " + " get you thinking a certain way to help with "
					+ " more difficult problems later on.";
		} else if (language.equals("C++")) {
			// For C++ only, cout, << or >> are taken as an attempt at I/O.
			if (line.matches(".*(\\bcout\\b|<<|>>).*"))
				res = "Input/Output doesn't really play a role here.";

		}
		return res;
	}

	// *******************************
	// Multiple Statements Check
	// *******************************
	public String singleStmtCheck(String line, String language) {
		// Splitting on runs of ';' drops trailing empties, so "p = q;" and "p = q;;" give one
		// piece and pass. "p = q; x" gives the short second piece "x" and gets the typo hint,
		// while longer or additional pieces get the general message.
		String[] sl = line.split(";+");
		String s2 = (sl.length > 1) ? sl[1].trim() : null;
		if ((s2 == null) || (s2.equals("")))
			return null;
		if ((s2.length() <= 2) && sl.length == 2)
			return "Is the \"" + s2 + "\" after the ; a typo?  "
					+ "Only one simple statement is allowed here.";
		return "Only one simple statement is allowed here.  "
				+ "Multiple statements must go on separate lines.";
	}

	/**
	 * One node shared by lexer and parser. As a token, pred links back to the previous token, so a
	 * lexing is a chain read from its last token; weight is that token's own edit cost and
	 * agregateWeight the chain's running total. As a parse node, child holds the reduced symbols,
	 * ruleNum the row of G, and both weights the parse cost at reduction.
	 */
	class Sym {
		SymType t;
		int ib;
		int ie;
		Sym pred;
		int weight;
		int agregateWeight;
		String pretendTxt;
		int ruleNum;
		Sym[] child;
		/**
		 * 0 means no name problem, 1 an undeclared DNAME and 2 a redeclared UNAME; set by
		 * makeParseStep and read by errorHelper.
		 */
		int nameErrorTag = 0;

		public Sym(SymType st, int i, int j, Sym p, int w, int aw, String txt) {
			t = st;
			ib = i;
			ie = j;
			pred = p;
			weight = w;
			agregateWeight = aw;
			pretendTxt = txt;
		}

		public Sym(SymType _t, ArrayList<Sym> Q, int i, int j, int _ruleNum, int w) {
			t = _t;
			// The node spans from the first child's start to the last child's end, covering the Q
			// entries i to j-1.
			ib = Q.get(i).ib;
			ie = Q.get(j - 1).ie;
			ruleNum = _ruleNum;
			child = new Sym[j - i];
			for (int k = i; k < j; k++)
				child[k - i] = Q.get(k);
			agregateWeight = w;
			weight = w;
			pred = null;
			pretendTxt = null;
		}

		String getActualTxt(String src) {
			return src.substring(ib, ie);
		}

		String getAssumedTxt(String src) {
			// A NAME built from a declared-name idea carries that name as pretendTxt, so an edited
			// spelling is checked and reported as the intended name. Raw-lexed names carry "" and
			// fall through to the source slice, and other tokens report their canonical text.
			if ((t == SymType.NAME) && (pretendTxt != src.substring(ib, ie)) && (pretendTxt != ""))
				return pretendTxt;
			if ((t == SymType.NUM) || (t == SymType.NAME))
				return src.substring(ib, ie);
			return t.txt;
		}
	}

	String lex2string(Sym s, String src) {
		// Renders the chain oldest-first by recursing through pred before appending this token, as
		// TYPE:text, or TYPE[assumed]:text for NAMEs with a pretend text.
		String res = "";
		if (s.pred != null)
			res = lex2string(s.pred, src);
		String rest;
		if ((s.t == SymType.NAME) && (s.pretendTxt != src.substring(s.ib, s.ie)) && (s.pretendTxt != ""))
			rest = s.t.toString() + "[" + s.pretendTxt + "]:" + src.substring(s.ib, s.ie);
		else
			rest = s.t.toString() + ":" + src.substring(s.ib, s.ie);
		if (res == "")
			return rest;
		else
			return res + " " + rest;
	}

	// Things that affect score!!!!!
	int del_token_penalty = 4;
	/**
	 * Edit costs inside a token match: swapping two adjacent characters costs 2, substituting 3,
	 * deleting or inserting 4. A swap like "dleete" for "delete" is therefore cheaper than two
	 * separate edits.
	 */
	int penalty_twiddle = 2;
	int penalty_mismatch = 3;
	int penalty_del = 4;
	int penalty_add = 4;
	/**
	 * Charged when a token starts with a letter or digit and ends right before another one, e.g.
	 * "deletep".
	 */
	int penalty_missing_space = 2;
	/**
	 * Name checks made at DNAME/UNAME reductions: using an undeclared name costs 5 and redeclaring
	 * a known one costs 2.
	 */
	int undef_name_as_def = 5;
	int def_name_as_undef = 2;
	int not_stmt_penalty = 4; // Added when a complete parse isn't a statement

	/**
	 * Spellings that LikelyLex tries at every token start. weight is the extra cost of a variant
	 * spelling, e.g. "next" for LINK or "0" for NULL costs 2.
	 */
	ArrayList<Tokish> tokIdeas;

	public class Tokish {
		public SymType t;
		public String txt;
		public int weight;

		public Tokish(SymType _t, String _txt, int _weight) {
			t = _t;
			txt = _txt;
			weight = _weight;
		}
	}

	SyntaxCheckerCPP() {
		// Penalties and messages are indexed by row of G. Rows 0 to 14 are the correct grammar and
		// keep penalty 0, and rows 15 to 30 are error productions. errorHelper shows a rule's
		// message only when its penalty is non-zero.
		GRPenalty = new int[31];
		GRPenalty[15] = 5;
		GRPenalty[16] = 5;
		GRPenalty[17] = 1;
		GRPenalty[18] = 1;
		GRPenalty[19] = 1;
		GRPenalty[20] = 5;
		GRPenalty[21] = 5;
		GRPenalty[22] = 3;
		GRPenalty[23] = 3;
		GRPenalty[24] = 3;
		GRPenalty[25] = 3;
		GRPenalty[26] = 5;
		GRPenalty[27] = 5;
		GRPenalty[28] = 5;
		GRPenalty[29] = 3;
		GRPenalty[30] = 3;
		GRErrMsg = new String[31];
		GRErrMsg[15] = "Delete takes a pointer to the node you want to delete.\n";
		GRErrMsg[16] = "If you have a pointer on the left-"
				+ "hand-side of an assignment, you need a pointer expression "
				+ "on the right-hand-side.\n";
		GRErrMsg[17] = "iList doesn't allow chaining ->'s, e.g. \"p->link->data\".\n"
				+ "It's valid, but we want you to think a different way.\n";
		GRErrMsg[18] = "iList doesn't allow chaining ->'s, e.g. \"p->link->data\".\n"
				+ "It's valid, but we want you to think a different way.\n";
		GRErrMsg[19] = "iList doesn't allow chaining .'s, e.g. \"p.link.link\".\n"
				+ "It's valid, but we want you to think a different way.\n";
		GRErrMsg[20] = "If you have a data-value on the left-"
				+ "hand-side of an assignment, you need a data-value expression "
				+ "on the right-hand-side.\n";
		GRErrMsg[21] = "\"->link\" only makes sense if what comes "
				+ "before is a Node pointer.\n";
		GRErrMsg[22] = "You're using a number like it's a Node pointer object.\n";
		GRErrMsg[23] = "You're using a number like it's a Node pointer object.\n";
		GRErrMsg[24] = "You can't assign to pointer constants like NULL\n";
		GRErrMsg[25] = "You should give delete a pointer to a"
				+ " Node, not the Node itself, so there's no need to dereference with *.\n";
		GRErrMsg[26] = "\"data\" and \"link\" are the only things that can appear to the"
				+ " right of \"->\", they are the only Node fields.\n";
		GRErrMsg[27] = "\"data\" and \"link\" are the only things that can appear to the"
				+ " right of \"->\", they are the only Node fields.\n";
		GRErrMsg[28] = "\"data\" and \"link\" are the only things that can appear to the"
				+ " right of \"->\", they are the only Node fields.\n";
		GRErrMsg[29] = "The only variables we need here are pointers to Nodes, "
				+ "i.e. \"Node *\" rather than \"Node\".";
		GRErrMsg[30] = "The only variables we need here are pointers to Nodes, "
				+ "i.e. \"Node *\" rather than \"Node\".";
		// For each search, LikelyLex appends the declared names passed to check to a copy of this
		// list.
		tokIdeas = new ArrayList<Tokish>();
		tokIdeas.add(new Tokish(SymType.NODE, "Node", 0));
		tokIdeas.add(new Tokish(SymType.NODE, "Node()", 0));
		tokIdeas.add(new Tokish(SymType.STAR, "*", 0));
		tokIdeas.add(new Tokish(SymType.STAR, "8", 2));
		tokIdeas.add(new Tokish(SymType.ARROW, "->", 0));
		tokIdeas.add(new Tokish(SymType.DOT, ".", 0));
		tokIdeas.add(new Tokish(SymType.LINK, "link", 0));
		tokIdeas.add(new Tokish(SymType.LINK, "next", 2));
		tokIdeas.add(new Tokish(SymType.NULL, "null", 0));
		tokIdeas.add(new Tokish(SymType.NULL, "0", 2));
		tokIdeas.add(new Tokish(SymType.NEW, "new", 0));
		tokIdeas.add(new Tokish(SymType.ASN, "=", 0));
		tokIdeas.add(new Tokish(SymType.DELETE, "delete", 0));
		tokIdeas.add(new Tokish(SymType.DATA, "data", 0));
	}

	// Case-insensitive comparison of a single character
	boolean mps(String src, int i, String pattern, int j) {
		// Comparing a single character case-insensitively lets the lexer accept "NULL" for "null"
		// or "Delete" for "delete" at no cost.
		return src.regionMatches(true, i, pattern, j, 1);
	}

	/**
	 * One state of the lexing search. si..sj is the unread source and soFar the tokens built so
	 * far. While targetType is set, target[ti..tj) is the rest of the token idea being matched,
	 * and that token started at source index initi.
	 */
	public class PartialLex {
		String src;
		int si;
		int sj;
		int initi;
		String target;
		int ti;
		int tj;
		String pretendTxt;
		SymType targetType;
		int weight;
		int id;
		Sym soFar;

		PartialLex(String _src, int _si, int _sj, String _target, int _ti, int _tj, SymType _targetType, int _weight, int _id, Sym _soFar,
				String _pretendTxt) {
			src = _src;
			si = _si;
			sj = _sj;
			target = _target;
			ti = _ti;
			tj = _tj;
			targetType = _targetType;
			weight = _weight;
			id = _id;
			soFar = _soFar;
			pretendTxt = _pretendTxt;
			initi = si;
		}

		boolean complete() {
			// Done only between tokens with no source left; a state that reaches sj mid-token is
			// not complete until its token is closed.
			if ((targetType == null) && (si == sj))
				return true;
			else
				return false;
		}

		boolean midTok() {
			if (targetType != null)
				return true;
			else
				return false;
		}

		PartialLex lexStep(int sdelta, int tdelta, int wdelta, int newID) {
			PartialLex t = new PartialLex(src, si + sdelta, sj, target, ti + tdelta, tj, targetType, weight + wdelta,
					newID, soFar, pretendTxt);
			// The constructor sets initi to the advanced si, so resetting it keeps the token's
			// real start for the Sym built when the target is finished.
			t.initi = initi;
			return t;
		}

	}

	/**
	 * Uniform-cost search over lexings. next() pops the cheapest state and expands it, returning
	 * each fully lexed state in order of non-decreasing weight, or null when nothing is left.
	 */
	public class LikelyLex {
		ArrayList<Tokish> tokIdeasLocal;
		PriorityQueue<PartialLex> Q;
		int nextID;

		public LikelyLex(String src, int si, int sj, ArrayList<Tokish> tokIdeas, ArrayList<String> IDs) {
			// Declared names join the shared ideas as zero-cost NAME spellings. They go into a
			// per-search list, so tokIdeas itself is not changed.
			tokIdeasLocal = new ArrayList<Tokish>(tokIdeas.size() + IDs.size());
			int kk = 0;
			for (int ii = 0; ii < tokIdeas.size(); ii++) {
				tokIdeasLocal.add(kk, tokIdeas.get(ii));
				kk++;
			}
			for (int jj = 0; jj < IDs.size(); jj++) {
				tokIdeasLocal.add(kk, new Tokish(SymType.NAME, IDs.get(jj), 0));
				kk++;
			}

			// The search starts from one state that covers the whole range and has no tokens.
			Q = new PriorityQueue<PartialLex>(10, new PLCmp());
			nextID = 0;
			Q.add(new PartialLex(src, si, sj, null, 0, 0, null, 0, nextID++, null, ""));
		}

		public PartialLex next() {
			while (true)
				if (Q.size() == 0) {
					return null;
				} else {
					// Remove Partial Lex with lowest score
					PartialLex p = Q.poll();

					// If completed, return
					if ((p == null) || (p.complete()))
						return p;

					// If not in middle of lexing
					else if (!p.midTok()) {

						// Push past space
						while ((p.si < p.sj) && (p.src.charAt(p.si) == ' '))
							p.si++;

						// If completed, return
						if ((p.si == p.sj)) {
							return p;
						} else if (p.si > p.sj) {
							;
						} else {

							// Try all possible lexemes
							for (Tokish T : tokIdeasLocal) {
								// Each token idea opens a mid-token state costing that idea's
								// weight; the characters are then matched one at a time in later
								// pops.
								PartialLex next = new PartialLex(p.src, p.si, p.sj, T.txt, 0, T.txt.length(), T.t,
										(p.weight + T.weight), nextID++, p.soFar, T.txt);
								Q.add(next);
							}

							// If next char a digit, try digit as a NUM
							if (Character.isDigit(p.src.charAt(p.si))) {
								// A run of digits is taken whole as one NUM at no cost.
								int k = p.si + 1;
								while ((k < p.sj) && (Character.isDigit(p.src.charAt(k))))
									k++;
								Sym s = new Sym(SymType.NUM, p.si, k, p.soFar, 0, p.weight, "");
								PartialLex next = new PartialLex(p.src, k, p.sj, null, 0, 0, null, p.weight, 
									nextID++, s, "");
								Q.add(next);
							}

							// If next char a letter, try all letters as a name
							if (Character.isLetter(p.src.charAt(p.si))) {
								int k = p.si + 1;
								while ((k < p.sj) && (Character.isLetterOrDigit(p.src.charAt(k))))
									k++;
								// A raw NAME whose text equals a zero-cost idea, such as "delete"
								// or a declared name, costs 3. The matching idea's own path
								// therefore wins, which keeps keywords from being read as names.
								boolean nf = false;
								for (Tokish T : tokIdeasLocal)
									nf = (nf || ((T.txt.compareToIgnoreCase(p.src.substring(p.si, k)) == 0) && (T.weight == 0)));
								int penalty = (nf ? 3 : 0);
								Sym s = new Sym(SymType.NAME, p.si, k, p.soFar, penalty, p.weight + penalty, "");
								PartialLex next = new PartialLex(p.src, k, p.sj, null, 0, 0, null, p.weight + penalty,
										nextID++, s, "");
								Q.add(next);
							}

							// return deleted char
							Sym s = new Sym(SymType.DEL, p.si, p.si+1, p.soFar, del_token_penalty, p.weight+del_token_penalty,"");
							PartialLex next = new PartialLex(p.src, p.si+1, p.sj, null, 0, 0, null, s.agregateWeight,nextID++, s, "");
							Q.add(next);
						}
						// Otherwise we are in the middle of matching a target token
					} else {
						if (p.ti == p.tj) {
							// A token that consumed no source text (insertions only) is dropped
							// rather than re-queued, so every token covers at least one character.
							if (p.initi != p.si) {
								if (Character.isLetterOrDigit(p.src.charAt(p.initi)) && (p.si < p.sj)
										&& Character.isLetterOrDigit(p.src.charAt(p.si))) {
									// E.g. target "delete" read from "deletep" leaves 'p' next to
									// 'e' and adds 2.
									p.weight += penalty_missing_space;
								}
								// The token's own weight is the state's total minus the previous
								// chain total, so agregateWeight stays the running sum.
								Sym s = new Sym(p.targetType, p.initi, p.si, p.soFar, 
									(p.weight - (p.soFar == null ? 0 : p.soFar.agregateWeight)), 
									p.weight, p.pretendTxt);
								
								p.soFar = s;
								p.targetType = null;
								p.target = null;// Subseq logic can just use
								// targetType, keep in mind with "completed"
								// check that insertions might make a real value in p.target
								Q.add(p);
							}
						} else {
							boolean charMatch = ((p.si < p.sj) && mps(p.src, p.si, p.target, p.ti));
							if (charMatch)
								Q.add(p.lexStep(1, 1, 0, nextID++)); // matched one character
							// One-pass loop used as a breakable block. Single-character targets
							// such as "*" or "=" get no edits and must match exactly, so on a
							// mismatch the state dies.
							for (@SuppressWarnings("unused") int i : new int[1]) {
								if (p.target.length() == 1) {
									break;
								}
								// Handle twiddles - assumes targets have no duplicates, though src can
								if ((!charMatch) && (p.si + 1 < p.sj) && (p.ti + 1 < p.tj)) {
									// A swap needs the next two source characters to equal the
									// next two target characters crossed, e.g. "ilnk" read against
									// "link".
									if (mps(p.src, p.si + 1, p.target, p.ti) && mps(p.src, p.si, p.target, p.ti + 1)) {
										Q.add(p.lexStep(2, 2, penalty_twiddle, nextID++));
									}
								}
								// Delete character from src
								Q.add(p.lexStep(1, 0, penalty_del, nextID++));
								// Add char from target
								Q.add(p.lexStep(0, 1, penalty_add, nextID++));
								// Woopsie, user wrote something different
								if (!charMatch)
									Q.add(p.lexStep(1, 1, penalty_mismatch, nextID++));
							}
							;
						}
					}
				}
		}
	}

	/**
	 * Cheaper states come first. On equal weight the state further into the source wins, then the
	 * older id, so the order is total and only the same state compares equal.
	 */
	public class PLCmp implements Comparator<PartialLex> {
		@Override
		public int compare(PartialLex a, PartialLex b) {
			if (a.id == b.id)
				return 0;
			if ((a.weight < b.weight)
					|| (((a.weight == b.weight) && ((a.si > b.si) || ((a.si == b.si) && (a.id < b.id))))))
				return -1;
			else
				return 1;
		}

		public boolean equals(PartialLex a, PartialLex b) {
			if (a.id == b.id)
				return true;
			else
				return false;
		}
	}

	/**
	 * Each row is a rule: element 0 is the symbol produced, and the rest is the right-hand side
	 * matched against the top of the parse stack. The row index is the rule number that GRPenalty
	 * and GRErrMsg use, so rows and those entries must stay aligned.
	 */
	SymType[][] G = {
			{ SymType.DECL, SymType.NODE, SymType.STAR, SymType.UNAME },
			{ SymType.DECL, SymType.NODE, SymType.STAR, SymType.UNAME, SymType.ASN, SymType.PEXP },

			{ SymType.PEXP, SymType.NULL }, { SymType.PEXP, SymType.DNAME },
			{ SymType.PEXP, SymType.DNAME, SymType.ARROW, SymType.LINK }, { SymType.PEXP, SymType.NEW, SymType.NODE },

			{ SymType.PLVAL, SymType.DNAME }, { SymType.PLVAL, SymType.DNAME, SymType.ARROW, SymType.LINK },

			{ SymType.PASN, SymType.PLVAL, SymType.ASN, SymType.PEXP }, { SymType.DLTSTMT, SymType.DELETE, SymType.PLVAL },

			{ SymType.DEXP, SymType.NUM }, { SymType.DEXP, SymType.DNAME, SymType.ARROW, SymType.DATA },

			{ SymType.DASN, SymType.DNAME, SymType.ARROW, SymType.DATA, SymType.ASN, SymType.DEXP },

			{ SymType.DNAME, SymType.NAME }, { SymType.UNAME, SymType.NAME },

			// Error Productions - Add penalty

			{ SymType.DLTSTMT, SymType.DELETE, SymType.NOTPLVAL },
			{ SymType.PASN, SymType.PLVAL, SymType.ASN, SymType.NOTPEXP },
			{ SymType.PEXP, SymType.PEXP, SymType.ARROW, SymType.LINK },
			{ SymType.PLVAL, SymType.PEXP, SymType.ARROW, SymType.LINK },
			{ SymType.PEXP, SymType.PEXP, SymType.DOT, SymType.LINK },
			{ SymType.DASN, SymType.DNAME, SymType.ARROW, SymType.DATA, SymType.ASN, SymType.NOTDEXP },
			{ SymType.PLVAL, SymType.NOTPLVAL, SymType.ARROW, SymType.LINK }, { SymType.PLVAL, SymType.NUM },
			{ SymType.PEXP, SymType.NUM },
			{ SymType.PASN, SymType.PEXP, SymType.ASN, SymType.PEXP },
			{ SymType.DLTSTMT, SymType.DELETE, SymType.STAR, SymType.PLVAL },
			{ SymType.PEXP, SymType.PLVAL, SymType.ARROW, SymType.NOTNODEFIELD },
			{ SymType.PLVAL, SymType.PLVAL, SymType.ARROW, SymType.NOTNODEFIELD },
			{ SymType.DEXP, SymType.PLVAL, SymType.ARROW, SymType.NOTNODEFIELD },
			// More error productions
			{ SymType.DECL, SymType.NODE, SymType.UNAME },
			{ SymType.DECL, SymType.NODE, SymType.UNAME, SymType.ASN, SymType.PEXP },
	};

	int[] GRPenalty;
	String[] GRErrMsg;

	/**
	 * One state of the shift-reduce search. Q is the symbol stack, toks the token array of one
	 * lexing, curr the next token to shift, and weight the lex cost plus all rule penalties so
	 * far. origLex keeps the full chain, DELs included, for explainError.
	 */
	public class PartialParse {
		ArrayList<Sym> Q;
		Sym origLex;
		Sym[] toks;
		int curr;
		int weight;
		int id;
		boolean completed;

		PartialParse(ArrayList<Sym> _Q, Sym[] _toks, int _curr, int _weight, Sym _origLex, int nextID) {
			Q = _Q;
			toks = _toks;
			curr = _curr;
			weight = _weight;
			origLex = _origLex;
			id = nextID;
			completed = false;
		}

		// Builds the token array from the lex chain, skipping deleted characters
		PartialParse(Sym s, int nextID, String src) {
			Q = new ArrayList<Sym>();
			curr = 0;
			// Weight starts at the lexing's total cost; a null chain gives weight 0 and an empty
			// token array.
			weight = (s == null) ? 0 : s.agregateWeight;
			id = nextID;
			completed = false;
			origLex = s;

			int N = 0;
			int dels = 0;
			for (Sym tmp = s; tmp != null; tmp = tmp.pred) {
				N++;
				if (tmp.t == SymType.DEL)
					dels++;
			}
			toks = new Sym[N - dels];
			// Walks the chain from the last token back and fills toks from the end. E.g. chain A,
			// DEL, B gives N=3 and dels=1, so B lands in toks[1] and A in toks[0].
			for (Sym tmp = s; tmp != null; tmp = tmp.pred)
				if (tmp.t != SymType.DEL)
					toks[--N - dels] = tmp;// remove DELs
		}

		public boolean complete() {
			return completed;
		}

		public void makeParseStep(String src, PriorityQueue<PartialParse> PPQ, ArrayList<String> IDs, LikelyLex L) {
			// Pushes every successor into PPQ: one shift if tokens remain, plus one reduction for
			// each rule whose right-hand side matches the stack top. Each successor works on a
			// cloned list, so states never share a stack.
			boolean actfound = false;
			if (curr < toks.length) {
				actfound = true;
				ArrayList<Sym> Qp = (ArrayList<Sym>) Q.clone();
				Qp.add(toks[curr]);
				PPQ.add(new PartialParse(Qp, toks, curr + 1, weight, origLex, L.nextID++));
			}
			for (int r = 0; r < G.length; r++) {
				int N = G[r].length - 1;
				int I1 = Q.size();
				int n = N, i = I1 - 1;
				// Compares rule elements right to left against the stack from its top. n reaching
				// 0 means all N elements matched; a stack shorter than N stops the loop with n >
				// 0.
				while ((n > 0) && (i >= 0) && (G[r][n].match(Q.get(i).t))) {
					n--;
					i--;
				}
				if (n == 0) {

					actfound = true;

					// Tag name errors: undeclared or already declared names
					int penalty = GRPenalty[r];
					int nameErrorTag = 0;
					if ((G[r][0] == SymType.DNAME) || (G[r][0] == SymType.UNAME)) {
						// The name checked is the assumed text of the symbol on top of the stack,
						// so a name lexed from a misspelt declared name counts as declared.
						String name = Q.get(I1 - 1).getAssumedTxt(src);
						boolean idecl = false;
						for (String x : IDs)
							idecl = (idecl || x.equals(name));
						if (((G[r][0] == SymType.DNAME) && (!idecl))) {
							penalty += undef_name_as_def;
							nameErrorTag = 1;
						}
						if ((G[r][0] == SymType.UNAME) && (idecl)) {
							penalty += def_name_as_undef;
							nameErrorTag = 2;
						}
					}

					// The new node's children are the top N stack entries, which the copy below
					// replaces with it.
					Sym ns = new Sym(G[r][0], Q, I1 - N, I1, r, weight+penalty);
					ns.nameErrorTag = nameErrorTag;

					ArrayList<Sym> Qp = (ArrayList<Sym>) Q.clone();
					for (int t = I1 - 1; t >= (I1 - N); t--)
						Qp.remove(t);
					Qp.add(ns);
					PPQ.add(new PartialParse(Qp, toks, curr, weight+penalty, origLex, L.nextID++));
				}
			}
			// When no move is left, a lone symbol with all tokens shifted is a finished parse. It
			// is re-queued so it is returned only once it is the cheapest state; any other dead
			// end is dropped.
			if ((!actfound) && (Q.size() == 1) && (curr == toks.length)) {
				completed = true;
				SymType S = Q.get(0).t;
				// Penalize complete parses that aren't statements
				if ((S != SymType.DECL) && (S != SymType.PASN) && (S != SymType.DASN) && (S != SymType.DLTSTMT))
				{
					weight += not_stmt_penalty;
				}
				PPQ.add(this);
			}
		}
	}

	/**
	 * Same ordering as PLCmp, with curr as the progress tie-break, so deeper parses of equal cost
	 * are tried first.
	 */
	public class PPCmp implements Comparator<PartialParse> {
		@Override
		public int compare(PartialParse a, PartialParse b) {
			if (a.id == b.id)
				return 0;
			if ((a.weight < b.weight)
					|| (((a.weight == b.weight) && ((a.curr > b.curr) || ((a.curr == b.curr) && (a.id < b.id))))))
				return -1;
			else
				return 1;
		}

		public boolean equals(PartialParse a, PartialParse b) {
			if (a.id == b.id)
				return true;
			else
				return false;
		}
	}

	public PartialParse findParse(String src, int i, int j, ArrayList<String> IDs, int threshold) {
		// The two queues are merged: each round takes the cheaper of the next complete lexing and
		// the best partial parse. Parses of cheap lexings are therefore explored before costlier
		// lexings are even finished.
		LikelyLex L = new LikelyLex(src, i, j, tokIdeas, IDs);
		PriorityQueue<PartialParse> Q = new PriorityQueue<PartialParse>(10, new PPCmp());
		while (true) {
			PartialLex pl = L.next();
			PartialParse pp = Q.peek();
			if ((pl == null) && (pp == null))
				return null;
			// With one side empty, the other side is used: a lexing becomes a new parse, or the
			// parse is polled from the queue.
			if ((pl == null) || (pp == null)) {
				if (pp == null)
					pp = new PartialParse(pl.soFar, L.nextID++, src);
				else
					Q.poll();
			} else {
				// A strictly cheaper lexing starts a parse, and the peeked parse stays queued.
				// Otherwise the lexing goes back into L.Q, where a later next() can return it
				// again, and the parse is taken; on equal weight the parse wins.
				if (pl.weight < pp.weight)// That is, if pl is optimal
					pp = new PartialParse(pl.soFar, L.nextID++, src);
				else {
					// *****************************
					// Re-add chosen partial lex to reprocess (==can advance next iter)
					// *****************************
					L.Q.add(pl);
					Q.poll();
				}
			}

			// Give up once the best candidate exceeds the threshold
			if (pp.weight > threshold)
				return null;

			// A completed parse is returned only when it is popped again after re-queueing, that
			// is, when it is the cheapest state.
			if (pp.complete())
				return pp;
			pp.makeParseStep(src, Q, IDs, L);
		}
	}

	String errorHelper(Sym T, String src, String message) {
		// Walks the parse tree depth first, children before parents, so hints follow source order
		// and inner problems come before the rule that contains them.
		if (T.t.term == 1) {
			// A terminal that cost something to lex gets a "Did you mean" hint with its assumed
			// spelling, e.g. "null" for "nul".
			if ((T.weight > 0) && (T.getAssumedTxt(src) != ""))
				message += "* Did you mean \"" + T.getAssumedTxt(src) + "\" " + "instead of \"" + T.getActualTxt(src)
						+ "\"?\n";
			return message;
		} else {
			for (Sym c : T.child)
				message = errorHelper(c, src, message);

			// Need hint if undeclared or already declared variable

			String nmsg = "";
			// Only error-production rules (non-zero penalty) have a message. A name tag replaces
			// it with a sentence naming the undeclared or redeclared variable's text.
			if (GRPenalty[T.ruleNum] != 0)
				nmsg = GRErrMsg[T.ruleNum];
			if (T.nameErrorTag == 1)
				nmsg = "Variable name " + T.getActualTxt(src) + " is undeclared! ";
			if (T.nameErrorTag == 2)
				nmsg = "Variable name " + T.getActualTxt(src) + " is already declared! ";

			// If new information, add to message
			if (message.indexOf(nmsg, 0) == -1)
				message += "* " + nmsg;

			return message;
		}
	}

	public String explainError(PartialParse pp, String src, Sym origLex) {
		Sym T = pp.Q.get(0);
		// The root is the only stack entry of a completed parse; term 0 marks the four statement
		// kinds.
		boolean isStmt = (T.t.term == 0);

		String message = "";
		// Penalties are never negative and every non-statement pays not_stmt_penalty. A weight
		// equal to it therefore means the text is otherwise flawless, e.g. "p->link" alone.
		if (!isStmt && (pp.weight == not_stmt_penalty)) {
			message += (T.t.description == null ? "What you've written is syntactically correct so far.\n"
					: ("This is a syntactically correct " + T.t.description + ".\n"));
			message += "But it's not a proper statement - i.e. it won't " + "actually have any effect.  It's like "
					+ "\"x+3;\", " + "three will be added to x, but nothing will " + "actually be done with the value.";

			return message;
		} else {
			message += "OK, there are some problems with this input.\n";
		}

		if (T.t.description != null)
			message += "You're trying to write a " + T.t.description + ", right?\n";

		// Deleted characters are collected walking the chain right to left. A DEL that ends where
		// the stack top begins is merged into one span, e.g. DELs [6,7) then [5,6) become [5,7).
		// The top is then the leftmost span, so popping lists the spans in source order.
		Stack<Sym> S = new Stack<Sym>();
		for (Sym x = origLex; x != null; x = x.pred)
			if (x.t == SymType.DEL) {
				if ((S.size() == 0) || (S.peek().ib != x.ie))
					S.push(x);
				else {
					Sym y = S.pop();
					S.push(new Sym(SymType.DEL, x.ib, y.ie, null, 0, 0, null));
				}
			}
		if (S.size() > 0) {
			Sym z = S.pop();
			message += "* Maybe the \"" + src.substring(z.ib, z.ie) + "\"";
			while (S.size() != 0) {
				z = S.pop();
				message += " and \"" + src.substring(z.ib, z.ie) + "\"";
			}
			message += " shouldn't be there?\n";
		}

		// Generate error messages
		message = errorHelper(T, src, message);

		return message;
	}

}
