package edu.melnovex.cs.nlp.chiqat.plugin.linkedlistplugin.syntax;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.PriorityQueue;
import java.util.Scanner;
import java.util.Stack;

public class SyntaxCheckerJava extends SyntaxCheckerI
{

	public class PLCmp implements Comparator<PartialLex>
	{
		/**
		 * Orders lex states by weight, then by further progress in the input, then by id; equal
		 * ids compare equal so each state is distinct in the queue.
		 */
		public int compare(PartialLex a, PartialLex b)
		{
			if (a.id == b.id)
				return 0;

			if (a.weight < b.weight)
				return -1;
			if (a.weight == b.weight && a.si > b.si)
				return -1;
			if (a.weight == b.weight && a.si == b.si && a.id < b.id)
				return -1;
			return 1;
		}

		public boolean equals(PartialLex a, PartialLex b)
		{
			if (a.id == b.id)
				return true;
			return false;
		}

	}

	public class PPCmp implements Comparator<PartialParse>
	{
		/**
		 * Orders parse states by weight, then by more tokens consumed, then by id, mirroring
		 * PLCmp.
		 */
		public int compare(PartialParse a, PartialParse b)
		{
			if (a.id == b.id)
				return 0;

			if (a.weight < b.weight)
				return -1;
			if (a.weight == b.weight && a.curr > b.curr)
				return -1;
			if (a.weight == b.weight && a.curr == b.curr && a.id < b.id)
				return -1;
			return 1;
		}

		public boolean equals(PartialParse a, PartialParse b)
		{
			if (a.id == b.id)
				return true;
			return false;
		}

	}

