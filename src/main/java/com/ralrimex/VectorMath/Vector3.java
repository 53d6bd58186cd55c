/*
 * A mutable 3D float vector with component-wise arithmetic, dot and cross products and length
 * helpers. Most operations return a new Vector3, while add, subtract, divideBy, multiplyBy and
 * normalise change this one. newInstance takes its result from a VectorStackAllocator pool instead
 * of creating an object.
 */
package com.ralrimex.VectorMath;

public class Vector3 {

	public static Vector3 One()
	{
		return new Vector3(1, 1, 1);
	}

	public static Vector3 Zero()
	{
		return new Vector3(0, 0, 0);
	}

	public float X;
	public float Y;
	public float Z;

	public Vector3(){}
	
	public Vector3(float x, float y, float z)
	{
		X = x;
		Y = y;
		Z = z;
	}

	public Vector3(Vector3 vec)
	{
		this.X = vec.X;
		this.Y = vec.Y;
		this.Z = vec.Z;
	}
	public Vector3(Vector2 xy, float z)
	{
		this.X = xy.X;
		this.Y = xy.Y;
		this.Z = z;
	}
	
	/**
	 * True only if every component differs by strictly less than eps, so an eps of 0 always gives
	 * false.
	 */
	public boolean almostEquals( Vector3 vec, float eps )
	{
		for( int n = 0; n < 3; ++n )
		{
			if( Math.abs( element( n ) - vec.element( n ) ) >= eps )
				return false;
		}
		return true;
	}

public float element( int idx )
{
	// Indices 0, 1 and 2 map to X, Y and Z; any other index reads as 0 rather than throwing.
	switch( idx )
	{
	case 0:
		return this.X;
	case 1:
		return this.Y;
	case 2:
		return this.Z;
	default:
		return 0;
	}
}
	public Vector3 plus(Vector3 vec)
	{
		return new Vector3(X + vec.X, Y + vec.Y, Z + vec.Z );
	}
	
	public void add(Vector3 offset)
	{
		this.X += offset.X;
		this.Y += offset.Y;
		this.Z += offset.Z;
	}
	public Vector3 minus(Vector3 vec)
	{
		return new Vector3(X - vec.X, Y - vec.Y, Z - vec.Z );
	}
	
	public Vector3 times(Vector3 vec)
	{
		return new Vector3(X * vec.X, Y * vec.Y, Z * vec.Z );
	}
	
	public Vector3 dividedBy(Vector3 vec)
	{
		return new Vector3(X / vec.X, Y / vec.Y, Z / vec.Z );
	}
	
	public Vector3 dividedBy(float w)
	{
		// Multiplies by the reciprocal of w instead of dividing each component.
		float scale = 1.0f / w;
		return times(scale);
	}

	
	public void divideBy(float w )
	{
		this.X /= w;
		this.Y /= w;
		this.Z /= w;
	}

	
	public Vector3 times(float scale)
	{
		return new Vector3(X * scale, Y * scale, Z * scale);
	}

	public float dot(Vector3 vec)
	{
		float total = 0;
		total += this.X * vec.X;
		total += this.Y * vec.Y;
		total += this.Z * vec.Z;
		return total;
	}

	public static Vector3 newInstance(Vector2 v2, float w, VectorStackAllocator<Vector3> vector3Stack) {
		return stackAlloc(v2.X, v2.Y, w, vector3Stack);
	}

	float length() {
		return (float) Math.sqrt( lengthSquared() );
	}
	float lengthSquared(  ) {
		return dot( this );
	}
	Vector3 normalised(  )
	{
		return times( 1 / length() );
	}

	void normalise(  )
	{
		float scale = 1 / length();
		X *= scale;
		Y *= scale;
		Z *= scale;
	}
	
	Vector3 cross( Vector3 rhs )
	{
		// Right-handed order: (1,0,0) × (0,1,0) gives (0,0,1).
		return new Vector3(Y * rhs.Z - Z * rhs.Y, Z * rhs.X - X * rhs.Z, X * rhs.Y - Y * rhs.X);
	}

	public Vector3 negative() {
		return new Vector3(-X, -Y, -Z);
	}


	public void multiplyBy(double scale) {
		// Compound assignment multiplies in double and narrows the result back to float.
		X *= scale;
		Y *= scale;
		Z *= scale;
	}

	public void subtract(Vector3 rhs) {
		X -= rhs.X;
		Y -= rhs.Y;
		Z -= rhs.Z;
	}

	public Vector2 toVector2() {
		return new Vector2(X, Y);
	}

	private static Vector3 stackAlloc(float x, float y, float z, VectorStackAllocator<Vector3> vector3Stack) {
		// All three fields are overwritten because the pooled object keeps values from its earlier
		// use.
		Vector3 result = vector3Stack.alloc();
		result.X = x;
		result.Y = y;
		result.Z = z;
		return result;
	}
}
