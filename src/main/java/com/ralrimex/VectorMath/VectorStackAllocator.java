/*
 * Hands out preallocated objects from a fixed array in stack order. beginScope records the current
 * position, alloc takes the next object, and endScope rewinds to the recorded position so that
 * every object allocated since the matching beginScope is reused. Scopes must be paired and
 * nested.
 */
package com.ralrimex.VectorMath;

import com.ralrimex.utils.Utils;

import java.lang.reflect.Array;

// used with Vectors to avoid garbage object creation within a frame, speeds up performance.
public class VectorStackAllocator<T> {
	int _framePtr;
	int _objPtr;
	private T[] _objects;
	private int[] _frames;

	public void beginScope() {
		_frames[_framePtr] = _objPtr;
		++_framePtr;
	}


	public void endScope() {
		--_framePtr;
		_objPtr = _frames[_framePtr];
	}

	public T alloc() {
		// The returned object keeps its old field values; going past maxObjects, or nesting more
		// than maxFrames scopes, makes an array access throw.
		return _objects[_objPtr++]; // careful here
	}

	/**
	 * cls needs a no-argument constructor that can be called, since every slot is filled when the
	 * allocator is built.
	 */
	public VectorStackAllocator(int maxObjects, int maxFrames, Class<T> cls) {
		_objects = (T[]) Array.newInstance(cls, maxObjects);
		_frames = new int[maxFrames];

		for( int i = 0; i < maxObjects; ++i )
		{
			try {
				_objects[i] = cls.newInstance();
			} catch ( InstantiationException | IllegalAccessException e) {
				Utils.Assert( false, "Cannot create instance" );
			}
		}

	}
}
