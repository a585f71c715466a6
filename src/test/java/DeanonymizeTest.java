import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeanonymizeTest {
	PrintStream stderr = System.err;
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	
	@Before
	public void captureErr() {
		System.setErr(new PrintStream(err, true));
	}
	
	@After
	public void restoreErr() {
		System.setErr(stderr);
	}
	
	@Test
	public void wrongArgumentsPrintUsage() {
		Deanonymize.main(new String[] {"onlyone"});
		assertEquals("Usage: java -jar Deanonymize.jar \"command\" seed", err.toString().trim());
	}
	
	@Test
	public void solutionErrorReachesOurs() throws Exception {
		ErrorReader reader = new ErrorReader(new ByteArrayInputStream("from the solution\n".getBytes()));
		reader.start();
		reader.join();
		assertEquals("from the solution\n", err.toString());
	}
}
