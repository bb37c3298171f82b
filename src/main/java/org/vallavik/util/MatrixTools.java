package org.vallavik.util;

import java.util.ArrayList;

/**
 * All methods are static. Shape checks take the column count from row 0 and reject ragged input by
 * returning null, false, 0 or nothing.
 */
public class MatrixTools {
  /**
   *
   * @param mat1 double[][]
   * @param mat2 double[][]
   * @return double[][]
   */
  public static double[][] multiply(double[][] mat1, double[][] mat2) {
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return null;
    int i, k, j, p, q, c, d;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return null;
    // check mat2 structure
    c = mat2.length;
    d = mat2[0].length;
    for (k = 0; k < c; k++) if (mat2[k].length != d)
      return null;
    // A p×q matrix times a q×d matrix gives p×d; for example, 2×3 times 3×4 gives 2×4. Ragged or
    // mismatched shapes give null.
    if (q != c)
      return null; // not compatible
    double[][] product = new double[p][d]; // product has p lines and d columns
    double sum;
    for (k = 0; k < d; k++) {
      for (j = 0; j < p; j++) {
        sum = 0;
        for (i = 0; i < q; i++) {
          sum += mat1[j][i] * mat2[i][k];
        }
        product[j][k] = sum;
      }
    }
    return product;
  }

