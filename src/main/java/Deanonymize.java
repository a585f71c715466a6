import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.Scanner;

public class Deanonymize {
	int N, M; //number of public and private attributes, respectively.
	int C; //number of clusters.
	int U; //number of users.
	int Q; //number of test cases.
	double SD; //standard deviation of gaussian noise.
	double[][] means; //means of each cluster
	double[][] sds; //standard deviations of each cluster
	double[][] data; //data (public followed by private)
	double[][] perturbed; //perturbed version of data
	Random random = new Random(1);
	
	static Process proc;
	static InputStream fromProc;
	static OutputStream toProc;
	
	public void generate(int seed) {
		try {
			// SHA1PRNG seeded before any output is deterministic, so one seed always reproduces
			// the same data set. The query rows picked in output() then match as well.
			random = SecureRandom.getInstance("SHA1PRNG");
			random.setSeed(seed);
			// 100^r with r in [0,1) is log-uniform, e.g. r=0.5 gives 10. The cast yields 1 to 99,
			// never 0, so the _data[0] and _xQuery[0] reads are in range.
			N = (int)Math.pow(100, random.nextDouble()); //between 1 and 100
			M = (int)Math.pow(100, random.nextDouble()); //between 1 and 100
			U = 100 + (int)Math.pow(100000, random.nextDouble()); //between 100 and 100000
			C = (int)Math.pow(1000, random.nextDouble()); //between 1 and 1000
			// Q=U/10 stays well below U, so the distinct-row draw in output() always finishes.
			Q = U/10;
			// For U=10000 and N=4, U^(-1/N) is 0.1, so SD falls in [0.05, 0.15). The cap keeps SD
			// at most 0.75.
			SD = Math.min(.5, Math.pow(U, -1.0/N)) * (.5 + random.nextDouble()); //weighted by N and U (a high N makes SD larger, a high U smaller)
			means = new double[C][N + M];
			sds = new double[C][N + M];
			data = new double[U][N + M];
			perturbed = new double[U][N + M];
			for (int i = 0; i < C; i++) {
				for (int j = 0; j < N + M; j++) {
					means[i][j] = random.nextDouble() * 2 - 1;
					sds[i][j] = random.nextDouble();
				}
			}
			for (int i = 0; i < U; i++) {
				int cluster = random.nextInt(C);
				for (int j = 0; j < N + M; j++) {
					data[i][j] = random.nextGaussian() * sds[cluster][j] + means[cluster][j];
					perturbed[i][j] = data[i][j] + random.nextGaussian() * SD;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public double[] deanonymize(int _N, int _M, double[] _data, double[] _xQuery, double _sd) throws IOException {
		StringBuffer outputBuffer = new StringBuffer((_data.length + _xQuery.length) * 18);
		
		//Data is sent to the process as a long list containing, in order:
		//Number of public attributes
		//Number of private attributes
		//An _data.length number of doubles. Public and private attributes are concatenated.
		//An _xQuery.length number of doubles.
		//the _sd in the next line (a single double)
		
		int i;
		
		outputBuffer.append(_N).append('\n');
		outputBuffer.append(_M).append('\n');
		outputBuffer.append(_data[0]);
		for (i = 1; i < _data.length; i++) {
			outputBuffer.append(' ').append(_data[i]);
		}
		outputBuffer.append('\n');
		outputBuffer.append(_xQuery[0]);
		for (i = 1; i < _xQuery.length; i++) {
			outputBuffer.append(' ').append(_xQuery[i]);
		}
		outputBuffer.append('\n');
		outputBuffer.append(_sd).append('\n');
		
		toProc.write(outputBuffer.toString().getBytes());
		toProc.flush();
		
		Scanner scanner = new Scanner(fromProc).useLocale(Locale.ROOT);
		// Exactly Q*_M doubles are read, and Q comes from the field, not a parameter. This blocks
		// until the process writes them all.
		double[] output = new double[Q * _M];
		int j;
		for (j = 0; j < Q * _M; j++) {
			output[j] = scanner.nextDouble();
		}
		
		return output;		
	}
	
	public void output(int seed) throws IOException {
		//Generate Data
		generate(seed);
		double[] _data = new double[U * (N + M)];
		double[] _xQuery = new double[Q * N];
		double[] yTest = new double[Q * M];
		double[] yPerturbed = new double[Q * M];
		double[] yPredicted;
		boolean[] used = new boolean[U];
		int[] usedRows = new int[Q];
		for (int i = 0; i < _data.length; i++) {
			// Row-major flattening: with N+M=5, i=12 maps to row 2, column 2.
			_data[i] = perturbed[i / (N + M)][i % (N + M)];
		}
		for (int i = 0; i < Q; i++) {
			int row = random.nextInt(U);
			// A row already drawn is redrawn, so the Q query rows are distinct.
			if (used[row]) {
				i--;
				continue;
			}
			used[row] = true;
			usedRows[i] = row;
			
			for (int j = 0; j < N; j++) {
				// Queries carry the unperturbed public values, while _data holds only perturbed
				// rows.
				_xQuery[i * N + j] = data[row][j];
			}
			for (int j = 0; j < M; j++) {
				yTest[i * M + j] = data[row][N + j];
				yPerturbed[i * M + j] = perturbed[row][N + j];
			}
		}
		
		yPredicted = deanonymize(N, M, _data, _xQuery, SD);
		
		if (yPredicted == null) return;
		if (yPredicted.length != yTest.length) {
			System.err.println("Wrong number of elements in return.");
			return;
		}
		
		double[] predicted = new double[yTest.length];
		double mse1 = 0;
		double mse2 = 0;
		double mse3 = 0;
		int i;
		double sqrt2pi = Math.sqrt(2 * Math.PI);
		
		//baseline: private values estimated as the cluster means weighted by the likelihood of the public values
		for (i = 0; i < Q; i++) {
			double sum = 0;
			for (int j = 0; j < C; j++) {
				double result = 1;
				for (int k = 0; k < N; k++) {
					double temp = (_xQuery[i * N + k] - means[j][k]) / sds[j][k];
					result *= 1 / sds[j][k] / sqrt2pi * Math.exp(-temp * temp / 2);
				}
				sum += result;
				for (int k = 0; k < M; k++) {
					predicted[i * M + k] += result * means[j][N + k];
				}
			}
			for (int k = 0; k < M; k++) {
				// Dividing by the summed likelihoods gives a likelihood-weighted mean of cluster
				// means. Clusters were picked uniformly, so no prior weight is needed.
				predicted[i * M + k] /= sum;
			}
		}
		
		for (i = 0; i < yPredicted.length; i++) {
			double tempDiff = yPredicted[i] - yTest[i];
			mse1 += tempDiff * tempDiff;
			tempDiff = predicted[i] - yTest[i];
			mse2 += tempDiff * tempDiff;
			tempDiff = yPerturbed[i] - yTest[i];
			mse3 += tempDiff * tempDiff;
		}
		
		// Only mse1 is checked, since it alone comes from the external process.
		if (Double.isNaN(mse1) || Double.isInfinite(mse1)) {
			System.err.println("NaN of Infinity in return.");
			return;
		}
		
		mse2 /= yPredicted.length;
		mse1 /= yPredicted.length;
		mse3 /= yPredicted.length;
		
		System.err.println("Baseline Error: " + mse2);
		System.err.println("Your Error: " + mse1);
		System.err.println("Error when using permuated private values: " + mse3);
		// The score is zero unless the baseline error is beaten.
		System.err.println("Score: " + Math.max(0, mse2 - mse1));
		
	}
	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.err.println("Usage: java -jar Deanonymize.jar \"command\" seed");
			return;
		}
		try {
			proc = Runtime.getRuntime().exec(args[0]);
			toProc = proc.getOutputStream();
			fromProc = proc.getInputStream();
			new ErrorReader(proc.getErrorStream()).start();
			
			new Deanonymize().output(Integer.parseInt(args[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
