package edu.melnovex.cs.nlp.chiqat.plugin.recursionplugin.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A Simple Lexical analyzer for rgGraphActivity questions which compares strings
 * token by token, ignoring case
 * 
 * No attempt is made to correct common spelling mistakes or abbreviations
 * 
 *
 */
public class rgLexer {

	private List<Token> tokens;

	public enum Type {
		LPAREN, RPAREN, // ( )
		ATOM, // word
		SEMICOLON, // ;
		MINUS, // -
		PLUS, // +
		MULTIPLY, // *
		DIVISON, // /
		EQAUL, // =
		NOT, // !
		AMPERSAND, // &
		LESSTHAN, // <
		GREATERTHAN, // >
		POWER, // ^
		OR, // |
		OTHER; // any other character
	}

	/**
	 * Creates a lexer on a given string and tokenizes the string
	 * 
	 * @param s,
	 *            input String
	 */
	public rgLexer(String s) {
		// The no-argument constructor leaves tokens null, so getTokens returns null and isEqual
		// throws until tokens are set.
		tokens = lex(s);
	}

	/**
	 * Creates a lexer without any tokens
	 */
	public rgLexer(){
		
	}
	
	public static class Token {
		public final Type t; // type of the token
		public final String c; // text content

		public Token(Type t, String c) {
			this.t = t;
			this.c = c;
		}

		@Override   
		public String toString() {
			if (t == Type.ATOM) {
				return "ATOM<" + c + ">";
			}
			return t.toString();
		}
	}

	/*
	 * Returns the word (letters, digits, '$' and '_') starting at position i
	 */
	public String getAtom(String s, int i) {
		int j;
		for (j = i; j < s.length(); j++) {
			// '$' and '_' count as word characters, as in Java identifiers, so "_this" and "$is"
			// each form one ATOM.
			if (!Character.isLetterOrDigit(s.charAt(j)) && s.charAt(j) != '$' && s.charAt(j) != '_') {
				return s.substring(i, j);
			}
		}
		// Reached when the word runs to the end of the string, where j equals s.length().
		return s.substring(i, j);
	}

	/**
	 * Returns the tokens of the string, skipping whitespace
	 * 
	 * @param s,
	 *            input String
	 * @return list of tokens
	 */
	public List<Token> lex(String s) {
		int i;

		List<Token> r = new ArrayList<>();

		i = 0;
		while (i < s.length()) {
			// Single-character symbols map to fixed tokens; "<=" becomes LESSTHAN then EQAUL,
			// since no two-character operators are recognised.
			switch (s.charAt(i)) {
			case '(':
				r.add(new Token(Type.LPAREN, "("));
				i++;
				continue;
			case ')':
				r.add(new Token(Type.RPAREN, ")"));
				i++;
				continue;
			case '&':
				r.add(new Token(Type.AMPERSAND, "&"));
				i++;
				continue;
			case '<':
				r.add(new Token(Type.LESSTHAN, "<"));
				i++;
				continue;
			case '>':
				r.add(new Token(Type.GREATERTHAN, ">"));
				i++;
				continue;
			case '|':
				r.add(new Token(Type.OR, "|"));
				i++;
				continue;
			case '!':
				r.add(new Token(Type.NOT, "!"));
				i++;
				continue;
			case '=':
				r.add(new Token(Type.EQAUL, "="));
				i++;
				continue;
			case '/':
				r.add(new Token(Type.DIVISON, "/"));
				i++;
				continue;
			case '^':
				r.add(new Token(Type.POWER, "^"));
				i++;
				continue;
			case '+':
				r.add(new Token(Type.PLUS, "+"));
				i++;
				continue;
			case '-':
				r.add(new Token(Type.MINUS, "-"));
				i++;
				continue;
			case '*':
				r.add(new Token(Type.MULTIPLY, "*"));
				i++;
				continue;
			case ';':
				r.add(new Token(Type.SEMICOLON, ";"));
				i++;
				continue;
			default:
				break;
			}

			// Whitespace only separates tokens and never produces one, so "+   a" and "+ a" lex
			// alike.
			if (Character.isWhitespace(s.charAt(i))) {
				i++;
			} else if (s.charAt(i) == '$' || s.charAt(i) == '_' || Character.isLetterOrDigit(s.charAt(i))) {
				String c = getAtom(s, i);
				i += c.length();
				r.add(new Token(Type.ATOM, c));
			} else {
				// Any other character, such as '#' or '"', becomes a one-character OTHER token
				// rather than an error.
				r.add(new Token(Type.OTHER, Character.toString(s.charAt(i))));
				i++;
			}
		}
		return r;
	}

	// get the list of tokens for the lexer instance
	public List<Token> getTokens() {
		return tokens;
	}
	
	// method for checking if two lexers are equal ignoring case
	public boolean isEqual(rgLexer l){
		// Compares only the text of each token, ignoring case, never its type; lists of different
		// length are never equal.
		if (tokens.size() != l.tokens.size()){
			return false;
		}
		else{
			for (int i=0; i < tokens.size(); i++){
				if (!tokens.get(i).c.equalsIgnoreCase(l.tokens.get(i).c)){
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Test Code
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		rgLexer l1 = new rgLexer(" _this $is +   a test (5); \"");
		// The extra "#" adds an OTHER token, so the sizes differ and isEqual prints false.
		rgLexer l2 = new rgLexer(" _this $is + a #test (5); \"");
		System.out.println(" _this $is a #test (4);\"");
		
		for (Token t : l1.tokens) {
			System.out.println(t.t + " " + t.c);
		}
		
		System.out.println(l1.isEqual(l2));
	}
}