	// input (two lines): the statement to check, then the declared names separated by '|'
	public static void main(String[] args)
	{
		// set up locale
		Scanner scanner = new Scanner(System.in, "UTF-8");
		scanner.useLocale(new Locale("en", "US"));

		SyntaxCheckerI sc = new SyntaxCheckerJava();

		// read the syntax line
		String line = scanner.nextLine();

		// read the source-editor ID list
		String id = scanner.nextLine();
		String[] parts = id.split("\\|");
		ArrayList<String> IDs = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++)
		{
			String piece = parts[i].trim();
			if (piece.length() > 0)
				IDs.add(piece);
		}
		String res = sc.check(line, IDs, 12);
		System.out.println(res == null ? "OK" : res);
	}

	public String check(String line, ArrayList<String> IDs, int threshold)
	{
		String lang = "Java";

		// deal with errors that can be caught without lexing or parsing (not general syntax errors).
		String m = constructCheck(line, lang);
		if (m == null)
			m = singleStmtCheck(line, lang);

		// do a parse
		if (m == null)
		{
			// grab first statement
			String src = line.split(";", -1)[0];
			// find a parse
			PartialParse pp = findParse(src, 0, src.length(), IDs, threshold); // ids, editing distance cutoff
			if (pp == null)
				m = "There's a syntax error here, and I can't figure out what you were trying to do.";
			else if (pp.weight > 0) // we found a parse, but there was problems with it
			{
				m = explainError(pp, src, pp.origLex);
			}
		}

		return m;
	}

	public String constructCheck(String line, String lang)
	{
		String res = null;
		// A '?' with no ':' after it is reported separately before the construct check.
		if (line.matches(".*\\?[^:]*$"))
			res = "I don't think that ? belongs.";
		else if (line.matches(".*(\\b(for|while|if)\\b|(\\?.*:)).*"))
		{
			String whatBad = "INTERNAL ERROR!";
			if (line.matches(".*for.*"))
				whatBad = "for loops";
			else if (line.matches(".*while.*"))
				whatBad = "while loops";
			else if (line.matches(".*if.*"))
				whatBad = "if's";
			else if (line.matches(".*\\?.*:.*"))
				whatBad = "?:-expressions";
			res = "Of course " + whatBad + " are allowed in " + lang + " programs, but iList doesn't "
					+ " allow them here becaues we're trying to "
					+ " get you thinking a certain way to help with " + " more difficult problems later on.";
		} else if (line.matches(".*\\(\\S+\\).*"))
		{
			res = "iList doesn't allow ( )'s here.  We're trying to "
					+ " get you thinking a certain way to help with " + " more difficult problems later on.";
		} else if (lang.equals("C++") && line.matches(".*(\\bcout\\b|<<|>>).*"))
		{
			res = "Input/Output doesn't really play a role here.";
		} else if (lang.equals("Java") && line.matches(".*->.*"))
		{
			res = "-> is not allowed in " + lang + " programming language";
		} else if (lang.equals("Java") && line.matches(".*\\*.*"))
		{
			res = "* is not allowed in " + lang + " programming language";
		}
		return res;
	}

	public String singleStmtCheck(String line, String lang)
	{
		// we need this check because we're only doing parsing for the first statement.
		String[] sl = line.split(";+");
		// With "a = b;" split gives one part, so no second statement; "a = b; x" gives "x", which
		// is short enough to be reported as a possible typo.
		String s2 = (sl.length > 1 ? sl[1].trim() : null);
		if (s2 == null || s2.equals(""))
			return null;
		if (s2.length() <= 2 && sl.length == 2)
			return "Is the \"" + s2 + "\" after the ; a typo?  Only one simple statement is allowed here.";
		return "Only one simple statement is allowed here.  Multiple statements must go on separate lines.";
	}

	static enum SymType
	{
		// terminals (characters / keywords)
		NODE("Node", 1), STAR("*", 1), ARROW("->", 1), DOT(".", 1), LINK("link", 1), NULL("null", 1), NEW("new", 1), ASN("=", 1), DELETE(
				"delete", 1), DATA("data", 1), NUM("", 1), // numbers
		NAME("", 1), // cares about identity of string
		DEL("", 1), // deleted token (has weight)

		// nonterminals (statements)
		DECL("", 0, "variable declaration"), PEXP("", 2, "pointer expression"), PLVAL("", 2, "pointer expression"), PASN(
				"", 0, "pointer assignment statement"), DLTSTMT("", 0, "delete statement"), DEXP("", 2,
				"data expression"), DASN("", 0, "data assignment statement"), DNAME("", 2,
				"previously declared variable name"), UNAME("", 2, "new variable name"),

		// negated matchers used by the error rules
		NOTPLVAL("", -1), NOTPEXP("", -1), NOTDEXP("", -1), NOTNODEFIELD("", -1);

		private int iterm;
		private String txt;

		SymType(String _txt, int term)
		{
			txt = _txt;
			iterm = term;
		}

		SymType(String _txt, int term, String _description)
		{
			txt = _txt;
			iterm = term;
			description = _description;
		}

		private String description = null;

		// is this production/token match a rule/literal?
		private boolean match(SymType t)
		{
			// Ordinary symbols match only themselves; the iterm -1 symbols match any symbol other
			// than the one they negate.
			if (iterm != -1)
			{
				if (this == t)
					return true;
				else
					return false;
			}

			if (this == NOTPLVAL)
				return t != PLVAL;
			if (this == NOTPEXP)
				return t != PEXP;
			if (this == NOTDEXP)
				return t != DEXP;
			if (this == NOTNODEFIELD)
				return ((t != DATA && t != LINK));
			return false; // should never get here
		}
	} // end SymType enum

	class Sym
	{
		SymType t;
		int ib, ie; // upper/lower bounds on portion of input related to this symbol
		Sym pred;
		int weight; // weight being assigned to this transition
		int agregateWeight; // weight for the part of the parse so far
		String pretendTxt;
		int ruleNum;
		Sym[] child;
		int nameErrorTag = 0; // 0 = no error, 1 = undef, 2 = def

		public Sym(SymType st, int i, int j, Sym p, int w, int aw, String txt)
		{
			// this is a constructor for a token
			t = st;
			ib = i;
			ie = j;
			pred = p;
			weight = w;
			agregateWeight = aw;
			pretendTxt = txt;
		}

		public Sym(SymType _t, ArrayList<Sym> Q, int i, int j, int _ruleNum, int w)
		{
			// this is a constructor for a non-terminal
			// token string is from i to j in Q
			t = _t;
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

		String getActualTxt(String src)
		{
			return src.substring(ib, ie);
		}

		String getAssumedTxt(String src)
		{
			// a name lexed against a known identifier reports that identifier
			if ((t == SymType.NAME) && (pretendTxt != src.substring(ib, ie)) && (pretendTxt != ""))
				return pretendTxt;
			else if ((t == SymType.NUM) || (t == SymType.NAME))
				return src.substring(ib, ie);
			else
				return t.txt;
		}
	}

	String lex2string(Sym s, String src)
	{
		String res = "";
		if (s.pred != null)
			res = lex2string(s.pred, src);
		String rest;
		// Same reference comparison as getAssumedTxt; used to show which identifier a name was
		// matched to.
		if ((s.t == SymType.NAME) && (s.pretendTxt != src.substring(s.ib, s.ie)) && (s.pretendTxt != ""))
			rest = s.t.toString() + "[" + s.pretendTxt + "]" + ":" + src.substring(s.ib, s.ie);
		else
			rest = s.t.toString() + ":" + src.substring(s.ib, s.ie);
		if (res == "")
			return rest;
		else
			return res + " " + rest;
	}

	// weight parameters
	int del_token_penalty = 4;
	int penalty_twiddle = 2;
	int penalty_mismatch = 3;
	int penalty_del = 4;
	int penalty_add = 4;
	int penalty_missing_space = 2;
	int undef_name_as_def = 5;
	int def_name_as_undef = 2;
	int not_stmt_penalty = 4;

	public class Tokish
	{
		public SymType t;
		public String txt;
		public int weight;

		public Tokish(SymType _t, String _txt, int _weight)
		{
			t = _t;
			txt = _txt;
			weight = _weight;
		}
	} // something that could appear in the input

	ArrayList<Tokish> tokIdeas;

	SyntaxCheckerJava()
	{

		// grammar rules that incur a penalty, and the penalty, index is rule-number
		int[] rulePenalties = new int[30]; // I know rules up to index 28
		rulePenalties[14] = 5;
		rulePenalties[15] = 5;
		rulePenalties[16] = 5;
		rulePenalties[17] = 5;
		rulePenalties[18] = 5;
		rulePenalties[19] = 5;
		rulePenalties[20] = 3;
		rulePenalties[21] = 3;
		rulePenalties[22] = 3;
		rulePenalties[23] = 3;
		rulePenalties[24] = 5;
		rulePenalties[25] = 5;
		rulePenalties[26] = 5;
		rulePenalties[27] = 3;
		rulePenalties[28] = 3;
		GRPenalty = rulePenalties;

		String[] errMessages = new String[30];
		errMessages[14] = "Delete takes a pointer to the node you want to delete.\n";
		errMessages[15] = "If you have a pointer on the left-hand-side of an assignment,\nyou need a "
				+ "pointer expression on the right-hand-side.\n";
		errMessages[16] = "iList doesn't allow chaining .'s, e.g. \"p.link.data\".\n"
				+ "It's valid, but we want you to think a different way.\n";
		errMessages[17] = "iList doesn't allow chaining .'s, e.g. \"p.link.data\".\n"
				+ "It's valid, but we want you to think a different way.\n";
		errMessages[18] = "If you have a data-value on the left-hand-side of an assignment,\n"
				+ "you need a data-value expression on the right-hand-side.\n";
		errMessages[19] = "\".link\" only makes sense if what comes before is a Node pointer.\n";
		errMessages[20] = "You're using a number like it's a Node pointer object.\n";
		errMessages[21] = "You're using a number like it's a Node pointer object.\n";
		errMessages[22] = "You can't assign to reference constants like null\n";
		errMessages[23] = "You should give delete a pointer to a Node, not the Node itself, "
				+ "so there's no need to dereference with *.\n";
		errMessages[24] = "\"data\" and \"link\" are the only things that can appear to the "
				+ "right of \".\", they are the only Node fields.\n";
		errMessages[25] = "\"data\" and \"link\" are the only things that can appear to the "
				+ "right of \".\", they are the only Node fields.\n";
		errMessages[26] = "\"data\" and \"link\" are the only things that can appear to the "
				+ "right of \".\", they are the only Node fields.\n";
		// Java texts: a declaration is "Node x;" (only "Node x = new Node();" may be combined)
		errMessages[27] = "Declare a Node variable on its own, e.g. \"Node x;\", then assign it in the next statement.";
		errMessages[28] = "Declare a Node variable on its own, e.g. \"Node x;\", then assign it in the next statement.";

		GRErrMsg = errMessages;

		// other things we can parse for
		tokIdeas = new ArrayList<Tokish>();
		tokIdeas.add(new Tokish(SymType.NODE, "Node", 0));
		tokIdeas.add(new Tokish(SymType.NODE, "Node()", 0));
		// maybe in Java, it's new Node()
		tokIdeas.add(new Tokish(SymType.DOT, ".", 0));
		tokIdeas.add(new Tokish(SymType.LINK, "link", 0));
		// "next" is accepted for link at a cost of 2, and "0" for null likewise.
		tokIdeas.add(new Tokish(SymType.LINK, "next", 2)); // "next" pretty much always means link

		tokIdeas.add(new Tokish(SymType.NULL, "null", 0));
		tokIdeas.add(new Tokish(SymType.NULL, "0", 2));

		tokIdeas.add(new Tokish(SymType.NEW, "new", 0));
		tokIdeas.add(new Tokish(SymType.ASN, "=", 0));
		tokIdeas.add(new Tokish(SymType.DELETE, "delete", 0));
		tokIdeas.add(new Tokish(SymType.DATA, "data", 0));

	}

	boolean mps(String a, int i, String b, int j)
	{
		// match prefix string
		// is at position i in a the same as at position j in b?
		return a.regionMatches(true, i, b, j, 1);
	}

	public class PartialLex
	{
		String src;
		int si, sj; // start-end of current
		int initi; // for detecting missing-space errors
		String target;
		int ti, tj; // position in target, and end of target
		String pretendTxt; // what to give a model answer for SymType.NAME
		SymType targetType;
		int weight;
		int id;
		Sym soFar;

		PartialLex(String _src, int _si, int _sj, String _target, int _ti, int _tj, SymType _targetType, int _weight,
				int _id, Sym _soFar, String _pretendTxt)
		{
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

		boolean complete()
		{
			// have i gotten through the string
			if (targetType == null && si == sj)
				return true;
			return false;
		}

		boolean midTok()
		{
			// are we in the middle of completing a token
			if (targetType != null)
				return true;
			return false;
		}

		PartialLex lexStep(int sdelta, int tdelta, int wdelta, int newID)
		{
			// make the requested step
			PartialLex t = new PartialLex(src, si + sdelta, sj, target, ti + tdelta, tj, targetType, weight + wdelta,
					newID, soFar, pretendTxt);
			t.initi = initi; // leave the initial portion alone
			return t;
		}
	} // end PartialLex class

	public class LikelyLex
	{
		ArrayList<Tokish> tokIdeasLocal;
		PriorityQueue<PartialLex> Q;
		int nextID;

		public LikelyLex(String src, int si, int sj, ArrayList<Tokish> tokIdeas, ArrayList<String> IDs)
		{
			// the tokIdeas that are relevant to this input
			tokIdeasLocal = new ArrayList<Tokish>(tokIdeas.size() + IDs.size());
			int kk = 0;
			for (int ii = 0; ii < tokIdeas.size(); ii++, kk++)
			{
				tokIdeasLocal.add(kk, tokIdeas.get(ii));
			}

			for (int jj = 0; jj < IDs.size(); jj++, kk++)
			{
				// Declared names become zero-cost targets so near-misses of them can be lexed as
				// that name.
				tokIdeasLocal.add(kk, new Tokish(SymType.NAME, IDs.get(jj), 0));
			}

			// priority queue. sort by weight, then input consumed, then id
			Q = new PriorityQueue<PartialLex>(10, new PLCmp());
			nextID = 0;
			Q.add(new PartialLex(src, si, sj, null, 0, 0, null, 0, nextID++, null, ""));
		}

		public PartialLex next()
		{
			while (Q.size() != 0)
			{
				PartialLex p = Q.poll();
				// A complete lex is returned as is; null cannot normally come from a non-empty
				// queue.
				if (p == null || p.complete())
					return p;
				if (!p.midTok())
				{
					// eat spaces
					while ((p.si < p.sj) && (p.src.charAt(p.si) == ' '))
						p.si++;

					// Only trailing spaces remained, so this lex reached the end and is returned
					// for parsing.
					if (p.si == p.sj)
						return p;

					if (p.si > p.sj)
						continue; // overshot end

					// make a copy for each idea
					for (Tokish T : tokIdeasLocal)
					{
						// Each known keyword or identifier is started as a fuzzy target here; the
						// per-character steps below price the edit distance to it.
						PartialLex next = new PartialLex(p.src, p.si, p.sj, T.txt, 0, T.txt.length(), T.t, p.weight
								+ T.weight, nextID++, p.soFar, T.txt);
						Q.add(next);
					}

					// is thing a number?
					if (Character.isDigit(p.src.charAt(p.si)))
					{
						int k;
						for (k = p.si + 1; k < p.sj && Character.isDigit(p.src.charAt(k)); k++)
							; // eat
						Sym s = new Sym(SymType.NUM, p.si, k, p.soFar, 0, p.weight, "");
						PartialLex next = new PartialLex(p.src, k, p.sj, null, 0, 0, null, p.weight, nextID++, s, "");
						Q.add(next);
					}

					// is thing a name?
					if (Character.isLetter(p.src.charAt(p.si)))
					{
						int k;
						for (k = p.si + 1; k < p.sj && Character.isLetterOrDigit(p.src.charAt(k)); k++)
							; // eat
						// If a tokIdea matches (with 0 weight), penalize reading it as a plain name.
						boolean nf = false;
						for (Tokish T : tokIdeasLocal)
							nf = nf
									|| ((T.txt.compareToIgnoreCase(p.src.substring(p.si, k)) == 0) && (T.weight == 0));

						int penalty = (nf ? 3 : 0);
						Sym s = new Sym(SymType.NAME, p.si, k, p.soFar, penalty, p.weight + penalty, "");
						PartialLex next = new PartialLex(p.src, k, p.sj, null, 0, 0, null, p.weight + penalty, nextID++,
								s, "");
						Q.add(next);
					}

					// consider making a delete token
					Sym s = new Sym(SymType.DEL, p.si, p.si + 1, p.soFar, del_token_penalty, p.weight
							+ del_token_penalty, "");
					PartialLex next = new PartialLex(p.src, p.si + 1, p.sj, null, 0, 0, null, s.agregateWeight,
							nextID++, s, "");
					Q.add(next);
				} else
				// midTok
				{
					if (p.ti == p.tj)
					{
						// we got to the end of our target
						if (p.initi == p.si)
							continue; // we didn't eat any symbols yet
						// finish the token
						if (Character.isLetterOrDigit(p.src.charAt(p.initi)))
							// Missing space between name or digit and next thing
							if (p.si < p.sj && Character.isLetterOrDigit(p.src.charAt(p.si)))
								p.weight += penalty_missing_space;

						// The token's own weight is the total minus what the preceding chain
						// already carried.
						Sym s = new Sym(p.targetType, p.initi, p.si, p.soFar, p.weight
								- (p.soFar == null ? 0 : p.soFar.agregateWeight), p.weight, p.pretendTxt);
						p.soFar = s;
						p.targetType = null;
						p.target = null;

						Q.add(p); // so far so good

						continue;
					}

					boolean charMatch = (p.si < p.sj && mps(p.src, p.si, p.target, p.ti));

					if (charMatch)

					{
						// move forward a matching char at no cost
						Q.add(p.lexStep(1, 1, 0, nextID++));
					}

					// a one-char target allows only an exact match
					if (p.target.length() == 1)
						continue;
					// consider a twiddle (two swapped chars)
					if (!charMatch && p.si + 1 < p.sj && p.ti + 1 < p.tj && mps(p.src, p.si + 1, p.target, p.ti)
							&& mps(p.src, p.si, p.target, p.ti + 1))
					{
						Q.add(p.lexStep(2, 2, penalty_twiddle, nextID++));
					}

					// delete a char from the source
					Q.add(p.lexStep(1, 0, penalty_del, nextID++));

					// insert a char from the target
					Q.add(p.lexStep(0, 1, penalty_add, nextID++));

					// change
					if (!charMatch)
						Q.add(p.lexStep(1, 1, penalty_mismatch, nextID++));
				}
			}
			return null;
		}

	}

	/**
	 * Each row is one rule: element 0 is the produced symbol and the rest its right-hand side; the
	 * row index is the rule number used by GRPenalty and GRErrMsg, so rows must not be reordered
	 * without moving those entries too.
	 */
	SymType[][] grammar =
	{ { SymType.DECL, SymType.NODE, SymType.UNAME }, // decl pointer variable
			{ SymType.PEXP, SymType.NULL }, // isolate null pointer
			{ SymType.PEXP, SymType.DNAME }, // isolate named pointer
			{ SymType.PEXP, SymType.DNAME, SymType.DOT, SymType.LINK }, // named-pointer.field
			{ SymType.PEXP, SymType.NEW, SymType.NODE }, // "new Node"
			{ SymType.PLVAL, SymType.DNAME }, // lval is pointer
			{ SymType.PLVAL, SymType.DNAME, SymType.DOT, SymType.LINK }, // lval dot
			{ SymType.PASN, SymType.PLVAL, SymType.ASN, SymType.PEXP }, // pointer assignment
			{ SymType.DLTSTMT, SymType.DELETE, SymType.PLVAL }, { SymType.DEXP, SymType.NUM }, // isolate
			// num
			{ SymType.DEXP, SymType.DNAME, SymType.DOT, SymType.DATA }, // dereference and pick out value field
			{ SymType.DASN, SymType.DNAME, SymType.DOT, SymType.DATA, SymType.ASN, SymType.DEXP }, // assign to value
			// field
			// generics
			{ SymType.DNAME, SymType.NAME }, // name is defined before use
			{ SymType.UNAME, SymType.NAME }, // name is defined for use now

			// rules to help with errors
			{ SymType.DLTSTMT, SymType.DELETE, SymType.NOTPLVAL }, // delete takes pluval
			{ SymType.PASN, SymType.PLVAL, SymType.ASN, SymType.NOTPEXP }, // assigned pointer
			{ SymType.PEXP, SymType.PEXP, SymType.DOT, SymType.LINK }, // there's only one level of indirection
			{ SymType.PLVAL, SymType.PEXP, SymType.DOT, SymType.LINK }, // there's only one level of indirection
			{ SymType.DASN, SymType.DNAME, SymType.DOT, SymType.DATA, SymType.ASN, SymType.NOTDEXP },
			{ SymType.PLVAL, SymType.NOTPLVAL, SymType.DOT, SymType.LINK }, { SymType.PLVAL, SymType.NUM },
			{ SymType.PEXP, SymType.NUM }, { SymType.PASN, SymType.PEXP, SymType.ASN, SymType.PEXP },
			{ SymType.DLTSTMT, SymType.DELETE, SymType.STAR, SymType.PLVAL },
			{ SymType.PEXP, SymType.PLVAL, SymType.DOT, SymType.NOTNODEFIELD },
			{ SymType.PLVAL, SymType.PLVAL, SymType.DOT, SymType.NOTNODEFIELD },
			{ SymType.DEXP, SymType.PLVAL, SymType.DOT, SymType.NOTNODEFIELD },
			{ SymType.DECL, SymType.NODE, SymType.UNAME }, { SymType.DECL, SymType.NODE, SymType.UNAME, SymType.ASN,
			SymType.PEXP }, };

	// parallel structures referred to by rule-number
	int[] GRPenalty;
	String[] GRErrMsg;

	public class PartialParse
	{
		ArrayList<Sym> Q;
		Sym origLex;
		Sym[] toks;
		int curr;
		int weight;
		int id;
		boolean completed;

		PartialParse(ArrayList<Sym> _Q, Sym[] _toks, int _curr, int _weight, Sym _origLex, int nextID)
		{
			Q = _Q;
			toks = _toks;
			curr = _curr;
			weight = _weight;
			origLex = _origLex;
			id = nextID;
			completed = false;
		}

		PartialParse(Sym s, int nextID, String src)
		{
			// lift the tokens from the LL
			Q = new ArrayList<Sym>();
			curr = 0;
			weight = (s == null ? 0 : s.agregateWeight);
			id = nextID;
			completed = false;

			origLex = s;
			int N = 0;
			int dels = 0;
			for (Sym tmp = s; tmp != null; tmp = tmp.pred)
			{
				N++;
				if (tmp.t == SymType.DEL)
					dels++;
			}
			// Tokens are stored in input order without DEL symbols; the chain is walked from the
			// last token backwards, so slots fill from the end.
			toks = new Sym[N - dels];
			for (Sym tmp = s; tmp != null; tmp = tmp.pred)
				if (tmp.t != SymType.DEL)
					toks[--N - dels] = tmp;
		}

		public boolean complete()
		{
			return completed;
		}

		public void makeParseStep(String src, PriorityQueue<PartialParse> PPQ, ArrayList<String> IDs, LikelyLex L)
		{
			boolean actfound = false;

			if (curr < toks.length)
			{
				// add a symbol as is
				actfound = true; // non-complete state kept on queue
				// The queue is cloned so each successor state owns its own stack; toks and origLex
				// stay shared and are never changed here.
				ArrayList<Sym> Qp = (ArrayList<Sym>) Q.clone();
				Qp.add(toks[curr]);
				PPQ.add(new PartialParse(Qp, toks, curr + 1, weight, origLex, L.nextID++));
			}

			for (int r = 0; r < grammar.length; r++)
			{
				// for every grammar rule
				// check tail of queue for match to rule:

				int N = grammar[r].length - 1;
				int I1 = Q.size();
				int n = N;
				int i = I1 - 1;
				// Walks the rule's right-hand side backwards against the tail of Q; index 0 is the
				// left-hand side, so the loop stops at n == 0 rather than n < 0.
				while (n > 0 && i >= 0 && grammar[r][n].match(Q.get(i).t))
				{
					n--;
					i--;
				}
				// n==0 signals the rule's right-hand side matches Q[I1-N, I1)
				if (n == 0)
				{
					actfound = true;
					int penalty = GRPenalty[r];
					int nameErrorTag = 0;

					// check for declared/undeclared name errors
					if (grammar[r][0] == SymType.DNAME || grammar[r][0] == SymType.UNAME)
					{
						String name = Q.get(I1 - 1).getAssumedTxt(src);
						boolean idecl = false;
						for (String x : IDs)
							idecl = idecl || x.equals(name);

						if (grammar[r][0] == SymType.DNAME && !idecl)
						{
							penalty += undef_name_as_def;
							nameErrorTag = 1;
						}
						if (grammar[r][0] == SymType.UNAME && idecl)
						{
							penalty += def_name_as_undef;
							nameErrorTag = 2;
						}
					}

					// The new nonterminal covers Q[I1-N, I1); for a 3-symbol rule on a 5-element
					// queue that is Q[2..4], which are then removed from the top down so indexes
					// stay valid.
					Sym ns = new Sym(grammar[r][0], Q, I1 - N, I1, r, weight + penalty);
					ns.nameErrorTag = nameErrorTag;
					ArrayList<Sym> Qp = (ArrayList<Sym>) Q.clone();
					// Removing from the highest index down keeps the lower indexes from shifting
					// while the matched tail is dropped.
					for (int t = I1 - 1; t >= I1 - N; t--)
						Qp.remove(t);
					Qp.add(ns);
					PPQ.add(new PartialParse(Qp, toks, curr, weight + penalty, origLex, L.nextID++));
				}
			}

			// is this a complete stmt?
			if (!actfound && Q.size() == 1 && curr == toks.length)
			{
				completed = true;
				SymType S = Q.get(0).t;
				if (S != SymType.DECL && S != SymType.PASN && S != SymType.DASN && S != SymType.DLTSTMT)
					weight += not_stmt_penalty;
				// The completed state is put back on the queue so findParse can pick it up when it
				// reaches the front by weight.
				PPQ.add(this);
			}
		} // makeParseStep
	} // PartialParse class

	public PartialParse findParse(String src, int i, int j, ArrayList<String> IDs, int threshold)
	{
		LikelyLex L = new LikelyLex(src, i, j, tokIdeas, IDs);
		// priority queue. sort by weight, then tokens consumed, then id
		PriorityQueue<PartialParse> Q = new PriorityQueue<PartialParse>(10, new PPCmp());

		while (true)
		{
			// get the best from L and from Q
			// see which is ranked better
			// advance that one on each run through the loop

			PartialLex pl = L.next();
			PartialParse pp = Q.peek();

			// Both frontiers empty means no lex or parse of any weight remains.
			if (pl == null && pp == null)
				return null;
			if (pl != null && pp != null)
			{
				// Lexing and parsing share one best-first search: whichever frontier has the lower
				// weight advances; on a tie the parse queue wins and the lex state is put back.
				if (pl.weight < pp.weight)
				{
					// try doing a parse on this
					pp = new PartialParse(pl.soFar, L.nextID++, src);
				} else
				{
					L.Q.add(pl);
					Q.poll();
				}
			} else if (pp == null)
			{
				// When the parse queue is empty every new complete lex becomes a parse start; its
				// weight is the lex's aggregate weight.
				pp = new PartialParse(pl.soFar, L.nextID++, src);
			} else
			{
				Q.poll();
			}

			// Search gives up once the cheapest state exceeds the cutoff, so later states can only
			// be heavier; with threshold 12, three twiddles (6) plus one deletion (4) still fit.
			if (pp.weight > threshold)
				return null;
			if (pp.complete())
				return pp; // found parse of reasonable weight
			pp.makeParseStep(src, Q, IDs, L);
		}
	} // end findParse method

	// recursively explain the errors in the parse
	String errorHelper(Sym T, String src, String message)
	{
		if (T.t.iterm == 1)
		{
			// reached a leaf
			if (T.weight > 0 && T.getAssumedTxt(src) != "")
				message += "* Did you mean \"" + T.getAssumedTxt(src) + "\" instead of \"" + T.getActualTxt(src)
				+ "\"?\n";
			return message;
		}

		for (Sym c : T.child)
			message = errorHelper(c, src, message);

		// add message to explain non-leafs that are not part of the normal stmt syntax.
		String nmsg = "";
		if (GRPenalty[T.ruleNum] != 0)
			nmsg = GRErrMsg[T.ruleNum];
		if (T.nameErrorTag == 1)
			nmsg = "Variable name " + T.getActualTxt(src) + " is undeclared!\n";
		if (T.nameErrorTag == 2)
			nmsg = "Variable name " + T.getActualTxt(src) + " is already declared!\n";
		// A message already present is not repeated, since several subtrees can hit the same rule.
		if (message.indexOf(nmsg, 0) == -1)
			message += "* " + nmsg;

		return message;
	}

	public String explainError(PartialParse pp, String src, Sym origLex)
	{
		// we could do this based on the parse tree with Q[0] being the parse
		// recursion is probably fine, but this is a single stmt, so depth
		// will be limited.
		Sym T = pp.Q.get(0);
		boolean isStmt = T.t.iterm == 0;

		String message = "";
		// A non-statement whose only cost is not_stmt_penalty is syntactically fine but has no
		// effect, so that case gets its own message and returns.
		if (isStmt || pp.weight != not_stmt_penalty)
		{
			message += "OK, there are some problems with this input.\n";
			if (T.t.description != null)
				message += "You're trying to write a " + T.t.description + ", right?\n";
		} else
		{
			message += ((T.t.description != null) ? "This is a syntactically correct " + T.t.description + ".\n"
					: "What you've written is syntactically correct so far.\n");
			message += "But it's not a proper statement - i.e. it won't actually have any effect.  "
					+ "It's like \"x+3;\", " + "three will be added to x, but nothing will actually be done with the value.";
			return message;
		}

		// mention any deleted characters, merging adjacent deletes

		Stack<Sym> S = new Stack<Sym>();
		// Walking the chain from the end, a deletion whose end meets the start of the one on the
		// stack is merged into one span.
		for (Sym x = origLex; x != null; x = x.pred)
		{
			if (x.t == SymType.DEL)
			{
				if (S.size() != 0 && S.peek().ib == x.ie)
				{
					Sym y = S.pop();
					S.push(new Sym(SymType.DEL, x.ib, y.ie, null, 0, 0, null));
				} else
					S.push(x);
			}
		}

		if (S.size() > 0)
		{
			Sym z = S.pop();
			message += "* Maybe the " + "\"" + src.substring(z.ib, z.ie) + "\"";
			while (S.size() != 0)
			{
				z = S.pop();
				message += " and " + "\"" + src.substring(z.ib, z.ie) + "\"";
			}
			message += " shouldn't be there?\n";
		}

		// recurse through parse tree
		message = errorHelper(T, src, message);
		return message;
	}

}
