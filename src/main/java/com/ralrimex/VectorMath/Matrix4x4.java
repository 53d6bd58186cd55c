/*
 * Holds a 4x4 float matrix in a 16-element column-major array and builds common transforms:
 * translation, uniform, per-axis and along-axis scale, and axis-angle rotation. Points and vectors
 * are multiplied as columns on the right of the matrix, with an implied w of 1 for points and 0
 * for vectors. Arithmetic methods return new matrices, while transpose and divideBy change this
 * one in place. inverse reuses the recursive cofactor expansion behind determinant to build the
 * adjugate.
 */
package com.ralrimex.VectorMath;

public class Matrix4x4 {
	/**
	 * Element (row r, column c) sits at index c*4 + r, and Java zero-fills the array, so a matrix
	 * made with the empty constructor starts as all zeros.
	 */
	private float _Elements[] = new float[16];

	public Matrix4x4()
	{
	}
	
	public Matrix4x4(float e00,		float e01,		float e02,		float e03,
					 float e10,		float e11,		float e12,		float e13,
					 float e20,		float e21,		float e22,		float e23,
					 float e30,		float e31,		float e32,		float e33)
	{
		setElements(
			e00, e01, e02, e03,
			e10, e11, e12, e13,
			e20, e21, e22, e23,
			e30, e31, e32, e33
			);
	}
	
	/**
	 * Arguments are given row by row, as the matrix is written, and setElement puts each into its
	 * column-major slot, so e01 lands at index 4.
	 */
	void setElements(
			float e00,		float e01,		float e02,		float e03,
			float e10,		float e11,		float e12,		float e13,
			float e20,		float e21,		float e22,		float e23,
			float e30,		float e31,		float e32,		float e33
			)
	{
		setElement(0, 0, e00);
		setElement(0, 1, e01);
		setElement(0, 2, e02);
		setElement(0, 3, e03);

		setElement(1, 0, e10);
		setElement(1, 1, e11);
		setElement(1, 2, e12);
		setElement(1, 3, e13);

		setElement(2, 0, e20);
		setElement(2, 1, e21);
		setElement(2, 2, e22);
		setElement(2, 3, e23);

		setElement(3, 0, e30);
		setElement(3, 1, e31);
		setElement(3, 2, e32);
		setElement(3, 3, e33);
	}
	
	public static Matrix4x4 Identity()
	{
		return new Matrix4x4(
			1,	0,	0,	0,
			0,	1,	0,	0,
			0,	0,	1,	0,
			0,	0,	0,	1
		);
	}
	
	public static Matrix4x4 Zero()
	{
		return new Matrix4x4(
				0,	0,	0,	0,
				0,	0,	0,	0,
				0,	0,	0,	0,
				0,	0,	0,	0
			);
	}

	/**
	 * The translation goes in the fourth column, which affineTransformOfPoint adds to a point and
	 * linearTransformOfVector leaves out.
	 */
	public static Matrix4x4 buildTranslation(Vector3 translation)
	{
		return new Matrix4x4(
					1,				0,				0,				translation.X,
					0,				1,				0,				translation.Y,
					0,				0,				1,				translation.Z,
					0,				0,				0,				1	
				);
	}
	
	/**
	 * Builds I + (scale-1)·a·aᵀ, which scales along a unit-length axis and leaves directions at
	 * right angles to it unchanged; axis (1,0,0) with scale 2 gives diag(2,1,1,1).
	 */
	public static Matrix4x4 buildScaleInAxis(Vector3 axis, float scale)
	{
		Matrix4x4 mat = new Matrix4x4(
					1 + axis.X * axis.X * (scale - 1),	axis.X * axis.Y * (scale - 1),	axis.X * axis.Z * (scale - 1),	0,
					axis.Y * axis.X * (scale - 1),	1 + axis.Y * axis.Y * (scale - 1),	axis.Y * axis.Z * (scale - 1),	0,
					axis.Z * axis.X * (scale - 1),axis.Z * axis.Y * (scale - 1),1 + axis.Z * axis.Z * (scale - 1)	,	0,
					0	,				0	,				0	,				1	
					
				);
		return mat;
	}
	
	public static Matrix4x4 buildScale(float factor)
	{
		return new Matrix4x4(
				factor	,				0	,				0,				0,
				0	,				factor	,				0,				0,
				0	,				0	,				factor,				0,
				0	,				0	,				0	,				1
				);
	}
	
