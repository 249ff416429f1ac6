package renviLio.cases;

/**
 * A rack layout that the rack completer can check and build.
 */
public interface Case {

	/**
	 * Places, moves, creates or deletes rack components so that the case holds.
	 */
	void construct();

	/**
	 * @return true when the rack already holds the case
	 */
	boolean isHonoured();

	/**
	 * Registers the case's behaviors with the rack's behavior manager.
	 */
	void refreshBehaviors();
}
