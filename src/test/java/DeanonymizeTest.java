/*
 * Checks Deanonymize and ErrorReader by capturing standard error. Before each test, System.err is
 * swapped for an in-memory stream, and after it the original is restored; result pulls numeric
 * "label: value" lines out of that capture. One test runs main against the program under stubs.
 * Others feed prepared answers through the static toProc and fromProc streams and call output
 * directly on a fresh instance.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DeanonymizeTest {
	PrintStream stderr = System.err;
	ByteArrayOutputStream err = new ByteArrayOutputStream();
	
	@Before
	public void captureErr() {
		// Autoflush makes each println land in the buffer before assertions read it.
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
	
	double result(String label) {
		// (?m) lets ^ and $ match at every line break, so "Score: 0.25" on any line yields 0.25; a
		// missing label fails the test and shows the whole capture.
		Matcher m = Pattern.compile("(?m)^" + label + ": (\\S+)$").matcher(err.toString());
		assertTrue(label + " missing in:\n" + err, m.find());
		return Double.parseDouble(m.group(1));
	}
	
	@Test
	public void standInIsScored() throws Exception {
		Deanonymize.main(new String[] {"java stubs/Solution.java", "7"});
		// ErrorReader threads copy the child's standard error on their own, so they are joined
		// before asserting on the capture.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ErrorReader) thread.join();
		}
		assertTrue(err.toString().contains("Solution stand-in: answered 69 queries"));
		double baseline = result("Baseline Error");
		double yours = result("Your Error");
		// Only checks that this line is printed with a number; its value is not compared.
		result("Error when using permuated private values");
		// Example: a baseline of 0.3 and yours of 0.5 must give Score 0, not -0.2.
		assertEquals(Math.max(0, baseline - yours), result("Score"), 0);
	}
	
	void answerAll(String value) throws Exception {
		Deanonymize tester = new Deanonymize();
		tester.generate(36);
		StringBuilder answer = new StringBuilder();
		// The answer is sized from a seeded instance: Q*M lines, one per private value of each
		// query.
		for (int i = 0; i < tester.Q * tester.M; i++) answer.append(value).append('\n');
		Deanonymize.toProc = new ByteArrayOutputStream();
		Deanonymize.fromProc = new ByteArrayInputStream(answer.toString().getBytes());
		new Deanonymize().output(36);
	}
	
	@Test
	public void nanAnswerGetsNoScore() throws Exception {
		answerAll("NaN");
		assertEquals("NaN of Infinity in return.", err.toString().trim());
	}
	
	@Test
	public void answerWithAPointIsScoredUnderACommaLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// German formatting uses a comma as the decimal separator; the test only requires that a
		// Score line still appears for answers written with a point.
		Locale.setDefault(Locale.GERMANY);
		try {
			answerAll("0.5");
		} finally {
			Locale.setDefault(locale);
		}
		result("Score");
	}
	
	@Test
	public void seedGivesSameDataSet() {
		Deanonymize first = new Deanonymize(), second = new Deanonymize();
		first.generate(36);
		second.generate(36);
		// Generating twice with seed 36 must give identical data and perturbed arrays.
		assertArrayEquals(first.data, second.data);
		assertArrayEquals(first.perturbed, second.perturbed);
	}
}
