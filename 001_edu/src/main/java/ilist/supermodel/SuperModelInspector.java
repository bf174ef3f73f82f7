/*
 * Loads a gzipped super model set named by the first argument and prints its statistics. It then
 * prints every model's states and one statistics line per solution path, each section between
 * BEGIN and END markers.
 */
package ilist.supermodel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SuperModelInspector {
	public static void main(String[] args) {
		String smFileName = args[0];
		try {
			SuperModelSet sms = SuperModelFactory.loadSuperModelSet(new FileInputStream(smFileName));
			sms.printStatistics();
			
			System.out.println("--- BEGIN states ---");
			for (SuperModel sm: sms) {
				sm.printStates();
			}
			System.out.println("--- END states ---");
			
			System.out.println("--- BEGIN path statistics ---");
			System.out.println(SolutionPath.statisticsHeader());
			for (SuperModel sm: sms) {
				for (SolutionPath p: sm.getSolutionPaths()) {
					System.out.println(p.statistics());
				}
			}
			System.out.println("--- END path statistics ---");
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
