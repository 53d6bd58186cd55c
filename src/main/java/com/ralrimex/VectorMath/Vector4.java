/*
 * A mutable four-component float vector with component-wise arithmetic, dot product and length
 * helpers, plus index access that almostEquals builds on. Most operations return a new Vector4,
 * while add, setElement and normalise change this one.
 */
package com.ralrimex.VectorMath;

public class Vector4 {

	public static Vector4 One()
	{
		return new Vector4(1, 1, 1, 1);
	}

	public static Vector4 Zero()
	{
		return new Vector4(0, 0, 0, 0);
	}
	public float X;
	public float Y;
	public float Z;
	public float W;

	public Vector4(float x, float y, float z, float w)
	{
		X = x;
		Y = y;
		Z = z;
		W = w;
	}

	public Vector4(Vector4 vec)
	{
		this.X = vec.X;
		this.Y = vec.Y;
		this.Z = vec.Z;
		this.W = vec.W;
	}
	public Vector4(Vector3 vec, float w)
	{
		this.X = vec.X;
		this.Y = vec.Y;
		this.Z = vec.Z;
		this.W = w;
	}
	
	/**
	 * Each of the four components must differ by strictly less than eps for this to return true.
	 */
	public boolean almostEquals( Vector4 vec, float eps )
	{
		for( int n = 0; n < 4; ++n )
		{
			if( Math.abs( getElement( n ) - vec.getElement( n ) ) >= eps )
				return false;
		}
		return true;
	}

	public float getElement( int idx )
	{
		// Indices outside 0 to 3 read as 0.
		switch( idx )
		{
		case 0:
			return X;
		case 1:
			return Y;
		case 2:
			return Z;
		case 3:
			return W;
		default:
			return 0;
		}
	}


	public void setElement(int i, float value)
	{
		// Indices outside 0 to 3 are ignored without error.
		switch (i)
		{
		case 0:
			this.X = value;
			break;
		case 1:
			this.Y = value;
			break;
		case 2:
			this.Z = value;
			break;
		case 3:
			this.W = value;
			break;
		default:
			break;
		}
	}
	
	public Vector4 plus(Vector4 vec)
	{
		return new Vector4(X + vec.X, Y + vec.Y, Z + vec.Z, W + vec.W );
	}
	
	public void add(Vector4 offset)
	{
		this.X += offset.X;
		this.Y += offset.Y;
		this.Z += offset.Z;
	}

	public Vector4 minus(Vector4 vec)
	{
		return new Vector4(X - vec.X, Y - vec.Y, Z - vec.Z, W - vec.W );
	}
	
	public Vector4 times(Vector4 vec)
	{
		return new Vector4(X * vec.X, Y * vec.Y, Z * vec.Z, W * vec.W );
	}
	
	public Vector4 dividedBy(Vector4 vec)
	{
		return new Vector4(X / vec.X, Y / vec.Y, Z / vec.Z, W / vec.W );
	}
	
	public Vector4 dividedBy(float w)
	{
		// Multiplies by the reciprocal of w instead of dividing each component.
		float scale = 1.0f / w;
		return times(scale);
	}

	
	public Vector4 times(float scale)
	{
		return new Vector4(X * scale, Y * scale, Z * scale, W * scale);
	}

	public float dot(Vector4 vec)
	{
		float total = 0;
		total += this.X * vec.X;
		total += this.Y * vec.Y;
		total += this.Z * vec.Z;
		total += this.W * vec.W;
		return total;
	}


	float length() {
		return (float) Math.sqrt( lengthSquared() );
	}
	float lengthSquared(  ) {
		return dot( this );
	}
	/**
	 * Scales by 1/length to give a unit-length copy; a zero vector gives NaN components.
	 */
	Vector4 normalised(  )
	{
		return times( 1 / length() );
	}

	void normalise(  )
	{
		float scale = 1 / length();
		X *= scale;
		Y *= scale;
		Z *= scale;
		W *= scale;
	}

	
	
}