	public static Matrix4x4 buildScale(Vector3 factor)
	{
		return new Matrix4x4(
				factor.X,				0,				0,	0,
				0,				factor.Y,				0,	0,
				0,				0,				factor.Z,	0,
				0,				0,				0,				1
				);
	}
	
	/**
	 * angle is in radians and uaxis must be unit length for a pure rotation. With axis (0,0,1) and
	 * angle π/2, sa is 1 and ca is 0, so row 0 becomes (0,-1,0) and (1,0,0) maps to (0,1,0).
	 */
	public static Matrix4x4 buildRotation(Vector3 uaxis, float angle)
	{
		Vector3 axis = uaxis;
		float sa = (float) Math.sin(angle);
		float ca = (float) Math.cos(angle);
		
		 Matrix4x4 mat = new Matrix4x4(
					axis.X * axis.X + (1 - axis.X * axis.X) * ca,			axis.X * axis.Y * (1 - ca) - axis.Z * sa,		axis.X * axis.Z * (1 - ca) + axis.Y * sa,	0,
					axis.X * axis.Y * (1 - ca) + axis.Z * sa,				axis.Y * axis.Y + (1 - axis.Y * axis.Y) * ca,	axis.Y * axis.Z * (1 - ca) - axis.X * sa,	0,
					axis.X * axis.Z * (1 - ca) - axis.Y * sa,				axis.Y * axis.Z * (1 - ca) + axis.X * sa,		axis.Z * axis.Z + (1 - axis.Z * axis.Z) * ca,	0,
					0													,0												,0																,1
				
				);
		
		return mat;
	}
	
	// perform an affine transformation and return a vector
	public Vector3 affineTransformOfPoint(Vector3 vec)
	{
		// Reads only rows 0 to 2, treating vec as (X,Y,Z,1), so the fourth column adds translation
		// and row 3 is ignored.
		Vector3 result = new Vector3(
				vec.X * e(0, 0) + vec.Y * e(0, 1) + vec.Z * e(0, 2) + e(0, 3),
				vec.X * e(1, 0) + vec.Y * e(1, 1) + vec.Z * e(1, 2) + e(1, 3),
				vec.X * e(2, 0) + vec.Y * e(2, 1) + vec.Z * e(2, 2) + e(2, 3)
			);
		return result;
	}
	
	// elements are stored column-major
	public float e(int row, int column)
	{
		// For example, e(1, 2) reads index 2*4 + 1 = 9.
		return _Elements[column * 4 + row];
	}
	
	public void setElement(int row, int column, float value)
	{
		_Elements[column * 4 + row] = value;
	}

	/**
	 * Row 3 gives w for (X,Y,Z,1), and all three affine results are divided by it, as a projection
	 * needs.
	 */
	public Vector3 perspectiveTransformOfPoint(Vector3 vec)
	{
		Vector3 affineXForm = affineTransformOfPoint(vec);
		float w = vec.X * e(3, 0) + vec.Y * e(3, 1) + vec.Z * e(3, 2) + e(3, 3);
		return affineXForm.dividedBy(w);
	}

	/**
	 * Treats vec as a direction with w of 0, so only the upper-left 3x3 part applies.
	 */
	public Vector3 linearTransformOfVector(Vector3 vec)
	{
		Vector3 result = new Vector3(
				vec.X * e(0, 0) + vec.Y * e(0, 1) + vec.Z * e(0, 2),
				vec.X * e(1, 0) + vec.Y * e(1, 1) + vec.Z * e(1, 2),
				vec.X * e(2, 0) + vec.Y * e(2, 1) + vec.Z * e(2, 2)
			);
		return result;
	}

	public Matrix4x4 transposed()
	{
		Matrix4x4 result = new Matrix4x4();

		for (int i = 0; i < 4; ++i)
			for (int j = 0; j < 4; ++j)
				result.setElement(j, i, e(i, j));
		return result;
	}
	
	/**
	 * Swaps only the entries below the diagonal (j < i) with their mirrors; visiting every pair
	 * would swap each twice and leave the matrix unchanged.
	 */
	public void transpose( )
	{
		for (int i = 0; i < 4; ++i)
		for (int j = 0; j < i; ++j)
		{
			float v = e(i, j);
			setElement(i, j, e(j, i));
			setElement(j, i, v);
		}
	}

