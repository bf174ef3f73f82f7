/*
 * Static helpers that share no state. They load classpath images, read streams, URLs and files
 * into bytes or strings, split and join text, extract top-level brace blocks, render Graphviz DOT
 * through an external dot process, and turn simple HTML into plain text. Every I/O helper prints
 * the stack trace of a caught exception and returns instead of throwing. graphToPNG reuses
 * streamToByteArray to collect the process output.
 */
package ilist.misc;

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
    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    public static ImageIcon createImageIcon(String path, String description) {
        // The path is resolved through the system class loader, so it is relative to the classpath
        // root, not the working directory.
        java.net.URL imgURL = ClassLoader.getSystemResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    public static byte[] streamToByteArray(InputStream in) {
        byte[] b = null;
        try {
            // The buffer starts at 4096 bytes and doubles whenever it fills. Example with 5000
            // bytes: off reaches 4096, the buffer grows to 8192, the next read adds 904, and the
            // end of the stream trims the result to 5000. On an IOException the untrimmed buffer
            // is returned.
            int len = 4096;
            b = new byte[len];
            int off = 0;
            int nread = 0;
            while (true) {
                nread = in.read(b, off, len - off);
                // A read of zero bytes also ends the loop, not just end of stream (-1).
                if (nread <= 0)
                    break;
                off += nread;
                if (off == len) {
                    len *= 2;
                    byte[] c = new byte[len];
                    System.arraycopy(b, 0, c, 0, off);
                    b = c;
                }
            }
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

    public static String slurpFile(URL url) {
        String s = null;
        try {
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(url.openStream()));

            StringBuilder sb = new StringBuilder();
            int c;
            // Characters are decoded with the platform default charset; null is returned if
            // opening or reading fails.
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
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

    public static String slurpFile(File f) {
        String s = null;
        try {
            FileReader fr = new FileReader(f);
            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = fr.read()) != -1) {
                sb.append((char) c);
            }
            s = sb.toString();
        } catch (Exception e) {
            s = null;
            e.printStackTrace();
        }
        return s;
    }

    public static Vector<String> tokenize(String s) {
        Vector<String> v = new Vector<String>();
        // The Scanner's default delimiter is whitespace, so "a  b\nc" gives [a, b, c] and a blank
        // string gives an empty vector.
        Scanner scan = new Scanner(s);
        while (scan.hasNext()) {
            v.add(scan.next());
        }
        return v;
    }

    /**
     * Example: [a, b] gives "a and b"; [a, b, c] gives "a, b, and c", with a comma before "and".
     */
    public static String englishList(List<String> list) {
        int n = list.size();
        if (n == 0) return "";
        else if (n == 1) return list.get(0);
        else if (n == 2) return list.get(0) +
                                " and " + list.get(1);
        else {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < n - 1; i++) {
                s.append(list.get(i));
                s.append(", ");
            }
            s.append("and ");
            s.append(list.get(n - 1));
            return s.toString();
        }
    }

    public static String capitalizeFirst(String s) {
        if (s == null) return null;
        int len = s.length();
        // Strings shorter than two characters are upper-cased whole, so "" stays "" and "x"
        // becomes "X".
        if (len < 2) return s.toUpperCase();
        else {
            return s.substring(0, 1).toUpperCase() + s.substring(1, len);
        }
    }

    /**
     * Returns the inside of each top-level {...} pair, with nested braces kept. Example:
     * "x{a{b}c}y{d}" gives ["a{b}c", "d"].
     */
    public static Vector<String> getSubBlocks(String text) {
        Vector<String> result = new Vector<String>();
        int braces = 0;
        int n = text.length();
        boolean output = false;
        StringBuilder block = new StringBuilder();
        for (int i = 0; i < n; i++) {
            char c = text.charAt(i);
            // Appending comes before the brace check. An opening brace is therefore not appended
            // when output turns on, but the closing brace is appended before output turns off.
            if (output) block.append(c);
            if (c == '{') {
                braces++;
                if (braces == 1) {
                    output = true;
                    block = new StringBuilder();
                }
            } else if (c == '}') {
                braces--;
                if (braces == 0) {
                    output = false;
                    // Removes that trailing closing brace from the block.
                    block.deleteCharAt(block.length() - 1);
                    result.add(block.toString());
                }
            }
        }
        return result;
    }

    public static byte[] graphToPNG(String graphDOT) {
        byte[] img = null;
        try {
            // Runs the external dot program from the PATH.
            Process dot = Runtime.getRuntime().exec("dot -Tpng");
            OutputStreamWriter pout =
                new OutputStreamWriter(dot.getOutputStream());
            InputStream pin = dot.getInputStream();
            pout.write(graphDOT);
            // The input must be closed before reading, so dot sees end of input and writes its
            // image.
            pout.close();
            img = Util.streamToByteArray(pin);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    public static String graphToPS(String graphDOT) {
        String ps = null;
        try {
            Process dot = Runtime.getRuntime().exec("dot -Tps");
            OutputStreamWriter pout =
                new OutputStreamWriter(dot.getOutputStream());
            InputStream pin = dot.getInputStream();
            pout.write(graphDOT);
            pout.close();
            BufferedReader reader =
                new BufferedReader(new InputStreamReader(pin));

            StringBuilder sb = new StringBuilder();
            int c;
            while ((c = reader.read()) != -1) {
                sb.append((char) c);
            }
            ps = sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ps;
    }

    public static void saveString(String s, String fileName) {
        try {
            FileWriter out = new FileWriter(fileName);
            out.write(s);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The order of steps matters. Source newlines first become spaces, so only <br> and </p>
     * produce line breaks. Example: "<p>a\nb</p>" becomes "<p>a b</p>", then "<p>a b\n", then "a
     * b\n" after the remaining tags go, and "a b" after trim.
     */
    public static String stripHTML(String htmlText) {
        String result = htmlText;
        result = result.replaceAll("\n", " ");
        result = result.replaceAll("<br>", "\n");
        result = result.replaceAll("</p>", "\n");
        // The non-greedy match removes each tag separately instead of everything from the first <
        // to the last >.
        result = result.replaceAll("<(.*?)>", "");
        result = result.trim();
        return result;
    }

    /**
     * Numbering starts at 1 and each item ends with a newline: [x, y] gives "1) x\n2) y\n".
     */
    public static String renderNumberedList(List<String> items) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String s : items) {
            i++;
            sb.append(i + ") " + s + "\n");
        }
        return sb.toString();
    }
}
