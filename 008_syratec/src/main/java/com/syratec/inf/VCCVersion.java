/*
 * Parses the leading dotted-number part of a version string into an int array and orders versions
 * part by part. Missing trailing parts count as zero, so 1.2 and 1.2.0 are equal in compareTo,
 * equals and hashCode.
 */
package com.syratec.inf;

import com.google.common.base.CharMatcher;

public class VCCVersion implements Comparable<VCCVersion>  {

  private final int[] parts;

  public VCCVersion(String vers) {
    String trVers = vers.trim();
    if (trVers.length() == 0 || !Character.isDigit(trVers.charAt(0))) {
      throw new IllegalArgumentException("Bad version " + vers);
    }
    // For "2.10.3-beta" the numeric part is "2.10.3", giving parts 2, 10 and 3; an empty segment
    // such as in "1..2" makes parseInt throw NumberFormatException.
    String num = getNumericPart(trVers);
    String [] strParts = num.split("\\.");
    parts = new int[strParts.length];
    int i = 0;
    for (String strPart : strParts) {
      parts[i++] = Integer.parseInt(strPart);
    }
  }

  private VCCVersion(int [] value) {
    parts = value;
  }

  @Override
  public int compareTo(VCCVersion o) {
    if (this == o) {
      return 0;
    }
    int[] thatParts = o.parts;

    int partsToCompare = Math.min(parts.length, thatParts.length);
    for (int i = 0; i < partsToCompare; i++) {
      if (parts[i] < thatParts[i]) {
        return -1;
      }
      if (parts[i] > thatParts[i]) {
        return 1;
      }
    }
    if (parts.length == thatParts.length) {
      return 0;
    }
    if (parts.length == partsToCompare) {
      for (int i = partsToCompare; i < thatParts.length; i++) {
        if (thatParts[i] != 0) {
          return -1;
        }
      }
    }
    for (int i = partsToCompare; i < parts.length; i++) {
      if (parts[i] != 0) {
        return 1;
      }
    }
    return 0;
  }

  public boolean lessThan(VCCVersion other) {
    // Comparing with -1 works because compareTo only ever returns -1, 0 or 1.
    return compareTo(other) == -1;
  }

  public VCCVersion slice(int from, int to) {
    if (from < 0 || to < 0) {
      throw new IllegalArgumentException("Invalid version index");
    }
    if (from > to) {
      throw new IllegalArgumentException("Invalid slice ordering");
    }
    // Indices past the end are clamped to the length, so slice(1, 10) of 1.2.3 gives 2.3.
    if (from >= parts.length) {
      from = parts.length;
    }
    if (to >= parts.length) {
      to = parts.length;
    }
    int[] result = new int[to - from];
    System.arraycopy(this.parts, from, result, 0, (to - from));
    return new VCCVersion(result);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof VCCVersion)) {
      return false;
    }
    return compareTo((VCCVersion)obj) == 0;
  }

  @Override
  public int hashCode() {
    int result = 18237412;
    for (int x : this.parts) {
      // XOR leaves the hash unchanged for zero parts, keeping it consistent with equals for 1.2
      // and 1.2.0.
      result ^= x;
    }
    return result;
  }

  private String getNumericPart(String trVers) {
    // This finds the first character that is not a digit or dot, so it, everything after it and
    // any dots just before it are dropped.
    int firstIdx = CharMatcher.inRange('0','9').or(CharMatcher.is('.')).negate().indexIn(trVers);
    int lastIdx = (firstIdx < 0 ? trVers.length() : firstIdx) - 1;
    while (lastIdx >= 0 && trVers.charAt(lastIdx) == '.') {
      lastIdx--;
    }
    return trVers.substring(0, lastIdx + 1);
  }

  @Override
  public String toString() {
    // Prints the parsed numbers, so leading zeros and any suffix are gone: "01.2-x" prints as 1.2.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < this.parts.length - 1; i++) {
      sb.append(this.parts[i]).append('.');
    }
    sb.append(this.parts[this.parts.length-1]);
    return sb.toString();
  }
}