  /**
   *
   * @param mat1 double[][]
   * @param mat2 double[][]
   * @return boolean
   */
  public static boolean equals(double[][] mat1, double[][] mat2) {
    // Empty matrices never compare equal, not even to each other.
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat2 structure
    if (mat2.length != p) return false;
    for (i = 0; i < p; i++) if (mat2[i].length != q)
      return false;
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        // The comparison is exact: a NaN entry makes the result false, and 0.0 equals -0.0.
        if (mat1[i][j] != mat2[i][j])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 double[][]
   * @return boolean
   */
  public static boolean isSquare(double[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, p, q;
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    return (p == q);
  }

  /**
   *
   * @param mat1 double[][]
   * @return boolean
   */
  public static boolean isSymmetric(double[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    if (p != q) return false; // square !
    // check mat1 if symetric
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != mat1[j][i])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 double[][]
   * @return boolean
   */
  public static boolean isBoolean(double[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat1 if only 0 and 1 values
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        // Only exact 0 and 1 pass. -0.0 counts as 0, while 0.9999 or NaN fails.
        if (mat1[i][j] != 0 && mat1[i][j] != 1)
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param matrix double[][]
   * @return double[][]
   */
  public static double[][] transpose(double[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    // A p×q input gives a new q×p array; the input is left as it was.
    double[][] trans = new double[q][p];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        trans[j][i] = matrix[i][j];
      }
    }
    return trans;
  }

  /**
   *
   * @param matrix double[][]
   * @return double[][]
   */
  public static double[][] inverse(double[][] matrix) {
    // Only square matrices of at least 2×2 are accepted; anything else gives null.
    if (matrix == null || matrix.length <= 1 || isSquare(matrix) != true)
      return null;
    int i,j;
    double[][] beta = new double[matrix.length][matrix.length];
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++)
        beta[i][j] = cofactor(matrix, i, j);
    // Transposing the cofactor matrix gives the adjugate; dividing it by det gives the inverse.
    beta = transpose(beta);
    // A det of zero yields infinite or NaN entries rather than an exception.
    double det = determinant(matrix);
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++)
        beta[i][j] /= det;
    return beta;
  }

  /**
   *
   * @param matrix double[][]
   * @return double
   */
  public static double determinant(double[][] matrix) {
    // Null, 1×1 and non-square input print a message and return 0, the same value a singular
    // matrix gives.
    if (matrix == null || matrix.length <= 1 || isSquare(matrix) != true) {
      System.out.println("no determinant");
      return 0;
    }
    // 2×2 is the base case of the recursion.
    if (matrix.length == 2)
      return (matrix[0][0] * matrix[1][1] - matrix[1][0] * matrix[0][1]);
    double i;
    i = 0;
    // This is a Laplace expansion along row 0. Each cofactor recurses on an (n-1)×(n-1) minor, so
    // the work grows factorially with n.
    for (int j = 0; j < matrix.length; j++) {
      i += matrix[0][j] * cofactor(matrix, 0, j);
    }
    return i;
  }

  /**
   *
   * @param matrix double[][]
   * @param theI int
   * @param theJ int
   * @return double
   */
  public static double cofactor(double[][] matrix, int theI,
                                int theJ) {
    // theI and theJ must lie in 0..length-1. Otherwise no row or column is dropped, and filling
    // beta runs past its end.
    if (matrix == null || matrix.length < 1 || isSquare(matrix) != true)
      return 0;
    double[][] beta;
    int alpha = -1;
    int m, n, i, j;
    // The sign is +1 when theI+theJ is even and -1 otherwise.
    if ( (theI + theJ) % 2 == 0)
      alpha = 1;
    // The minor is the matrix without row theI and column theJ, filled row by row. n wraps after
    // length-1 entries, so for a 3×3 matrix and (0,1) it holds [[a10, a12], [a20, a22]].
    beta = new double[matrix.length - 1][matrix.length - 1];
    m = 0;
    n = 0;
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++) {
        if (i != theI && j != theJ) {
          beta[m][n] = matrix[i][j];
          n++;
          if (n > (matrix.length - 2)) {
            m++;
            n = 0;
          }
        }
      }
    return (beta.length == 1 ? alpha * beta[0][0] : alpha * determinant(beta));
  }


  /**
   *
   * @param matrix float[][]
   * @return float[][]
   */
  public static float[][] inverse(float[][] matrix) {
    // Same rules as the double version: at least 2×2 and square, otherwise null.
    if (matrix == null || matrix.length <= 1 || isSquare(matrix) != true)
      return null;
    int i,j;
    float[][] beta = new float[matrix.length][matrix.length];
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++)
        beta[i][j] = cofactor(matrix, i, j);
    beta = transpose(beta);
    float det = determinant(matrix);
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++)
        beta[i][j] /= det;
    return beta;
  }

  /**
   *
   * @param matrix float[][]
   * @return float
   */
  public static float determinant(float[][] matrix) {
    if (matrix == null || matrix.length <= 1 || isSquare(matrix) != true) {
      System.out.println("no determinant");
      return 0;
    }
    if (matrix.length == 2)
      return (matrix[0][0] * matrix[1][1] - matrix[1][0] * matrix[0][1]);
    float i;
    i = 0;
    for (int j = 0; j < matrix.length; j++) {
      i += matrix[0][j] * cofactor(matrix, 0, j);
    }
    return i;
  }

  /**
   *
   * @param matrix float[][]
   * @param theI int
   * @param theJ int
   * @return float
   */
  public static float cofactor(float[][] matrix, int theI,
                               int theJ) {
    // theI and theJ must lie in 0..length-1, as in the double version.
    if (matrix == null || matrix.length < 1 || isSquare(matrix) != true)
      return 0;
    float[][] beta;
    int alpha = -1;
    int m, n, i, j;
    if ( (theI + theJ) % 2 == 0)
      alpha = 1;
    beta = new float[matrix.length - 1][matrix.length - 1];
    m = 0;
    n = 0;
    for (i = 0; i < matrix.length; i++)
      for (j = 0; j < matrix.length; j++) {
        if (i != theI && j != theJ) {
          beta[m][n] = matrix[i][j];
          n++;
          if (n > (matrix.length - 2)) {
            m++;
            n = 0;
          }
        }
      }
    return (beta.length == 1 ? alpha * beta[0][0] : alpha * determinant(beta));
  }

  /**
   *
   * @param matrix double[][]
   * @return float[][]
   */
  public static float[][] toFloat(double[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    float[][] result = new float[p][q];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        // Narrowing rounds to the nearest float; magnitudes beyond the float range become
        // infinite.
        result[i][j] = (float) matrix[i][j];
      }
    }
    return result;
  }

  /**
   *
   * @param matrix int[][]
   * @return double[][]
   */
  public static double[][] toDouble(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    double[][] result = new double[p][q];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        result[i][j] = (float) matrix[i][j];
      }
    }
    return result;
  }

  /**
   *
   * @param matrix double[]
   * @return float[]
   */
  public static float[] toFloat(double[] matrix) {
    // An empty array gives null, not an empty array.
    if (matrix == null || matrix.length == 0)
      return null;
    int p = matrix.length;
    float[] result = new float[p];
    for (int i = 0; i < p; i++) {
      result[i] = (float) matrix[i];
    }
    return result;
  }

  /**
   *
   * @param matrix float[]
   * @return double[]
   */
  public static double[] toDouble(float[] matrix) {
    // An empty array gives null; widening from float is exact.
    if (matrix == null || matrix.length == 0)
      return null;
    int p = matrix.length;
    double[] result = new double[p];
    for (int i = 0; i < p; i++) {
      result[i] = (double) matrix[i];
    }
    return result;
  }

  /**
   *
   * @param matrix double[][]
   */
  public static void print(double[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return ;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    // A ragged matrix prints nothing at all.
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return;
    for (i = 0; i < p; i++) {
      System.out.print("[ ");
      for (j = 0; j < q; j++) {
        System.out.print(matrix[i][j] + " ");
      }
      System.out.println("]");
    }
  }

   /**
    *
    * @param matrix double[][]
    * @return double[][]
    */
   public static double[][] copy(double[][] matrix) {
     if (matrix == null || matrix.length == 0)
       return null;
     int p, q, i, j;
     p = matrix.length;
     q = matrix[0].length;
     for (i = 0; i < p; i++) if (matrix[i].length != q)
       return null;
     // Elements are copied into new rows, so later changes to the result never reach the input.
     double[][] result = new double[p][q];

     for (i = 0; i < p; i++) {
       for (j = 0; j < q; j++) {
         result[i][j] = matrix[i][j];
       }
     }
     return result;
   }

  /**
   *
   * @param mat1 float[][]
   * @param mat2 float[][]
   * @return float[][]
   */
  public static float[][] multiply(float[][] mat1, float[][] mat2) {
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return null;
    int i, k, j, p, q, c, d;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return null;
    // check mat2 structure
    c = mat2.length;
    d = mat2[0].length;
    for (k = 0; k < c; k++) if (mat2[k].length != d)
      return null;
    if (q != c)
      return null; // not compatible
    float[][] product = new float[p][d]; // product has p lines and d columns
    float sum;
    for (k = 0; k < d; k++) {
      for (j = 0; j < p; j++) {
        sum = 0;
        for (i = 0; i < q; i++) {
          sum += mat1[j][i] * mat2[i][k];
        }
        product[j][k] = sum;
      }
    }
    return product;
  }

  /**
   *
   * @param mat1 float[][]
   * @param mat2 float[][]
   * @return boolean
   */
  public static boolean equals(float[][] mat1, float[][] mat2) {
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat2 structure
    if (mat2.length != p) return false;
    for (i = 0; i < p; i++) if (mat2[i].length != q)
      return false;
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != mat2[i][j])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 float[][]
   * @return boolean
   */
  public static boolean isSquare(float[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, p, q;
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    return (p == q);
  }

  /**
   *
   * @param mat1 float[][]
   * @return boolean
   */
  public static boolean isSymmetric(float[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    if (p != q) return false; // square !
    // check mat1 if symetric
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != mat1[j][i])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 float[][]
   * @return boolean
   */
  public static boolean isBoolean(float[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat1 if only 0 and 1 values
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != 0 && mat1[i][j] != 1)
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param matrix float[][]
   * @return float[][]
   */
  public static float[][] transpose(float[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    float[][] trans = new float[q][p];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        trans[j][i] = matrix[i][j];
      }
    }
    return trans;
  }

  /**
   *
   * @param matrix int[][]
   * @return float[][]
   */
  public static float[][] toFloat(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    float[][] result = new float[p][q];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        result[i][j] = (float) matrix[i][j];
      }
    }
    return result;
  }

  /**
   *
   * @param matrix float[][]
   */
  public static void print(float[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return ;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return;
    for (i = 0; i < p; i++) {
      System.out.print("[ ");
      for (j = 0; j < q; j++) {
        System.out.print(matrix[i][j] + " ");
      }
      System.out.println("]");
    }
  }

  /**
   *
   * @param matrix float[][]
   * @return float[][]
   */
  public static float[][] copy(float[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    float[][] result = new float[p][q];

    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        result[i][j] = matrix[i][j];
      }
    }
    return result;
  }

  /**
   *
   * @param mat1 int[][]
   * @param mat2 int[][]
   * @return int[][]
   */
  public static int[][] multiply(int[][] mat1, int[][] mat2) {
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return null;
    int i, k, j, p, q, c, d;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return null;
    // check mat2 structure
    c = mat2.length;
    d = mat2[0].length;
    for (k = 0; k < c; k++) if (mat2[k].length != d)
      return null;
    if (q != c)
      return null; // not compatible
    int[][] product = new int[p][d]; // product has p lines and d columns
    int sum;
    for (k = 0; k < d; k++) {
      for (j = 0; j < p; j++) {
        sum = 0;
        for (i = 0; i < q; i++) {
          // int products and sums wrap on overflow without any error.
          sum += mat1[j][i] * mat2[i][k];
        }
        product[j][k] = sum;
      }
    }
    return product;
  }

  /**
   *
   * @param mat1 int[][]
   * @param mat2 int[][]
   * @return boolean
   */
  public static boolean equals(int[][] mat1, int[][] mat2) {
    if (mat1 == null || mat2 == null || mat1.length == 0 || mat2.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat2 structure
    if (mat2.length != p) return false;
    for (i = 0; i < p; i++) if (mat2[i].length != q)
      return false;
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != mat2[i][j])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 int[][]
   * @return boolean
   */
  public static boolean isSquare(int[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, p, q;
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    return (p == q);
  }

  /**
   *
   * @param mat1 int[][]
   * @return boolean
   */
  public static boolean isSymmetric(int[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    if (p != q) return false; // square !
    // check mat1 if symetric
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != mat1[j][i])
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param mat1 int[][]
   * @return boolean
   */
  public static boolean isBoolean(int[][] mat1) {
    if (mat1 == null || mat1.length == 0)
      return false;
    int i, j, p, q;
    // check mat1 structure
    p = mat1.length;
    q = mat1[0].length;
    for (i = 0; i < p; i++) if (mat1[i].length != q)
      return false;
    // check mat1 if only 0 and 1 values
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        if (mat1[i][j] != 0 && mat1[i][j] != 1)
          return false;
      }
    }
    return true;
  }

  /**
   *
   * @param matrix int[][]
   * @return int[][]
   */
  public static int[][] transpose(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    int[][] trans = new int[q][p];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        trans[j][i] = matrix[i][j];
      }
    }
    return trans;
  }

  /**
   *
   * @param matrix float[][]
   * @return int[][]
   */
  public static int[][] toInteger(float[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    int[][] result = new int[p][q];
    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        // The cast truncates toward zero. NaN becomes 0, and out-of-range values clamp to
        // Integer.MIN_VALUE or Integer.MAX_VALUE.
        result[i][j] = (int) matrix[i][j];
      }
    }
    return result;
  }

  /**
   *
   * @param matrix int[][]
   */
  public static void print(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return ;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return;
    for (i = 0; i < p; i++) {
      System.out.print("[ ");
      for (j = 0; j < q; j++) {
        System.out.print(matrix[i][j] + " ");
      }
      System.out.println("]");
    }
  }

  /**
   *
   * @param matrix int[][]
   * @return String[]
   */
  public static String[] toString(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    String[] result = new String[p];
    for (i = 0; i < p; i++) {
      result[i] = "[ ";
      for (j = 0; j < q; j++) {
        result[i] += matrix[i][j] + " ";
      }
      result[i] += "]";
    }
    return result;
  }

  /**
   *
   * @param matrix float[][]
   * @param digits int
   * @return String[]
   */
  public static String[] toString(float[][] matrix, int digits) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    String[] result = new String[p];
    String temp;
    for (i = 0; i < p; i++) {
      result[i] = "[ ";
      for (j = 0; j < q; j++) {
        temp = matrix[i][j] + "";
        // The text is cut, not rounded: 0.123456f with digits 4 becomes "0.12". Digits must not be
        // negative, or substring throws.
        if (temp.length() > digits)
          temp = temp.substring(0, digits);
        result[i] += temp + " ";
      }
      result[i] += "]";
    }
    return result;
  }

  /**
   *
   * @param matrix double[][]
   * @param digits int
   * @return String[]
   */
  public static String[] toString(double[][] matrix, int digits) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    // Digits counts characters of the output, including the sign and decimal point, and is raised
    // to at least 3. mult is 10 to the power digits-2, which is how many decimals survive
    // rounding. With digits 4, mult is 100: 1.4 gives "1.40", and 12.346 rounds to 12.35 and is
    // then cut to "12.3".
    if (digits<3) digits=3;
    int mult=1;
    for (i=0;i<digits-2;i++) mult*=10;
    String[] result = new String[p];
    String temp;
    for (i = 0; i < p; i++) {
      result[i] = "[ ";
      for (j = 0; j < q; j++) {
        // Round to the requested precision, then pad with zeros to a fixed
        // width (e.g., 1.40 instead of 1.4).
        int rounded = (int)Math.round(mult*matrix[i][j]);
        double fract = (double)rounded/(double)mult;
        temp=fract+"";
        while (temp.length()<digits) temp+="0";
        temp = temp.substring(0, digits);
        result[i] += temp + " ";
      }
      result[i] += "]";
    }
    return result;
  }

  /**
   *
   * @param matrix int[][]
   * @return int[][]
   */
  public static int[][] copy(int[][] matrix) {
    if (matrix == null || matrix.length == 0)
      return null;
    int p, q, i, j;
    p = matrix.length;
    q = matrix[0].length;
    for (i = 0; i < p; i++) if (matrix[i].length != q)
      return null;
    int[][] result = new int[p][q];

    for (i = 0; i < p; i++) {
      for (j = 0; j < q; j++) {
        result[i][j] = matrix[i][j];
      }
    }
    return result;
  }


  /**
   *
   * @param mata int[][]
   * @param matb int[][]
   * @return int[][]
   */
  public static int[][] add(int[][] mata, int[][] matb) {
    if (mata==null || mata.length==0 || matb==null || matb.length==0)
      return null;
    // test compatibility
    if (mata.length!=matb.length)
      return null;
    int p,q,i,j;
    p=mata.length;
    q=matb[0].length;
    // Both matrices must have p rows, each with matb's column count.
    for (i=0;i<p;i++)
      if (mata[i].length!=q || matb[i].length!=q) return null;
    int[][] result = new int[p][q];
    for (i=0;i<p;i++)
      for (j=0;j<q;j++)
        result[i][j]=mata[i][j]+matb[i][j];
    return result;
  }


  /**
   *
   * @param matrix int[][]
   * @return boolean
   */
  public static boolean isNonZero(int[][] matrix) {
    // Null input, empty input, or an empty first row throws inside the try and yields false. The
    // column count comes from row 0: a shorter later row throws unless a non-zero was already
    // found, and extra entries in longer rows are never examined.
    try {
      int p,q,i,j;
      p=matrix.length;
      q=matrix[0].length;
      for (i=0;i<p;i++)
        for (j=0;j<q;j++)
          if (matrix[i][j]!=0) return true;
      return false;
    }
    catch ( Exception ex) {
      return false;
    }
  }



  /**
   * Returns a "similarity matrix" reflecting the extent to which zeros and/or
   * ones match up between the two matrices.
   *
   * @param matA int[][]
   * @param matB int[][]
   * @param zeros boolean If true, returns the ratio of matches to the
   * dimensionality of each vector. If false, returns the ratio of matches
   * to the number of non-zero elements.
   * @return double[][]
   */
  public static double[][] similar(int[][] matA, int[][] matB, boolean zeros) {
    if (matA==null || matA.length==0 || matB==null || matB.length==0)
      return null;
    // test compatibility
    int p,q,r,i,j;
    p=matA.length;
    q=matB[0].length;
    r=matB.length;
    // Entry (i,j) compares row i of matA with column j of matB, as in a product. So matA must be
    // p×r and matB r×q, and the result is p×q.
    for (i=0;i<p;i++) if (matA[i].length!=r) return null;
    for (i=0;i<r;i++) if (matB[i].length!=q) return null;
    double[][] result = new double[p][q];
    int tmp1,tmp2;
    for (i=0;i<p;i++) {
      for (j=0;j<q;j++) {
        tmp1=0;
        tmp2=0;
        // Example with row [0 1 1] and column [0 1 0]. With zeros, they agree at 2 of 3 positions,
        // giving 0.667. Without zeros, only the shared 1 counts, over the 2 positions where either
        // is non-zero, giving 0.5.
        if (zeros) {
          for (int k=0;k<r;k++)
            if (matA[i][k]==matB[k][j]) tmp1++;
          tmp2=r;
        } else {
          // Note non-zero elements are only counted when they match AND have a
          // non-zero value.
          // So, comparisons between [0 1] and [1 0] result in zero similarity.
          for (int k=0;k<r;k++) {
            if (matA[i][k]==matB[k][j] && matA[i][k]!=0)
              tmp1++;
            if (matA[i][k]!=0 || matB[k][j]!=0)
              tmp2++;
          }
        }
        // This is reached only without zeros, when both vectors are all zero. It reports 0 rather
        // than dividing by zero.
        if (tmp2==0) {
          result[i][j]=0;
        } else {
          result[i][j]=(double)tmp1/(double)tmp2;
        }
      }
    }
    return result;
  }


    /**
     * getIntegerMatrix
     * Given a String array extracted from a file with a line-by-line format of
     * values, returns a 2-dimensional int matrix containing the
     * numerical values.
     * @param string String[][] 
     * @return int[][] 
     */
    public static int[][] getIntegerMatrix(String[][] string) {
        // A null array or a null row throws here or below, not null.
        int nLines=string.length;
        String[] current;
        int nCol=0;
        boolean inMatrix=false;
        // Collect consecutive non-comment lines with the same column count
        ArrayList<String[]> list = new ArrayList<>();
        // Only the first block of data rows is read; rows after it ends are ignored.
        for(int i=0;i<nLines;i++) {
            current=string[i];
            // An empty row before any data is skipped; once data has started, it ends the matrix.
            if (current.length==0) {
                if (inMatrix) break;
            } else {
                // Comment rows are skipped anywhere, even inside the matrix, without ending it.
                // Only the first token is checked.
                if (!(current[0].startsWith("#") || current[0].startsWith("//"))) {
                    if(inMatrix) {
                        // This line has a different number of columns
                        if(nCol!=current.length) break;
                    }
                    list.add(current);
                    nCol=current.length;
                    inMatrix=true;
                }
            }
        }
        // Extract matrix
        if (list.size()<=0) return null;
        int nRows=list.size();
        // Every collected row has this width, since a row of another width ends collection.
        int nCols=((String[])list.get(0)).length;
        int[][] m=new int[nRows][nCols];
        // Any token that is not a valid int makes the whole result null, not a partial matrix.
        try {
            for (int i=0;i<nRows;i++) {
                current=(String[])list.get(i);
                for (int j=0;j<nCols;j++) {
                    m[i][j]=Integer.parseInt(current[j]);
                }
            }
            return m;
        } catch (Exception e) {
            return null;
        }
    }

}
