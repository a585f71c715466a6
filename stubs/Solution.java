//Stand-in for a user's solution program, run as "java stubs/Solution.java". It reads what
//Deanonymize sends and answers each query with the private values of the data row whose public
//values lie nearest (squared distance).
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Solution {
	static double[] parse(String line) {
		String[] parts = line.trim().split(" ");
		double[] values = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			values[i] = Double.parseDouble(parts[i]);
		}
		return values;
	}
	
	public static void main(String[] args) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		int N = Integer.parseInt(in.readLine().trim());
		int M = Integer.parseInt(in.readLine().trim());
		double[] data = parse(in.readLine());
		double[] xQuery = parse(in.readLine());
		in.readLine(); //sd, unused by the nearest row
		int U = data.length / (N + M);
		int Q = xQuery.length / N;
		StringBuilder output = new StringBuilder();
		for (int q = 0; q < Q; q++) {
			int best = 0;
			double bestDistance = Double.POSITIVE_INFINITY;
			for (int u = 0; u < U; u++) {
				double distance = 0;
				for (int j = 0; j < N; j++) {
					double diff = data[u * (N + M) + j] - xQuery[q * N + j];
					distance += diff * diff;
				}
				if (distance < bestDistance) {
					bestDistance = distance;
					best = u;
				}
			}
			for (int k = 0; k < M; k++) {
				output.append(data[best * (N + M) + N + k]).append('\n');
			}
		}
		System.err.println("Solution stand-in: answered " + Q + " queries");
		System.out.print(output);
		System.out.flush();
	}
}
