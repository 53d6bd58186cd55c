/*
 * Static math, random and OpenGL ES 2.0 buffer helpers: interpolation, clamping, random ranges,
 * the Halton sequence, array and list resizing and shuffling. RandomFloat, RandomInt and
 * shuffleArray share one Random, _rng. The GLES20 calls need a current GL context on the calling
 * thread.
 */
package com.ralrimex.utils;

import android.opengl.GLES20;
import android.os.Build;

import com.ralrimex.VectorMath.Vector2;
import com.ralrimex.VectorMath.Vector4;

import java.util.List;
import java.util.Random;

public class Utils
{
	static Random _rng = new Random();

	public static void Assert(boolean result, String message)
	{
	}
	public static void CheckGLError()
	{
	}
	public static void CheckEGLError()
	{
	}
	public static int generateOpenGLBuffer()
	{
		int[] buffers = new int[1];
		GLES20.glGenBuffers(1, buffers, 0);
		return buffers[0];
	}
	public static float Lerp(float v0, float v1, float interpolant)
	{
		// Not clamped: 0 gives v0, 1 gives v1, and 1.5 extrapolates, so Lerp(2, 4, 1.5) = -0.5*2 +
		// 1.5*4 = 5.
		return ((1.0f - interpolant) * v0 + interpolant * v1);
	}

	public static float Clamp(float value, float min, float max)
	{
		// When min exceeds max, the result is max.
		return Math.min(max, Math.max(min, value));
	}

	public static int Clamp(int value,int min,int max)
	{
		return Math.min(max, Math.max(min, value));
	}

	public static float RandomFloat(float min, float max)
	{
		// Result lies in [min, max).
		return _rng.nextFloat() * (max - min) + min;
	}
	/**
	 * Result lies in [min, max); max must exceed min, or nextInt throws IllegalArgumentException.
	 */
	public static int RandomInt(int min, int max) { return _rng.nextInt(max - min) + min; }

	public static double getTime() {
		// Seconds since an arbitrary origin, so only differences between calls mean anything.
		return System.nanoTime() / 1000000000.0;
	}

	public static Vector2 Lerp(Vector2 l,  Vector2 r,  float a)
	{
		return new Vector2(Lerp(l.X,r.X,a), Lerp(l.Y,r.Y,a));
	}

	public static Vector4 Lerp(Vector4 l,  Vector4 r,  float a)
	{
		return new Vector4(Lerp(l.X, r.X, a), Lerp(l.Y, r.Y, a), Lerp(l.Z, r.Z, a), Lerp(l.W, r.W, a));
	}

	/**
	 * Radical inverse of index in base: its digits are mirrored past the point. For index 3 in
	 * base 2: 1*0.5 + 1*0.25 = 0.75. Index 0 gives 0.
	 */
	public static float HaltonSequence(int index, int base)
	{
		float result = 0.0f;
		float f = 1.0f / base;
		while (index > 0)
		{
			result += (index % base) * f;
			index /= base;
			f /= base;
		}
		return result;
	}


	public static void deleteBuffer (final int buffer) {
		final int[] buffers = {buffer};
		GLES20.glDeleteBuffers(1, buffers, 0);
	}

	public static void deleteTexture (final int id) {
		final int[] textureIds = {id};
		GLES20.glDeleteTextures(1, textureIds, 0);
	}

	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns the same array when its length already matches; otherwise a new one keeps the
	 * leading values and zero-fills the rest. A null array is treated as empty.
	 */
	static public float[] resize(float[] arr, int elements) {
		if (arr == null || arr.length != elements) {
			float[] newArray = new float[elements];
			if (arr != null) {
				int count = Utils.Clamp(arr.length, 0, elements);
				for (int i = 0; i < count; ++i) newArray[i] = arr[i];
			}
			arr = newArray;
		}

		return arr;
	}

	static public int[] resize(int[] arr, int elements) {
		if (arr == null || arr.length != elements) {
			int[] newArray = new int[elements];
			if (arr != null) {
				int count = Clamp(arr.length, 0, elements);
				for (int i = 0; i < count; ++i) newArray[i] = arr[i];
			}
			arr = newArray;
		}

		return arr;
	}

	/**
	 * Changes the list in place: trims the tail, or pads with defaultValue (the same reference
	 * each time). A negative size empties the list.
	 */
	static public <T> void resize(List<T> arr, int elements, T defaultValue) {
		if (elements < arr.size()) {
            arr.subList(Math.max(elements, 0), arr.size()).clear();
		} else {
            while (elements > arr.size()) arr.add(defaultValue);
        }
    }

	/**
	 * Fisher-Yates shuffle of only the first count entries; RandomInt(0, i + 1) picks an index
	 * from 0 to i.
	 */
	public static void shuffleArray(int[] vec, int count) {
		for (int i = count - 1; i > 0; i--) {
			int index = RandomInt(0,i + 1);
			int temp = vec[index];
			vec[index] = vec[i];
			vec[i] = temp;
		}
	}

	/**
	 * Returns -1, 0 or 1, the same ordering as Integer.compare.
	 */
	public static int compare(int lhs, int rhs) {
		return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
	}
}
