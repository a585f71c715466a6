/*
 * Runs on its own thread so one stream is drained while other code works; a read failure prints a
 * stack trace and ends the thread.
 */
import java.io.IOException;
import java.io.InputStream;

//Copies what the solution process writes to its standard error onto ours, as it comes, until the stream ends.
public class ErrorReader extends Thread {
	InputStream error;
	
	public ErrorReader(InputStream error) {
		this.error = error;
	}
	
	public void run() {
		byte[] buffer = new byte[4096];
		int read;
		try {
			while ((read = error.read(buffer)) != -1) {
				System.err.write(buffer, 0, read);
				// Flushing each chunk makes it appear at once.
				System.err.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
