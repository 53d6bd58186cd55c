/*
 * A binary decision tree that sorts NameNode objects into leaves. Each inner node compares one
 * parameter of a NameNode with a stored value: a true comparison goes left and a false one goes
 * right. Leaves hold a weight, a count of the nodes assigned to them and an observed weight. The
 * tree is stored depth-first as each node's four fields, then a child flag, then its left and
 * right subtrees.
 */
package com.ralrimex.NameFinderAI;

import android.util.Log;

import java.io.IOException;

class ConfigWeightNode {

	/**
	 * Codes for _operator, as stored in the file.
	 */
	final int LessThan = 0;
	final int Equals = 1;
	final int GreaterThan = 2;

	private int _operator = 0;
	private int _parameter;
	private int _value;

	private float _weight;
	private float _observedWeight = 0;

	private int _nodeCount = 0;

	private ConfigWeightNode _left = null;
	private ConfigWeightNode _right = null;

	ConfigWeightNode(BinarySerializer file) throws IOException {
		serialize(file);
	}

	/**
	 * Reading and writing use the same order of fields. A set child flag means both children
	 * follow, so an inner node always carries two subtrees.
	 */
	void serialize(BinarySerializer file) throws IOException {
		_parameter = file.serialize(_parameter);
		_operator = file.serialize(_operator);
		_value = file.serialize(_value);
		_weight = file.serialize(_weight);

		if (file.isWriting()) {
			boolean bLeft = _left != null;

			file.write(bLeft);

			if (bLeft) {
				_left.serialize(file);
				_right.serialize(file);
			}
		} else {
			_left = null;
			_right = null;

			boolean bLeft = file.readBool();
			if (bLeft) {
				_left = new ConfigWeightNode(file);
				_right = new ConfigWeightNode(file);
			}
		}

	}

	void debugTrace(int depth) {
		String str = "";
		for (int i = 0; i < depth; i++) {
			str = str + "  ";
		}
		if (_left != null) {
			str = str + "Param " + _parameter + " op " + _operator + " value "
					+ _value;
			Log.i("NameAI", str);
			_left.debugTrace(depth + 1);
			_right.debugTrace(depth + 1);
		} else {
			Log.i("NameAI", "Weight " + _weight + " Observed " + _observedWeight);
		}

	}

	/**
	 * The first call fills left and the second fills right; any later call is ignored.
	 */
	void addBranch(ConfigWeightNode node) {
		if (_left == null) {
			_left = node;
		} else if (_right == null) {
			_right = node;
		}

	}

	/**
	 * Example: with LessThan, value 5 and a parameter of 3, the node goes left; with a parameter
	 * of 7 it goes right. An operator outside 0 to 2 stops the descent, so the node is neither
	 * counted nor linked.
	 */
	void asignNode(NameNode node) {
		if (_left != null) {

			boolean bAdd = false;
			boolean bLeft = false;

			// Unknown operators leave the node unassigned
			switch (_operator) {
			case LessThan:
				bAdd = true;
				if (node.getParam(_parameter) < _value) {
					bLeft = true;
				}
				break;
			case Equals:
				bAdd = true;
				if (node.getParam(_parameter) == _value) {
					bLeft = true;
				}
				break;
			case GreaterThan:
				bAdd = true;
				if (node.getParam(_parameter) > _value) {
					bLeft = true;
				}
				break;
			}

			if (bAdd) {
				if (bLeft) {
					_left.asignNode(node);
					return;
				}

				_right.asignNode(node);
			}

		} else {
			// At a leaf, the count goes up and the NameNode is linked back to this leaf so that it
			// can reach the leaf's weight.
			_nodeCount++;

			node.setConfigNode(this);
		}

	}

	/**
	 * Clears counts and observed weights across the whole subtree; the weights read from the file
	 * stay.
	 */
	void reset() {
		_nodeCount = 0;
		_observedWeight = 0;

		if (_left != null) {
			_left.reset();
			_right.reset();
		}
	}

	void addObservedWeight() {
		_observedWeight++;
	}

	float getWeight() {
		return _weight;
	}

	float getNodeCount() {
		return _nodeCount;
	}

};