	/**
	 * Returns this × mat, with each entry the dot product of a row of this and a column of mat;
	 * when the product transforms a point, mat acts first.
	 */
	public Matrix4x4 times(Matrix4x4 mat)
		{
			Matrix4x4 result = new Matrix4x4();
			
			for (int i = 0; i < 4; ++i)
			{
				for (int j = 0; j < 4; ++j)
				{
					float dp = 0;							

					for (int k = 0; k < 4; ++k)
						dp += e(i, k) * mat.e(k, j);

					result.setElement(i, j, dp);
												
				}
			}
			
			return result;
		}
	public Matrix4x4 plus(Matrix4x4 mat)
	{
		Matrix4x4 result = new Matrix4x4();
		
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				result.setElement(i, j, this.e(i, j) + mat.e(i, j));
			}
		}
		return result;
	}
	
	public Matrix4x4 minus(Matrix4x4 mat)
	{
		Matrix4x4 result = new Matrix4x4();
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				result.setElement(i, j, this.e(i, j) - mat.e(i, j));
			}
		}
		return result;
	}

	public Matrix4x4 times(float scale)
	{
		Matrix4x4 result = new Matrix4x4();
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				result.setElement(i, j, this.e(i, j) * scale);
			}
		}
		return result;
	}

	public Matrix4x4 dividedBy(float scalar)
	{
		// Multiplies by the reciprocal rather than dividing each element; divideBy below divides
		// in place instead.
		return times(1 / scalar);
	}

	public void divideBy(float scalar)
	{
		for (int i = 0; i < 4; ++i)
		for (int j = 0; j < 4; ++j)
			setElement(i,j,e(i,j) / scalar);
	}
	
	/**
	 * Finds the determinant of the submatrix built from the first size rows listed in
	 * validXElements and columns listed in validYElements. It expands along the first listed
	 * column: for each listed row i it recurses on the other rows and remaining columns, and adds
	 * the entry times the sub-determinant with a sign that alternates by i. With rows and columns
	 * {0,1} this gives e(0,0)·e(1,1) − e(1,0)·e(0,1).
	 */
	public float calcSubDeterminant(int[] validXElements, int[] validYElements, int size)
	{
		float result;
		
		if (size == 1)
		{
			result = e(validXElements[0], validYElements[0]);
		}
		else
		{
			result = 0;
			int[] subValidYElements = new int[4];
			int[] subValidXElements = new int[4];
			for (int y = 0; y < size - 1; ++y)
				subValidYElements[y] = validYElements[y + 1];
			
			for (int i = 0; i < size; ++i)
			{
				int ii_dest = 0;
				int ii_src = 0;

				for (; ii_src < size; ++ii_src)	
				{
					if (ii_src != i)
					{
						subValidXElements[ii_dest++] = validXElements[ii_src];
					}
				}
				
				float subDet = calcSubDeterminant(subValidXElements, subValidYElements, (size - 1));

				float sign = (i & 1) == 1 ? -1 : 1;

				result += (e(validXElements[i], validYElements[0]) * sign) * subDet;
			}
		}
		return result;
	}
	
	public float determinant()
	{
		int[] validXElements = new int[4];
		int[] validYElements = new int[4];
		for (int i = 0; i < 4; ++i)
		{
			validXElements[i] = i;
			validYElements[i] = i;
		}
		return calcSubDeterminant(validXElements, validYElements, 4);
		
	}

	/**
	 * For each row i and column j, lists the other three rows and columns, takes that 3x3 minor
	 * with sign (-1)^(i+j), and stores it at (j, i), which yields the adjugate; dividing by the
	 * determinant then gives the inverse.
	 */
	public Matrix4x4 inverse()
	{
		float det = determinant();
		Matrix4x4 result = new Matrix4x4();
		int[] validXElements = new int[4];
		int[] validYElements = new int[4];

		for (int i = 0; i < 4; ++i)
		{
			int ii_dest = 0;
			int ii_src = 0;

			while (ii_src < 4)	
			{
				if (ii_src != i)
				{
					validXElements[ii_dest++] = ii_src;
				}
				++ii_src;
			}
			
			for (int j = 0; j < 4; ++j)
			{
				ii_dest = 0;
				ii_src = 0;
				while (ii_src < 4)	
				{
					if (ii_src != j)
					{
						validYElements[ii_dest++] = ii_src;
					}
					++ii_src;
				}
				
				float subDet = calcSubDeterminant(validXElements, validYElements, 3);
				float sign = ((j + i) & 1) == 1 ? -1 : 1;
				result.setElement(j, i, subDet * sign);
			}
			
		}	
		
		result.divideBy(det);
		return result;
	}
	
	public float[] elementData()
	{
		// This is the backing array itself, in column-major order, so writes to it change this
		// matrix.
		return _Elements;
	}
}
