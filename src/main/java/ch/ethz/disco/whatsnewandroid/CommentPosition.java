/*
 * Finds the bounds of the word a comment points at. findStartandEndofWord clamps the index and,
 * when it sits on a non-word character, moves it onto the nearest letter or digit with
 * getalphanumericposition. It then calls getposition in both directions to fill startposition and
 * endposition.
 */
package ch.ethz.disco.whatsnewandroid;

public class CommentPosition {
	
	public String text;
	public int position;
	public int startposition;
	public int endposition;
	
	public CommentPosition(String text, int position) {
		this.text = text;
		this.position = position;
		this.startposition = -1;
		this.endposition = -1;
	}
	
	/**
	 * Scans outward from the neighbour of position until it meets a character that is not a letter
	 * or digit, then steps back one; running off either end gives length-1 or 0. In "ab cd" from
	 * index 3, the left scan stops at the space (2) and returns 3, and the right scan runs past
	 * the end (5) and returns 4.
	 */
	public int getposition(boolean seekright) {
		int iterator = 0;
		int returnposition;
		if (seekright) {
			iterator++;
			returnposition = this.text.length();
		} else {
			iterator--;
			returnposition = -1;
		}
		while (this.position + iterator >= 0 && this.position + iterator < this.text.length()) {
			char c = this.text.charAt(this.position + iterator);
			if (!Character.isLetterOrDigit(c)) {
				returnposition = this.position + iterator;
				break;
			} else {
				if (seekright) {
					iterator++;
				} else {
					iterator--;
				}
			}
		}
		if (seekright) {
			returnposition--;
		} else {
			returnposition++;
		}
		return returnposition;
	}
	
	/**
	 * Returns the index of the nearest letter or digit strictly beyond position in the given
	 * direction, or -1 if there is none.
	 */
	public int getalphanumericposition(boolean seekright) {
		int iterator = 0;
		if (seekright) {
			iterator++;
		} else {
			iterator--;
		}
		int resultposition = -1;
		while (this.position + iterator < this.text.length() && this.position + iterator >= 0) {
			char c = this.text.charAt(this.position + iterator);
			if (Character.isLetterOrDigit(c)) {
				resultposition = this.position + iterator;
				break;
			} else {
				if (seekright) {
					iterator++;
				} else {
					iterator--;
				}
			}
		}	
		return resultposition;
	}
	
	public void findStartandEndofWord() {
		int length = this.text.length();
		if (length < 3) {
			//text too short to find start and end of a word
		} else {
			if (this.position < 0) {
				this.position = 0;
			} else if (position > length - 1) {
				this.position = length - 1;
			}
			char c = this.text.charAt(this.position);
			if (Character.isLetterOrDigit(c)) {
				this.startposition = this.getposition(false);
				this.endposition = this.getposition(true);
			} else {
				// The nearest word to the right wins, then the one to the left; in a text with no
				// letter or digit, position becomes -1, leaving start 0 and end -1.
				int pos = this.getalphanumericposition(true);
				if (pos == -1) pos = this.getalphanumericposition(false);
				this.position = pos;
				this.startposition = this.getposition(false);
				this.endposition = this.getposition(true);
			}
		}
	}

}
