package fenvolor.logic;

import java.nio.file.Paths;

/** Keeps the names that a request puts into a path inside the folder that they are put in. */
final class libPath {
	private libPath(){
	}

	/** Gives path, a path that is put after a folder, when it stays inside that folder: else it is refused. */
	static String inFolder(String path){
		// Path.startsWith compares whole names, so "a/../../b" normalizes to "../b" and is
		// refused, while a name like "..x" passes.
		if(Paths.get(path).normalize().startsWith(".."))
			throw new IllegalArgumentException("Not a path inside its folder: " + path);
		return path;
	}
}
