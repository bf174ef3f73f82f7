package itree.misc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.Vector;

import javax.swing.ImageIcon;

public class Util {	
		
	// create an ImageIcon from resource path
	public static ImageIcon createImageIcon(String path,
			String description) {

		// Looks the path up on the classpath rather than the file system; a missing resource gives
		// null, not an exception.
		URL imgURL = ClassLoader.getSystemResource(path);
		if (imgURL != null)
			return new ImageIcon(imgURL, description);
		else {
			System.err.println("Couldn't find file: " + path);
			return null;
		}
	}		

	// read the whole stream into a byte array,
	// growing the buffer as needed
	public static byte[] streamToByteArray(InputStream in) {
		byte[] b = null;
		try {
			int len = 4096;
			b = new byte[len];
			int off = 0;
			int nread = 0;
			// Reads until read returns 0 or -1; the buffer doubles whenever it fills, for example
			// 4096 to 8192 at exactly 4096 bytes.
			while ((nread = in.read(b, off, len-off)) > 0) {
				off += nread;
				if (off == len) {
					len *= 2;
					byte[] c = new byte[len];
					System.arraycopy(b, 0, c, 0, off);
					b = c;
				}
			}
			// shrink the array
			if (off < len) {
				byte[] c = new byte[off];
				System.arraycopy(b, 0, c, 0, off);
				b = c;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}
	
	// read and entire file into a String
	public static String slurpFile(URL url) {
		String s = null;
		try {
			// Uses the platform default charset; any IOException gives null instead of an
			// exception.
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1)
				sb.append((char)c);
			s = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;
	}
	
	public static String slurpFile(String fileName) {
		File f = new File(fileName);
		return slurpFile(f);
	}
	
	// read and entire file into a String
	public static String slurpFile(File f) {
		String s;
		try {
			FileReader fr = new FileReader(f);
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = fr.read()) != -1)
				sb.append((char)c);
			s = sb.toString();
		} catch (Exception e) {
			s = null;
			e.printStackTrace();
		}
		return s;
	}
	
	public static Vector<String> tokenize(String s) {
		Vector<String> v = new Vector<String>();

		// Splits on whitespace; an empty or all-blank string gives an empty vector.
		Scanner scan = new Scanner(s);
		while (scan.hasNext()) 
			v.add(scan.next());

		return v;
	}
	
	// separate by comma, 
	// finish off with ", and"
	public static String englishList(List<String> list) {
		int n = list.size();
		if (n == 0)
			return "";
		if (n == 1)
			return list.get(0);
		if (n == 2)
			return list.get(0) + " and " + list.get(1);
		StringBuilder s = new StringBuilder();
		// Three or more items get an Oxford comma: "a, b, and c"; two items get no comma.
		for (int i = 0; i < n - 1; i++) {
			s.append(list.get(i));
			s.append(", ");
		}
		s.append("and ");
		s.append(list.get(n-1));
		return s.toString();
	}
	
	public static String capitalizeFirst(String s) {
	    if (s == null) { return null; }
	    int len = s.length();
	    // Strings of length 0 or 1 are fully uppercased, which gives the same result as
	    // uppercasing the first character.
	    if (len < 2) {
	      return s.toUpperCase();
	    }
	    return s.substring(0, 1).toUpperCase() + s.substring(1, len);
	}

	// in the text of the form 
	// random stuff {code-thing 1 } random stuff {code-thing2} ..
	// extract these code things into the returned vector
	public static Vector<String> getSubBlocks(String text) {
		Vector<String> result = new Vector<String>();
		int braces = 0;
		int n = text.length();
		boolean output = false;
		StringBuilder block = new StringBuilder();
		for (int i = 0; i < n; i++) {
			char c = text.charAt(i);
			if (output)
				block.append(c);
			// Only top-level braces open and close a block; nested braces are kept inside it, so
			// "x{a{b}c}y" yields "a{b}c".
			if (c == '{') {
				if (++braces == 1) {
					output = true;
					block = new StringBuilder();
				}
			} else if (c == '}') {
				if (--braces == 0) {
					output = false;
					// delete the last } inserted
					block.deleteCharAt(block.length()-1);
					result.add(block.toString());
				}
			}
		}
		return result;
	}
	
	public static byte[] graphToPNG(String graphDOT) {
		
		byte[] img = null;
		try {
			// Needs the Graphviz "dot" executable on the PATH; output is read only after stdin is
			// closed, so dot sees the whole graph first.
			Process dot = Runtime.getRuntime().exec("dot -Tpng");
			OutputStreamWriter pout = new OutputStreamWriter(dot.getOutputStream());
			InputStream pin = dot.getInputStream();
			pout.write(graphDOT);
			pout.close();
			img = streamToByteArray(pin);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return img;
	}
	
	// get the PostScript version of the DOT graphviz string
	public static String graphToPS(String graphDOT) {
		
		String ps = null;
		try {
			Process dot = Runtime.getRuntime().exec("dot -Tps");
			OutputStreamWriter pout = new OutputStreamWriter(dot.getOutputStream());
			InputStream pin = dot.getInputStream();
			pout.write(graphDOT);
			pout.close();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(pin));
			StringBuilder sb = new StringBuilder();
			int c;
			while ((c = reader.read()) != -1)
				sb.append((char)c);
			ps = sb.toString();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return ps;
	}
	
	// save a string into a file: good for DOT format and postscript
	public static void saveString(String s, String fileName) {
		
		try {
			FileWriter out = new FileWriter(fileName);
			out.write(s);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// clean up the HTML a little so that the resulting text
	// can be displayed in System.out
	public static String stripHTML(String htmlText) {
		String result = htmlText;
		// Order matters: source newlines become spaces first, so that only <br> and </p> produce
		// line breaks before the remaining tags are removed.
		result = result.replaceAll("\n", " ");
		result = result.replaceAll("<br>", "\n");
		result = result.replaceAll("</p>", "\n");
		result = result.replaceAll("<(.+?)>", "");
		result = result.trim();
		return result;
	}
	
	// turn a list of strings into numbered items,
	// newline at the end	
	public static String renderNumberedList(List<String> items) {

		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (String s : items) 
			sb.append(++i + ") " + s + "\n");
		return sb.toString();
	}
}
