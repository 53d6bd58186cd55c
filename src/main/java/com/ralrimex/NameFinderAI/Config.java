/*
 * Holds a list of location strings together with a tree of ConfigWeightNode objects, and passes
 * assignment, reset and tracing on to that tree. serialize stores the locations before the tree.
 * Writing and asignNode need a tree, and the list constructor does not build one.
 */
package com.ralrimex.NameFinderAI;

import android.util.Log;

import java.io.IOException;
import java.util.List;

class Config {
	private List<String> _locations;

	private ConfigWeightNode _node;

	Config(BinarySerializer in) throws IOException {
		_node = null;
		serialize(in);
	}

	Config(List<String> locations) {
		_locations = locations;
		_node = null;
	}

	void asignNode(NameNode node) {
		_node.asignNode(node);
	}

	void debugTrace() {
		String str = "Config locations=";
		for (int i = 0; i < _locations.size(); i++) {
			str = str + _locations.get(i);
		}
		Log.i("NameAI", str);
		if (_node != null) {
			_node.debugTrace(1);
		}
	}

	void reset() {
		if (_node != null) {
			_node.reset();
		}
	}

	List<String> getLocations() {
		return _locations;
	}

	void serialize(BinarySerializer file) throws IOException {

		_locations = file.serialize(_locations);

		if (file.isWriting()) {
			_node.serialize(file);
		} else {
			// Reading always builds a new tree and replaces any existing one.
			_node = new ConfigWeightNode(file);
		}

	}
}
