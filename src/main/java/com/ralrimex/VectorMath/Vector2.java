/*
 * A mutable 2D float vector whose arithmetic either returns a new object or, in the overloads that
 * take a VectorStackAllocator, writes the result into the next pooled object from that allocator.
 * Add, Subtract and Normalise change this vector in place.
 */
package com.ralrimex.VectorMath;

// represents a point in 2D space
public class Vector2 {

	public float X;
	public float Y;

	public Vector2() {}

	public Vector2(float x, float y)
	{
		X = x;
		Y = y;
	}

	public Vector2(Vector2 rhs)
	{
		X = rhs.X;
		Y = rhs.Y;
	}
	
	
	public static Vector2 Zero()
	{
		return new Vector2(0, 0);
	}
	
	public Vector2 minus(Vector2 rhs)
	{
		return new Vector2(X - rhs.X, Y - rhs.Y);
	}

	public float Length()
	{
		return (float)Math.sqrt(LengthSquared());
	}
	
	public float LengthSquared()
	{
		return X * X + Y * Y;
	}
	
    public Vector2 times(float v) {
        return new Vector2(X * v, Y * v);
    }

    public Vector2 plus(Vector2 rhs) {
        return new Vector2(X + rhs.X, Y + rhs.Y);
    }
    
    public float Dot(Vector2 rhs) {
        return X * rhs.X + Y * rhs.Y;
    }
    
    public Vector2 Normalised()
    {
    	// A zero-length vector gives 1/0 as the scale, so the components come out NaN.
    	return times(1.0f / Length());
    }

	/**
	 * The pooled result is handed out again after the allocator's current scope ends, so it must
	 * not be kept past endScope.
	 */
	public Vector2 times(float deltaTime, VectorStackAllocator<Vector2> vector2Stack) {
		return stackAlloc(X * deltaTime, Y * deltaTime, vector2Stack);
	}

	public void Normalise() {
		float scale = 1.0f / Length();
		X *= scale;
		Y *= scale;
	}

	public void Add(Vector2 rhs) {
		X += rhs.X;
		Y += rhs.Y;
	}

	public void Subtract(Vector2 rhs) {
		X -= rhs.X;
		Y -= rhs.Y;
	}

	public Vector2 DividedBy(float scale) {
		return new Vector2(X/scale, Y/scale);
	}

	public static Vector2 Zero(VectorStackAllocator<Vector2> vector2Stack) {
		return stackAlloc(0, 0, vector2Stack);
	}

	public Vector2 Normalised(VectorStackAllocator<Vector2> vector2Stack) {
		float length = Length();
		return stackAlloc((X/length), (Y/length), vector2Stack);
	}

	public static Vector2 New(float x, float y, VectorStackAllocator<Vector2> vector2Stack) {
		return stackAlloc(x, y, vector2Stack);
	}

	public Vector2 plus(Vector2 rhs, VectorStackAllocator<Vector2> vector2Stack) {
		return stackAlloc(X + rhs.X, Y + rhs.Y, vector2Stack);
	}

	private static Vector2 stackAlloc(float x, float y, VectorStackAllocator<Vector2> vector2Stack) {
		// Both fields are set because the pooled object still holds values from its earlier use.
		Vector2 result = vector2Stack.alloc();
		result.X= x;
		result.Y = y;
		return result;
	}
}
