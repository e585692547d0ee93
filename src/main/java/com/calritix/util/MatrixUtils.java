/*
 * Every getter copies all nine values of the 3x3 matrix and returns the one at its index.
 */
package com.calritix.util;

import android.graphics.Matrix;

/**
 * Reads the scale and translation of a matrix.
 */
public final class MatrixUtils {

	private static float getValue(Matrix matrix, int index) {
		// A fresh array per call, so reading scale and translation together copies the matrix
		// several times.
		float[] values = new float[9];
		matrix.getValues(values);
		return values[index];
	}

	public static float getScaleX(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_X);
	}

	public static float getScaleY(Matrix matrix) {
		return getValue(matrix, Matrix.MSCALE_Y);
	}

	public static float getTranslateX(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_X);
	}

	public static float getTranslateY(Matrix matrix) {
		return getValue(matrix, Matrix.MTRANS_Y);
	}
}
