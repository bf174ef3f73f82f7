/*
 * Keeps one `SuperModel` per `Problem`, creating each on first request, and iterates them in hash
 * map order. The print methods sort problems by id. The save methods write dot text per model and
 * a gzip-compressed serialized copy of the whole set, which is the format `loadSuperModelSet`
 * reads back.
 */
package ilist.supermodel;

import ilist.misc.Util;
import ilist.problem.Problem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

public class SuperModelSet implements Iterable<SuperModel>, Serializable {
	private static final long serialVersionUID = 1L;
	
	private HashMap<Problem, SuperModel> problemSuperModels = new HashMap<Problem, SuperModel>();

	@Override
	public Iterator<SuperModel> iterator() {
		return problemSuperModels.values().iterator();
	}

	/**
	 * Lookup relies on `Problem`'s `equals` and `hashCode`. The first call for a problem creates
	 * and stores a model named by its id, and later calls return that same instance.
	 */
	public SuperModel getSuperModel(Problem problem) {
		SuperModel sm = problemSuperModels.get(problem);
		if (sm == null) {
			sm = new SuperModel(problem.getId());
			problemSuperModels.put(problem, sm);
		}
		return sm;
	}
	
	public void printStatistics() {
		// The `TreeMap` orders ids as strings, so "10" prints before "2", and two problems sharing
		// an id keep only the last one.
		TreeMap<String, Problem> pidMap = new TreeMap<String, Problem>();
		for (Problem p: problemSuperModels.keySet()) {
			pidMap.put(p.getId(), p);
		}
		
		for (Problem p: pidMap.values()) {
			problemSuperModels.get(p).printStatistics();
		}
	}
	
	public void printSessionStats(String prefix) {
		TreeMap<String, Problem> pidMap = new TreeMap<String, Problem>();
		for (Problem p: problemSuperModels.keySet()) {
			pidMap.put(p.getId(), p);
		}
		
		for (Problem p: pidMap.values()) {
			SuperModel sm = problemSuperModels.get(p);
			ArrayList<String> sessionList = sm.getSessionList();
			for (int i = 0; i < sessionList.size(); i++) {
				String session = sessionList.get(i);
				SessionStats stats = sm.getCurrentSessionStats(session);
				// The sequence column is the session's 1-based position in the model's session
				// list; for example the third session prints 3.
				String line = prefix + p.getId() + "," + (i+1) + "," + stats.toString();
				System.out.println(line);
			}
		}
	}

	public void saveDotModels(String prefix) {
		for (Problem p: problemSuperModels.keySet()) {
			SuperModel sm = problemSuperModels.get(p);
			// With prefix "log.xml." and id "3", this writes "log.xml.supermodel-3.dot".
			Util.saveString(sm.toString(), prefix + "supermodel-" + sm.getId() + ".dot");
		}
	}

	public void forgetSolutionPaths() {
		for (SuperModel s: problemSuperModels.values()) {
			s.forgetSolutionPaths();
		}
	}

	public void saveCompressedSet(String filename) {
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			GZIPOutputStream gz = new GZIPOutputStream(fos);
			ObjectOutputStream oos = new ObjectOutputStream(gz);
			oos.writeObject(this);
			oos.flush();
			// Closing the object stream also finishes the gzip stream; an `IOException` is
			// printed, not thrown.
			oos.close();
			fos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
