package com.sun.cluster.spm.util;

import java.util.List;
import java.util.Vector;

/**
 * This is a Utility class which contains utility methods to manipulate Strings.
 */

public class StringUtil {

  /**
   * Method to convert a string's first letter to uppercase.
   */

  public static String upperCaseFirst(String s) {
    // Expects a non-empty, non-null string; "hELLO" becomes "Hello".
    return s.substring(0, 1).toUpperCase().concat(s.substring(1).toLowerCase());
  }

  /**
   * Method to join strings.
   */

  public static String join(String[] a, String sep) {
    // A null array gives ""; null elements appear as "null" in the result.
    String result = "";
    if (a == null) {
      return result;
    }

    for (int i = 0; i < a.length; i++) {
      if (i == 0) {
        result = a[i];
      } else {
        result += (sep + a[i]);
      }
    }
    return result;
  }

  /**
   * Method to join strings.
   */

  public static String join(Vector v, String sep) {
    if (v == null) {
      return "";
    }
    int n = v.size();
    if (n == 0) {
      return "";
    }
    String a[] = new String[n];
    for (int i = 0; i < n; i++) {
      // Each element is joined by its toString() value.
      a[i] = v.get(i).toString();
    }
    return join(a, sep);
  }

  /**
   * Method to convert a list to a strings array.
   */

  public static String[] listToStringArr(List l) {

    if (l == null) {
      return null;
    }

    int n = l.size();
    // An empty list gives null, not an empty array; elements must be Strings.
    if (n == 0) {
      return null;
    }

    String a[] = new String[n];
    for (int i = 0; i < n; i++) {
      a[i] = (String) l.get(i);
    }
    return a;
  } // listToStringArr


  /**
   * Method to add a string to a strings array.
   */

  public static String[] addString(String[] arrayOfString, String string) {
    if (string == null) {
      return arrayOfString;
    }

    // A null array is treated as empty: {"a"} plus "b" gives {"a","b"}, and null plus "b" gives
    // {"b"}.
    int length = (arrayOfString == null) ? 1 : (arrayOfString.length + 1);
    String[] result = new String[length];
    for (int i = 0; i < (length - 1); i++) {
      result[i] = arrayOfString[i];
    }
    result[length - 1] = string;
    return result;
  } // addString


  /**
   * Method to add two String arrays together
   */

  public static String[] addStrings(String[] a, String[] b) {
    // If either array is null, the other array itself is returned rather than a copy.
    if (b == null) {
      return a;
    }
    if (a == null) {
      return b;
    }

    int a_len = a.length;
    int b_len = b.length;
    String[] results = new String[a_len + b_len];

    for (int i = 0; i < a_len; i++) {
      results[i] = a[i];
    }
    for (int i = 0; i < b_len; i++) {
      results[a_len + i] = b[i];
    }

    return results;
  } // addStrings


  /**
   * Method to delete a string from a strings array.
   */

  public static String[] removeString(String[] arrayOfString, int index) {
    // An out-of-range index returns the same array unchanged; otherwise a new array one shorter is
    // built.
    if ((arrayOfString == null) || (index < 0) || (index >= arrayOfString.length)) {
      return arrayOfString;
    }

    String[] result = new String[arrayOfString.length - 1];
    int k = 0;
    for (int i = 0; i < arrayOfString.length; i++) {
      if (i != index) {
        result[k] = arrayOfString[i];
        k++;
      }
    }
    return result;
  } // removeString


  /**
   * Method to move a string up in an array.
   */

  public static String[] moveUpString(String[] arrayOfString, int index) {
    // Index 0 cannot move up. For example, {a,b,c} with index 2 becomes {a,c,b}.
    if ((arrayOfString == null) || (index <= 0) || (index >= arrayOfString.length)) {
      return arrayOfString;
    }

    String[] result = new String[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++) {
      // The swap fills both slots at i, so slot index is skipped by the else branch.
      if (i == index - 1) {
        result[i] = arrayOfString[i + 1];
        result[i + 1] = arrayOfString[i];
      } else if (i != index) {
        result[i] = arrayOfString[i];
      }
    }
    return result;
  } // moveUpString


  /**
   * Method to move a string down in an array.
   */

  public static String[] moveDownString(String[] arrayOfString, int index) {
    // The last index cannot move down. For example, {a,b,c} with index 0 becomes {b,a,c}.
    if ((arrayOfString == null) || (index < 0) || (index >= arrayOfString.length - 1)) {
      return arrayOfString;
    }

    String[] result = new String[arrayOfString.length];
    for (int i = 0; i < arrayOfString.length; i++) {
      if (i == index) {
        result[i] = arrayOfString[i + 1];
        result[i + 1] = arrayOfString[i];
      } else if (i != index + 1) {
        result[i] = arrayOfString[i];
      }
    }
    return result;
  } // moveDownString


  /**
   * Method to escape string containing (&) , (<) and (>).
   */

  public static String escape(String s) {
    // s must be non-null; only &, < and > are replaced.
    char tempArray[] = s.toCharArray();
    StringBuffer eString = new StringBuffer();
    for (int i = 0; i < tempArray.length; i++) {
      if (tempArray[i] == '&') {
        eString.append("&amp;");
      } else if (tempArray[i] == '<') {
        eString.append("&lt;");
      } else if (tempArray[i] == '>') {
        eString.append("&gt;");
      } else {
        eString.append(tempArray[i]);
      }
    }
    return eString.toString();
  }

  /**
   * Method to print String array.
   */

  public static void printStringArray(String msg, String val[]) {
    System.out.println("Printing " + msg);
    // val must be non-null; null entries are skipped.
    for (int i = 0; i < val.length; i++) {
      if (val[i] != null) {
        System.out.println(val[i]);
      }
    }
    System.out.println("==================");
  }
}
