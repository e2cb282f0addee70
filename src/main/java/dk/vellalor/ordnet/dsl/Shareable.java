package dk.vellalor.ordnet.dsl;

/**
 * Interface to be able to share content of a fragment
 */
public interface Shareable {

	/**
	 * Called when the user asks to share the fragment's current content.
	 */
	public void onShare();

}
