/*
 * Callback that MainActivity implements to switch to its search tab.
 */
package dk.vellalor.ordnet.dsl;

public interface OnSearchListener {

	public void onShowSearchTab();
}
