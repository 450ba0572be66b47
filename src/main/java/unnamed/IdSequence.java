/*
 * Hands out increasing long ids, starting from the clock time in milliseconds when the sequence
 * was made.
 */
package unnamed;

public final class IdSequence {
	
	private long last;


	public IdSequence() {
		super();
		last = System.currentTimeMillis();
	}
	
	public final long next() {
		return last++;
	}


}
