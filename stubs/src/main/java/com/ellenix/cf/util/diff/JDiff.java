/* Stand-in for the missing framework class com.ellenix.cf.util.diff.JDiff: a line diff of two files (longest common subsequence), written from its callers. */
package com.ellenix.cf.util.diff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * new JDiff(file1, file2, encoding).doWork(encoding2, allLines) compares file1 (read with the
 * first encoding) with file2 (read with encoding2) line by line and returns an ArrayList of
 * JDiffResult rows side by side: equal lines, lines deleted from file1 ("D"), lines added in
 * file2 ("A"), and a deleted line paired with an added line at the same place as changed ("C").
 * With allLines false only the differing rows are returned. A missing file counts as empty.
 */
public class JDiff {

	/** Above this many DP cells the middle part is reported as one changed block. */
	private static final long MAX_CELLS = 16L * 1000 * 1000;

	private String file1;
	private String file2;
	private String encoding1;

	public JDiff(String file1, String file2, String encoding) {
		this.file1 = file1;
		this.file2 = file2;
		this.encoding1 = encoding;
	}

	public ArrayList doWork(String encoding, boolean allLines) throws Exception {
		List a = readLines(file1, encoding1);
		List b = readLines(file2, encoding == null ? encoding1 : encoding);
		return diff(a, b, allLines);
	}

	public static List readLines(String path, String enc) throws Exception {
		ArrayList lines = new ArrayList();
		if (path == null) return lines;
		File f = new File(path);
		if (!f.isFile()) return lines;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), enc == null ? "UTF-8" : enc));
		try {
			String line;
			while ((line = r.readLine()) != null) lines.add(line);
		} finally {
			r.close();
		}
		return lines;
	}

	public static ArrayList diff(List a, List b, boolean allLines) {
		int n = a.size();
		int m = b.size();
		// common head and tail
		int pre = 0;
		while (pre < n && pre < m && a.get(pre).equals(b.get(pre))) pre++;
		int suf = 0;
		while (suf < n - pre && suf < m - pre && a.get(n - 1 - suf).equals(b.get(m - 1 - suf))) suf++;

		// edit script of the middle: ops 0 = same, 1 = delete (a), 2 = add (b)
		int an = n - pre - suf;
		int bn = m - pre - suf;
		int[] ops;
		int opCount = 0;
		if ((long) an * bn <= MAX_CELLS) {
			int[][] lcs = new int[an + 1][bn + 1];
			for (int i = an - 1; i >= 0; i--) {
				for (int j = bn - 1; j >= 0; j--) {
					if (a.get(pre + i).equals(b.get(pre + j))) lcs[i][j] = lcs[i + 1][j + 1] + 1;
					else lcs[i][j] = Math.max(lcs[i + 1][j], lcs[i][j + 1]);
				}
			}
			ops = new int[an + bn];
			int i = 0, j = 0;
			while (i < an || j < bn) {
				if (i < an && j < bn && a.get(pre + i).equals(b.get(pre + j))) {
					ops[opCount++] = 0;
					i++;
					j++;
				} else if (j >= bn || (i < an && lcs[i + 1][j] >= lcs[i][j + 1])) {
					ops[opCount++] = 1;
					i++;
				} else {
					ops[opCount++] = 2;
					j++;
				}
			}
		} else {
			ops = new int[an + bn];
			for (int i = 0; i < an; i++) ops[opCount++] = 1;
			for (int j = 0; j < bn; j++) ops[opCount++] = 2;
		}

		ArrayList out = new ArrayList();
		for (int i = 0; i < pre; i++) {
			if (allLines) out.add(new JDiffResult("", (String) a.get(i), i + 1, (String) b.get(i), i + 1));
		}
		int ia = pre, ib = pre;
		int k = 0;
		while (k < opCount) {
			if (ops[k] == 0) {
				if (allLines) out.add(new JDiffResult("", (String) a.get(ia), ia + 1, (String) b.get(ib), ib + 1));
				ia++;
				ib++;
				k++;
				continue;
			}
			// a block of deletes and adds between two equal lines
			ArrayList dels = new ArrayList();
			ArrayList adds = new ArrayList();
			while (k < opCount && ops[k] != 0) {
				if (ops[k] == 1) dels.add(Integer.valueOf(ia++));
				else adds.add(Integer.valueOf(ib++));
				k++;
			}
			int pairs = Math.min(dels.size(), adds.size());
			for (int p = 0; p < pairs; p++) {
				int x = ((Integer) dels.get(p)).intValue();
				int y = ((Integer) adds.get(p)).intValue();
				out.add(new JDiffResult("C", (String) a.get(x), x + 1, (String) b.get(y), y + 1));
			}
			for (int p = pairs; p < dels.size(); p++) {
				int x = ((Integer) dels.get(p)).intValue();
				out.add(new JDiffResult("D", (String) a.get(x), x + 1, "", 0));
			}
			for (int p = pairs; p < adds.size(); p++) {
				int y = ((Integer) adds.get(p)).intValue();
				out.add(new JDiffResult("A", "", 0, (String) b.get(y), y + 1));
			}
		}
		for (int s = 0; s < suf; s++) {
			int x = n - suf + s;
			int y = m - suf + s;
			if (allLines) out.add(new JDiffResult("", (String) a.get(x), x + 1, (String) b.get(y), y + 1));
		}
		return out;
	}
}
