/*
 * Callback carrying an integer code and three arbitrary objects.
 */
package app.callback;

public interface TripleCallback {

	public void onTriple(int what, Object obj1, Object obj2, Object obj3);
	
}
