package ch.ethz.disco.whatsnewandroid;

import java.util.Comparator;

//Compare the rating of two usertitles
public class UsertitleComparator implements Comparator<Usertitle> {
	
	@Override
	public int compare(Usertitle o1, Usertitle o2) {
		return ((o1.rating > o2.rating) ? -1 : (o1.rating < o2.rating) ? 1 : 0);
	}

}
