/*
 * Thread that sets a volatile running flag in run; requestStop clears it.
 */
package app.json;

public class StoppableThread extends Thread {

	public volatile boolean running = false;
	
	 public void requestStop() {
	        running = false;
	    }

	@Override
	public void run() {
		this.running = true;
	}
}
